package com.google.android.gms.ads;

/**
 * Stand-in for the old Google Mobile Ads SDK's ad listener (not served): every callback does
 * nothing unless overridden.
 */
public abstract class AdListener
{
	public void onAdClosed() {}

	public void onAdFailedToLoad(int errorCode) {}

	public void onAdLeftApplication() {}

	public void onAdOpened() {}

	public void onAdLoaded() {}
}
