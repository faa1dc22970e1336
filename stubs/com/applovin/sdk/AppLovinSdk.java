package com.applovin.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the AppLovin SDK, shared by the ads plugin's adapter and the MAX bridge (not
 * served; ad services are not rebuilt). One instance per process, with the SDK key from the
 * manifest's applovin.sdk.key; initializeSdk posts its listener on the main looper.
 */
public final class AppLovinSdk
{
	private static AppLovinSdk _instance;

	private final String _sdkKey;
	private final AppLovinSdkSettings _settings = new AppLovinSdkSettings();
	private final AppLovinAdService _adService;
	private final String _userIdentifier = UUID.randomUUID().toString();
	private AppLovinSdkConfiguration _configuration;
	private String _mediationProvider;
	public int mediationDebuggerShown;

	public interface SdkInitializationListener
	{
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	private AppLovinSdk(Context context)
	{
		String key = null;
		try
		{
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			key = metaData == null ? null : metaData.getString("applovin.sdk.key");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		_sdkKey = key;
		_adService = new AppLovinAdService(_sdkKey);
	}

	public static synchronized AppLovinSdk getInstance(Context context)
	{
		if (_instance == null)
			_instance = new AppLovinSdk(context.getApplicationContext());
		return _instance;
	}

	public static void initializeSdk(Context context, SdkInitializationListener listener)
	{
		final AppLovinSdk sdk = getInstance(context);
		// Posts the listener with a new configuration without contacting any server, whereas the
		// real SDK fetches its configuration over the network first.
		new Handler(Looper.getMainLooper()).post(() -> {
			sdk._configuration = new AppLovinSdkConfiguration();
			System.out.println("AppLovinSdk initialized");
			if (listener != null)
				listener.onSdkInitialized(sdk._configuration);
		});
	}

	public AppLovinSdkSettings getSettings() { return _settings; }

	public AppLovinAdService getAdService() { return _adService; }

	public AppLovinSdkConfiguration getConfiguration() { return _configuration; }

	public void setMediationProvider(String provider) { _mediationProvider = provider; }

	public String getMediationProvider() { return _mediationProvider; }

	public String getUserIdentifier() { return _userIdentifier; }

	public void showMediationDebugger()
	{
		// Only counts and prints, whereas the real SDK opens its mediation debugger screen.
		mediationDebuggerShown++;
		System.out.println("AppLovinSdk mediation debugger shown");
	}
}
