package com.cyleto.push_notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.cyleto.push_notification.bean.KeyValueBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity host's part, as a game does it, against the push server stand-in that init.config names.
 * Run by name (surefire does not pick it up), after "java stubs/pushserver/PushServer.java 8080":
 * mvn test -Dtest=PushExample [-Dpush="RICH_PAGE_ENABLED=true,web_url=https://example.org"]
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

	@Test
	public void run() {
		// Sends the plug-in's log output to the console.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// The device has Google Play services.
		PluginTestSupport.installPlayServices();

		// Unity starts its activity, then the game starts the plug-in.
		Robolectric.buildActivity(MessageActivity.class).setup();
		// No newProcess here, because this runs once per JVM.
		GcmController.instance();
		System.out.println("stored end-user id: "
				+ PluginTestSupport.config().get(GcmController.PROPERTY_END_USER_ID));

		// A push arrives: GCM broadcasts it to the manifest's receiver, which starts the service.
		Intent push = new Intent().putExtra("subject", "Daily bonus").putExtra("message", "Your reward is waiting").putExtra("level", "7");
		// -Dpush takes comma-separated key=value pairs. "a=b=c" gives a → "b=c". Entries without
		// "=" and an empty property add nothing. Values cannot hold commas.
		for (String extra : System.getProperty("push", "").split(",")) {
			if (extra.contains("=")) {
				push.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
		}
		// get(0) throws when no notification was shown, as for a non-message type.
		Notification notification = PluginTestSupport.deliverPush(push).get(0);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		KeyValueBean customData = (KeyValueBean) opens.getSerializableExtra(GcmIntentService.CUSTOM_DATA);
		System.out.println("posted notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " / "
				+ notification.extras.getString(Notification.EXTRA_TEXT) + "; large icon: " + (notification.getLargeIcon() != null)
				+ "; opens: " + opens.toUri(0) + "; custom data: " + (customData == null ? "none" : customData.getData()));
		// Set only when the push asks for the page at once (RICH_PAGE_SHOW_INSTANT).
		Intent instant = shadowOf(app).getNextStartedActivity();
		System.out.println("page opened at once: " + (instant == null ? "none" : instant.getDataString()));
	}
}
