package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the old Google Mobile Ads SDK's rewarded video (not served; ad services are not
 * rebuilt). A load with an ad unit id posts onRewardedVideoAdLoaded, one without the
 * invalid-request failure; show posts opened, started, rewarded and closed in that order.
 */
public final class RewardedVideoAd
{
	private RewardedVideoAdListener _listener;
	private boolean _loaded;
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	public AdRequest lastRequest;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { _listener = listener; }

	public void loadAd(String adUnitId, AdRequest request)
	{
		lastRequest = request;
		final boolean valid = adUnitId != null && !adUnitId.isEmpty();
		_mainHandler.post(() -> {
			_loaded = valid;
			if (_listener == null)
				return;
			if (valid)
				_listener.onRewardedVideoAdLoaded();
			else
				_listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		});
	}

	public boolean isLoaded() { return _loaded; }

	public void show()
	{
		if (!_loaded || _listener == null)
			return;
		_loaded = false;
		final RewardedVideoAdListener listener = _listener;
		_mainHandler.post(listener::onRewardedVideoAdOpened);
		_mainHandler.post(listener::onRewardedVideoStarted);
		// The reward is fixed here. The SDK reports the type and amount set for the ad unit.
		_mainHandler.post(() -> listener.onRewarded(new RewardItem("reward", 1)));
		_mainHandler.post(listener::onRewardedVideoAdClosed);
	}
}
