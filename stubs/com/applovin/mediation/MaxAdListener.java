package com.applovin.mediation;

/** Stand-in for MAX's ad listener (AppLovin MAX is not served). */
public interface MaxAdListener
{
	void onAdLoaded(MaxAd ad);

	void onAdLoadFailed(String adUnitId, MaxError error);

	void onAdDisplayed(MaxAd ad);

	void onAdHidden(MaxAd ad);

	void onAdClicked(MaxAd ad);

	void onAdDisplayFailed(MaxAd ad, MaxError error);
}
