package com.google.android.gms.ads.purchase;

/** Stand-in for the old Google Mobile Ads SDK's in-app purchase listener (not served). */
public interface PlayStorePurchaseListener
{
	boolean isValidPurchase(String productId);

	void onInAppPurchaseFinished(InAppPurchaseResult result);
}
