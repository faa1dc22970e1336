package com.applovin.sdk;

/** Stand-in for AppLovin's ad sizes (not served). */
public final class AppLovinAdSize
{
	public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTER");

	private final String _label;

	private AppLovinAdSize(String label)
	{
		_label = label;
	}

	@Override
	public String toString() { return _label; }
}
