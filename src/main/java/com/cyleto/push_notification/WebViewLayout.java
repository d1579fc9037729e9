/*
 * Shows web content with JavaScript on and lets the page call close() through the script object
 * "Android" to finish the hosting activity.
 */
package com.cyleto.push_notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

@SuppressLint("ViewConstructor")
public class WebViewLayout extends WebView {
  private Context context;

  /**
   * Default view used for webview-based layouts
   * 
   * @param c
   *          parent context
   */
  public WebViewLayout(Context c) {
    super(c);
    this.context = c;
    getSettings().setJavaScriptEnabled(true);
    addJavascriptInterface(this, "Android");
    Log.i("SAM_push_plugin", "WebViewLayout started");
  }

  /**
   * The context from the constructor must be an Activity, else the cast fails with
   * ClassCastException.
   */
  @JavascriptInterface
  public void close() {
    Log.i("SAM_push_plugin", "WebViewLayout close called");
    ((Activity) context).finish();
  }

}
