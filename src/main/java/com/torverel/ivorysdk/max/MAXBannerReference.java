/*
 * Relays a MAX banner view's listener events to the bridge helper, passing itself so the helper
 * can tell which banner fired. Load, load failure, click, display and hide each map to one helper
 * call. Expand and collapse are ignored, and display failures are only logged.
 */
package com.torverel.ivorysdk.max;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.torverel.ivorysdk.core.BannerReference;
import com.torverel.ivorysdk.core.PlatformHelper;

/**
 * Maintains reference to a banner that needs to be kept in memory but nothing else
 */
class MAXBannerReference extends BannerReference implements MaxAdViewAdListener
{
    private final MAXAdModuleBridgeHelper _maxAdModuleBridgeHelper;

    MAXBannerReference(MaxAdView bannerView, MAXAdModuleBridgeHelper bridgeHelper)
    {
        super(bannerView);
        // The listener is registered in the constructor, so every event from the wrapped view
        // reaches this object from the start.
        bannerView.setListener(this);
        _maxAdModuleBridgeHelper = bridgeHelper;
    }

    @Override
    public void onAdExpanded(MaxAd ad) {}

    @Override
    public void onAdCollapsed(MaxAd ad) {}

    @Override
    public void onAdLoaded(MaxAd ad)
    {
        _maxAdModuleBridgeHelper.OnBannerLoaded(this);
    }

    @Override
    public void onAdLoadFailed(String s, MaxError error)
    {
        // A null MaxError is reported as "Null Error", so the helper always receives a message
        // string.
        String err = "Null Error";
        if (error != null)
        {
            err = error.getMessage();
        }
        _maxAdModuleBridgeHelper.OnBannerLoadFailed(this, err);
    }

    @Override
    public void onAdClicked(MaxAd ad)
    {
        _maxAdModuleBridgeHelper.OnBannerModalClicked(this);
    }

    @Override
    public void onAdHidden(MaxAd ad)
    {
        _maxAdModuleBridgeHelper.OnBannerModalHidden(this);
    }

    @Override
    public void onAdDisplayed(MaxAd ad)
    {
        _maxAdModuleBridgeHelper.OnBannerModalShown(this);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // No helper call is made here, so a display failure changes no banner state in the helper.
        if (error != null)
            PlatformHelper.Instance.LogErrorNative(error.getMessage());
    }
}
