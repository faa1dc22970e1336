package com.applovin.adview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for AppLovin's interstitial (not served; ad services are not rebuilt): the ad fills the
 * screen as a dialog. Showing it reports adDisplayed, a tap on it adClicked, and closing it
 * adHidden.
 */
public final class AppLovinInterstitialAd
{
	private AppLovinInterstitialAd() {}

	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context)
	{
		// The sdk argument is ignored in this stub, while AppLovin's create uses that SDK
		// instance.
		return new Screen(context);
	}

	private static final class Screen extends Dialog implements AppLovinInterstitialAdDialog
	{
		private AppLovinAdClickListener _clickListener;
		private AppLovinAdDisplayListener _displayListener;

		Screen(Context context)
		{
			super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		}

		@Override
		public void setAdClickListener(AppLovinAdClickListener listener) { _clickListener = listener; }

		@Override
		public void setAdDisplayListener(AppLovinAdDisplayListener listener) { _displayListener = listener; }

		@Override
		public void showAndRender(AppLovinAd ad)
		{
			// A blank dark grey view stands in for the ad here; AppLovin's dialog renders the ad's
			// own creative.
			View content = new View(getContext());
			content.setBackgroundColor(Color.DKGRAY);
			content.setOnClickListener(v -> {
				if (_clickListener != null)
					_clickListener.adClicked(ad);
			});
			setContentView(content);
			setOnShowListener(d -> {
				if (_displayListener != null)
					_displayListener.adDisplayed(ad);
			});
			setOnDismissListener(d -> {
				if (_displayListener != null)
					_displayListener.adHidden(ad);
			});
			show();
		}
	}
}
