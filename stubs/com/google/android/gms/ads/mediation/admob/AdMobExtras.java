package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/** Stand-in for the old Google Mobile Ads SDK's network extras (not served). */
public final class AdMobExtras
{
	private final Bundle _extras;

	public AdMobExtras(Bundle extras)
	{
		_extras = extras;
	}

	public Bundle getExtras()
	{
		return _extras;
	}
}
