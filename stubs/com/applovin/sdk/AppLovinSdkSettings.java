package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the AppLovin SDK's settings (not served): it keeps what it is given. */
public final class AppLovinSdkSettings
{
	private boolean _verboseLogging;
	private boolean _muted;
	private boolean _locationCollectionEnabled;
	private boolean _creativeDebuggerEnabled;
	private final Map<String, String> _extraParameters = new HashMap<>();

	public void setVerboseLogging(boolean enabled) { _verboseLogging = enabled; }

	public boolean isVerboseLoggingEnabled() { return _verboseLogging; }

	/**
	 * Only stored here, whereas in the real SDK muting makes its video ads start without sound.
	 */
	public void setMuted(boolean muted) { _muted = muted; }

	public boolean isMuted() { return _muted; }

	public void setLocationCollectionEnabled(boolean enabled) { _locationCollectionEnabled = enabled; }

	public boolean isLocationCollectionEnabled() { return _locationCollectionEnabled; }

	public void setCreativeDebuggerEnabled(boolean enabled) { _creativeDebuggerEnabled = enabled; }

	public boolean isCreativeDebuggerEnabled() { return _creativeDebuggerEnabled; }

	public void setExtraParameter(String key, String value) { _extraParameters.put(key, value); }

	public String getExtraParameter(String key) { return _extraParameters.get(key); }
}
