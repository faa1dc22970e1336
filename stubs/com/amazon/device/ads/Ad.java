package com.amazon.device.ads;

/** Stand-in for Amazon Mobile Ads' ad (not served). */
public interface Ad
{
}
