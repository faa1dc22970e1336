package com.amazon.ads.MediationAdapter;

/**
 * JSON keys read from the Amazon custom event server parameter. isTestingEnabled is read as a
 * boolean.
 */
public class AmazonConstants {

    /** Custom event parameter key for the app key. */
    public static final String kAppKey = "key";
    public static final String kEcpm = "ecpm";
    public static final String kTestingEnabled = "isTestingEnabled";
}
