/*
 * Registers the device with Google Cloud Messaging and then the end user with a push server, and
 * saves the results. The constructor finds the current Unity activity by reflection and hands it
 * to init. Init loads the push server settings from the configuration, checks for Play Services
 * and, when no valid stored registration ID exists, runs the retrying registration loop. Each
 * attempt gets a GCM registration ID and posts device details with it to the register URL. On
 * success it stores the ID with the app versionCode in private preferences, and the server's reply
 * as the end-user ID in the configuration; without Play Services it reports an error to the push
 * server once per preferences file instead.
 */
package com.cyleto.push_notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyleto.push_notification.bean.EndUserBean;
import com.cyleto.push_notification.bean.TrackingErrorEndUserBean;
import com.cyleto.push_notification.util.Configuration;
import com.cyleto.push_notification.util.ConfigurationManager;
import com.cyleto.push_notification.util.RepositoryManager;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

/**
 * This class is used for controlling the GCM functionalities in android.
 * It registers the device to cloud messaging and the end user to the push server.
 *
 */
public class GcmController {
	public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_END_USER_ID = "PROPERTY_END_USER_ID";
    /**
     * Preference key for the versionCode the stored registration ID was obtained under;
     * getRegistrationId discards the ID when this differs from the running app's versionCode.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Preference flag set to "1" once the missing Play Services report has been queued, so init
     * does not queue it again.
     */
    private static final String PROPERTY_ERROR_SENT = "errorTrackingSent";
    
    /**
     * Keys looked up in the Configuration during init; the GCM ID is the sender ID passed to
     * gcm.register.
     */
    public static final String GCM_API_ID_FIELD = "push.notification.server.gcm.id";
    public static final String GCM_SERVER_REGISTER_URL_FIELD = "push.notification.server.register.url";
    public static final String GCM_SERVER_NOTIFY_ERROR_URL_FIELD = "push.notification.server.notify.error.url";
    public static final String SERVICE_ID_FIELD = "push.notification.server.service.id";
    public static final String GCM_SERVER_NOTIFY_RECEIVED_URL_FIELD = "push.notification.server.notify.received.url"; 
    public static final String PROPERTY_GCM_SERVER_NOTIFY_RECEIVED_URL = "PROPERTY_GCM_SERVER_NOTIFY_RECEIVED_URL";

    /**
     * Loaded in init; sendRegistrationIdToBackend both reads and writes the end-user ID through
     * it.
     */
    Configuration config; 
    
    private static GcmController instance = null;

