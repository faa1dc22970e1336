package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for what MAX's interstitial and rewarded ads share (AppLovin MAX is not served; ad
 * services are not rebuilt). A load with an ad unit id posts onAdLoaded on the main looper, an
 * empty one onAdLoadFailed; showAd posts displayed, a paid impression and hidden.
 */
abstract class MaxFullscreenAd
{
	/** The revenue that the stand-in reports for each impression, in USD. */
	static final double IMPRESSION_REVENUE = 0.001;

	protected final String _adUnitId;
	private final MaxAdFormat _format;
	protected final Handler _mainHandler = new Handler(Looper.getMainLooper());
	private MaxAdRevenueListener _revenueListener;
	private final Map<String, Object> _localExtraParameters = new HashMap<>();
	private boolean _ready;
	private boolean _destroyed;

	MaxFullscreenAd(String adUnitId, MaxAdFormat format)
	{
		_adUnitId = adUnitId;
		_format = format;
	}

	abstract MaxAdListener listener();

	/** Posted between displayed and hidden. */
	void onShowing(MaxAd ad) {}

	public void setRevenueListener(MaxAdRevenueListener listener) { _revenueListener = listener; }

	public void setLocalExtraParameter(String key, Object value) { _localExtraParameters.put(key, value); }

	public Object getLocalExtraParameter(String key) { return _localExtraParameters.get(key); }

	public void loadAd()
	{
		final boolean valid = _adUnitId != null && !_adUnitId.isEmpty();
		_mainHandler.post(() -> {
			if (_destroyed || listener() == null)
				return;
			_ready = valid;
			if (valid)
				listener().onAdLoaded(new MaxAd(_adUnitId, _format, IMPRESSION_REVENUE));
			else
				listener().onAdLoadFailed(_adUnitId, new MaxError("No ad unit id"));
		});
	}

	public boolean isReady() { return _ready && !_destroyed; }

	public void showAd()
	{
		if (!isReady())
			return;
		_ready = false;
		final MaxAd ad = new MaxAd(_adUnitId, _format, IMPRESSION_REVENUE);
		// Only the callbacks are posted here. MAX itself shows the ad full screen before it calls
		// displayed.
		_mainHandler.post(() -> {
			listener().onAdDisplayed(ad);
			if (_revenueListener != null)
				_revenueListener.onAdRevenuePaid(ad);
		});
		_mainHandler.post(() -> onShowing(ad));
		_mainHandler.post(() -> listener().onAdHidden(ad));
	}

	public void destroy()
	{
		_destroyed = true;
	}

	public boolean isDestroyed() { return _destroyed; }
}
