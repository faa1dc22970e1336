package com.google.ads;

/** Stand-in for the legacy Google Ads size (not served): the sizes mediation asks adapters for. */
public final class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_MRECT = new AdSize(300, 250);
	public static final AdSize IAB_BANNER = new AdSize(468, 60);
	public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int _width;
	private final int _height;

	public AdSize(int width, int height)
	{
		_width = width;
		_height = height;
	}

	public int getWidth() { return _width; }

	public int getHeight() { return _height; }

	@Override
	public String toString() { return _width + "x" + _height; }
}
