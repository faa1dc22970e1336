/*
 * Unlike Firebase, which batches events and sends them to its servers, this stub only stores and
 * prints what it is given, and logEvent keeps events even after collection has been turned off.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Analytics (not served; its servers can't be had). It keeps and prints
 * consent, the collection flag, the user id, user properties and logged events, and gives an app
 * instance id made once per install.
 */
public final class FirebaseAnalytics
{
	public enum ConsentType
	{
		AD_STORAGE,
		ANALYTICS_STORAGE,
		AD_USER_DATA,
		AD_PERSONALIZATION
	}

	public enum ConsentStatus
	{
		GRANTED,
		DENIED
	}

	public static class Event
	{
		public static final String AD_IMPRESSION = "ad_impression";
	}

	public static class Param
	{
		public static final String AD_PLATFORM = "ad_platform";
		public static final String AD_UNIT_NAME = "ad_unit_name";
		public static final String AD_FORMAT = "ad_format";
		public static final String AD_SOURCE = "ad_source";
		public static final String VALUE = "value";
		public static final String CURRENCY = "currency";
	}

	/** An event as it was logged. */
	public static final class LoggedEvent
	{
		public final String name;
		public final Bundle parameters;

		LoggedEvent(String name, Bundle parameters)
		{
			this.name = name;
			this.parameters = parameters;
		}
	}

	private static FirebaseAnalytics _instance;

	private final SharedPreferences _preferences;
	private final Map<ConsentType, ConsentStatus> _consent = new EnumMap<>(ConsentType.class);
	private final Map<String, String> _userProperties = new HashMap<>();
	private final List<LoggedEvent> _events = new ArrayList<>();
	private boolean _collectionEnabled = true;
	private String _userId;

	private FirebaseAnalytics(Context context)
	{
		_preferences = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
	}

	public static synchronized FirebaseAnalytics getInstance(Context context)
	{
		if (_instance == null)
			_instance = new FirebaseAnalytics(context.getApplicationContext());
		return _instance;
	}

	public void setConsent(Map<ConsentType, ConsentStatus> consent)
	{
		_consent.putAll(consent);
		System.out.println("FirebaseAnalytics consent " + _consent);
	}

	/**
	 * Reading consent back, like the other getters here, exists only in this stub; the Firebase
	 * class offers no such getter.
	 */
	public Map<ConsentType, ConsentStatus> getConsent() { return _consent; }

	public void setAnalyticsCollectionEnabled(boolean enabled)
	{
		_collectionEnabled = enabled;
		System.out.println("FirebaseAnalytics collection " + enabled);
	}

	public boolean isAnalyticsCollectionEnabled() { return _collectionEnabled; }

	public void setUserId(String userId)
	{
		_userId = userId;
		System.out.println("FirebaseAnalytics user id " + userId);
	}

	public String getUserId() { return _userId; }

	public void setUserProperty(String name, String value)
	{
		_userProperties.put(name, value);
		System.out.println("FirebaseAnalytics user property " + name + "=" + value);
	}

	public String getUserProperty(String name) { return _userProperties.get(name); }

	public void logEvent(String name, Bundle parameters)
	{
		_events.add(new LoggedEvent(name, parameters));
		System.out.println("FirebaseAnalytics event " + name + " " + parameters);
	}

	public List<LoggedEvent> getLoggedEvents() { return _events; }

	/**
	 * Gives a Task that is already finished, where Firebase completes it later.
	 */
	public Task<String> getAppInstanceId()
	{
		String id = _preferences.getString("app_instance_id", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString().replace("-", "");
			_preferences.edit().putString("app_instance_id", id).apply();
		}
		return Tasks.forResult(id);
	}
}
