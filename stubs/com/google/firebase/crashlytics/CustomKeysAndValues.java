/*
 * Lacks the Crashlytics builder's putInt, putLong and putDouble, and keeps every value as text.
 */
package com.google.firebase.crashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Crashlytics' custom keys (Firebase is not served). */
public final class CustomKeysAndValues
{
	final Map<String, String> keysAndValues;

	private CustomKeysAndValues(Builder builder)
	{
		keysAndValues = builder._keysAndValues;
	}

	public static final class Builder
	{
		private final Map<String, String> _keysAndValues = new LinkedHashMap<>();

		public Builder putString(String key, String value)
		{
			_keysAndValues.put(key, value);
			return this;
		}

		public Builder putBoolean(String key, boolean value)
		{
			_keysAndValues.put(key, Boolean.toString(value));
			return this;
		}

		public Builder putFloat(String key, float value)
		{
			_keysAndValues.put(key, Float.toString(value));
			return this;
		}

		public CustomKeysAndValues build()
		{
			return new CustomKeysAndValues(this);
		}
	}
}
