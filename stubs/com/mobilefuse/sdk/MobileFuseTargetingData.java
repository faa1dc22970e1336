package com.mobilefuse.sdk;

/** Stand-in for MobileFuse's targeting data (not served): it keeps the envelope it is given. */
public final class MobileFuseTargetingData
{
	private static String _liveRampEnvelope;

	private MobileFuseTargetingData() {}

	public static void setLiveRampEnvelope(String envelope) { _liveRampEnvelope = envelope; }

	public static String getLiveRampEnvelope() { return _liveRampEnvelope; }
}
