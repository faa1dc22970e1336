package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' slot sizes (not served). */
public class DTBAdSize
{
	private final String _slotUUID;

	/**
	 * Width and height are ignored in this stub, unlike Amazon's DTBAdSize, which keeps them for
	 * getWidth and getHeight.
	 */
	public DTBAdSize(int width, int height, String slotUUID)
	{
		_slotUUID = slotUUID;
	}

	public String getSlotUUID() { return _slotUUID; }

	public static class DTBVideo extends DTBAdSize
	{
		public DTBVideo(int width, int height, String slotUUID)
		{
			super(width, height, slotUUID);
		}
	}

	public static class DTBInterstitialAdSize extends DTBAdSize
	{
		public DTBInterstitialAdSize(String slotUUID)
		{
			super(0, 0, slotUUID);
		}
	}
}
