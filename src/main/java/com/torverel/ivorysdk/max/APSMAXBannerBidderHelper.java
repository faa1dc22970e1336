/*
 * Runs an Amazon Publisher Services bid ahead of a MAX banner load. LoadBidderAd first sets the
 * impression depth and session length as global custom attributes, then requests a bid for this
 * banner's size and slot with this helper as the callback. Whichever callback arrives first,
 * success or failure, attaches its result to the banner view as a local extra and starts the MAX
 * load. Later callbacks are ignored. The mediator load and keyword hooks do nothing here.
 */
package com.torverel.ivorysdk.max;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxAdView;
import com.torverel.ivorysdk.core.AdModuleBidderHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;

class APSMAXBannerBidderHelper extends AdModuleBidderHelper implements DTBAdCallback
{
	private final MAXBannerReference _maxBannerReference;
	private final int _width;
	private final int _height;
	private final String _slotUUID;
	/**
	 * Starts true and is cleared by the first bid callback, so at most one MAX load is started by
	 * this helper.
	 */
	private boolean _firstRequest;

	APSMAXBannerBidderHelper(MAXBannerReference maxBannerReference, int ad_width, int ad_height, String slotUUID)
	{
		_maxBannerReference = maxBannerReference;
		_width = ad_width;
		_height = ad_height;
		_slotUUID = slotUUID;
		_firstRequest = true;
	}

	@Override
	protected final String GetDebugKeywordsName() { return "AmazonPublisherServices"; }

	@Override
	protected final void InternalOnMediatorAdLoaded() { }

	@Override
	protected final void InternalOnMediatorAdLoadFailed(String error) { }

	@Override
	protected void InternalSetKeywords(String keywords) { }

	@Override
	public final void LoadBidderAd()
	{
		String impressionDepth = Ivory_Java.Instance.Metrics.GetValueString(Ivory_Java.SystemMetrics.ADS_AD_ImpressionCount);
		// A missing impression count is sent as "0", so the impDepth attribute is always set
		// before a bid.
		if (impressionDepth != null)
			AdRegistration.addCustomAttribute("impDepth", impressionDepth);
		else
			AdRegistration.addCustomAttribute("impDepth", "0");

		Long sessionStartTimestamp = Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.SESSION_LaunchCTimestamp);
		// Without a launch timestamp, SessDuration is simply not set this time, unlike impDepth.
		if (sessionStartTimestamp != null) {
			// Integer division by 1000 truncates, so a difference of 90500 gives "90".
			long sessionDuration = (PlatformHelper.Instance.GetSystemTimestamp() - sessionStartTimestamp) / 1000;
			String sessionDurationStr = Long.toString(sessionDuration);
			AdRegistration.addCustomAttribute("SessDuration", sessionDurationStr);
		}

		DTBAdRequest request = new DTBAdRequest();
		request.setSizes(new DTBAdSize(_width, _height, _slotUUID));
		// Passing this as the callback means the flow continues in onSuccess or onFailure.
		request.loadAd(this);
	}

	@Override
	public void onSuccess(DTBAdResponse response)
	{
		if (_firstRequest) {
			_firstRequest = false;
			MaxAdView maxAdvView = (MaxAdView)_maxBannerReference.GetBannerView();
			// The bid response is handed to MAX under the "amazon_ad_response" key before loadAd,
			// so it must be set first to take part in that load.
			maxAdvView.setLocalExtraParameter( "amazon_ad_response", response );
			maxAdvView.loadAd();
		}
	}

	@Override
	public void onFailure(final AdError adError)
	{
		if (_firstRequest) {
			_firstRequest = false;
			MaxAdView maxAdvView = (MaxAdView)_maxBannerReference.GetBannerView();
			// A failed bid still starts the banner load, passing the error under "amazon_ad_error"
			// instead of a response.
			maxAdvView.setLocalExtraParameter( "amazon_ad_error", adError );
			maxAdvView.loadAd();
		}
	}
}
