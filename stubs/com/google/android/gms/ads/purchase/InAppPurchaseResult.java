package com.google.android.gms.ads.purchase;

import android.content.Intent;

/**
 * Stand-in for the old Google Mobile Ads SDK's purchase result (not served; billing is not
 * rebuilt). Nothing here makes one: only a test's own call does.
 */
public class InAppPurchaseResult
{
	private final int _resultCode;
	private final String _productId;
	private final Intent _purchaseData;
	public boolean finished;

	public InAppPurchaseResult(int resultCode, String productId, Intent purchaseData)
	{
		_resultCode = resultCode;
		_productId = productId;
		_purchaseData = purchaseData;
	}

	public int getResultCode() { return _resultCode; }

	public String getProductId() { return _productId; }

	public Intent getPurchaseData() { return _purchaseData; }

	/**
	 * This only sets a flag. The SDK consumes the purchase.
	 */
	public void finishPurchase() { finished = true; }
}
