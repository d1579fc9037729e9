/*
 * Robolectric tests of how a delivered push becomes a notification, what opening that notification
 * launches, and what is reported back to the push server. Each test starts a fresh server and
 * stores end-user-1 as the end-user id. deliverPush then broadcasts the intent, runs the started
 * service and returns the posted notifications. push() builds the subject and message extras that
 * each test extends.
 */
package com.cyleto.push_notification;

import static com.cyleto.push_notification.PluginTestSupport.app;
import static com.cyleto.push_notification.PluginTestSupport.deliverPush;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.cyleto.push_notification.bean.KeyValueBean;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
	private static final String PAGE = "https://example.org/page";
	private PushServer server;

	@Before
	public void setUp() throws Exception {
		server = PluginTestSupport.startPushServer();
		PluginTestSupport.config().put(GcmController.PROPERTY_END_USER_ID, "end-user-1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static Intent push() {
		return new Intent().putExtra("subject", "Daily bonus").putExtra("message", "Your reward is waiting");
	}

	private static Intent opened(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void pushShowsNotificationAndReportsReceived() {
		// level is custom data for the game, while PUSH_NOTIFICATION_ID is a known key that goes
		// to the server instead.
		List<Notification> notifications = deliverPush(push().putExtra("level", "7").putExtra("PUSH_NOTIFICATION_ID", "42"));
		assertEquals(1, notifications.size());
		Notification notification = notifications.get(0);
		assertEquals("Daily bonus", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your reward is waiting", notification.extras.getString(Notification.EXTRA_TEXT));
		// The expected small icon is the drawable named ic_notification; an identifier of 0 would
		// mean the resource is absent.
		int icon = app().getResources().getIdentifier("ic_notification", "drawable", app().getPackageName());
		assertNotEquals(0, icon);
		assertEquals(icon, notification.icon);

		Intent opens = opened(notification);
		assertEquals(MessageActivity.class.getName(), opens.getComponent().getClassName());
		// Unknown extras travel in a KeyValueBean under CUSTOM_DATA; the loop checks that the
		// known keys were stripped from it.
		Map<String, String> customData = ((KeyValueBean) opens.getSerializableExtra(GcmIntentService.CUSTOM_DATA)).getData();
		assertEquals("7", customData.get("level"));
		for (String known : new String[] { "subject", "message", "PUSH_NOTIFICATION_ID" }) {
			assertFalse(known, customData.containsKey(known));
		}

		// The received report carries the stored key, serviceId 1 and the push id 42.
		assertEquals(Collections.singletonList("/notifyReceived {\"key\":\"end-user-1\", \"serviceId\":\"1\", \"pushNotificationServiceId\":\"42\" }"),
				server.requests);

		// A push without an id gives a second report that leaves the pushNotificationServiceId
		// field out.
		deliverPush(push());
		assertEquals("/notifyReceived {\"key\":\"end-user-1\", \"serviceId\":\"1\"}", server.requests.get(1));
	}

	@Test
	public void unknownSmallIconFallsBackToAppIcon() {
		// A configured icon name with no matching drawable must fall back to the app's own icon
		// rather than 0.
		PluginTestSupport.config().put("push.notification.small.icon", "no_such_icon");
		int icon = deliverPush(push()).get(0).icon;
		assertNotEquals(0, icon);
		assertEquals(app().getApplicationInfo().icon, icon);
	}

	@Test
	public void otherMessageTypesAreIgnored() {
		// A message_type other than the regular one, here deleted_messages, posts no notification
		// and reports nothing.
		assertTrue(deliverPush(push().putExtra("message_type", "deleted_messages")).isEmpty());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void richPushOpensPage() {
		// A rich page is opened through ACTION_VIEW on its URL, and nothing is launched until the
		// notification is tapped.
		Intent opens = opened(deliverPush(push().putExtra("RICH_PAGE_ENABLED", "true").putExtra("web_url", PAGE)).get(0));
		assertEquals(Intent.ACTION_VIEW, opens.getAction());
		assertEquals(PAGE, opens.getDataString());
		assertNull(shadowOf(app()).getNextStartedActivity());

		// Adding RICH_PAGE_SHOW_INSTANT starts the page activity right away.
		deliverPush(push().putExtra("RICH_PAGE_ENABLED", "true").putExtra("RICH_PAGE_SHOW_INSTANT", "true").putExtra("web_url", PAGE));
		assertEquals(PAGE, shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void imagePushSetsLargeIcon() {
		// A file URI to the packaged PNG must decode into a large icon.
		String image = new File("src/main/res/drawable/ic_notification.png").toURI().toString();
		assertNotNull(deliverPush(push().putExtra("NOTIFICATION_IMAGE_URL", image)).get(0).getLargeIcon());

		// This path has no handler on the running server, so the image fails to load; the
		// notification must still post, just without a large icon.
		String missing = "http://localhost:" + server.getPort() + "/missing.png";
		Notification notification = deliverPush(push().putExtra("NOTIFICATION_IMAGE_URL", missing)).get(0);
		assertEquals("Daily bonus", notification.extras.getString(Notification.EXTRA_TITLE));
		assertNull(notification.getLargeIcon());
	}
}
