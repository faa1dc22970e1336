/*
 * Runs an Amazon Publisher Services bid ahead of a MAX interstitial load. The constructor fixes
 * the bid size once. Video slots get a tablet or handset video size based on the device type, and
 * other slots use the standard interstitial size. LoadBidderAd tags the request with impression
 * depth and session length, sends the bid with this helper as the callback, and the first callback
 * attaches its response or error to the MaxInterstitialAd before calling loadAd. Later callbacks
 * are ignored.
 */
package com.torverel.ivorysdk.max;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.torverel.ivorysdk.core.AdModuleBidderHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;

class APSMAXInterstitialBidderHelper extends AdModuleBidderHelper implements DTBAdCallback
{
	private final MAXInterstitialReference _maxInterstitialReference;
	/**
	 * Cleared by the first bid callback and never set again here, so only one interstitial load is
	 * started by this helper.
	 */
	private boolean _firstRequest = true;
	private final boolean _isVideo;
	/**
	 * Set only for video slots. For non-video slots these stay 0 and are never read, because
	 * LoadBidderAd then uses the interstitial size.
	 */
	private int _videoWidth;
	private int _videoHeight;
	private final String _slotUUID;

	APSMAXInterstitialBidderHelper(MAXInterstitialReference maxInterstitialReference, boolean isVideo, String slotUUID)
	{
		_maxInterstitialReference = maxInterstitialReference;

		//Standard video ad size constants
		final int TABLET_VIDEO_WIDTH = 768;
		final int TABLET_VIDEO_HEIGHT = 1024;
		final int HANDSET_VIDEO_WIDTH = 320;
		final int HANDSET_VIDEO_HEIGHT = 480;
		if (isVideo) {
			// GetDeviceType returns an int, so it is compared with the enum's ordinal. A tablet
			// gets 768x1024, and any other value gets 320x480.
			if (PlatformHelper.Instance.GetDeviceType() == PlatformHelper.DeviceType.Tablet.ordinal())
			{
				_videoWidth = TABLET_VIDEO_WIDTH;
				_videoHeight = TABLET_VIDEO_HEIGHT;
			}
			else
			{
				_videoWidth = HANDSET_VIDEO_WIDTH;
				_videoHeight = HANDSET_VIDEO_HEIGHT;
			}
		}

		_isVideo = isVideo;
		_slotUUID = slotUUID;
	}

	@Override
	protected final String GetDebugKeywordsName() { return "AmazonPublisherServices"; }

	@Override
	protected void InternalOnMediatorAdLoaded() { }

	@Override
	protected void InternalOnMediatorAdLoadFailed(String error) { }

	@Override
	protected void InternalSetKeywords(String keywords) { }

	@Override
	public final void LoadBidderAd()
	{
		String impressionDepth = Ivory_Java.Instance.Metrics.GetValueString(Ivory_Java.SystemMetrics.ADS_AD_ImpressionCount);
		// Same attribute tagging as the banner helper: a missing impression count becomes "0".
		if (impressionDepth != null)
			AdRegistration.addCustomAttribute("impDepth", impressionDepth);
		else
			AdRegistration.addCustomAttribute("impDepth", "0");

		Long sessionStartTimestamp = Ivory_Java.Instance.Metrics.GetValueLong(Ivory_Java.SystemMetrics.SESSION_LaunchCTimestamp);
		// SessDuration is skipped when no launch timestamp exists. Otherwise the difference is
		// divided by 1000 and truncated, so a difference of 4999 gives "4".
		if (sessionStartTimestamp != null) {
			long sessionDuration = (PlatformHelper.Instance.GetSystemTimestamp() - sessionStartTimestamp) / 1000;
			String sessionDurationStr = Long.toString(sessionDuration);
			AdRegistration.addCustomAttribute("SessDuration", sessionDurationStr);
		}

		DTBAdRequest request = new DTBAdRequest();
		// The video flag picks the size type: a DTBVideo with the device-based dimensions, or a
		// DTBInterstitialAdSize that takes only the slot.
		DTBAdSize size = _isVideo
				? new DTBAdSize.DTBVideo(_videoWidth, _videoHeight, _slotUUID)
				: new DTBAdSize.DTBInterstitialAdSize(_slotUUID);
		request.setSizes(size);
		request.loadAd(this);
	}

	@Override
	public final void onSuccess(DTBAdResponse response)
	{
		if (_firstRequest) {
			_firstRequest = false;
			// The bid result must be attached before loadAd so MAX sees it in that load.
			_maxInterstitialReference.GetInterstitialAd().setLocalExtraParameter( "amazon_ad_response", response );
			_maxInterstitialReference.GetInterstitialAd().loadAd();
		}
	}

	@Override
	public final void onFailure(final AdError adError)
	{
		if (_firstRequest) {
			_firstRequest = false;
			// A failed bid still starts the load, with the error passed under "amazon_ad_error".
			_maxInterstitialReference.GetInterstitialAd().setLocalExtraParameter( "amazon_ad_error", adError );
			_maxInterstitialReference.GetInterstitialAd().loadAd();
		}
	}
}
