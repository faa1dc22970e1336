package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the old Google Mobile Ads SDK's banner view (not served; ad services are not
 * rebuilt). A load with an ad unit id posts onAdLoaded on the main looper, one without posts the
 * SDK's invalid-request failure.
 */
public class AdView extends FrameLayout
{
	private AdSize _adSize;
	private String _adUnitId;
	private AdListener _adListener;
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	public AdRequest lastRequest;
	public boolean destroyed;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize) { _adSize = adSize; }

	public AdSize getAdSize() { return _adSize; }

	public void setAdUnitId(String adUnitId) { _adUnitId = adUnitId; }

	public void setAdListener(AdListener listener) { _adListener = listener; }

	public void loadAd(AdRequest request)
	{
		lastRequest = request;
		final boolean valid = _adUnitId != null && !_adUnitId.isEmpty();
		_mainHandler.post(() -> {
			if (_adListener == null)
				return;
			if (valid)
				_adListener.onAdLoaded();
			else
				_adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		});
	}

	/**
	 * This is empty here. The SDK's pause stops the banner's refresh.
	 */
	public void pause() {}

	public void resume() {}

	public void destroy()
	{
		_adListener = null;
		destroyed = true;
	}
}
