/*
 * Nothing reaches Crashlytics servers: log lines and non-fatals are kept and printed even with
 * collection off, and the getters exist only in this stub.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics (not served; its servers can't be had). It keeps its
 * collection flag, custom keys, log lines and recorded exceptions.
 */
public final class FirebaseCrashlytics
{
	private static FirebaseCrashlytics _instance;

	private boolean _collectionEnabled = true;
	private final Map<String, String> _customKeys = new LinkedHashMap<>();
	private final List<String> _logs = new ArrayList<>();
	private final List<Throwable> _exceptions = new ArrayList<>();

	private FirebaseCrashlytics() {}

	public static synchronized FirebaseCrashlytics getInstance()
	{
		if (_instance == null)
			_instance = new FirebaseCrashlytics();
		return _instance;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) { _collectionEnabled = enabled; }

	public boolean isCrashlyticsCollectionEnabled() { return _collectionEnabled; }

	public void setCustomKeys(CustomKeysAndValues keysAndValues) { _customKeys.putAll(keysAndValues.keysAndValues); }

	public Map<String, String> getCustomKeys() { return _customKeys; }

	public void log(String message)
	{
		_logs.add(message);
		System.out.println("FirebaseCrashlytics log " + message);
	}

	public List<String> getLogs() { return _logs; }

	public void recordException(Throwable throwable)
	{
		_exceptions.add(throwable);
		System.out.println("FirebaseCrashlytics non-fatal " + throwable);
	}

	public List<Throwable> getRecordedExceptions() { return _exceptions; }
}
