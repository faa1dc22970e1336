package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' bid (not served): the slot it was made for. */
public final class DTBAdResponse
{
	private final DTBAdSize _size;

	DTBAdResponse(DTBAdSize size)
	{
		_size = size;
	}

	public DTBAdSize getSize() { return _size; }
}
