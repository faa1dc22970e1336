/*
 * Lacks asByteArray, which Firebase's value has.
 */
package com.google.firebase.remoteconfig;

import java.util.Arrays;
import java.util.List;

/** Stand-in for a Remote Config value (Firebase is not served): its text, its source and conversions. */
public final class FirebaseRemoteConfigValue
{
	private static final List<String> TRUE_TEXTS = Arrays.asList("1", "true", "t", "yes", "y", "on");
	private static final List<String> FALSE_TEXTS = Arrays.asList("0", "false", "f", "no", "n", "off", "");

	private final String _value;
	private final int _source;

	FirebaseRemoteConfigValue(String value, int source)
	{
		_value = value;
		_source = source;
	}

	public int getSource() { return _source; }

	public String asString() { return _value; }

	public boolean asBoolean()
	{
		String text = _value.trim().toLowerCase();
		if (TRUE_TEXTS.contains(text))
			return true;
		if (FALSE_TEXTS.contains(text))
			return false;
		throw new IllegalArgumentException("[Value: " + _value + "] cannot be converted to a boolean.");
	}

	public double asDouble()
	{
		if (_source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
			return 0;
		try
		{
			return Double.parseDouble(_value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("[Value: " + _value + "] cannot be converted to a double.", e);
		}
	}

	public long asLong()
	{
		if (_source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
			return 0;
		try
		{
			return Long.parseLong(_value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("[Value: " + _value + "] cannot be converted to a long.", e);
		}
	}
}
