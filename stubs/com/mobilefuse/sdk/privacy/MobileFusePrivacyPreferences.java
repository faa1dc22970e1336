package com.mobilefuse.sdk.privacy;

/** Stand-in for MobileFuse's privacy preferences (not served). */
public final class MobileFusePrivacyPreferences
{
	private final boolean _subjectToCoppa;
	private final boolean _doNotTrack;
	private final String _usPrivacyConsentString;

	private MobileFusePrivacyPreferences(Builder builder)
	{
		_subjectToCoppa = builder._subjectToCoppa;
		_doNotTrack = builder._doNotTrack;
		_usPrivacyConsentString = builder._usPrivacyConsentString;
	}

	public boolean isSubjectToCoppa() { return _subjectToCoppa; }

	public boolean isDoNotTrack() { return _doNotTrack; }

	public String getUsPrivacyConsentString() { return _usPrivacyConsentString; }

	public static final class Builder
	{
		private boolean _subjectToCoppa;
		private boolean _doNotTrack;
		private String _usPrivacyConsentString;

		public Builder setSubjectToCoppa(boolean subjectToCoppa)
		{
			_subjectToCoppa = subjectToCoppa;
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
