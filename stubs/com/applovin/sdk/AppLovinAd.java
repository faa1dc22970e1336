package com.applovin.sdk;

/** Stand-in for an AppLovin ad (not served). */
public final class AppLovinAd
{
	AppLovinAd() {}
}
