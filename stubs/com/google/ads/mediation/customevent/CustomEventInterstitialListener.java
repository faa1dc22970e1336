package com.google.ads.mediation.customevent;

/** Stand-in for the legacy Google Ads custom event interstitial listener (not served). */
public interface CustomEventInterstitialListener
{
	void onReceivedAd();

	void onFailedToReceiveAd();

	void onLeaveApplication();

	void onDismissScreen();
}
