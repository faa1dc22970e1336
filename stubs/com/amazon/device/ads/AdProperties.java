package com.amazon.device.ads;

/** Stand-in for Amazon Mobile Ads' ad properties (not served). */
public final class AdProperties
{
	public enum AdType
	{
		IMAGE_BANNER,
		INTERSTITIAL
	}

	private final AdType _adType;

	public AdProperties(AdType adType)
	{
		_adType = adType;
	}

	public AdType getAdType() { return _adType; }
}
