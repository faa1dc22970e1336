package com.applovin.sdk;

/** Stand-in for AppLovin's click listener (not served). */
public interface AppLovinAdClickListener
{
	void adClicked(AppLovinAd ad);
}
