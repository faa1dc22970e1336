package com.applovin.sdk;

import java.util.Locale;

/** Stand-in for the AppLovin SDK's configuration (not served): the device's country. */
public final class AppLovinSdkConfiguration
{
	public String getCountryCode()
	{
		return Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
	}
}
