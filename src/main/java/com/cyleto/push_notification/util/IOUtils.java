package com.cyleto.push_notification.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;

/** Input / Output utilities class. */
public class IOUtils {
	/** Default size of byte array chunk used for IO operations. */
	public static final int DEFAULT_CHUNK_SIZE = 1024;

	/**
	 * Write all content from input stream to the output stream. Uses <code>DEFAULT_CHUNK_SIZE</code> for writing. Will *NOT* close input nor output
	 * stream!
	 *
	 * @param is
	 *            input stream from which data will be read.
	 * @param os
	 *            output stream to which data will be written.
	 * @param logContent
	 *            this is for debug purposes. When set to <code>true</code> bytes read for each iteration are output to log.
	 * @return The number of bytes copied from input to output stream.
	 * @throws IOException
	 */
	public static long writeFromTo(final InputStream is, final OutputStream os, final boolean logContent) throws IOException {
		return writeFromTo(is, os, logContent, DEFAULT_CHUNK_SIZE);
	}

	/**
	 * Write all content from input stream to the output stream. Uses <code>DEFAULT_CHUNK_SIZE</code> for writing.
	 *
	 * @param is
	 *            input stream from which data will be read.
	 * @param os
	 *            output stream to which data will be written.
	 * @param logContent
	 *            this is for debug purposes. When set to <code>true</code> bytes read for each iteration are output to log.
	 * @param autoClose
	 *            set to <code>true</code> to close both input stream and output stream
	 * @return The number of bytes copied from input to output stream.
	 * @throws IOException
	 */
	public static long writeFromTo(final InputStream is, final OutputStream os, final boolean logContent, final boolean autoClose) throws IOException {
		return writeFromTo(is, os, logContent, DEFAULT_CHUNK_SIZE, autoClose);
	}

	/**
	 * Write all content from input stream to the output stream. Will *NOT* close input stream nor output stream!
	 *
	 * @param is
	 *            input stream from which data will be read.
	 * @param os
	 *            output stream to which data will be written.
	 * @param logContent
	 *            this is for debug purposes. When set to <code>true</code> bytes read for each iteration are output to log.
	 * @param chunkSize
	 *            number of bytes read at once.
	 * @return The number of bytes copied from input to output stream.
	 * @throws IOException
	 */
	public static long writeFromTo(final InputStream is, final OutputStream os, final boolean logContent, final int chunkSize) throws IOException {
		return writeFromTo(is, os, logContent, chunkSize, false);
	}

	/**
	 * Write all content from input stream to the output stream.
	 *
	 * @param is
	 *            input stream from which data will be read.
	 * @param os
	 *            output stream to which data will be written.
	 * @param logContent
	 *            this is for debug purposes. When set to <code>true</code> bytes read for each iteration are output to log.
	 * @param chunkSize
	 *            number of bytes read at once.
	 * @param autoclose
	 *            set to <code>true</code> to close both input stream and output stream
	 * @return The number of bytes copied from input to output stream.
	 * @throws IOException
	 */
	public static long writeFromTo(final InputStream is, final OutputStream os, final boolean logContent, final int chunkSize, final boolean autoclose)
			throws IOException {
		// total counts bytes actually written. Only the first i bytes of b are written, because a
		// read may fill the buffer only partly. For example, 2500 bytes with the default chunk
		// take at least three reads, the last of 452 bytes if every read fills the buffer.
		long total = 0;
		try {
			// chunkSize must be above zero. An empty buffer makes read return 0 forever, and a
			// negative size throws.
			final byte[] b = new byte[chunkSize];
			int i;
			while ((i = is.read(b)) != -1) {
				os.write(b, 0, i);
				total += i;
				if (logContent) {
					// Each block is decoded with the platform default charset, so a multi-byte
					// character split across two chunks appears garbled in the log.
					Log.d(IOUtils.class.getName(), "writeFromTo block:\r\n" + new String(b, 0, i));
				}
			}
			os.flush();
			Log.d(IOUtils.class.getName(), "writeFromTo total bytes copied: " + total);
		} finally {
			// Closing is done in finally, so the streams close even when a read or write throws,
			// but only when autoclose is set.
			if (autoclose) {
				IOUtils.closeStreams(is, os);
			}
		}
		return total;
	}

	/**
	 * Read all bytes from input stream.
	 *
	 * @param is
	 *            input stream.
	 * @param autoClose
	 *            set to <code>true</code> to close stream
	 * @return byte array containing all data form stream.
	 * @throws IOException
	 */
	public static byte[] getBytesFrom(final InputStream is, final boolean autoClose) throws IOException {
		try {
			return getBytesFrom(is);
		} finally {
			if (autoClose) {
				IOUtils.closeStreams(is);
			}
		}
	}

