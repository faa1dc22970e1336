package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Stand-in for the old Google Mobile Ads SDK's entry point (not served). */
public final class MobileAds
{
	private static RewardedVideoAd _rewardedVideoAd;

	private MobileAds() {}

	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context)
	{
		if (_rewardedVideoAd == null)
			_rewardedVideoAd = new RewardedVideoAd();
		return _rewardedVideoAd;
	}
}
