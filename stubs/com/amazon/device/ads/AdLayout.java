package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for Amazon Mobile Ads' banner view (not served; ad services are not rebuilt). A load
 * with an app key registered posts onAdLoaded on the main looper, one without posts a no-fill
 * failure.
 */
public class AdLayout extends FrameLayout implements Ad
{
	private DefaultAdListener _listener;
	private boolean _loading;
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	public AdTargetingOptions lastOptions;

	public AdLayout(Context context, AdSize adSize)
	{
		super(context);
	}

	public void setListener(DefaultAdListener listener) { _listener = listener; }

	public boolean isLoading() { return _loading; }

	public boolean loadAd(AdTargetingOptions options)
	{
		lastOptions = options;
		_loading = true;
		// The outcome hinges only on the app key here; Amazon fetches over the network.
		final String appKey = AdRegistration.getAppKey();
		_mainHandler.post(() -> {
			_loading = false;
			if (_listener == null)
				return;
			if (appKey != null && !appKey.isEmpty())
				_listener.onAdLoaded(this, new AdProperties(AdProperties.AdType.IMAGE_BANNER));
			else
				_listener.onAdFailedToLoad(this, new AdError(AdError.ErrorCode.NO_FILL, "No app key"));
		});
		return true;
	}

	public void destroy()
	{
		_listener = null;
	}
}
