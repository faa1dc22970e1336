package com.amazon.device.ads;

/** Stand-in for Amazon Mobile Ads' banner sizes (not served). */
public final class AdSize
{
	public static final AdSize SIZE_320x50 = new AdSize(320, 50);
	public static final AdSize SIZE_300x250 = new AdSize(300, 250);
	public static final AdSize SIZE_600x90 = new AdSize(600, 90);
	public static final AdSize SIZE_728x90 = new AdSize(728, 90);

	private final int _width;
	private final int _height;

	private AdSize(int width, int height)
	{
		_width = width;
		_height = height;
	}

	@Override
	public String toString() { return _width + "x" + _height; }
}
