package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' mediator info (not served). */
public final class DTBAdNetworkInfo
{
	public DTBAdNetworkInfo(DTBAdNetwork network) {}
}
