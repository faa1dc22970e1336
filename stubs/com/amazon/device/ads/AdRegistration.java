package com.amazon.device.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Amazon's ad registration, shared by Amazon Mobile Ads and Amazon Publisher
 * Services (neither is served; ad services are not rebuilt). It keeps the app key, the app id
 * and the custom attributes that its loads and tests read.
 */
public final class AdRegistration
{
	private static String _appKey;
	private static String _appId;
	private static final Map<String, String> _customAttributes = new HashMap<>();
	private static AdRegistration _instance;

	private AdRegistration() {}

	public static void setAppKey(String appKey) { _appKey = appKey; }

	public static String getAppKey() { return _appKey; }

	/**
	 * No-op in this stub; Amazon's SDK turns on test ads here.
	 */
	public static void enableTesting(boolean enabled) {}

	public static void enableLogging(boolean enabled) {}

	public static synchronized AdRegistration getInstance(String appId, Context context)
	{
		_appId = appId;
		if (_instance == null)
			_instance = new AdRegistration();
		System.out.println("AdRegistration " + appId);
		return _instance;
	}

	public static String getAppId() { return _appId; }

	public static void setAdNetworkInfo(DTBAdNetworkInfo info) {}

	public static void setMRAIDSupportedVersions(String[] versions) {}

	public static void setMRAIDPolicy(MRAIDPolicy policy) {}

	public static void useGeoLocation(boolean use) {}

	public static void addCustomAttribute(String key, String value) { _customAttributes.put(key, value); }

	public static String getCustomAttribute(String key) { return _customAttributes.get(key); }
}
