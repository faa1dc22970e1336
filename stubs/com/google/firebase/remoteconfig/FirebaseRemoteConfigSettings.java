package com.google.firebase.remoteconfig;

/** Stand-in for Remote Config's settings (Firebase is not served). */
public final class FirebaseRemoteConfigSettings
{
	final long minimumFetchIntervalInSeconds;

	private FirebaseRemoteConfigSettings(Builder builder)
	{
		minimumFetchIntervalInSeconds = builder._minimumFetchIntervalInSeconds;
	}

	/**
	 * Lacks the fetch timeout setting that Firebase's settings builder offers.
	 */
	public static final class Builder
	{
		private long _minimumFetchIntervalInSeconds = 12 * 60 * 60;

		public Builder setMinimumFetchIntervalInSeconds(long seconds)
		{
			_minimumFetchIntervalInSeconds = seconds;
			return this;
		}

		public FirebaseRemoteConfigSettings build()
		{
			return new FirebaseRemoteConfigSettings(this);
		}
	}
}
