package com.google.android.vending.licensing;

import android.content.Context;

/** Stand-in for Google's licensing policy (the licensing library is not served): it keeps no licence. */
public class APKExpansionPolicy
{
	public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {}

	/**
	 * Does nothing here; the library's clears its saved licence response.
	 */
	public void resetPolicy() {}
}
