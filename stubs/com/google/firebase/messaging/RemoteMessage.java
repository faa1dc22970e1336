package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase message (Firebase is not served), read from the extras it arrives
 * with: "gcm.notification.*" keys make its notification, "google.*" and "gcm.*" keys are the
 * transport's, and every other key is data.
 */
public final class RemoteMessage
{
	private static final String NOTIFICATION_PREFIX = "gcm.notification.";

	private final Bundle _extras;
	private final Map<String, String> _data = new HashMap<>();

	public RemoteMessage(Bundle extras)
	{
		_extras = extras;
		for (String key : extras.keySet())
		{
			Object value = extras.get(key);
			// The from, message_type and collapse_key keys stay in the data here; Firebase leaves
			// them out.
			if (!key.startsWith("google.") && !key.startsWith("gcm.") && value != null)
				_data.put(key, value.toString());
		}
	}

	public Map<String, String> getData() { return _data; }

	public Notification getNotification()
	{
		for (String key : _extras.keySet())
		{
			if (key.startsWith(NOTIFICATION_PREFIX))
				return new Notification();
		}
		return null;
	}

	public class Notification
	{
		private String get(String name) { return _extras.getString(NOTIFICATION_PREFIX + name); }

		public String getTitle() { return get("title"); }

		public String getBody() { return get("body"); }

		public String getIcon() { return get("icon"); }

		public String getSound() { return get("sound"); }

		public String getClickAction() { return get("click_action"); }

		public Integer getNotificationCount()
		{
			String count = get("notification_count");
			return count == null ? null : Integer.valueOf(count);
		}
	}
}
