package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;

/**
 * Stand-in for the old Google Mobile Ads SDK's interstitial (not served; ad services are not
 * rebuilt). A load with an ad unit id posts onAdLoaded, one without the invalid-request failure;
 * show posts onAdOpened and then onAdClosed.
 */
public final class InterstitialAd
{
	private String _adUnitId;
	private AdListener _adListener;
	private boolean _loaded;
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	public AdRequest lastRequest;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) { _adUnitId = adUnitId; }

	public String getAdUnitId() { return _adUnitId; }

	public void setAdListener(AdListener listener) { _adListener = listener; }

	/**
	 * This is ignored here. The SDK keeps these for in-app purchase ads.
	 */
	public void setPlayStorePurchaseParams(PlayStorePurchaseListener listener, String publicKey) {}

	public void loadAd(AdRequest request)
	{
		lastRequest = request;
		final boolean valid = _adUnitId != null && !_adUnitId.isEmpty();
		_mainHandler.post(() -> {
			_loaded = valid;
			if (_adListener == null)
				return;
			if (valid)
				_adListener.onAdLoaded();
			else
				_adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		});
	}

	public boolean isLoaded() { return _loaded; }

	public void show()
	{
		if (!_loaded)
			return;
		_loaded = false;
		final AdListener listener = _adListener;
		_mainHandler.post(() -> {
			if (listener != null)
				listener.onAdOpened();
		});
		_mainHandler.post(() -> {
			if (listener != null)
				listener.onAdClosed();
		});
	}
}
