package com.applovin.mediation;

/** Stand-in for MAX's banner listener (AppLovin MAX is not served). */
public interface MaxAdViewAdListener extends MaxAdListener
{
	void onAdExpanded(MaxAd ad);

	void onAdCollapsed(MaxAd ad);
}
