package com.amazon.device.ads;

/** Stand-in for Amazon Mobile Ads' listener (not served): each callback does nothing unless overridden. */
public class DefaultAdListener
{
	public void onAdLoaded(Ad ad, AdProperties adProperties) {}

	public void onAdFailedToLoad(Ad ad, AdError error) {}

	public void onAdExpanded(Ad ad) {}

	public void onAdCollapsed(Ad ad) {}

	public void onAdDismissed(Ad ad) {}
}
