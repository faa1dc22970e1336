package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AppLovin's ad service (not served; ad services are not rebuilt). With an SDK key a
 * load posts adReceived on the main looper, without one a no-fill failure.
 */
public final class AppLovinAdService
{
	public static final int NO_FILL = 204;

	private final String _sdkKey;

	AppLovinAdService(String sdkKey)
	{
		_sdkKey = sdkKey;
	}

	public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (_sdkKey != null && !_sdkKey.isEmpty())
				listener.adReceived(new AppLovinAd());
			else
				listener.failedToReceiveAd(NO_FILL);
		});
	}
}
