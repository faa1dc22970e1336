package com.applovin.mediation;

/**
 * Stand-in for a MAX ad (AppLovin MAX is not served): its ad unit, format and revenue, where a
 * revenue of -1 is unknown.
 */
public class MaxAd
{
	private final String _adUnitId;
	private final MaxAdFormat _format;
	private final double _revenue;

	public MaxAd(String adUnitId, MaxAdFormat format, double revenue)
	{
		_adUnitId = adUnitId;
		_format = format;
		_revenue = revenue;
	}

	public String getAdUnitId() { return _adUnitId; }

	public MaxAdFormat getFormat() { return _format; }

	public double getRevenue() { return _revenue; }

	/**
	 * Fixed here; MAX names the network that served the ad.
	 */
	public String getNetworkName() { return "AppLovin"; }

	public String getNetworkPlacement() { return _adUnitId; }

	public String getPlacement() { return null; }
}
