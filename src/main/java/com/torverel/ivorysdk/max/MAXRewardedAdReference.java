/*
 * Relays one MaxRewardedAd's listener events to the bridge helper, passing itself so the helper
 * knows which ad fired. Display and hide are each reported as a will/did pair in that order, and a
 * display failure is reported as a hide. A granted reward is packed into a JSON string before
 * being passed on. Unlike the interstitial reference, this class never reloads the ad itself.
 */
package com.torverel.ivorysdk.max;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.torverel.ivorysdk.core.PlatformHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maintains reference to a rewarded ad that needs to be kept in memory if loading asynchronously (like ours)
 */
class MAXRewardedAdReference implements MaxRewardedAdListener
{
    private final MAXAdModuleBridgeHelper _maxAdModuleBridgeHelper;
    /**
     * Not final, but assigned only in the constructor. The listener is attached to it there.
     */
    private MaxRewardedAd _rewardedAd;

    MAXRewardedAdReference(MaxRewardedAd rewardedAd, MAXAdModuleBridgeHelper bridgeHelper)
    {
        _maxAdModuleBridgeHelper = bridgeHelper;

        _rewardedAd = rewardedAd;
        _rewardedAd.setListener(this);
    }

    @Override
    public void onAdLoaded(MaxAd ad)
    {
        _maxAdModuleBridgeHelper.OnRewardedVideoLoaded(this);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        // A null MaxError is reported as "Null Error", so the helper always receives a message.
        if (error != null)
        {
            _maxAdModuleBridgeHelper.OnRewardedVideoLoadFailed(this, error.getMessage());
        }
        else
        {
            _maxAdModuleBridgeHelper.OnRewardedVideoLoadFailed(this, "Null Error");
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        _maxAdModuleBridgeHelper.OnRewardedVideoWillShow(this);
        _maxAdModuleBridgeHelper.OnRewardedVideoShown(this);
    }

    @Override
    public void onAdHidden(MaxAd ad)
    {
        _maxAdModuleBridgeHelper.OnRewardedVideoWillHide(this);
        _maxAdModuleBridgeHelper.OnRewardedVideoHidden(this);
    }

    @Override
    public void onAdClicked(MaxAd ad)
    {
        _maxAdModuleBridgeHelper.OnRewardedVideoClicked(this);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (error != null)
            PlatformHelper.Instance.LogErrorNative(error.getMessage());
        // Reporting the failure as a hide lets the helper close out the show. No reload is started
        // here.
        _maxAdModuleBridgeHelper.OnRewardedVideoWillHide(this);
        _maxAdModuleBridgeHelper.OnRewardedVideoHidden(this);
    }

    /**
     * Start and completion events are ignored; only onUserRewarded produces a reward.
     */
    @Override
    public void onRewardedVideoStarted(MaxAd ad) {}

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {}

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward)
    {
        // The reward becomes a JSON object with the keys currency_type and amount. For example, a
        // label of "coins" with amount 50 gives {"currency_type":"coins","amount":50}.
        JSONObject rewardInfo = new JSONObject();

        try
        {
            rewardInfo.put("currency_type", reward.getLabel());
            rewardInfo.put("amount", reward.getAmount());
        }
        catch (JSONException e)
        {

            // If a put fails, the exception is only printed. The helper still gets the object as
            // built so far, which may be "{}".
            e.printStackTrace();
        }

        _maxAdModuleBridgeHelper.OnRewardedVideoRewarded(this, rewardInfo.toString());
    }

    /**
     * Gives callers the wrapped rewarded ad so they can load and show it.
     */
    public MaxRewardedAd GetRewardedAd() { return _rewardedAd; }
}
