package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Firebase's messaging service (Firebase is not served). Started with a message's
 * extras it hands them to onMessageReceived; started with the new-token action it hands the
 * "token" extra to onNewToken.
 */
public class FirebaseMessagingService extends Service
{
	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			// Every other intent counts as a message here; Firebase checks the message type first.
			if (ACTION_NEW_TOKEN.equals(intent.getAction()))
				onNewToken(intent.getStringExtra("token"));
			else
				onMessageReceived(new RemoteMessage(intent.getExtras() != null ? intent.getExtras() : new Bundle()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {}

	public void onNewToken(String token) {}
}
