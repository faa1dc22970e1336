package com.google.android.vending.licensing;

/** Stand-in for Google's licensing callback (the licensing library is not served). */
public interface LicenseCheckerCallback
{
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
