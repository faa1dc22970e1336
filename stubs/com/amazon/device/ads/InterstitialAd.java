package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Amazon Mobile Ads' interstitial (not served; ad services are not rebuilt). A load
 * with an app key registered posts onAdLoaded, one without a no-fill failure; showAd posts
 * onAdDismissed once the ad is closed.
 */
public final class InterstitialAd implements Ad
{
	private DefaultAdListener _listener;
	private boolean _loading;
	private boolean _loaded;
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	public AdTargetingOptions lastOptions;

	public InterstitialAd(Context context) {}

	public void setListener(DefaultAdListener listener) { _listener = listener; }

	public boolean isLoading() { return _loading; }

	public boolean loadAd(AdTargetingOptions options)
	{
		lastOptions = options;
		_loading = true;
		final String appKey = AdRegistration.getAppKey();
		_mainHandler.post(() -> {
			_loading = false;
			_loaded = appKey != null && !appKey.isEmpty();
			if (_listener == null)
				return;
			if (_loaded)
				_listener.onAdLoaded(this, new AdProperties(AdProperties.AdType.INTERSTITIAL));
			else
				_listener.onAdFailedToLoad(this, new AdError(AdError.ErrorCode.NO_FILL, "No app key"));
		});
		return true;
	}

	public boolean showAd()
	{
		if (!_loaded)
			return false;
		_loaded = false;
		// Nothing is shown here; Amazon reports dismissal after the user closes the ad.
		_mainHandler.post(() -> {
			if (_listener != null)
				_listener.onAdDismissed(this);
		});
		return true;
	}
}
