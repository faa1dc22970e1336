package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK's privacy settings (not served): it keeps what it is given. */
public final class AppLovinPrivacySettings
{
	private static Boolean _hasUserConsent;
	private static Boolean _isAgeRestrictedUser;
	private static Boolean _doNotSell;

	private AppLovinPrivacySettings() {}

	public static void setHasUserConsent(boolean consent, Context context) { _hasUserConsent = consent; }

	public static boolean hasUserConsent(Context context) { return _hasUserConsent != null && _hasUserConsent; }

	public static boolean isUserConsentSet(Context context) { return _hasUserConsent != null; }

	public static void setIsAgeRestrictedUser(boolean restricted, Context context) { _isAgeRestrictedUser = restricted; }

	public static boolean isAgeRestrictedUser(Context context) { return _isAgeRestrictedUser != null && _isAgeRestrictedUser; }

	public static boolean isAgeRestrictedUserSet(Context context) { return _isAgeRestrictedUser != null; }

	public static void setDoNotSell(boolean doNotSell, Context context) { _doNotSell = doNotSell; }

	public static boolean isDoNotSell(Context context) { return _doNotSell != null && _doNotSell; }

	public static boolean isDoNotSellSet(Context context) { return _doNotSell != null; }
}
