package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Amazon Publisher Services' bid request (not served; ad services are not rebuilt).
 * A slot with a UUID, once the app is registered, posts a bid on the main looper; otherwise a
 * no-fill error.
 */
public final class DTBAdRequest
{
	private DTBAdSize _size;

	public void setSizes(DTBAdSize... sizes)
	{
		_size = sizes.length > 0 ? sizes[0] : null;
	}

	public void loadAd(DTBAdCallback callback)
	{
		final boolean bid = _size != null && _size.getSlotUUID() != null && !_size.getSlotUUID().isEmpty()
				&& AdRegistration.getAppId() != null;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (bid)
				callback.onSuccess(new DTBAdResponse());
			else
				callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No bid"));
		});
	}
}
