/*
 * Every Task here is already finished when it is returned, where Firebase completes its Tasks
 * later on its own threads, and no server is ever contacted.
 */
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Remote Config (not served; its servers can't be had). Defaults come from
 * the XML resource it is given; a fetch reads the template, a JSON object of keys and values, from
 * the file that the system property "firebase.remoteconfig.template" names (no such file: the
 * fetch fails); activate makes the fetched values the remote ones.
 */
public final class FirebaseRemoteConfig
{
	public static final int VALUE_SOURCE_STATIC = 0;
	public static final int VALUE_SOURCE_DEFAULT = 1;
	public static final int VALUE_SOURCE_REMOTE = 2;
	public static final String TEMPLATE_PROPERTY = "firebase.remoteconfig.template";

	private static FirebaseRemoteConfig _instance;

	private final Map<String, String> _defaults = new HashMap<>();
	private Map<String, String> _fetched;
	private Map<String, String> _active = new HashMap<>();
	private FirebaseRemoteConfigSettings _settings = new FirebaseRemoteConfigSettings.Builder().build();

	private FirebaseRemoteConfig() {}

	public static synchronized FirebaseRemoteConfig getInstance()
	{
		if (_instance == null)
			_instance = new FirebaseRemoteConfig();
		return _instance;
	}

	public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings)
	{
		_settings = settings;
		return Tasks.forResult(null);
	}

	public long getMinimumFetchIntervalInSeconds() { return _settings.minimumFetchIntervalInSeconds; }

	public Task<Void> setDefaultsAsync(int resourceId)
	{
		try (XmlResourceParser parser = application().getResources().getXml(resourceId))
		{
			String key = null;
			String tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG)
					tag = parser.getName();
				else if (event == XmlPullParser.END_TAG)
					tag = null;
				else if (event == XmlPullParser.TEXT && "key".equals(tag))
					key = parser.getText().trim();
				else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null)
					_defaults.put(key, parser.getText());
			}
			return Tasks.forResult(null);
		}
		catch (Exception e)
		{
			return Tasks.forException(e);
		}
	}

	public Task<Void> fetch()
	{
		return fetch(_settings.minimumFetchIntervalInSeconds);
	}

	/**
	 * The interval is ignored, so each call reads the template file again, where Firebase
	 * throttles fetches made within the interval and answers them from its cache.
	 */
	public Task<Void> fetch(long minimumFetchIntervalInSeconds)
	{
		String template = System.getProperty(TEMPLATE_PROPERTY, "");
		try
		{
			JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(template)), StandardCharsets.UTF_8));
			Map<String, String> fetched = new HashMap<>();
			for (Iterator<String> keys = json.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				fetched.put(key, json.get(key).toString());
			}
			_fetched = fetched;
			return Tasks.forResult(null);
		}
		catch (Exception e)
		{
			return Tasks.forException(new IOException("Remote Config fetch failed: " + template, e));
		}
	}

	/** True when fetched values were made active, false when there were none new. */
	public Task<Boolean> activate()
	{
		if (_fetched == null || _fetched.equals(_active))
			return Tasks.forResult(false);
		_active = _fetched;
		return Tasks.forResult(true);
	}

	public Task<Boolean> fetchAndActivate()
	{
		Task<Void> fetch = fetch();
		if (!fetch.isSuccessful())
			return Tasks.forException(fetch.getException());
		return activate();
	}

	public FirebaseRemoteConfigValue getValue(String key)
	{
		if (_active.containsKey(key))
			return new FirebaseRemoteConfigValue(_active.get(key), VALUE_SOURCE_REMOTE);
		if (_defaults.containsKey(key))
			return new FirebaseRemoteConfigValue(_defaults.get(key), VALUE_SOURCE_DEFAULT);
		return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
	}

	public String getString(String key)
	{
		return getValue(key).asString();
	}

	public Map<String, FirebaseRemoteConfigValue> getAll()
	{
		Map<String, FirebaseRemoteConfigValue> all = new TreeMap<>();
		for (String key : _defaults.keySet())
			all.put(key, getValue(key));
		for (String key : _active.keySet())
			all.put(key, getValue(key));
		return all;
	}

	/** The running application, as Firebase finds it when its app is not passed in. */
	private static Application application() throws ReflectiveOperationException
	{
		return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
	}
}
