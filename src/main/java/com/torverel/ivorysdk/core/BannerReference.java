package com.torverel.ivorysdk.core;

import android.view.View;

/**
 * Holds one network banner view. Instances are matched by identity, so callbacks must pass the
 * reference that LoadBanner returned.
 */
public class BannerReference
{
    /**
     * Final, so a reference stays tied to the one view it was made with.
     */
    private final View _bannerView;

    public BannerReference(View bannerView)
    {
        _bannerView = bannerView;
    }

    public View GetBannerView()
    {
        return _bannerView;
    }
}
