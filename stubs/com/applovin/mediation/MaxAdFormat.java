package com.applovin.mediation;

/** Stand-in for MAX ad formats (AppLovin MAX is not served). */
public final class MaxAdFormat
{
	public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
	public static final MaxAdFormat MREC = new MaxAdFormat("MREC");
	public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
	public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

	private final String _displayName;

	private MaxAdFormat(String displayName)
	{
		_displayName = displayName;
	}

	public String getDisplayName() { return _displayName; }
}
