package com.facebook.ads;

/** Stand-in for Meta Audience Network's settings (not served): it keeps the data processing options. */
public final class AdSettings
{
	private static String[] _dataProcessingOptions = new String[0];

	private AdSettings() {}

	public static void setDataProcessingOptions(String[] options)
	{
		setDataProcessingOptions(options, 0, 0);
	}

	public static void setDataProcessingOptions(String[] options, int country, int state)
	{
		// Country and state are ignored here. Meta's SDK keeps them.
		_dataProcessingOptions = options;
	}

	public static String[] getDataProcessingOptions() { return _dataProcessingOptions; }
}
