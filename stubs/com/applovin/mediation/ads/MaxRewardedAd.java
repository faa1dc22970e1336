package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MAX's rewarded ad (AppLovin MAX is not served; see MaxFullscreenAd): one instance
 * per ad unit, and the reward comes between displayed and hidden.
 */
public class MaxRewardedAd extends MaxFullscreenAd
{
	private static final Map<String, MaxRewardedAd> _instances = new HashMap<>();

	private MaxRewardedAdListener _listener;

	private MaxRewardedAd(String adUnitId)
	{
		super(adUnitId, MaxAdFormat.REWARDED);
	}

	public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity)
	{
		MaxRewardedAd rewardedAd = _instances.get(adUnitId);
		if (rewardedAd == null || rewardedAd.isDestroyed())
		{
			rewardedAd = new MaxRewardedAd(adUnitId);
			_instances.put(adUnitId, rewardedAd);
		}
		return rewardedAd;
	}

	public void setListener(MaxRewardedAdListener listener) { _listener = listener; }

	@Override
	MaxAdListener listener() { return _listener; }

	@Override
	void onShowing(MaxAd ad)
	{
		_listener.onRewardedVideoStarted(ad);
		_listener.onRewardedVideoCompleted(ad);
		// The reward is always 1 "coins", whatever the ad unit sets, whereas the real SDK reports
		// the reward configured for the ad unit.
		_listener.onUserRewarded(ad, new MaxReward("coins", 1));
	}
}
