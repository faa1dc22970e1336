package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' bid callback (not served). */
public interface DTBAdCallback
{
	void onSuccess(DTBAdResponse response);

	void onFailure(AdError error);
}
