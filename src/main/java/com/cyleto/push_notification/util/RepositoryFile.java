/*
 * Gives a URL and an input stream for a stored file. One subclass covers files in the app's
 * private storage and the other covers bundled assets. Callers read either kind through
 * getInputStream with a Context.
 */
package com.cyleto.push_notification.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** File entity representation in repository. Implementation is repository specific. */
public abstract class RepositoryFile {
	public abstract String getUrl();

	public abstract InputStream getInputStream(Context context) throws IOException;

	/** Local file implementation in repository. */
	public static class File extends RepositoryFile {
		private java.io.File file;

		public File(final java.io.File file) {
			super();
			this.file = file;
		}

		@Override
		public String getUrl() {
			return Uri.fromFile(file).toString();
		}

		@Override
		public InputStream getInputStream(final Context context) throws IOException {
			// Opens the file by name only, so it must sit directly in the app's files directory
			// for openFileInput to find it.
			return context.openFileInput(file.getName());
		}
	}

	/** Bundled asset implementation of repository file. */
	public static class AssetFile extends RepositoryFile {
		private String fileName;

		public AssetFile(final String fileName) {
			super();
			this.fileName = fileName;
		}

		@Override
		public String getUrl() {
			return "file:///android_asset/" + fileName;
		}

		@Override
		public InputStream getInputStream(final Context context) throws IOException {
			return context.getAssets().open(fileName, AssetManager.ACCESS_BUFFER);

		}
	}
}
