package com.mobilefuse.sdk.privacy;

/** Stand-in for MobileFuse's privacy preferences (not served). */
public final class MobileFusePrivacyPreferences
{
	private final boolean _doNotTrack;
	private final String _usPrivacyConsentString;

	private MobileFusePrivacyPreferences(Builder builder)
	{
		_doNotTrack = builder._doNotTrack;
		_usPrivacyConsentString = builder._usPrivacyConsentString;
	}

	public boolean isDoNotTrack() { return _doNotTrack; }

	public String getUsPrivacyConsentString() { return _usPrivacyConsentString; }

	public static final class Builder
	{
		private boolean _doNotTrack;
		private String _usPrivacyConsentString;

		/**
		 * The flag is dropped here, while MobileFuse keeps it in the preferences it builds.
		 */
		public Builder setSubjectToCoppa(boolean subjectToCoppa)
		{
			return this;
		}

		public Builder setDoNotTrack(boolean doNotTrack)
		{
			_doNotTrack = doNotTrack;
			return this;
		}

		public Builder setUsPrivacyConsentString(String consentString)
		{
			_usPrivacyConsentString = consentString;
			return this;
		}

		public MobileFusePrivacyPreferences build()
		{
			return new MobileFusePrivacyPreferences(this);
		}
	}
}
