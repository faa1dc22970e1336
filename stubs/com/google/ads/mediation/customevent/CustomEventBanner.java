package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

/** Stand-in for the legacy Google Ads custom event banner (not served). */
public interface CustomEventBanner
{
	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter,
						 AdSize adSize, MediationAdRequest request, Object customEventExtra);

	void destroy();
}
