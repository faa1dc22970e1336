package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Stand-in for the old Google Mobile Ads SDK (not served; ad services are not rebuilt): the
 * banner sizes the ads plugin asks for, in dp.
 */
public final class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	private static final int FULL_WIDTH = -1;
	/** Full width of the screen; the height is that of a phone banner. */
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

	private final int _width;
	private final int _height;

	public AdSize(int width, int height)
	{
		_width = width;
		_height = height;
	}

	public int getWidth() { return _width; }

	public int getHeight() { return _height; }

	/** The width on the context's screen in pixels; a full-width size takes the whole screen. */
	public int getWidthInPixels(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return _width == FULL_WIDTH ? metrics.widthPixels : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _width, metrics);
	}

	public int getHeightInPixels(Context context)
	{
		// Smart banners stay 50 dp here. The SDK picks 32, 50 or 90 by screen height.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _height, context.getResources().getDisplayMetrics());
	}

	@Override
	public String toString() { return _width + "x" + _height; }
}
