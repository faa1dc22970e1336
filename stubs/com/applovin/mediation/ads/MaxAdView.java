package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MAX's banner view (AppLovin MAX is not served; ad services are not rebuilt). A
 * load with an ad unit id posts onAdLoaded on the main looper, an empty one onAdLoadFailed; a
 * loaded banner that refreshes while shown posts a paid impression.
 */
public class MaxAdView extends FrameLayout
{
	private final String _adUnitId;
	private final MaxAdFormat _format;
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	private MaxAdViewAdListener _listener;
	private MaxAdRevenueListener _revenueListener;
	private final Map<String, String> _extraParameters = new HashMap<>();
	private final Map<String, Object> _localExtraParameters = new HashMap<>();
	private boolean _autoRefresh = true;
	private boolean _loaded;
	private boolean _destroyed;
	public int loadCount;

	public MaxAdView(String adUnitId, Context context)
	{
		this(adUnitId, MaxAdFormat.BANNER, context);
	}

	public MaxAdView(String adUnitId, MaxAdFormat format, Context context)
	{
		super(context);
		_adUnitId = adUnitId;
		_format = format;
	}

	public MaxAdFormat getFormat() { return _format; }

	public void setListener(MaxAdViewAdListener listener) { _listener = listener; }

	public void setRevenueListener(MaxAdRevenueListener listener) { _revenueListener = listener; }

	public void setExtraParameter(String key, String value) { _extraParameters.put(key, value); }

	public void setLocalExtraParameter(String key, Object value) { _localExtraParameters.put(key, value); }

	public Object getLocalExtraParameter(String key) { return _localExtraParameters.get(key); }

	public boolean isAutoRefreshing() { return _autoRefresh; }

	public boolean isDestroyed() { return _destroyed; }

	public void loadAd()
	{
		loadCount++;
		final boolean valid = _adUnitId != null && !_adUnitId.isEmpty();
		_mainHandler.post(() -> {
			// With no listener set, this stub does nothing and the banner stays unloaded, whereas
			// MAX loads whether or not a listener is attached.
			if (_destroyed || _listener == null)
				return;
			_loaded = valid;
			if (valid)
			{
				_listener.onAdLoaded(new MaxAd(_adUnitId, _format, -1));
				postImpression();
			}
			else
				_listener.onAdLoadFailed(_adUnitId, new MaxError("No ad unit id"));
		});
	}

	public void startAutoRefresh()
	{
		_autoRefresh = true;
		postImpression();
	}

	public void stopAutoRefresh() { _autoRefresh = false; }

	public void destroy()
	{
		_destroyed = true;
		_listener = null;
	}

	private void postImpression()
	{
		_mainHandler.post(() -> {
			// Each paid impression carries the fixed MaxFullscreenAd.IMPRESSION_REVENUE, while MAX
			// reports the revenue the network gives for that impression.
			if (_loaded && !_destroyed && _autoRefresh && getVisibility() == VISIBLE && _revenueListener != null)
				_revenueListener.onAdRevenuePaid(new MaxAd(_adUnitId, _format, MaxFullscreenAd.IMPRESSION_REVENUE));
		});
	}
}
