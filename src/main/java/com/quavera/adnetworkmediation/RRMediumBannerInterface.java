package com.quavera.adnetworkmediation;

/**
 * Told by MediumAdBackgroundSplash when its banner screen is closed.
 */
public interface RRMediumBannerInterface
{
	/**
	 * Called when MediumAdBackgroundSplash's banner screen has closed.
	 */
	void onMediumBannerClosed();
}
