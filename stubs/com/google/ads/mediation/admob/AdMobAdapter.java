package com.google.ads.mediation.admob;

/** Stand-in for the old Google Mobile Ads SDK's AdMob adapter (not served): the key of its extras. */
public final class AdMobAdapter
{
}
