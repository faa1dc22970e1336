package com.applovin.mediation;

/** Stand-in for MAX's revenue listener (AppLovin MAX is not served). */
public interface MaxAdRevenueListener
{
	void onAdRevenuePaid(MaxAd ad);
}
