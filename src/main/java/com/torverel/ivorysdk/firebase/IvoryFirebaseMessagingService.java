/*
 * Receives push messages and token refreshes from the messaging library and forwards them to
 * native code: each message as a single JSON string, and each token as it is.
 */
package com.torverel.ivorysdk.firebase;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class IvoryFirebaseMessagingService extends FirebaseMessagingService
{
	private native void OnMessageReceived(String jsonString);

	private native void OnNewTokenNative(String token);

	@Override
	public void onMessageReceived(@NonNull RemoteMessage remoteMessage)
	{
		// The "data" object appears only when the data payload is non-empty, and "notification"
		// only when a notification part is present, so a message with neither sends an empty JSON
		// object.
		JSONObject json = new JSONObject();
		if (remoteMessage.getData().size() > 0)
		{
			try
			{
				json.put("data", new JSONObject(remoteMessage.getData()));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if (remoteMessage.getNotification() != null)
		{
			RemoteMessage.Notification notification = remoteMessage.getNotification();

			try
			{
				JSONObject notificationData = new JSONObject();
				// org.json drops a key whose value is put as null, so any notification field that
				// is absent is simply missing from the JSON.
				notificationData.put("title", notification.getTitle());
				notificationData.put("body", notification.getBody());
				notificationData.put("icon", notification.getIcon());
				notificationData.put("sound", notification.getSound());
				notificationData.put("notification_count", notification.getNotificationCount());
				notificationData.put("click_action", notification.getClickAction());

				json.put("notification", notificationData);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		OnMessageReceived(json.toString());
	}

	@Override
	public void onNewToken(@NonNull String token)
	{
		// Called by the library whenever a token is issued or rotated; it is forwarded unchanged.
		OnNewTokenNative(token);
	}
}
