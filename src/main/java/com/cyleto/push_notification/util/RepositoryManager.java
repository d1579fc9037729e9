package com.cyleto.push_notification.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files are looked up first in the app's private files directory, with '/' flattened to '_', and
 * then among the bundled assets. Writes go only to the private directory, so a written file
 * shadows an asset of the same name.
 */
public class RepositoryManager {
	private Context context;

	public RepositoryManager(final Context context) {
		super();
		this.context = context;
	}

	/**
	 * Read image from repository by unique file name.
	 *
	 * @param fileName
	 *            Unique file name.
	 * @return {@link Bitmap} or <code>null</code> when not found.
	 */
	public Bitmap readImage(final String fileName) {
		final byte[] image = readFile(fileName);
		// decodeStream returns null for data it cannot decode, so null can also mean the data is
		// not an image.
		return image == null ? null : BitmapFactory.decodeStream(new ByteArrayInputStream(image));
	}

	/**
	 * Read file from repository by unique file name.
	 *
	 * @param fileName
	 *            Unique file name.
	 * @return Array of bytes with file data. May be <code>null</code> in case of error.
	 */
	public byte[] readFile(final String fileName) {
		byte[] bs = null;
		try {
			// A local copy takes precedence. The asset lookup uses the raw name with its slashes,
			// while the local lookup uses the flattened name.
			bs = readLocal(fileName);
			if (bs == null) {
				final InputStream is = context.getAssets().open(fileName, AssetManager.ACCESS_BUFFER);
				bs = IOUtils.getBytesFrom(is, true);
			}
		} catch (final Exception e) {
			// Every failure, including a missing asset, is logged and turned into null. Callers
			// cannot tell a missing file from an unreadable one.
			Log.w(RepositoryManager.class.getName(), "Error reading file: " + fileName, e);
			bs = null;
		}
		return bs;
	}

	/**
	 * Write file to repository. If file already exists it is overwritten.
	 *
	 * @param fileName
	 *            Unique file name.
	 * @param data
	 *            Data to be written.
	 */
	public void writeFile(final String fileName, final byte[] data) {
		FileOutputStream os = null;
		try {
			// MODE_PRIVATE replaces any existing content. Errors are logged and not thrown, so the
			// caller is not told whether the write succeeded.
			os = context.openFileOutput(prepareFileName(fileName), Context.MODE_PRIVATE);
			os.write(data);
			os.flush();
		} catch (final Exception e) {
			Log.e(RepositoryManager.class.getName(), "Error writing file: " + fileName, e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (final IOException e) {}
			}
		}
	}

	/**
	 * Delete file from repository.
	 *
	 * @param file
	 *            Unique file name.
	 * @return <code>true</code> if repository file has been successfully deleted.
	 */
	public boolean deleteFile(final String file) {
		final File res = context.getFileStreamPath(prepareFileName(file));
		// Only local files are deleted. Afterwards, readFile falls back to a bundled asset of the
		// same name, if there is one.
		return res != null && res.exists() ? res.delete() : false;
	}

	private byte[] readLocal(final String fileName) {

		try {
			final File file = context.getFileStreamPath(prepareFileName(fileName));
			if (file != null && file.exists()) {
				// A read error is logged and gives null, which makes readFile fall back to the
				// assets.
				return IOUtils.getBytesFrom(context.openFileInput(prepareFileName(fileName)), true);
			}
		} catch (final IOException e) {
			Log.e(RepositoryManager.class.getName(), "Error reading file: '" + fileName + "'!", e);
		}
		return null;
	}

	/**
	 * For example, "/pictures/tmp/pic.jpeg" becomes "_pictures_tmp_pic.jpeg". The names "a/b" and
	 * "a_b" map to the same file.
	 */
	private String prepareFileName(final String fileName) {
		// Replace slash to overcome path like "/pictures/tmp/pic.jpeg"
		return fileName.replace('/', '_');
	}

	/**
	 * Retrieve required file from repository.
	 *
	 * @param file
	 *            Unique file name.
	 * @param create
	 *            Create new empty file in case {@code file} is not found in repository.
	 * @return Existing or newly created repository file object.
	 * @throws IOException
	 *             In case {@code file} is not found and cannot be created (kind of rare)
	 */
	public File getFile(final String file, final boolean create) throws IOException {
		final File res = context.getFileStreamPath(prepareFileName(file));
		// When create is false and the file is missing, the returned File does not exist.
		if (create && !res.exists()) {
			if (!res.createNewFile()) {
				throw new IOException("Cannot create new repository file: " + res);
			}
			Log.d(RepositoryManager.class.getName(), "Created new repository file: " + file);
		}
		return res;
	}

	/**
	 * Retrieve android context.
	 *
	 * @return Android context.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Retrieve file stored in repository by unique file name.
	 *
	 * @param fileName
	 *            Unique file name.
	 * @return Repository file identifier or <code>null</code> if not found.
	 */
	private RepositoryFile getFile(final String fileName) {
		final java.io.File file = context.getFileStreamPath(prepareFileName(fileName));
		RepositoryFile res = null;
		if (file != null && file.exists()) {
			res = new RepositoryFile.File(file);
		} else {
			try {
				// Local → Asset
				final InputStream is = context.getAssets().open(fileName);
				is.close();
				res = new RepositoryFile.AssetFile(fileName);

			} catch (final IOException e) {
				// Not found
			}
		}
		return res;
	}

	/**
	 * Check if file exists in local repository.
	 *
	 * @param fileName
	 *            Unique file name.
	 * @return <code>true</code> if file exists in repository.
	 */
	public boolean fileExists(final String fileName) {
		// Only local storage is checked, so a bundled asset reports false.
		final java.io.File file = context.getFileStreamPath(prepareFileName(fileName));
		return file != null && file.exists();
	}

	/**
	 * Find repository file.
	 *
	 * @param fileName
	 *            Application unique file name identifier.
	 * @return <code>RepositoryFile</code> representation of given resource identifier or <code>null</code> if such file is not found in repository.
	 */
	public RepositoryFile findFile(final String fileName) {
		return getFile(fileName);
	}

	/**
	 * Find file based on given resource identifier and return fully qualified, repository specific URL location string.
	 *
	 * @param fileName
	 *            Application unique file name identifier.
	 * @return Fully qualified URL string pointing to file location in repository, <code>null</code> if resource is not found in repository.
	 */
	public String getFileUrl(final String fileName) {
		final RepositoryFile res = findFile(fileName);
		return res != null ? res.getUrl() : null;
	}

	/**
	 * Retrieve and open input stream to repository file by its name.
	 *
	 * @param fileName
	 *            Application unique file name identifier.
	 * @return <code>InputStream</code> reading data associated to repository file identified by fileName, <code>null</code> if such file does not exist in
	 *         repository.
	 */
	public InputStream getFileStream(final String fileName) throws IOException {
		final RepositoryFile res = findFile(fileName);
		// The caller must close the returned stream.
		return res != null ? res.getInputStream(context) : null;
	}
}
