package com.applovin.mediation;

/** Stand-in for MAX's rewarded ad listener (AppLovin MAX is not served). */
public interface MaxRewardedAdListener extends MaxAdListener
{
	void onRewardedVideoStarted(MaxAd ad);

	void onRewardedVideoCompleted(MaxAd ad);

	void onUserRewarded(MaxAd ad, MaxReward reward);
}
