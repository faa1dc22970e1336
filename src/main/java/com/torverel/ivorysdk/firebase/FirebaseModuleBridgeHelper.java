/*
 * Connects the SDK's analytics, crash reporting, push messaging and remote config to the Firebase
 * libraries. Consent drives most of it: each Initialize method applies the current consent flags
 * and registers a listener on CONSENTS_SdkConsentChanged that reapplies them on every change.
 * Analytics_Initialize sets _firebaseAnalytics, so it must run before any method that logs events
 * or sets user data. Remote config outcomes and the messaging token arrive asynchronously and are
 * passed to native callbacks. The trace methods only log a warning.
 */
package com.torverel.ivorysdk.firebase;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.JSONHelper;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FirebaseModuleBridgeHelper
{
	/**
	 * Only the ad impression event is renamed. The parameter map below renames that event's ad
	 * fields to Firebase's standard parameter names; keys that are not listed pass through
	 * unchanged.
	 */
	private static final Map<String, String> _IvoryToFirebaseEventMap = new HashMap<>();
	private static final Map<String, String> _IvoryToFirebaseParametersMap;
	static
	{
		_IvoryToFirebaseEventMap.put(Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, FirebaseAnalytics.Event.AD_IMPRESSION);
		_IvoryToFirebaseParametersMap = new HashMap<>();
		_IvoryToFirebaseParametersMap.put("ad_mediator", FirebaseAnalytics.Param.AD_PLATFORM);
		_IvoryToFirebaseParametersMap.put("adunit_id", FirebaseAnalytics.Param.AD_UNIT_NAME);
		_IvoryToFirebaseParametersMap.put("ad_format", FirebaseAnalytics.Param.AD_FORMAT);
		_IvoryToFirebaseParametersMap.put("ad_value", FirebaseAnalytics.Param.VALUE);
		_IvoryToFirebaseParametersMap.put("ad_currency", FirebaseAnalytics.Param.CURRENCY);
		_IvoryToFirebaseParametersMap.put("ad_source", FirebaseAnalytics.Param.AD_SOURCE);
	}
	/**
	 * Null until Analytics_Initialize runs; every method that logs or sets user data dereferences
	 * it.
	 */
	private FirebaseAnalytics _firebaseAnalytics;

	/**
	 * Draws the Crashlytics debug section. Each button acts on the frame it is pressed: one throws
	 * an uncaught exception out of this render call to produce a crash, and the others send sample
	 * custom keys, a log line or a non-fatal exception.
	 */
	private void AnalyticsRenderDebug()
	{
		Ivory_Java.Instance.Debug.ImGuiText("Crashlytics");

		//Forces a crash
		if (Ivory_Java.Instance.Debug.ImGuiButton("Test Crash"))
		{
			throw new RuntimeException("Test Crash");
		}

		if (Ivory_Java.Instance.Debug.ImGuiButton("Test Custom Keys"))
		{
			CustomKeysAndValues keysAndValues = new CustomKeysAndValues.Builder().putString("string key", "string value").putString("string key 2", "string  value 2").putBoolean("boolean key", true).putBoolean("boolean key 2", false).putFloat("float key", 1.01f).putFloat("float key 2", 2.02f).build();

			FirebaseCrashlytics.getInstance().setCustomKeys(keysAndValues);
		}

		if (Ivory_Java.Instance.Debug.ImGuiButton("Test Custom Log Message"))
		{
			FirebaseCrashlytics.getInstance().log("Horton Custom Log Message");
		}

		if (Ivory_Java.Instance.Debug.ImGuiButton("Report non-fatal exception"))
		{
			Exception e = new Exception("non-fatal exception");
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	private void Analytics_Disable()
	{
	}

	private boolean Analytics_Initialize()
	{
		// Assigned before the flags are updated because Analytics_UpdateCMPFlags reads this field.
		_firebaseAnalytics = FirebaseAnalytics.getInstance(PlatformHelper.Instance.GetApplication());

		// This only warns; initialization continues with whatever statuses the consents module
		// reports.
		if (!Ivory_Java.Instance.Consents.IsReady())
		{
			Ivory_Java.Instance.Debug.AddWarning("Firebase Analytics_Initialize is called but Consents modules is not initialized.", false);
		}

		Analytics_UpdateCMPFlags();
		// The consent flags are reapplied on every consent change for as long as the listener
		// stays registered.
		Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (_0, _1) ->
		{
			Analytics_UpdateCMPFlags();
			return false;
		});

		return true;
	}

	private boolean Analytics_LoadConfig(boolean skip)
	{
		// Unless skip is true, any Performance status other than ConsentNotGiven grants analytics
		// storage and turns on both analytics and crash collection. The method returns true either
		// way.
		if (!skip && Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) != Ivory_Java.ConsentStatus.ConsentNotGiven)
		{
			Context context = PlatformHelper.Instance.GetApplication();

			// Initializes firebase consent
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
			Map<ConsentType, ConsentStatus> settings = new EnumMap<>(ConsentType.class);
			settings.put(ConsentType.ANALYTICS_STORAGE, ConsentStatus.GRANTED);
			analytics.setConsent(settings);

			// Enable data collection on consent
			analytics.setAnalyticsCollectionEnabled(true);
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		}

		return true;
	}

	/**
	 * Each flag is binary: any status other than ConsentGiven maps to DENIED or false. Performance
	 * controls analytics storage, analytics collection and crash collection, while Targeting
	 * controls the three ad flags and the allow_personalized_ads property.
	 */
	private void Analytics_UpdateCMPFlags()
	{
		// Only provide granted / denied
		Map<ConsentType, ConsentStatus> firebaseEnabled = new EnumMap<>(ConsentType.class);
		firebaseEnabled.put(ConsentType.ANALYTICS_STORAGE, Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
		firebaseEnabled.put(ConsentType.AD_STORAGE, Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
		firebaseEnabled.put(ConsentType.AD_USER_DATA, Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
		firebaseEnabled.put(ConsentType.AD_PERSONALIZATION, Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
		_firebaseAnalytics.setConsent(firebaseEnabled);

		// Allow or disallow personalized ads
		_firebaseAnalytics.setUserProperty("allow_personalized_ads", Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ? "true" : "false");

		// Enable and disable analytics collection
		_firebaseAnalytics.setAnalyticsCollectionEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven);

		// Enable and disable crashlytics collection
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven);

		// Report our new consent id
		_firebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>()
		{
			@Override
			public void onComplete(@NonNull Task<String> task)
			{
				if (task.isSuccessful())
				{
					String result = task.getResult();
					Ivory_Java.Instance.Consents.SetConsentId("firebase_app_instance_id", result == null ? "null" : result);
				}
				else
				{
					Ivory_Java.Instance.Consents.SetConsentId("firebase_app_instance_id", "error");
				}
			}
		});
	}

	/**
	 * activate applies the values from the last fetch without going to the network; its boolean
	 * result, which the library sets to true when new values were activated, is passed to the
	 * native callback.
	 */
	private void ApplyCachedRemoteConfig()
	{
		FirebaseRemoteConfig
				.getInstance()
				.activate()
				.addOnCompleteListener(task ->
				{
					if (task.isSuccessful())
					{
						OnRemoteConfigApplied(task.getResult());
					}
					else
					{
						OnRemoteConfigApplyFailed();
					}
				});
	}

	private void DownloadAndApplyRemoteConfig()
	{
		// On success the downloaded callback fires first and then the applied callback; on failure
		// both failure callbacks fire, in the same order.
		FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task ->
		{
			if (task.isSuccessful())
			{
				OnRemoteConfigDownloaded();
				OnRemoteConfigApplied(task.getResult());
			}
			else
			{
				OnRemoteConfigDownloadFailed();
				OnRemoteConfigApplyFailed();
			}
		});
	}

	/**
	 * Only fetches: the new values stay pending until ApplyCachedRemoteConfig activates them.
	 */
	private void DownloadAndCacheRemoteConfig()
	{
		FirebaseRemoteConfig
				.getInstance()
				.fetch()
				.addOnCompleteListener(task ->
				{
					if (task.isSuccessful())
					{
						OnRemoteConfigDownloaded();
					}
					else
					{
						OnRemoteConfigDownloadFailed();
					}
				});
	}

	/**
	 * A static source means the key has neither a fetched value nor a default, so the caller's
	 * default wins. A value that cannot be parsed also falls back, for example "abc" read by
	 * GetLongValue. The double and long getters below follow the same rule.
	 */
	private boolean GetBooleanValue(String key, boolean defaultValue)
	{
		FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
		if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
		{
			return defaultValue;
		}
		else
		{
			try
			{
				return value.asBoolean();
			}
			catch (IllegalArgumentException e)
			{
				return defaultValue;
			}
		}
	}

	private double GetDoubleValue(String key, double defaultValue)
	{
		FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
		if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
		{
			return defaultValue;
		}
		else
		{
			try
			{
				return value.asDouble();
			}
			catch (IllegalArgumentException e)
			{
				return defaultValue;
			}
		}
	}

	private long GetLongValue(String key, long defaultValue)
	{
		FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
		if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
		{
			return defaultValue;
		}
		else
		{
			try
			{
				return value.asLong();
			}
			catch (IllegalArgumentException e)
			{
				return defaultValue;
			}
		}
	}

	/**
	 * Unlike the typed getters, this has no caller default; a missing key yields the library's
	 * static string value.
	 */
	private String GetStringValue(String key)
	{
		return FirebaseRemoteConfig.getInstance().getString(key);
	}

	/**
	 * Returns null after the warning; the other trace methods also do nothing but warn.
	 */
	private String GetTraceAttribute(String traceName, String attributeName)
	{
		PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
		return null;
	}

	private void IncrementTraceMetric(String traceName, String metricName, long value)
	{
		PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
	}

	private void LogEvent(String event)
	{
		_firebaseAnalytics.logEvent(event, null);
	}

	/**
	 * Names longer than 40 characters are cut to their first 40, so a 45-character name loses its
	 * last 5. Malformed parameter JSON prints a stack trace and the event is not logged.
	 */
	private void LogEvent(String event, String bundle)
	{
		try
		{
			if (event.length() > 40)
			{
				String trimmedName = event.substring(0, 40);
				_firebaseAnalytics.logEvent(trimmedName, JSONHelper.JsonStringToBundle(bundle, true));
			}
			else
			{
				_firebaseAnalytics.logEvent(event, JSONHelper.JsonStringToBundle(bundle, true));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void LogTrackedEvent(String event, String bundle)
	{
		Bundle parameters;

		try
		{
			// Parameter renaming applies only to mapped events. For example,
			// ADS_AD_ImpressionTracked with {"ad_value":0.5,"ad_currency":"USD"} is logged as the
			// ad impression event with the value and currency parameters, and any other keys are
			// copied as they are.
			if (_IvoryToFirebaseEventMap.containsKey(event))
			{
				event = _IvoryToFirebaseEventMap.get(event);

				JSONObject parameterJson = JSONHelper.JsonStringToJson(bundle, true);
				JSONObject firebaseJson = new JSONObject();
				Iterator<String> keys = parameterJson.keys();
				while (keys.hasNext())
				{
					String key = keys.next();
					if (_IvoryToFirebaseParametersMap.containsKey(key))
					{
						firebaseJson.put(_IvoryToFirebaseParametersMap.get(key), parameterJson.get(key));
					}
					else
					{
						firebaseJson.put(key, parameterJson.get(key));
					}
				}

				parameters = JSONHelper.JsonToBundle(firebaseJson, true);
			}
			else
			{
				parameters = JSONHelper.JsonStringToBundle(bundle, true);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Parse failures drop the event entirely.
			return;
		}

		// Hyphens become underscores for both mapped and unmapped names, for example "level-up"
		// becomes "level_up". Unlike LogEvent, no length limit is applied here.
		event = event.replace('-', '_');

		_firebaseAnalytics.logEvent(event, parameters);
	}

	private void Notifications_Disable()
	{
	}

	/**
	 * Mirrors Analytics_Initialize: a warning if consents are not ready, then the flags are
	 * applied now and again on every consent change.
	 */
	private boolean Notifications_Initialize()
	{
		if (!Ivory_Java.Instance.Consents.IsReady())
		{
			Ivory_Java.Instance.Debug.AddWarning("Firebase Notifications_Initialize is called but Consents modules is not initialized.", false);
		}

		Notifications_UpdateCMPFlags();

		Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (_0, _1) ->
		{
			Notifications_UpdateCMPFlags();
			return false;
		});

		return true;
	}

	private void Notifications_UpdateCMPFlags()
	{
		// Messaging auto-init follows Functional consent; any status other than ConsentGiven turns
		// it off.
		FirebaseMessaging.getInstance().setAutoInitEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Functional) == Ivory_Java.ConsentStatus.ConsentGiven);
	}

	/**
	 * These native callbacks are invoked from the Firebase completion listeners in this class.
	 */
	private native void OnGetTokenNative(String token);

	private native void OnRemoteConfigApplied(boolean applied);

	private native void OnRemoteConfigApplyFailed();

	private native void OnRemoteConfigDownloaded();

	private native void OnRemoteConfigDownloadFailed();

	private void Profilers_Disable()
	{
	}

	private boolean Profilers_Initialize()
	{
		// Profilers_UpdateCMPFlags is empty, so both this call and the registered listener have no
		// effect.
		Profilers_UpdateCMPFlags();

		Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, (_0, _1) ->
		{
			Profilers_UpdateCMPFlags();
			return false;
		});

		return true;
	}

	private void Profilers_UpdateCMPFlags()
	{
	}

	private void RemoteConfigs_Disable()
	{
	}

	private boolean RemoteConfigs_Initialize(String defaultsFileName)
	{
		// Prepare Firebase Remote Configs
		Application application = PlatformHelper.Instance.GetApplication();
		FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

		// Define config caching based on user profile debug settings
		if (Ivory_Java.Instance.UserProfile.IsDebugFlagActive("firebase_rc_debug_disable_cache", false))
		{
			config.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build());
		}

		// Define config defaults
		int defaultValueResource = application.getResources().getIdentifier(defaultsFileName, "xml", application.getPackageName());
		if (defaultValueResource > 0)
		{
			config.setDefaultsAsync(defaultValueResource);
		}

		return true;
	}

	private void RemoteConfigs_RenderDebug()
	{
		// Display a button to force fetch and activate the config
		if (Ivory_Java.Instance.Debug.ImGuiButton("Force fetch and activate"))
		{
			// Disable cache
			FirebaseRemoteConfig.getInstance().fetch(0).addOnCompleteListener(task ->
			{
				if (task.isSuccessful())
				{
					// And reapply the config
					ApplyCachedRemoteConfig();
				}
			});
		}

		// Display key-values
		if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("Key-Value Pairs"))
		{
			Map<String, FirebaseRemoteConfigValue> values = FirebaseRemoteConfig.getInstance().getAll();
			for (Map.Entry<String, FirebaseRemoteConfigValue> entry : values.entrySet())
			{
				Ivory_Java.Instance.Debug.ImGuiText("Key:" + entry.getKey());
				Ivory_Java.Instance.Debug.ImGuiText("Value:" + entry.getValue().asString());
			}
		}

		// Display preferences
		boolean preference = Ivory_Java.Instance.UserProfile.IsDebugFlagActive("firebase_rc_debug_disable_cache", false);
		// The checkbox returns its new state, and the flag is written only when that state
		// differs. The flag is read in RemoteConfigs_Initialize, so the change affects the fetch
		// interval from the next initialization.
		boolean newValue = Ivory_Java.Instance.Debug.ImGuiCheckbox("Do not cache", preference);
		if (newValue != preference)
		{
			Ivory_Java.Instance.UserProfile.SetDebugFlagActive("firebase_rc_debug_disable_cache", !preference);
		}
	}

	private void SetTag(String tagId)
	{
		// Subscribes to the messaging topic named tagId; whether the subscription succeeds is not
		// checked.
		FirebaseMessaging.getInstance().subscribeToTopic(tagId);
	}

	private void SetTraceAttribute(String traceName, String attributeName, String attributeValue)
	{
		PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
	}

	private void SetUserId(String userId)
	{
		_firebaseAnalytics.setUserId(userId);

		// Report our new consent id
		Ivory_Java.Instance.Consents.SetConsentId("firebase_user_id", userId);
	}

	private void SetUserProperty(String name, String value)
	{
		_firebaseAnalytics.setUserProperty(name, value);
	}

	private void StartTrace(String traceName)
	{
		PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
	}

	private void StopTrace(String traceName)
	{
		PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
	}

	/**
	 * The token is fetched asynchronously; on failure a warning is logged and OnGetTokenNative is
	 * not called.
	 */
	public void Notifications_GetToken()
	{
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
		{
			@Override
			public void onComplete(@NonNull Task<String> task)
			{
				if (!task.isSuccessful())
				{
					PlatformHelper.Instance.LogWarningNative("Getting FCM registration token failed");
					return;
				}

				OnGetTokenNative(task.getResult());
			}
		});
	}
}
