/*
 * Robolectric tests of how GcmController registers an end user with the push server across app
 * starts. Each test gets a fresh push server whose URLs are written into the saved configuration.
 * start() acts as a new process: it clears the singletons, builds the activity, then calls
 * GcmController.instance(). Assertions read the requests the server recorded and the end-user id
 * kept in the configuration, which persists between starts.
 */
package com.cyleto.push_notification;

import static com.cyleto.push_notification.PluginTestSupport.app;
import static com.cyleto.push_notification.PluginTestSupport.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Collections;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class GcmControllerTest {
	private PushServer server;

	@Before
	public void setUp() throws Exception {
		server = PluginTestSupport.startPushServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A start of the app: Unity's activity, then the game's call. */
	private static void start() throws Exception {
		PluginTestSupport.newProcess();
		Robolectric.buildActivity(MessageActivity.class).setup();
		GcmController.instance();
	}

	@Test
	public void registersEndUserOncePerAppVersion() throws Exception {
		PluginTestSupport.installPlayServices();
		// With the network country ISO cleared, registration must still go out and report
		// networkOperatorCode 0.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(null);
		start();
		assertEquals(1, server.requests.size());
		// The key is the GCM registration id, which is the sender id 1234567890, a colon and a
		// random part; serviceId 1 comes from init.config.
		assertTrue(server.requests.get(0), server.requests.get(0).matches("/register \\{\"key\":\"1234567890:.+\"serviceId\":\"1\".*"));
		assertEquals(0, new JSONObject(server.requests.get(0).substring("/register ".length())).getInt("networkOperatorCode"));
		String endUserId = config().get(GcmController.PROPERTY_END_USER_ID);
		assertNotNull(endUserId);

		// A second start at the same version code sends nothing, because the stored id is reused.
		start();
		assertEquals(1, server.requests.size());

		// Raising the installed version code to 2 forces a new registration, which sends the
		// existing id and keeps it unchanged.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
		start();
		assertEquals(2, server.requests.size());
		assertTrue(server.requests.get(1).startsWith("/register {\"id\":\"" + endUserId + "\""));
		assertEquals(endUserId, config().get(GcmController.PROPERTY_END_USER_ID));
	}

	@Test
	public void reportsMissingPlayServicesOnlyOnce() throws Exception {
		// AsyncTask work runs inline, so the error report has reached the server before the
		// assertion; Play services are not installed in this test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		start();
		start();
		// Two starts without Play services must yield exactly one error report.
		assertEquals(Collections.singletonList("/notifyError {\"serviceId\":\"1\" }"), server.requests);
	}

	@Test
	public void silentPushServerIsTriedAgainOnNextStart() throws Exception {
		PluginTestSupport.installPlayServices();
		// With the server down, registration fails and no id may be stored, so the next start must
		// try again.
		server.stop();
		start();
		assertNull(config().get(GcmController.PROPERTY_END_USER_ID));
		assertTrue(ShadowLog.getLogsForTag(GcmController.class.getName()).stream()
				.anyMatch(log -> log.msg.startsWith("FATAL failed to register on push server")));

		server = PluginTestSupport.startPushServer();
		start();
		assertEquals(1, server.requests.size());
		assertNotNull(config().get(GcmController.PROPERTY_END_USER_ID));
	}
}
