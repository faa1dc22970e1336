package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' MRAID policy (not served). */
public enum MRAIDPolicy
{
	CUSTOM
}