	/**
	 * Read all bytes from input stream.
	 *
	 * @param is
	 *            input stream.
	 * @return byte array containing all data form stream.
	 * @throws IOException
	 */
	public static byte[] getBytesFrom(final InputStream is) throws IOException {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// This overload never closes is; the caller owns it.
		writeFromTo(is, bos, false);
		final byte[] res = bos.toByteArray();
		bos.close();
		return res;
	}

	/**
	 * Serialize object into bytes.
	 *
	 * @param object
	 *            a serializable object.
	 * @return byte array containing all data form object.
	 * @throws IOException
	 */
	public static byte[] getBytesFrom(final Object object) throws IOException {
		// Get the bytes of the serializable object
		final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		// The object graph must be Serializable, or writeObject throws NotSerializableException.
		final ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(object);
		final byte[] objectBytes = byteOut.toByteArray();

		// Close streams
		byteOut.close();
		out.close();

		return objectBytes;
	}

	/** Read stream content as string using default encoding. */
	public static String getStringFrom(final InputStream is) throws IOException {
		return getStringFrom(is, null);
	}

	/** Read stream content as string using given encoding, or default one when none is given. */
	public static String getStringFrom(final InputStream is, final String encoding) throws UnsupportedEncodingException, IOException {
		if (encoding == null || encoding.trim().length() == 0) {
			// With no encoding, or one that is only blanks, the platform default charset is used.
			// The same bytes may then decode differently on another system.
			return new String(getBytesFrom(is));
		} else {
			return new String(getBytesFrom(is), encoding);
		}
	}

	/** Util to get serializable object from bytes */
	public static Object getObjectFrom(final byte[] objectBytes) throws StreamCorruptedException, IOException, OptionalDataException, ClassNotFoundException {
		final ByteArrayInputStream byteIn = new ByteArrayInputStream(objectBytes);
		final ObjectInputStream in = new ObjectInputStream(byteIn);
		// Throws ClassNotFoundException when a class named in the stream is not available.
		final Object convertedObject = in.readObject();

		// Close streams
		in.close();
		byteIn.close();

		return convertedObject;
	}

	/** Close given streams. Nulls accepted. */
	public static void closeStreams(final Closeable... streams) {
		// check if parameter exist
		if (streams != null) {
			// iterate parameter
			for (final Closeable stream : streams) {
				// check if stream exist
				if (stream != null) {
					// Output streams are flushed before closing. An IOException from either step
					// is swallowed so the remaining streams still get closed.
					try {
						// flush output stream if it is
						if (stream instanceof OutputStream) {
							((OutputStream) stream).flush();
						}
						// close stream
						stream.close();
					} catch (final IOException ex) {}
				}
			}
		}
	}

	/**
	 * Read string and convert to hex string
	 *
	 * @param txt
	 *            string to convert
	 * @return hex string
	 */
	public static String toHex(final String txt) {
		// The platform default charset is used here, so fromHex round-trips only under the same
		// default.
		return toHex(txt.getBytes());
	}

	/**
	 * Get string from hex
	 *
	 * @param hex
	 *            hex string to convert
	 * @return string
	 */
	public static String fromHex(final String hex) {
		return new String(toByte(hex));
	}

	/**
	 * Convert hex string to byte array
	 *
	 * @param hexString
	 *            hex string
	 * @return byte[] array
	 */
	public static byte[] toByte(final String hexString) {
		// An odd-length input drops the last digit; for example, "abc" gives the single byte 0xab.
		// Non-hex characters throw NumberFormatException. Values from 128 to 255 wrap in
		// byteValue, so "ff" becomes -1.
		final int len = hexString.length() / 2;
		final byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return result;
	}

	/**
	 * Read byte array and convert to hex string
	 *
	 * @param buf
	 *            byte array to convert
	 * @return hex string
	 */
	public static String toHex(final byte[] buf) {
		if (buf != null) {
			final StringBuilder hex = new StringBuilder(2 * buf.length);
			for (final byte b : buf) {
				// Masking with 0xff maps negative bytes into 0 to 255, so -1 prints as "ff".
				// Values below 16 get a leading zero so that every byte takes two characters; for
				// example, 10 prints as "0a".
				final int i = (b & 0xff);
				if (i < 16) {
					hex.append('0');
				}
				hex.append(Integer.toHexString(i));
			}
			return hex.toString();
		} else {
			// A null input gives an empty string rather than an exception.
			return "";
		}
	}
}
