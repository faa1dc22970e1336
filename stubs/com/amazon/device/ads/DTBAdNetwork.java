package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' mediator names (not served). */
public enum DTBAdNetwork
{
	MAX
}
