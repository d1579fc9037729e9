package com.cyleto.push_notification.util;

import android.util.Log;

/**
 * Abstraction of application configuration. Provides tree structure of configurations - parent configurations are used when query for value fails in
 * child. This allows to elegantly separate users/application configuration.
 */
public abstract class Configuration {
	private final Configuration parent;

	/** Default (parentless) constructor. */
	public Configuration() {
		parent = null;
	}

	/**
	 * Constructor with parent configuration.
	 *
	 * @param parent
	 *            configuration parent (fallback).
	 */
	public Configuration(final Configuration parent) {
		this.parent = parent;
	}

	/**
	 * Query single configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @return value for given key or <code>null</code> if such value is not available. Parent configuration is queried in case value is not found.
	 */
	public final String get(final String key) {
		// The local value wins. The parent is asked only when the local lookup gives null, and the
		// recursion walks the whole chain up to a parentless configuration.
		String res = _get(key);
		if (res == null && parent != null) {
			res = parent.get(key);
		}
		return res;
	}

	/**
	 * Query configuration value with default value when value is not found.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param def
	 *            default value for item if it is not found in configuration.
	 * @return value for given key or default value when such value is not available. Parent configuration is queried in case value is not found.
	 */
	public final String get(final String key, final String def) {
		final String res = get(key);
		if (res == null) {
			// A missing key logs a warning on every call, including calls made through the typed
			// getters below.
			Log.w(Configuration.class.getName(), "Configuration value not found for key: '" + key + "', using default value: '" + def + "'");
			return def;
		} else {
			return res;
		}
	}

	/**
	 * Internal configuration getter.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @return value for given key or <code>null</code> if such value is not available.
	 */
	protected abstract String _get(String key);

	/**
	 * Query boolean configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @return value for given key as boolean value (defaults value is false, case-insensitive match 'true' returns true).
	 */
	public final boolean getBoolean(final String key) {
		// Anything other than "true" in any letter case, such as "yes" or "1", reads as false.
		return "true".equalsIgnoreCase(get(key, "false"));
	}

	/**
	 * Query boolean configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param def
	 *            default value for item if it is not found in configuration.
	 * @return value for given key as boolean value (case-insensitive match 'true' returns true).
	 */
	public final boolean getBoolean(final String key, final boolean def) {
		return "true".equalsIgnoreCase(get(key, String.valueOf(def)));
	}

	/**
	 * Query double configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @return value for given key as double value.
	 */
	public final double getDouble(final String key) {
		// A missing key parses "0". A stored value that is not a number throws
		// NumberFormatException, and the other numeric getters behave the same way.
		return Double.parseDouble(get(key, "0"));
	}

	/**
	 * Query double configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param def
	 *            default value for item if it is not found in configuration.
	 * @return value for given key as double value.
	 */
	public final double getDouble(final String key, final double def) {
		return Double.parseDouble(get(key, String.valueOf(def)));
	}

	/**
	 * Query float configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @return value for given key as float.
	 */
	public final float getFloat(final String key) {
		return Float.parseFloat(get(key, "0"));
	}

	/**
	 * Query float configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param def
	 *            default value for item if it is not found in configuration.
	 * @return value for given key as float.
	 */
	public final float getFloat(final String key, final float def) {
		return Float.parseFloat(get(key, String.valueOf(def)));
	}

	/**
	 * Query int configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @return value for given key as int.
	 */
	public final int getInt(final String key) {
		// A stored "1.5" throws here. Integer and long parsing accept only whole numbers.
		return Integer.parseInt(get(key, "0"));
	}

	/**
	 * Query int configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param def
	 *            default value for item if it is not found in configuration.
	 * @return value for given key as int.
	 */
	public final int getInt(final String key, final int def) {
		return Integer.parseInt(get(key, String.valueOf(def)));
	}

	/**
	 * Query long configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @return value for given key as long.
	 */
	public final long getLong(final String key) {
		return Long.parseLong(get(key, "0"));
	}

	/**
	 * Query long configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param def
	 *            default value for item if it is not found in configuration.
	 * @return value for given key as long.
	 */
	public final long getLong(final String key, final long def) {
		return Long.parseLong(get(key, String.valueOf(def)));
	}

	/**
	 * Set configuration value (store).
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param value
	 *            value associated to given key.
	 */
	public abstract void put(String key, String value);

	/**
	 * Sets boolean configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param value
	 *            boolean value associated to given key.
	 */
	public final void putBoolean(final String key, final boolean value) {
		// Values are stored as text through String.valueOf. For example, putDouble(k, 2.0) stores
		// "2.0", which getInt(k) then fails to parse.
		put(key, String.valueOf(value));
	}

	/**
	 * Sets double configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param value
	 *            double value associated to given key.
	 */
	public final void putDouble(final String key, final double value) {
		put(key, String.valueOf(value));
	}

	/**
	 * Sets float configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param value
	 *            float value associated to given key.
	 */
	public final void putFloat(final String key, final float value) {
		put(key, String.valueOf(value));
	}

	/**
	 * Sets int configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param value
	 *            int value associated to given key.
	 */
	public final void putInt(final String key, final int value) {
		put(key, String.valueOf(value));
	}

	/**
	 * Sets long configuration value.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param value
	 *            long value associated to given key.
	 */
	public final void putLong(final String key, final long value) {
		put(key, String.valueOf(value));
	}

	/**
	 * Remove configuration.
	 *
	 * @param key
	 *            identifier of configuration item.
	 */
	public abstract void remove(String key);

	/**
	 * Retrieve enum value associated to given key. Returns <code>null</code> if key is not defined.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param enumType
	 *            enum type of value. Required as Java don't support enum types reification.
	 * @return enumValue associated to key.
	 */
	public final <T extends Enum<T>> T getEnum(final String key, final Class<T> enumType) {
		return getEnum(key, enumType, null);
	}

	/**
	 * Retrieve enum value associated to given key. Returns <code>defValue</code> if key is not defined.
	 *
	 * @param key
	 *            identifier of configuration item.
	 * @param enumType
	 *            enum type of value. Required as Java don't support enum types reification.
	 * @return enumValue associated to key.
	 */
	public final <T extends Enum<T>> T getEnum(final String key, final Class<T> enumType, final T defValue) {
		// A parse failure is logged and defValue is returned rather than thrown. Enum.valueOf
		// needs the exact, case-sensitive constant name.
		T res = defValue;
		final String val = get(key);
		if (val != null) {
			try {
				res = Enum.valueOf(enumType, val);
			} catch (final Exception e) {
				// The log names the class of defValue, or nothing when no default was given.
				Log.e(Configuration.class.getName(), "Wrong enum value for '" + val + "' in " + (defValue == null ? "" : defValue.getClass().getName()),
						e);
			}
		}
		return res;
	}

	/**
	 * Retrieve root configuration.
	 *
	 * @return parent configuration, or this configuration when it has no parent.
	 */
	public final Configuration getRoot() {
		// Only one level is climbed. For the two-level tree built in ConfigurationManager, this is
		// the top.
		return parent != null ? parent : this;
	}

	/**
	 * Retrieve configuration parent.
	 *
	 * @return parent configuration.
	 */
	public final Configuration getParent() {
		return parent;
	}
}
