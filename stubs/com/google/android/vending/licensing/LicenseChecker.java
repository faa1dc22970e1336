package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's licensing library and the licence server behind it (neither can be had
 * here). The server always refuses: every check posts dontAllow with the not-licensed code, and
 * no key or policy changes that.
 */
public class LicenseChecker
{
	public static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, APKExpansionPolicy policy, String encodedPublicKey) {}

	public synchronized void checkAccess(LicenseCheckerCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.dontAllow(NOT_LICENSED));
	}
}
