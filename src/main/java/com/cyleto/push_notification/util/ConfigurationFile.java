package com.cyleto.push_notification.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.Properties;

/**
 * Implementation of <code>Configuration</code> from configuration file. Simple key / value pairs list written in Java properties file (name) format.
 */
public class ConfigurationFile extends Configuration {
	/**
	 * Changes are kept in memory only. Nothing here writes them back to the file.
	 */
	private Properties props;
	/** Modification flag, set to 1 once properties have been changed. */
	private int dirty;

	/** Default constructor. */
	public ConfigurationFile() {
		dirty = 0;
		props = new Properties();
	}

	/**
	 * Constructor with parent configuration.
	 *
	 * @param parent
	 *            parent configuration (fallback).
	 */
	public ConfigurationFile(final Configuration parent) {
		super(parent);
		dirty = 0;
		props = new Properties();
	}

	/**
	 * Load configuration file from location.
	 *
	 * @param repo
	 *            repository manager used to load data from local or bundled repositories.
	 * @param configFile
	 *            location of configuration file (actualy file name in single-identifier repository)
	 * @throws Exception
	 *             if file is not valid or cannot be read from the repository.
	 */
	public void load(final RepositoryManager repo, final String configFile) throws Exception {
		// A null result from the repository means the file is missing or unreadable, and it
		// becomes an exception. An empty file loads no keys and raises no error.
		try {
			final byte[] data = repo.readFile(configFile);
			if (data == null) {
				throw new RuntimeException("No data read for file: " + configFile);
			}
			if (data != null && data.length > 0) {
				// Properties.load reads the bytes as ISO 8859-1 text with backslash escapes.
				props.load(new ByteArrayInputStream(data));
				Log.i(ConfigurationFile.class.getName(), "Configuration loaded...");
			}
		} catch (final Exception e) {
			throw e;
		}
	}

	@Override
	protected String _get(final String key) {
		return props.getProperty(key);
	}

	@Override
	public void put(final String key, final String value) {
		props.setProperty(key, value);
		// Once set, dirty stays 1. Nothing here resets it.
		dirty = 1;
	}

	/** Remove all stored properties. */
	public void clear() {
		props.clear();
		dirty = 1;
	}

	@Override
	public void remove(final String key) {
		props.remove(key);
		dirty = 1;
	}

	/**
	 * Retrieve current dirty flag. This can be used to identify if any modification has been made to properties.
	 *
	 * @return 1 if properties have been modified, 0 otherwise.
	 */
	public int getDirty() {
		return dirty;
	}
}
