package com.cyleto.push_notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM messages and hands them to {@code GcmIntentService},
 * holding a wake lock while the service does its work.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // setClass keeps the extras and retargets the intent at the service. startWakefulService
        // holds a wake lock until completeWakefulIntent is called with this intent.
        startWakefulService(context, intent.setClass(context, GcmIntentService.class));
    }
}
