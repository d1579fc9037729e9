/*
 * Handles one incoming GCM message on the IntentService worker thread: it filters for regular
 * messages, reports receipt to the push server, builds the tap action and posts a notification.
 * chooseNotification splits the message extras into reserved fields and custom data and calls
 * sendTrackingReceived. It then picks either a view intent for a rich web page or an explicit
 * intent to a configured loading activity carrying the custom data. showNotification resolves
 * icons from the configuration, optionally downloads a large image, and posts under a fixed ID.
 * The broadcast receiver's wake lock is released after every intent, handled or not.
 */
package com.cyleto.push_notification;

import android.app.AlertDialog;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyleto.push_notification.bean.KeyValueBean;
import com.cyleto.push_notification.bean.TrackingReceivedEndUserBean;
import com.cyleto.push_notification.util.Configuration;
import com.cyleto.push_notification.util.ConfigurationManager;
import com.cyleto.push_notification.util.RepositoryManager;

import java.net.URL;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
	/**
	 * Extra keys the server uses for reserved fields; every other extra is passed on as custom
	 * data.
	 */
	private static final String NOTIFICATION_MESSAGE = "message";
	private static final String NOTIFICATION_TITLE = "subject";
	private static final String NOTIFICATION_IMAGE_URL = "NOTIFICATION_IMAGE_URL";
	/**
	 * Configuration keys: a drawable resource name for the small icon, and a fully qualified
	 * activity class name to open on tap.
	 */
	private static final String PUSH_NOTIFICATION_SMALL_ICON = "push.notification.small.icon";
	private static final String PUSH_NOTIFICATION_LOADING_ACTIVITY = "push.notification.loading.activity";
	
    private static final String RICH_PAGE_URL = "web_url";
	private static final String PUSH_NOTIFICATION_ID = "PUSH_NOTIFICATION_ID";
    private static final String RICH_PAGE_ENABLED = "RICH_PAGE_ENABLED";
    
    /**
     * Extra key under which the KeyValueBean of custom data is attached to the loading activity's
     * intent.
     */
    public static final String CUSTOM_DATA = "CUSTOM_DATA";
    
    private static final String RICH_PAGE_SHOW_INSTANT = "RICH_PAGE_SHOW_INSTANT";
    		
    /**
     * Fixed notification ID; notify with the same ID replaces the earlier notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    
    
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Only regular GCM messages are handled; other message types are ignored.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	Log.i(GcmIntentService.class.getName(), "Completed work @ " + SystemClock.elapsedRealtime());
            	chooseNotification(intent, extras);
            	
            	Log.i(GcmIntentService.class.getName(), "Received: " + extras.toString());
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void chooseNotification(Intent intent, Bundle extras) {
    			// Absent extras come back as null.
    			String pushNotificationServiceId = extras.getString(PUSH_NOTIFICATION_ID);
    			
    	    		String richPageUrl = extras.getString(RICH_PAGE_URL);
    	    		String richPageShowInstant = extras.getString(RICH_PAGE_SHOW_INSTANT);
    	    		String richPageEnabled = extras.getString(RICH_PAGE_ENABLED);
    	    		
    	    		String notificationImage = extras.getString(NOTIFICATION_IMAGE_URL);
    	    		String notificationMessage = extras.getString(NOTIFICATION_MESSAGE);
    	    		String notificationTitle = extras.getString(NOTIFICATION_TITLE);
    	    		
    	    		KeyValueBean customData = new KeyValueBean();
    	    		// Reserved keys are compared ignoring case, so an extra named MESSAGE is
    	    		// excluded too; each remaining value is stored as its String.valueOf form, so
    	    		// a null value becomes "null".
    	    		for (String key : extras.keySet()) {
    	    			if(!key.equalsIgnoreCase(PUSH_NOTIFICATION_ID)
    	    					&&!key.equalsIgnoreCase(RICH_PAGE_URL)
    	    					&&!key.equalsIgnoreCase(RICH_PAGE_SHOW_INSTANT)
    	    					&&!key.equalsIgnoreCase(RICH_PAGE_ENABLED)
    	    					&&!key.equalsIgnoreCase(NOTIFICATION_IMAGE_URL)
    	    					&&!key.equalsIgnoreCase(NOTIFICATION_MESSAGE)
    	    					&&!key.equalsIgnoreCase(NOTIFICATION_TITLE)) {
	    				Log.i(GcmIntentService.class.getName(), "Extra key: " + key + "; value: " + extras.get(key));
	    				customData.getData().put(key, String.valueOf(extras.get(key)));
    	    			}
    	    		}
    	    		
    	    		
			// The receipt is posted synchronously on this worker thread before the notification is
			// built, so a slow server delays the notification.
			sendTrackingReceived(pushNotificationServiceId);
			
			PendingIntent resultPendingIntent;
			// parseBoolean is true only for "true" in any letter case; null or any other text
			// selects the loading-activity branch.
			if(Boolean.parseBoolean(richPageEnabled)) {
				Intent richMessageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(richPageUrl));
				// The flags are distinct bits, so adding them equals OR-ing them; NEW_TASK is
				// required to start an activity from a service context.
				richMessageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
				if(Boolean.parseBoolean(richPageShowInstant)) {
					resultPendingIntent = PendingIntent.getActivity(this, 1001, richMessageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					// With show-instant the page also opens at once, and the notification still
					// carries the same intent for a later tap.
					startActivity(richMessageIntent);
				} else {
					resultPendingIntent = PendingIntent.getActivity(this, 1001, richMessageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				}
				
				
			} else {
			    // Creates an explicit intent for an Activity in your app
			    Intent notificationIntent = new Intent(this, getApplicationSpecificLoadingClass());
			    notificationIntent.putExtra(CUSTOM_DATA, customData);
			    
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// A time-based action makes every intent distinct under Intent.filterEquals, so
				// each message gets its own PendingIntent with its own extras despite the shared
				// request code 1001.
				notificationIntent.setAction("actionstring" + System.currentTimeMillis());
				
				resultPendingIntent = PendingIntent.getActivity(this,1001, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			}
    		
			showNotification(notificationTitle, notificationMessage, notificationImage,
					resultPendingIntent);
 }

	private void sendTrackingReceived(String pushNotificationServiceId) {
		// Nothing is sent when the received-tracking URL is null or empty; the key is whatever
		// end-user ID GcmController saved from the register response.
		Configuration config = ConfigurationManager.getConfig(new RepositoryManager(this));
		String trackingReceivedUrl = config.get(GcmController.GCM_SERVER_NOTIFY_RECEIVED_URL_FIELD);
		if(trackingReceivedUrl != null && !trackingReceivedUrl.equalsIgnoreCase("")) {
			TrackingReceivedEndUserBean bean = new TrackingReceivedEndUserBean();
			bean.setKey(config.get(GcmController.PROPERTY_END_USER_ID));
			bean.setServiceId(config.get(GcmController.SERVICE_ID_FIELD));
			bean.setPushNotificationServiceId(pushNotificationServiceId);
			ServerUtilities.sendRequest(trackingReceivedUrl, bean.toString());
		}
		
	}

	private void showNotification(String notificationTitle,
			String notificationMessage, String notificationImage,
			PendingIntent resultPendingIntent) {
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The configured value is a drawable name looked up in this package; getIdentifier returns
		// 0 when no such drawable exists, and 0 or an unset value falls back to the application
		// icon.
		String smallIconIdValue = ConfigurationManager.getConfig(new RepositoryManager(this)).get(PUSH_NOTIFICATION_SMALL_ICON);
		int smallIconId = 0;
		if(smallIconIdValue != null) {
			try {
				smallIconId = getResources().getIdentifier(smallIconIdValue, "drawable", getPackageName());
				Log.i(GcmIntentService.class.getName(), "Small icon id: " + smallIconId);
			} catch(Exception ex) {
				Log.e(GcmIntentService.class.getName(), "Error while parsing push notification small icon string", ex);
			}
		}
		if(smallIconId == 0) {
			smallIconId = getApplicationInfo().icon;
		}
		
		 NotificationCompat.Builder mBuilder = null;
		
		boolean largeImageEnabled = false;
		
	    // Large images are used only from API 11 (Honeycomb) on; older devices always take the
	    // text-only branch.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    	largeImageEnabled = true;
	    }
		
		
		if(notificationImage == null || notificationImage.equalsIgnoreCase("") || !largeImageEnabled) {
			// The vibrate pattern starts with a delay and then alternates: wait 1 s, vibrate 1 s,
			// wait 1 s, vibrate 1 s, wait 1 s; auto-cancel removes the notification when it is
			// tapped.
			mBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(smallIconId)
			.setContentTitle(notificationTitle)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
			.setContentText(notificationMessage)
			.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
			.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
			.setTicker(notificationMessage)
			.setAutoCancel(true)
			.setOngoing(false);
		} else {
			URL url = null;
			
			Bitmap bitmapIcon = null;
			try {
				// The image is downloaded synchronously and scaled to the platform's large-icon
				// size. If decodeStream returns null, the scaling throws into the catch below and
				// the notification is posted without a large icon.
				url = new URL(notificationImage);
				bitmapIcon = BitmapFactory.decodeStream(
				url.openConnection().getInputStream());
				
				int height = (int) getResources().getDimension(android.R.dimen.notification_large_icon_height);
		        int width = (int) getResources().getDimension(android.R.dimen.notification_large_icon_width);
		        bitmapIcon = Bitmap.createScaledBitmap(bitmapIcon, width, height, true);
			} catch (Exception e1) {
				Log.e(GcmIntentService.class.getName(), "Error loading bitmap icon from uri[" + notificationImage + "]", e1);				
			}
			
			mBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(smallIconId)
			.setContentTitle(notificationTitle).setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
			.setContentText(notificationMessage)
			.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
			.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
			.setTicker(notificationMessage)
			.setAutoCancel(true)
			.setOngoing(false);
			
			if(bitmapIcon != null) {
				mBuilder.setLargeIcon(bitmapIcon);
			}
		}
		
		// The tap action chosen in chooseNotification is attached in both branches.
		mBuilder.setContentIntent(resultPendingIntent);
		// NOTIFICATION_ID allows you to update the notification later on.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		
	}

	/**
	 * Class.forName needs a fully qualified name; if the value is unset or not found, the result
	 * is this service's own class.
	 */
	private Class<?> getApplicationSpecificLoadingClass() {
		String loadingActivityClassValue = ConfigurationManager.getConfig(new RepositoryManager(this)).get(PUSH_NOTIFICATION_LOADING_ACTIVITY);
		Class<?> loadingActivityClass = this.getClass();
		if(loadingActivityClassValue != null) {
			try {
				loadingActivityClass = Class.forName(loadingActivityClassValue);
			} catch (ClassNotFoundException e) {
				Log.e(GcmIntentService.class.getName(), "Error while converting class", e);
			}
		}
		
		return loadingActivityClass;
	}
    
   /**
    * The cast requires a bitmap-based drawable; the icon is rescaled to 50 by 50 pixels with
    * filtering.
    */
   private void setDialogIcon(AlertDialog.Builder alertDialogBuilderObject,
			int drawableId) {
		Drawable myIcon = getResources().getDrawable(
				drawableId);
		BitmapDrawable myIconBitmapDrawableObject = ((BitmapDrawable) myIcon);
		Bitmap myIconBitmap = myIconBitmapDrawableObject.getBitmap();
		Drawable newBitmapDrawableObject = new BitmapDrawable(getResources(),
				Bitmap
						.createScaledBitmap(myIconBitmap, 50, 50, true));
		alertDialogBuilderObject.setIcon(newBitmapDrawableObject);
	}
}
