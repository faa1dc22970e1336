package com.google.ads.conversiontracking;

import android.content.Context;

/**
 * Stand-in for AdWords conversion tracking (not served; the ad service is not rebuilt): a report
 * is printed and kept.
 */
public final class AdWordsConversionReporter
{
	public static String lastReport;

	private AdWordsConversionReporter() {}

	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable)
	{
		// This is printed and kept, not sent as the real reporter does.
		lastReport = conversionId + " " + label + " " + value + " " + isRepeatable;
		System.out.println("AdWords conversion " + lastReport);
	}
}
