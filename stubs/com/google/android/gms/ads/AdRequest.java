package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the old Google Mobile Ads SDK's request (not served): it carries the targeting
 * that the plugin sets, so a load can be checked against it.
 */
public final class AdRequest
{
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public final Set<String> testDevices;
	public final Boolean childDirected;
	public final int gender;
	public final Date birthday;
	public final Bundle networkExtras;
	private final Map<Class<?>, Bundle> _adapterExtras = new HashMap<>();

	private AdRequest(Builder builder)
	{
		testDevices = builder._testDevices;
		childDirected = builder._childDirected;
		gender = builder._gender;
		birthday = builder._birthday;
		networkExtras = builder._networkExtras;
	}

	/** The extras bundle kept for one mediation adapter; changes to it travel with the request. */
	public Bundle getNetworkExtrasBundle(Class<?> adapterClass)
	{
		// Makes and keeps an empty bundle on first ask, whereas the real SDK gives null for an
		// adapter whose extras were never added.
		Bundle extras = _adapterExtras.get(adapterClass);
		if (extras == null)
		{
			extras = new Bundle();
			_adapterExtras.put(adapterClass, extras);
		}
		return extras;
	}

	public static final class Builder
	{
		private final Set<String> _testDevices = new LinkedHashSet<>();
		private Boolean _childDirected;
		/**
		 * Starts at -1 here, whereas the real SDK's unknown gender is 0.
		 */
		private int _gender = -1;
		private Date _birthday;
		private Bundle _networkExtras;

		public Builder addTestDevice(String deviceId)
		{
			_testDevices.add(deviceId);
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean childDirected)
		{
			_childDirected = childDirected;
			return this;
		}

		public Builder setGender(int gender)
		{
			_gender = gender;
			return this;
		}

		public Builder setBirthday(Date birthday)
		{
			_birthday = birthday;
			return this;
		}

		public Builder addNetworkExtras(com.google.android.gms.ads.mediation.admob.AdMobExtras extras)
		{
			_networkExtras = extras.getExtras();
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest(this);
		}
	}
}
