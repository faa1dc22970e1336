package com.google.android.gms.ads.reward;

/** Stand-in for the old Google Mobile Ads SDK's rewarded video listener (not served). */
public interface RewardedVideoAdListener
{
	void onRewarded(RewardItem item);

	void onRewardedVideoAdClosed();

	void onRewardedVideoAdFailedToLoad(int errorCode);

	void onRewardedVideoAdLeftApplication();

	void onRewardedVideoAdLoaded();

	void onRewardedVideoAdOpened();

	void onRewardedVideoStarted();
}
