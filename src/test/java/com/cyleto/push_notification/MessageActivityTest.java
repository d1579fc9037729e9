/*
 * Robolectric tests of the page dialog that MessageActivity shows. openPage builds the activity
 * with a WEB_URL extra. page() takes the first child of the dialog content as the WebViewLayout.
 * The tests check that the page loads, that links open outside the dialog, and that cancelling the
 * dialog or calling the page script's close() finishes the activity.
 */
package com.cyleto.push_notification;

import static com.cyleto.push_notification.PluginTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	private static final String PAGE = "https://example.org/page";

	private static Activity openPage() {
		return Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra(MessageActivity.WEB_URL, PAGE)).setup().get();
	}

	private static WebViewLayout page(Dialog dialog) {
		return (WebViewLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void pageOpensInDialogAndLinksOpenOutside() {
		Activity activity = openPage();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebViewLayout page = page(dialog);
		assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

		// Returning true means the WebView does not follow the link itself; an ACTION_VIEW intent
		// for the link is started instead.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/link"));
		Intent link = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://example.org/link", link.getDataString());

		dialog.cancel();
		// The cancel is dispatched through the main looper, so the looper is idled before the
		// activity's finishing state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noDialogWithoutPage() {
		// Without a WEB_URL extra the activity shows no dialog.
		Robolectric.buildActivity(MessageActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void pageScriptClosesActivity() {
		// The page script reaches the layout under the name Android, and its close() must finish
		// the activity.
		Activity activity = openPage();
		((WebViewLayout) shadowOf(page(ShadowDialog.getLatestDialog())).getJavascriptInterface("Android")).close();
		assertTrue(activity.isFinishing());
	}
}
