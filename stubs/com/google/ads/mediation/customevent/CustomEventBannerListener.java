package com.google.ads.mediation.customevent;

import android.view.View;

/** Stand-in for the legacy Google Ads custom event banner listener (not served). */
public interface CustomEventBannerListener
{
	void onReceivedAd(View view);

	void onFailedToReceiveAd();

	void onLeaveApplication();

	void onDismissScreen();
}
