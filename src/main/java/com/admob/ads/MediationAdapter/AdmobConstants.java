package com.admob.ads.MediationAdapter;

/**
 * JSON keys read from the custom event server parameter.
 */
public class AdmobConstants {

    /** Custom event parameter key for the ad unit ID. */
    public static final String kAdUnitId = "id";

    /**
     * Key for the ecpm value that is passed on as a network extra.
     */
    public static final String kEcpm = "ecpm";
}
