package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

/** Stand-in for AppLovin's interstitial screen (not served; ad services are not rebuilt). */
public interface AppLovinInterstitialAdDialog
{
	void setAdClickListener(AppLovinAdClickListener listener);

	void setAdDisplayListener(AppLovinAdDisplayListener listener);

	void showAndRender(AppLovinAd ad);
}
