package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' bid (not served). */
public final class DTBAdResponse
{
	DTBAdResponse() {}
}
