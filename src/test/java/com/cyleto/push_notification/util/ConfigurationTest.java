/*
 * Tests of layered configuration. A value saved through Configuration overrides the one from
 * init.config, and removing it brings the init value back. Missing or unparsable values give the
 * caller's default, and loading an absent file throws.
 */
package com.cyleto.push_notification.util;

import static com.cyleto.push_notification.PluginTestSupport.app;
import static org.junit.Assert.assertEquals;

import com.cyleto.push_notification.GcmController;
import com.cyleto.push_notification.PluginTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
	private static final String KEY = GcmController.SERVICE_ID_FIELD;
	private RepositoryManager repo;
	private Configuration config;

	@Before
	public void setUp() throws Exception {
		PluginTestSupport.newProcess();
		repo = new RepositoryManager(app());
		config = ConfigurationManager.getConfig(repo);
	}

	@Test
	public void savedValueOverridesInitConfig() {
		assertEquals("1", config.get(KEY));
		// A separately built AndroidConfiguration reads the saved 2, so the put reached the shared
		// system config and not just this object.
		config.putInt(KEY, 2);
		assertEquals(2, new AndroidConfiguration(app(), ConfigurationManager.getSystemConfig(repo)).getInt(KEY));
		config.remove(KEY);
		assertEquals("1", config.get(KEY));
	}

	@Test
	public void missingOrBadValuesGiveDefaults() {
		assertEquals(5L, config.getLong("missing.key", 5L));
		// The service id "1" names no Thread.State constant, so the default comes back.
		assertEquals(Thread.State.NEW, config.getEnum(KEY, Thread.State.class, Thread.State.NEW));
	}

	@Test(expected = RuntimeException.class)
	public void loadingMissingFileThrows() throws Exception {
		new ConfigurationFile().load(repo, "missing.config");
	}
}
