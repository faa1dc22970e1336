package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdSize;

/**
 * Stand-in for AppLovin's ad view (not served; ad services are not rebuilt): rendering an ad
 * posts adDisplayed and then adHidden once it is closed.
 */
public class AppLovinAdView extends FrameLayout
{
	private AppLovinAdClickListener _clickListener;
	private AppLovinAdDisplayListener _displayListener;

	public AppLovinAdView(AppLovinAdSize size, Context context)
	{
		super(context);
	}

	public void setAdClickListener(AppLovinAdClickListener listener) { _clickListener = listener; }

	public void setAdDisplayListener(AppLovinAdDisplayListener listener) { _displayListener = listener; }

	public void renderAd(AppLovinAd ad)
	{
		final AppLovinAdDisplayListener listener = _displayListener;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> {
			if (listener != null)
				listener.adDisplayed(ad);
		});
		handler.post(() -> {
			if (listener != null)
				listener.adHidden(ad);
		});
	}
}
