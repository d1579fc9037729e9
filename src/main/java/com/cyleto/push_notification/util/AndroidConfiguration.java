package com.cyleto.push_notification.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

/**
 * Android application <code>Configuration</code> implementation class. Extends default implementation adding simple key / values persistence.
 */
public class AndroidConfiguration extends Configuration {
	/** Name of the shared preferences locally stored in application context. */
	private static final String NAME = "app";

	private final Context context;

	/**
	 * Default constructor.
	 *
	 * @param context
	 *            Android application context.
	 */
	public AndroidConfiguration(final Context context) {
		this(context, null);
	}

	/**
	 * Constructor overload specifying configuration parent.
	 *
	 * @param context
	 *            Android application context.
	 * @param parent
	 *            configuration parent (fallback).
	 */
	public AndroidConfiguration(final Context context, final Configuration parent) {
		super(parent);
		this.context = context;
	}

	@Override
	public String _get(final String key) {
		// Returns null when the key was never stored, which makes Configuration.get fall back to
		// the parent.
		return context.getSharedPreferences(NAME, getMultiProcessMode()).getString(key, null);
	}

	@Override
	public void put(final String key, final String value) {
		final SharedPreferences s = context.getSharedPreferences(NAME, getMultiProcessMode());
		final Editor e = s.edit();
		e.putString(key, value);

		// commit() writes synchronously. apply() exists only from GINGERBREAD on; it updates
		// memory at once and writes to disk in the background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			e.commit();
		} else {
			e.apply();
		}
	}

	@Override
	public void remove(final String key) {
		final SharedPreferences s = context.getSharedPreferences(NAME, getMultiProcessMode());
		final Editor e = s.edit();
		e.remove(key);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			e.commit();
		} else {
			e.apply();
		}
	}

	/**
	 * MODE_MULTI_PROCESS exists only from HONEYCOMB on, so earlier releases get MODE_PRIVATE.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int getMultiProcessMode() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
	}
}
