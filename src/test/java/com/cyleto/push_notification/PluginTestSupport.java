package com.cyleto.push_notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cyleto.push_notification.util.Configuration;
import com.cyleto.push_notification.util.ConfigurationManager;
import com.cyleto.push_notification.util.RepositoryManager;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pushserver.PushServer;

/** Joins the plug-in as the host does: a new app process, Play services on the device, the push server, GCM's delivery. */
public final class PluginTestSupport {
	private PluginTestSupport() {}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Clears the plug-in's singletons, as a new process of the app starts without them. */
	public static void newProcess() throws Exception {
		// The names must match the private static fields. A rename fails here with
		// NoSuchFieldException.
		clear(GcmController.class, "instance");
		clear(ConfigurationManager.class, "INSTANCE_APP");
		clear(ConfigurationManager.class, "INSTANCE_ROOT");
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// The null target is allowed because the fields are static.
		field.set(null, null);
	}

	static Configuration config() {
		return ConfigurationManager.getConfig(new RepositoryManager(app()));
	}

	/** Starts the push server stand-in on a free port and points the saved configuration at it. */
	static PushServer startPushServer() throws Exception {
		// Forgets configuration cached by an earlier test before writing the new URLs.
		newProcess();
		// Port 0 lets the system pick a free port. getPort reads the one chosen.
		PushServer server = new PushServer(0);
		String url = "http://localhost:" + server.getPort();
		config().put(GcmController.GCM_SERVER_REGISTER_URL_FIELD, url + "/register");
		config().put(GcmController.GCM_SERVER_NOTIFY_ERROR_URL_FIELD, url + "/notifyError");
		config().put(GcmController.GCM_SERVER_NOTIFY_RECEIVED_URL_FIELD, url + "/notifyReceived");
		return server;
	}

	static void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		// The package GooglePlayServicesUtil looks up to decide whether Play services are
		// available.
		playServices.packageName = "com.google.android.gms";
		shadowOf(app().getPackageManager()).installPackage(playServices);
	}

	/** A push as GCM delivers it: broadcast to the manifest's receiver, which starts the service. Answers the notifications then shown. */
	static List<Notification> deliverPush(Intent extras) {
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras));
		// Runs the receiver, which only records the service start.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric does not run started services, so the service is built from the recorded
		// intent. handleIntent runs it synchronously.
		Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app()).getNextStartedService()).create().handleIntent();
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
