package com.torverel.ivorysdk.core;

/**
 * Base of the helpers that ask a bidder for a bid before the mediator's own load.
 */
public abstract class AdModuleBidderHelper
{
    /**
     * The name under which the bidder's debug keywords are kept.
     */
    protected abstract String GetDebugKeywordsName();

    /**
     * Called when the mediator's load, which runs after the bid, succeeds.
     */
    protected abstract void InternalOnMediatorAdLoaded();

    /**
     * Called with the mediator's error text when that load fails.
     */
    protected abstract void InternalOnMediatorAdLoadFailed(String error);

    protected abstract void InternalSetKeywords(String keywords);

    /**
     * Requests the bid; the mediator's load follows from the bidder's answer.
     */
    public abstract void LoadBidderAd();
}
