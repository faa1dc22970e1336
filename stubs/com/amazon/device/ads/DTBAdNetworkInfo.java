package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' mediator info (not served). */
public final class DTBAdNetworkInfo
{
	private final DTBAdNetwork _network;

	public DTBAdNetworkInfo(DTBAdNetwork network)
	{
		_network = network;
	}

	public DTBAdNetwork getAdNetwork() { return _network; }
}
