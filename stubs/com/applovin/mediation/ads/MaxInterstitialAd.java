package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

/** Stand-in for MAX's interstitial (AppLovin MAX is not served; see MaxFullscreenAd). */
public class MaxInterstitialAd extends MaxFullscreenAd
{
	private MaxAdListener _listener;

	public MaxInterstitialAd(String adUnitId, Activity activity)
	{
		super(adUnitId, MaxAdFormat.INTERSTITIAL);
	}

	public void setListener(MaxAdListener listener) { _listener = listener; }

	@Override
	MaxAdListener listener() { return _listener; }
}
