/*
 * Unity player activity that, when started with a web_url extra, shows that page in a full-screen
 * dialog over the game. It logs all incoming extras, sizes the web view to the visible window
 * frame and sends every link the user follows to an external viewer. It ends the activity when the
 * dialog is cancelled.
 */
package com.cyleto.push_notification;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayerActivity;

public class MessageActivity extends UnityPlayerActivity {
	protected RelativeLayout _layout;
	public static final String WEB_URL = "web_url";

	// Setup activity layout
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		if(getIntent().getExtras() != null) {
			for (String key : getIntent().getExtras().keySet()) {
				String value = String.valueOf(getIntent().getExtras().get(key));
				Log.i("SAM_push_plugin","key: " + key + "; value: " + value);
			}
		}
		
		Log.i("SAM_push_plugin","Starting with process");
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(WEB_URL)) {
			String webUrlValue = getIntent().getExtras().getString(WEB_URL);
			Log.i("SAM_push_plugin","Web url: " + webUrlValue);

			// The theme is looked up under the drawable type; getIdentifier returns 0 when nothing
			// matches.
			int themeDialogStyle = getResources().getIdentifier("Theme_Dark_NoTitleBar_FullScreen", "drawable", getPackageName());
			Dialog dialog = new Dialog(this, themeDialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});

			// The visible display frame excludes the status bar, and its size becomes the layout
			// size of the web view.
			Rect displayRectangle = new Rect();
			Window window = this.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

			Log.i("SAM_push_plugin","Starting webview");
			WebViewLayout webViewLayout = new WebViewLayout(this);
			webViewLayout.loadUrl(webUrlValue);
			webViewLayout.setWebViewClient(new WebViewClient() {
		           @Override
		           public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        	   Log.i("SAM_push_plugin","URL starts :" + url);
		             // Links are opened outside the web view
				   		view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		             return true;
		           }

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);

						// clearCache(true) also deletes the cached files on disk after each page
						// load.
						view.clearCache(true);
					}


				});

			webViewLayout.setOnKeyListener( new View.OnKeyListener() 
			{
			    @Override
			    public boolean onKey( View v, int keyCode, KeyEvent event )
			    {
			        // Every key-down is consumed, so keys do not reach the dialog; back finishes
			        // the activity, moves the task to the back and ends the process, while key-up
			        // events return false and pass on.
			        if( event.getAction() == KeyEvent.ACTION_DOWN )
			        {
			            switch( keyCode )
			            {
			                case KeyEvent.KEYCODE_BACK:
			                    
			                    finish();
			                    moveTaskToBack(true);
			    				System.exit(0);
			                    Log.i("SAM_push_plugin","WebViewLayout onKeyDown BACK called");

			                    

			                    return true;
			            }
			            // Every key-down event is consumed
			            return true;
			        }
			        return false;
			    }
			});

			// The content view gets the measured frame size, and the dialog window itself is then
			// stretched to fill the screen.
			dialog.addContentView(webViewLayout, new ViewGroup.LayoutParams(displayRectangle.width(), displayRectangle.height()));
			dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT);
			dialog.show();
		}
	}
}
