package com.mobilefuse.sdk;

import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences;

/** Stand-in for the MobileFuse SDK (not served; ad services are not rebuilt): it keeps its privacy preferences. */
public final class MobileFuse
{
	private static MobileFusePrivacyPreferences _privacyPreferences;

	private MobileFuse() {}

	public static void setPrivacyPreferences(MobileFusePrivacyPreferences preferences) { _privacyPreferences = preferences; }

	public static MobileFusePrivacyPreferences getPrivacyPreferences() { return _privacyPreferences; }
}
