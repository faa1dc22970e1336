package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Amazon Mobile Ads' targeting options (not served). */
public final class AdTargetingOptions
{
	private final Map<String, String> _advancedOptions = new HashMap<>();

	public AdTargetingOptions setAdvancedOption(String key, String value)
	{
		_advancedOptions.put(key, value);
		return this;
	}

	public String getAdvancedOption(String key) { return _advancedOptions.get(key); }
}
