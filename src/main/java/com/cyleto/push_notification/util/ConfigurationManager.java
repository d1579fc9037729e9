package com.cyleto.push_notification.util;

import android.util.Log;

/** Configuration manager class responsible for holding overall application and system configurations. */
public final class ConfigurationManager {
	private static final String CONFIG = "init.config";
	/** Singleton system configuration instance. */
	private static ConfigurationFile INSTANCE_ROOT;
	/** Singleton application configuration instance. */
	private static Configuration INSTANCE_APP;

	/**
	 * Private constructor.
	 */
	private ConfigurationManager() {}

	/**
	 * Initialize configurations in case they are not.
	 *
	 * @param repo
	 *            repository manager used to load data from local or bundled repositories.
	 * @throws RuntimeException
	 *             in case application configuration cannot be loaded.
	 */
	private synchronized static void checkInit(final RepositoryManager repo) {
		// INSTANCE_APP is assigned last, so a failed load leaves it null and the next call tries
		// again. Only the repository passed on the first successful call is used; later arguments
		// are ignored. Being synchronized keeps two threads from loading at once.
		if (INSTANCE_APP == null) {
			try {
				INSTANCE_ROOT = new ConfigurationFile();
				INSTANCE_ROOT.load(repo, CONFIG);
				Log.d(ConfigurationManager.class.getName(), "Loaded root configuration file: " + CONFIG);
			} catch (final Exception e) {
				throw new RuntimeException("No root configuration!", e);
			}
			// The application configuration is backed by shared preferences. For keys it lacks, it
			// falls back to values from init.config.
			INSTANCE_APP = new AndroidConfiguration(repo.getContext(), INSTANCE_ROOT);
		}
	}

	/**
	 * Retrieve system configuration (<code>INSTANCE_ROOT</code>).
	 *
	 * @param repo
	 *            repository manager used to load data from local or bundled repositories.
	 * @return ConfigurationFile singleton instance.
	 */
	public static Configuration getSystemConfig(final RepositoryManager repo) {
		checkInit(repo);
		return INSTANCE_ROOT;
	}

	/**
	 * Retrieve application configuration (<code>INSTANCE_APP</code>).
	 *
	 * @param repo
	 *            repository manager used to load data from local or bundled repositories.
	 * @return Configuration singleton instance.
	 */
	public static Configuration getConfig(final RepositoryManager repo) {
		checkInit(repo);
		return INSTANCE_APP;
	}
}
