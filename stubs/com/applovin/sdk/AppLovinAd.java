package com.applovin.sdk;

/** Stand-in for an AppLovin ad (not served): its size. */
public final class AppLovinAd
{
	private final AppLovinAdSize _size;

	AppLovinAd(AppLovinAdSize size)
	{
		_size = size;
	}

	public AppLovinAdSize getSize() { return _size; }
}
