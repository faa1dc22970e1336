package com.amazon.device.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Amazon's ad registration, shared by Amazon Mobile Ads and Amazon Publisher
 * Services (neither is served; ad services are not rebuilt). It keeps what it is given.
 */
public final class AdRegistration
{
	private static String _appKey;
	private static String _appId;
	private static boolean _testing;
	private static boolean _logging;
	private static boolean _useGeoLocation;
	private static DTBAdNetworkInfo _adNetworkInfo;
	private static String[] _mraidVersions;
	private static MRAIDPolicy _mraidPolicy;
	private static final Map<String, String> _customAttributes = new HashMap<>();
	private static AdRegistration _instance;

	private AdRegistration() {}

	public static void setAppKey(String appKey) { _appKey = appKey; }

	public static String getAppKey() { return _appKey; }

	public static void enableTesting(boolean enabled) { _testing = enabled; }

	public static void enableLogging(boolean enabled) { _logging = enabled; }

	public static synchronized AdRegistration getInstance(String appId, Context context)
	{
		_appId = appId;
		if (_instance == null)
			_instance = new AdRegistration();
		System.out.println("AdRegistration " + appId);
		return _instance;
	}

	public static String getAppId() { return _appId; }

	public static void setAdNetworkInfo(DTBAdNetworkInfo info) { _adNetworkInfo = info; }

	public static void setMRAIDSupportedVersions(String[] versions) { _mraidVersions = versions; }

	public static void setMRAIDPolicy(MRAIDPolicy policy) { _mraidPolicy = policy; }

	public static void useGeoLocation(boolean use) { _useGeoLocation = use; }

	public static void addCustomAttribute(String key, String value) { _customAttributes.put(key, value); }

	public static String getCustomAttribute(String key) { return _customAttributes.get(key); }
}