    /**
     * Reads the static currentActivity field of the Unity player class by reflection; the argument
     * given to get is ignored for a static field. When the activity is null or the lookup throws,
     * init is never called, so context, config and the settings stay null.
     */
    public GcmController(){
    	try {
			Class<?> _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			Field _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			Activity activity = (Activity)_unityPlayerActivityField.get(_unityPlayerClass);

			if(activity == null) {
				Log.e("SAM Push Notification","Something has gone terribly wrong. The Unity Activity does not exist. " +
						"This could be due to a low memory situation");			
			} else {
				init(activity);
			}
		} catch (ClassNotFoundException e) {
			Log.e("SAM Push Notification","could not find UnityPlayer class: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			Log.e("SAM Push Notification","could not find currentActivity field: " + e.getMessage());
		} catch (Exception e) {
			Log.e("SAM Push Notification","unkown exception occurred locating getActivity()" +
					": " + e.getMessage());
		}
    } 
   
    /**
     * Creates the shared controller on the first call, which runs the constructor and with it the
     * whole registration flow; later calls return the same object.
     */
    public static GcmController instance(){    	
    	if (instance == null)
        {
            instance = new GcmController();
        }
        return instance;
    }
    
    /**
     * gcm is created in init, and again in registerInBackground if still null; regid holds the
     * last ID read from preferences or returned by GCM.
     */
    private GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    String regid;
 
    /**
     * Retry policy for registerInBackground: up to RETRIES retries after the first attempt, each
     * after a randomized delay around a backoff that doubles and is not doubled past
     * MAX_BACKOFF_DELAY milliseconds.
     */
    private static final int RETRIES = 5;
    private static final int BACKOFF_INITIAL_DELAY = 1000;
    private static final int MAX_BACKOFF_DELAY = 1024000;
    protected final Random random = new Random();
    
    Context context;
    private RepositoryManager repositoryManager;  
    
    private String GCM_API_ID;
    private String GCM_SERVER_REGISTER_URL;
    private String GCM_SERVER_NOTIFY_ERROR_URL;
    private String SERVICE_ID;
    
    private void init(Context context) {		
    	repositoryManager = new RepositoryManager(context);
		config = ConfigurationManager.getConfig(repositoryManager);
		
        this.context = context;
        // getGcmPreferences reads this.context, so the assignment above must come first.
        SharedPreferences prefs = getGcmPreferences();
        
        SERVICE_ID = config.get(SERVICE_ID_FIELD);
        GCM_API_ID = config.get(GCM_API_ID_FIELD);
        GCM_SERVER_REGISTER_URL = config.get(GCM_SERVER_REGISTER_URL_FIELD);
        GCM_SERVER_NOTIFY_ERROR_URL = config.get(GCM_SERVER_NOTIFY_ERROR_URL_FIELD);
        
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);
            // An empty result means either no stored ID or one saved under another versionCode,
            // e.g. stored under 3 while the app is now 4; both cases trigger a fresh registration.
            regid = getRegistrationId();

            if (regid == null || regid.equalsIgnoreCase("")) {
                // registerInBackground runs its retry loop, sleeps included, on the current
                // thread, so init returns only after registration finishes or gives up.
                registerInBackground();
            }
        
        } else {
        	// An absent or empty flag means the error report has not been queued yet.
        	String errorTrackingSent =  prefs.getString(PROPERTY_ERROR_SENT, "");
        	if(errorTrackingSent == null || errorTrackingSent.equalsIgnoreCase("")) {
	        	TrackingErrorEndUserBean bean = new TrackingErrorEndUserBean(SERVICE_ID);
	        	// Report the missing Play Services to the push server only once
	        	new AsyncTask<String,Void,Void>() {
	
	    			@Override
	    			protected Void doInBackground(String... params) {
	    				// params[0] is the serialized bean; the two null arguments passed to
	    				// execute are not read.
	    				String errorBeanValue = params[0];
	    				ServerUtilities.sendRequest(GCM_SERVER_NOTIFY_ERROR_URL, errorBeanValue);
	    				return null;
	    			}
	    			
	    		}.execute(bean.toString(), null, null);
	        	
	        	// The flag is committed right after the task starts, not after the request
	        	// completes, so the report is queued at most once per preferences file even if the
	        	// request fails.
	        	SharedPreferences.Editor editor = prefs.edit();
	        	editor.putString(PROPERTY_ERROR_SENT,"1");
	        	editor.commit();
        	}
            Log.w(GcmController.class.getName(), "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK available.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS counts as unavailable, including results the user could
        // resolve by updating Play Services.
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     */
    private void storeRegistrationId(String regId) {
        // Saving the versionCode with the ID lets getRegistrationId detect an app update later;
        // commit writes synchronously before returning.
        final SharedPreferences prefs = getGcmPreferences();
        int appVersion = getAppVersion(context);
        Log.i(GcmController.class.getName(), "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId() {
        final SharedPreferences prefs = getGcmPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId == null || registrationId.equalsIgnoreCase("")) {
            Log.i(GcmController.class.getName(), "Registration not found.");
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            // The MIN_VALUE default for a missing version makes this comparison fail, so an ID
            // saved without a version is treated as stale.
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                Log.i(GcmController.class.getName(), "App version changed.");
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers, retrying with exponential back-off.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        Log.i(GcmController.class.getName(), "Calling register async task");
        // attempt counts calls to GCM; backoff is the current delay base in milliseconds.
        int attempt = 0;
        int backoff = BACKOFF_INITIAL_DELAY;
        boolean isExceptionPresent = false;
        do {
            attempt++;
            // Reset on each pass, so only the last attempt decides whether to retry and which
            // summary is logged.
            isExceptionPresent = false;
            Log.i(GcmController.class.getName(), "Attempt #" + attempt + " to register to gcm ");
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                regid = gcm.register(GCM_API_ID);
                // A false result from the push server is not an exception, so the loop ends
                // without storing the ID; the next init finds no ID and registers again.
                if (sendRegistrationIdToBackend(regid)) {
                    storeRegistrationId(regid);
                }
            } catch (Exception ex) {
            	isExceptionPresent = true;
                Log.w(GcmController.class.getName(), "Error :" + ex.getMessage());
            }
            // attempt <= RETRIES allows a retry after attempts 1 through 5, so at most 6 attempts
            // are made and a failure on the 6th ends the loop.
            boolean tryAgain = (isExceptionPresent && attempt <= RETRIES);
            if (tryAgain) {
                // Retry on any error; increase backoff exponentially
                int sleepTime = backoff / 2 + random.nextInt(backoff);
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the sleep short; the backoff still doubles and the
                    // loop retries.
                    Log.w(GcmController.class.getName(), "ERROR occured while registering to gcm", e);
                }
                if (backoff * 2 < MAX_BACKOFF_DELAY) {
                    backoff *= 2;
                }
            }else{
            	  break;
            }
        } while (true);
        
        // isExceptionPresent still holds the last attempt's outcome after the loop.
        if (isExceptionPresent) {
            Log.w(GcmController.class.getName(), "Could not register to gcm after " + attempt + " attempts");
        } else {
            Log.w(GcmController.class.getName(), "Registered to gcm after " + attempt + " attempts");
        }
    }

    /**
     * @return Application's {@code versionCode} from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // NameNotFoundException is checked, so it is wrapped in an unchecked RuntimeException.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGcmPreferences() {
        // The preference file is named after GcmIntentService's simple name, so renaming that
        // class changes the file and loses the stored registration ID and error flag.
        return context.getSharedPreferences(GcmIntentService.class.getSimpleName(),Context.MODE_PRIVATE);
    }

    /**
     * Sends the registration ID to the push server, in order to map regID
     * to a specific end user
     * @param registrationId
     * @return true if the push server registered the end user
     * @throws JSONException 
     */
    private boolean sendRegistrationIdToBackend(String registrationId) throws JSONException {
            // Builds the end-user payload from device, locale, display and telephony data, posts
            // it synchronously, and treats any non-null response as success.
            EndUserBean endUser = new EndUserBean();
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            
            // An end-user ID saved by an earlier successful registration is sent back with the
            // request; on first registration the ID is left unset.
            String endUserId = config.get(PROPERTY_END_USER_ID);
            if(endUserId!=null&&!endUserId.equalsIgnoreCase("")) {
            		endUser.setId(endUserId);
            }
            
            endUser.setServiceId(SERVICE_ID);
            
            // settings key
            endUser.setKey(registrationId);
            
            // settings OS Version
            endUser.setOsVersion(Build.VERSION.RELEASE);
            
            // settings App Version
            endUser.setAppVersion(getPackageVersion(context));
            
            // setting language code
            endUser.setLanguageCode(Locale.getDefault().getLanguage());
            
            // settings phone branding
            endUser.setMobilePhoneBrand(Build.MANUFACTURER);
            endUser.setMobilePhoneModel(Build.MODEL);
            
            // Pixel sizes of the display as it is at registration time, so width and height follow
            // the orientation of that moment.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            endUser.setResolutionX(displayMetrics.widthPixels);
            endUser.setResolutionY(displayMetrics.heightPixels);
            
            // getSimOperator and getNetworkOperator return MCC+MNC digits, e.g. "310260" becomes
            // 310260. An empty string, with no SIM or network, makes Integer.valueOf throw, which
            // is logged and leaves the code unset.
            if(tm!=null) {
                try {
                		endUser.setSimOperatorCode(Integer.valueOf(tm.getSimOperator()));
                } catch (Exception ex) {
                    Log.w(GcmController.class.getName(), "Something happened while converting code["+tm.getSimOperator()+"] to int",ex);
                }

                try {
                		endUser.setNetworkOperatorCode(Integer.valueOf(tm.getNetworkOperator()));
                } catch (Exception ex) {
                    Log.w(GcmController.class.getName(), "Something happened while converting code["+tm.getNetworkOperator()+"] to int",ex);
                }
                
                endUser.setSimOperatorName(tm.getSimOperatorName());
                endUser.setNetworkOperatorName(tm.getNetworkOperatorName());

                endUser.setSimOperatorCountryIso(tm.getSimCountryIso());
                endUser.setNetworkOperatorCountryIso(tm.getNetworkCountryIso());
            }
            
            // The response body becomes the stored end-user ID with CR and LF removed, e.g. 42
            // followed by CR LF is saved as "42"; GcmIntentService later sends it as the key of
            // received-tracking requests.
            String result = ServerUtilities.sendRequest(GCM_SERVER_REGISTER_URL, endUser.toString());
            if (result != null) {
            		result = result.replace("\n","").replace("\r","");
            		config.put(PROPERTY_END_USER_ID, result);
            		return true;
            } else {
            		Log.e(GcmController.class.getName(),"FATAL failed to register on push server GCM controller!");
            		return false;
            }
    } 
    
    /**
     * Function to fetch the current package version
     * @param context
     * @return packageVersion
     */
    public String getPackageVersion(Context context) {
    	// Returns versionName, not versionCode; any failure leaves the empty string.
    	String packageVersion="";
    	try{
	    		PackageManager manager = context.getPackageManager();
	    		PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	    		packageVersion = info.versionName;
    	}
	    catch (Exception ex){
	    		ex.printStackTrace();
	    }
    return packageVersion;
   }
}
