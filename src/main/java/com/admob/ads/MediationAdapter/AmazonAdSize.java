/*
 * Maps the string size keys produced by AdmobBannerAdapter to Google Mobile Ads AdSize constants,
 * falling back to BANNER for any unknown key.
 */
package com.admob.ads.MediationAdapter;

import com.google.android.gms.ads.AdSize;

public class AmazonAdSize {

    /** Custom event parameter key for the ad unit ID. */
    public static final String kAdUnitId = "id";

    public static final String kBanner = "banner";

    public static final String kMediumBanner = "medium";
    public static final String kFullBanner = "full";
    public static final String kLeaderBoard = "leaderboard";
    public static final String kSmartBanner = "smart";


    /**
     * String.matches treats each constant as a regular expression that must cover the whole key.
     * Because the constants are plain letters, this works as exact matching, so "Banner" or
     * "banner " falls to the default BANNER. The key must not be null.
     */
    public static AdSize getGoogleAdSize(String key) {

        AdSize adsize;
            
        if (key.matches(kBanner)){
            adsize = AdSize.BANNER;
        }
        else if(key.matches(kMediumBanner)) {
            adsize = AdSize.MEDIUM_RECTANGLE;
        }
        else if (key.matches(kFullBanner)) {
            adsize = AdSize.FULL_BANNER;
        }
        else if (key.matches(kLeaderBoard)) {
            adsize = AdSize.LEADERBOARD;
        }
        else if (key.matches(kSmartBanner)) {
            adsize = AdSize.SMART_BANNER;
        }
        else {
            adsize = AdSize.BANNER;
        }
        return adsize;
    }
}
