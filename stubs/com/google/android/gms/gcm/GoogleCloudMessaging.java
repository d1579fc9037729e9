// Stand-in for Google Cloud Messaging (Google's cloud can't be had here): register hands out a new registration id,
// getMessageType reads the message type that GCM puts in a received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		// Answers at once without a network call, unlike the library.
		return senderIds[0] + ":" + UUID.randomUUID();
	}

	/** A message without a message_type extra is a regular message. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
