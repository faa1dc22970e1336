/*
 * Listens to one MaxInterstitialAd and relays its events to the bridge helper. Display and hide
 * are each reported as a will/did pair in that order. After a hide or a display failure it asks
 * the helper to reload the same interstitial at once. After a load failure it reports the error,
 * then schedules a reload on the main thread with exponential backoff.
 */
package com.torverel.ivorysdk.max;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.util.concurrent.TimeUnit;

/**
 * Maintains reference to an interstitial that needs to be kept in memory if loading asynchronously (like ours)
 */
class MAXInterstitialReference implements MaxAdListener
{
    private final MAXAdModuleBridgeHelper _maxAdModuleBridgeHelper;
    private final MaxInterstitialAd _interstitialAd;

    /**
     * Counts load failures for the backoff delay. It is only incremented in this class.
     */
    private int retryAttempt = 0;

    MAXInterstitialReference(MaxInterstitialAd interstitialAd, MAXAdModuleBridgeHelper bridgeHelper)
    {
        _maxAdModuleBridgeHelper = bridgeHelper;
        _interstitialAd = interstitialAd;
        _interstitialAd.setListener(this);
    }

    @Override
    public void onAdLoaded(MaxAd maxAd)
    {
        _maxAdModuleBridgeHelper.OnInterstitialLoaded(this);
    }

    @Override
    public void onAdLoadFailed(String s, MaxError error)
    {
        String err = "Null Error";
        if (error != null)
        {
            err = error.getMessage();
        }
        _maxAdModuleBridgeHelper.OnInterstitialLoadFailed(this, err);

        retryAttempt++;
        // The delay is 2 to the power of the failure count, in seconds, capped at 2^6. The first
        // failure waits 2 s, the third 8 s, and the sixth and later failures wait 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        // The Handler is bound to the main looper, so the reload runs on the main thread whatever
        // thread reported the failure.
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(() -> _maxAdModuleBridgeHelper.ReloadInterstitial(MAXInterstitialReference.this), delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        _maxAdModuleBridgeHelper.OnInterstitialWillShow(this);
        _maxAdModuleBridgeHelper.OnInterstitialShown(this);
    }

    @Override
    public void onAdHidden(MaxAd maxAd)
    {
        _maxAdModuleBridgeHelper.OnInterstitialWillHide(this);
        _maxAdModuleBridgeHelper.OnInterstitialHidden(this);
        // Reloading right after the hide gets the next interstitial ready without any delay.
        _maxAdModuleBridgeHelper.ReloadInterstitial(this);
    }

    @Override
    public void onAdClicked(MaxAd maxAd)
    {
        _maxAdModuleBridgeHelper.OnInterstitialClicked(this);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (error != null)
            PlatformHelper.Instance.LogErrorNative(error.getMessage());
        // A display failure is reported as a hide, so the helper sees the ad close, and a new one
        // is loaded.
        _maxAdModuleBridgeHelper.OnInterstitialWillHide(this);
        _maxAdModuleBridgeHelper.OnInterstitialHidden(this);
        _maxAdModuleBridgeHelper.ReloadInterstitial(this);
    }

    /**
     * Used by the bidder helper to attach bid results and start loads on this same ad.
     */
    public MaxInterstitialAd GetInterstitialAd() { return _interstitialAd; }
}
