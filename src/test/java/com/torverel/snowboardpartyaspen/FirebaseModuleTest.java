/*
 * Robolectric tests that drive the Firebase bridge helper through named calls and check the
 * outcome in two places: the Firebase objects (analytics consent and events, Crashlytics, Remote
 * Config, Messaging) and the native calls recorded in IvoryNativeCore.calls. Every test starts
 * with performance and functional consent given and targeting consent refused. Later consent
 * changes are written into IvoryNativeCore.consentStatuses and then announced with
 * CONSENTS_SdkConsentChanged. Results that arrive asynchronously, such as the instance id, fetches
 * and the token, are only checked after App.idle(). Remote Config fetches read the template file
 * named by a system property, which template() sets and tearDown clears.
 */
package com.torverel.snowboardpartyaspen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.MessageForwardingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torverel.ivorynative.IvoryNativeCore;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.firebase.FirebaseModuleBridgeHelper;
import com.torverel.ivorysdk.firebase.IvoryFirebaseMessagingService;

import io.torverel.maplemediaactivity.TorveRelActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseModuleTest
{
	/**
	 * Controller of the activity started by App.start; the analytics instance is taken from its
	 * activity.
	 */
	private ActivityController<TorveRelActivity> controller;
	private FirebaseAnalytics analytics;
	/**
	 * JUnit builds a new test object for each test, so every test gets a fresh helper.
	 */
	private final FirebaseModuleBridgeHelper firebase = new FirebaseModuleBridgeHelper();

	@Before
	public void setUp()
	{
		controller = App.start();
		analytics = FirebaseAnalytics.getInstance(controller.get());
		// Baseline consent that several assertions depend on: analytics and Crashlytics follow
		// Performance, ad storage follows Targeting, messaging auto-init follows Functional.
		consent(Ivory_Java.ConsentCategory.Performance, Ivory_Java.ConsentStatus.ConsentGiven);
		consent(Ivory_Java.ConsentCategory.Targeting, Ivory_Java.ConsentStatus.ConsentNotGiven);
		consent(Ivory_Java.ConsentCategory.Functional, Ivory_Java.ConsentStatus.ConsentGiven);
	}

	@After
	public void tearDown()
	{
		// Without this, a later test's download would read the template file left by an earlier
		// test.
		System.clearProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY);
	}

	private static void consent(Ivory_Java.ConsentCategory category, Ivory_Java.ConsentStatus status)
	{
		// Both key and value are enum ordinals, so the map holds the raw numbers the bridge reads
		// back per category.
		IvoryNativeCore.consentStatuses.put(category.ordinal(), status.ordinal());
	}

	/**
	 * Returns the most recent recorded call that is exactly the name or the name followed by a
	 * space and arguments, or null if there is none; "SetConsentId firebase_user_id player-7"
	 * matches "SetConsentId", while "SetConsentIdX" would not.
	 */
	private static String lastCall(String name)
	{
		String found = null;
		for (String call : IvoryNativeCore.calls)
			if (call.equals(name) || call.startsWith(name + " "))
				found = call;
		return found;
	}

	private FirebaseAnalytics.LoggedEvent lastEvent()
	{
		List<FirebaseAnalytics.LoggedEvent> events = analytics.getLoggedEvents();
		// Throws when nothing has been logged yet, so callers must log an event first.
		return events.get(events.size() - 1);
	}

	/**
	 * The temp file is deleted when the JVM exits, and the property makes the next download return
	 * exactly these keys.
	 */
	private static void template(String json) throws Exception
	{
		File file = File.createTempFile("remote_config", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
		System.setProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY, file.getPath());
	}

	@Test
	public void analyticsFollowsConsentAndLogs() throws Exception
	{
		assertTrue((Boolean) App.invoke(firebase, "Analytics_Initialize"));
		// Performance given grants analytics storage, while Targeting refused denies both ad
		// storage and ad personalization and sets allow_personalized_ads to "false".
		assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, analytics.getConsent().get(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE));
		assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, analytics.getConsent().get(FirebaseAnalytics.ConsentType.AD_STORAGE));
		assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, analytics.getConsent().get(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION));
		assertEquals("false", analytics.getUserProperty("allow_personalized_ads"));
		assertTrue(analytics.isAnalyticsCollectionEnabled());
		assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
		// The app instance id is delivered asynchronously, and only after that does the bridge
		// report it to native as a consent id.
		App.idle();
		String instanceId = analytics.getAppInstanceId().getResult();
		assertEquals("SetConsentId firebase_app_instance_id " + instanceId, lastCall("SetConsentId"));

		// Withdrawing Performance and announcing the change turns off both analytics and
		// Crashlytics collection.
		consent(Ivory_Java.ConsentCategory.Performance, Ivory_Java.ConsentStatus.ConsentNotGiven);
		Ivory_Java.Instance.Events.Emit(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged);
		assertFalse(analytics.isAnalyticsCollectionEnabled());
		assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
		// LoadConfig reports success but does not turn collection back on while Performance is
		// refused.
		assertTrue((Boolean) App.invoke(firebase, "Analytics_LoadConfig", true));
		assertFalse(analytics.isAnalyticsCollectionEnabled());
		// When Performance is NotSet, reloading the config turns collection back on.
		consent(Ivory_Java.ConsentCategory.Performance, Ivory_Java.ConsentStatus.NotSet);
		App.invoke(firebase, "Analytics_LoadConfig", false);
		assertTrue(analytics.isAnalyticsCollectionEnabled());

		// The nested bonus object is flattened: its coins key arrives with an index suffix as
		// coins0, and no bonus parameter is logged.
		App.invoke(firebase, "LogEvent", "level_start", "{\"level\":3,\"bonus\":{\"coins\":5}}");
		assertEquals("level_start", lastEvent().name);
		assertEquals(3, lastEvent().parameters.getInt("level"));
		assertEquals(5, lastEvent().parameters.getInt("coins0"));
		// An ad impression is logged as ad_impression with ad_mediator, ad_value, ad_currency and
		// adunit_id renamed to their analytics names; keys it does not know, such as custom, pass
		// through unchanged.
		App.invoke(firebase, "LogTrackedEvent", Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked,
				"{\"ad_mediator\":\"MAX\",\"ad_value\":0.5,\"ad_currency\":\"USD\",\"adunit_id\":\"ad-1\",\"custom\":\"c\"}");
		assertEquals("ad_impression", lastEvent().name);
		Bundle parameters = lastEvent().parameters;
		assertEquals("MAX", parameters.getString("ad_platform"));
		assertEquals(0.5, parameters.getDouble("value"), 0.0);
		assertEquals("USD", parameters.getString("currency"));
		assertEquals("ad-1", parameters.getString("ad_unit_name"));
		assertEquals("c", parameters.getString("custom"));

		// Setting the user id also reports it to native under firebase_user_id.
		App.invoke(firebase, "SetUserId", "player-7");
		assertEquals("player-7", analytics.getUserId());
		assertEquals("SetConsentId firebase_user_id player-7", lastCall("SetConsentId"));
		App.invoke(firebase, "SetUserProperty", "league", "gold");
		assertEquals("gold", analytics.getUserProperty("league"));
	}

	@Test
	public void eventNamesAreCutParametersRenamedAndMalformedJsonLogsNothing() throws Exception
	{
		App.invoke(firebase, "Analytics_Initialize");
		// Exactly 40 characters: three "abcdefghij_" blocks (33) plus "abcdefg" (7). Longer names
		// are cut back to this length.
		String forty = "abcdefghij_abcdefghij_abcdefghij_abcdefg";
		App.invoke(firebase, "LogEvent", forty, "{}");
		assertEquals(forty, lastEvent().name);
		App.invoke(firebase, "LogEvent", forty + "hi", "{}");
		assertEquals(forty, lastEvent().name);

		// For a tracked event other than an ad impression, hyphens become underscores, ad_value
		// keeps its name, and the array [1,2] is spread into list0 and list1.
		App.invoke(firebase, "LogTrackedEvent", "sys_level-up-reached", "{\"ad_value\":1,\"list\":[1,2]}");
		assertEquals("sys_level_up_reached", lastEvent().name);
		assertEquals(1, lastEvent().parameters.getInt("ad_value"));
		assertEquals(2, lastEvent().parameters.getInt("list1"));

		// Malformed parameter JSON drops the event without throwing, so the event count stays the
		// same.
		int logged = analytics.getLoggedEvents().size();
		App.invoke(firebase, "LogEvent", "broken", "{\"level\":");
		App.invoke(firebase, "LogTrackedEvent", Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, "not json");
		assertEquals(logged, analytics.getLoggedEvents().size());
	}

	@Test
	public void remoteConfigDownloadsAppliesAndConverts() throws Exception
	{
		// The defaults come from the named resource, and these two keys are answered from it
		// before any fetch.
		assertTrue((Boolean) App.invoke(firebase, "RemoteConfigs_Initialize", "remote_config_defaults"));
		assertTrue((Boolean) App.invoke(firebase, "GetBooleanValue", "ivory_max_init_wait_for_ad_tokens", false));
		assertEquals("live Ramp", App.invoke(firebase, "GetStringValue", "inmobi_liveramp_key"));

		template("{\"max_lives\":\"5\",\"speed\":\"1.5\",\"welcome\":\"Hi\",\"flag\":\"maybe\"}");
		// A download only caches: max_lives is not active yet, so the caller's default 9 comes
		// back until the cache is applied.
		App.invoke(firebase, "DownloadAndCacheRemoteConfig");
		App.idle();
		assertEquals("OnRemoteConfigDownloaded", lastCall("OnRemoteConfigDownloaded"));
		assertEquals(9L, App.invoke(firebase, "GetLongValue", "max_lives", 9L));
		App.invoke(firebase, "ApplyCachedRemoteConfig");
		App.idle();
		// After applying, the string values in the template are parsed: "5" becomes 5L and "1.5"
		// becomes 1.5.
		assertEquals("OnRemoteConfigApplied true", lastCall("OnRemoteConfigApplied"));
		assertEquals(5L, App.invoke(firebase, "GetLongValue", "max_lives", 9L));
		assertEquals(1.5, (Double) App.invoke(firebase, "GetDoubleValue", "speed", 0.0), 0.0);
		assertEquals("Hi", App.invoke(firebase, "GetStringValue", "welcome"));

		// The same template is fetched again, and since its values are already active the apply
		// reports false.
		App.invoke(firebase, "DownloadAndApplyRemoteConfig");
		App.idle();
		assertEquals("OnRemoteConfigApplied false", lastCall("OnRemoteConfigApplied"));

		// A template path that cannot be read makes the combined call report both a download
		// failure and an apply failure. Calls are cleared first so the contains checks only see
		// this run.
		System.setProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY, "/no/such/template.json");
		IvoryNativeCore.calls.clear();
		App.invoke(firebase, "DownloadAndApplyRemoteConfig");
		App.idle();
		assertTrue(IvoryNativeCore.calls.contains("OnRemoteConfigDownloadFailed"));
		assertTrue(IvoryNativeCore.calls.contains("OnRemoteConfigApplyFailed"));
	}

	@Test
	public void valueSourcesAndDefaults() throws Exception
	{
		App.invoke(firebase, "RemoteConfigs_Initialize", "remote_config_defaults");
		FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
		// A key present in the defaults has the default source, and a key found nowhere has the
		// static source.
		assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, config.getValue("inmobi_id5_key").getSource());
		assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_STATIC, config.getValue("unknown").getSource());
		// For an unknown key each getter returns the caller's default, and the string getter
		// returns an empty string.
		assertEquals(4L, App.invoke(firebase, "GetLongValue", "unknown", 4L));
		assertEquals(2.5, (Double) App.invoke(firebase, "GetDoubleValue", "unknown", 2.5), 0.0);
		assertTrue((Boolean) App.invoke(firebase, "GetBooleanValue", "unknown", true));
		assertEquals("", App.invoke(firebase, "GetStringValue", "unknown"));
		// Text that does not parse gives the caller's default
		assertEquals(4L, App.invoke(firebase, "GetLongValue", "inmobi_id5_key", 4L));
		// Both true and false come back unchanged, which shows the default is passed through
		// rather than a parsed value.
		assertTrue((Boolean) App.invoke(firebase, "GetBooleanValue", "inmobi_id5_key", true));
		assertFalse((Boolean) App.invoke(firebase, "GetBooleanValue", "inmobi_id5_key", false));

		// Once the remote value "0" is applied, the key reads as remote, parses as false for the
		// boolean getter, and as 0 for the long getter.
		template("{\"inmobi_id5_key\":\"0\"}");
		App.invoke(firebase, "DownloadAndApplyRemoteConfig");
		App.idle();
		assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, config.getValue("inmobi_id5_key").getSource());
		assertFalse((Boolean) App.invoke(firebase, "GetBooleanValue", "inmobi_id5_key", true));
		assertEquals(0L, App.invoke(firebase, "GetLongValue", "inmobi_id5_key", 4L));
	}

	@Test
	public void notificationsFollowFunctionalConsentAndGiveTheToken() throws Exception
	{
		// Messaging auto-init follows Functional consent and switches off when that consent is
		// withdrawn.
		assertTrue((Boolean) App.invoke(firebase, "Notifications_Initialize"));
		assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
		consent(Ivory_Java.ConsentCategory.Functional, Ivory_Java.ConsentStatus.ConsentNotGiven);
		Ivory_Java.Instance.Events.Emit(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged);
		assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());

		// The token is reported to native asynchronously, so the check waits for App.idle().
		firebase.Notifications_GetToken();
		App.idle();
		assertEquals("OnGetTokenNative " + FirebaseMessaging.getInstance().getToken().getResult(), lastCall("OnGetTokenNative"));
		App.invoke(firebase, "SetTag", "vip");
		// SetTag subscribes the device to a messaging topic with the tag's name.
		assertTrue(FirebaseMessaging.getInstance().getTopics().contains("vip"));
	}

	@Test
	public void pushMessagesAndTokensReachNative() throws Exception
	{
		// Plain extras become the message's data map, and the gcm.notification.* extras become its
		// notification title and body. The JSON is everything after the first space of the
		// recorded call.
		Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
				.putExtra("reward", "50").putExtra("gcm.notification.title", "Come back").putExtra("gcm.notification.body", "Snow is fresh");
		Robolectric.buildService(IvoryFirebaseMessagingService.class, message).create().startCommand(0, 1);
		JSONObject received = new JSONObject(lastCall("OnMessageReceived").split(" ", 2)[1]);
		assertEquals("50", received.getJSONObject("data").getString("reward"));
		assertEquals("Come back", received.getJSONObject("notification").getString("title"));
		assertEquals("Snow is fresh", received.getJSONObject("notification").getString("body"));

		// A new-token intent is passed straight to native with its token.
		Robolectric.buildService(IvoryFirebaseMessagingService.class,
				new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-2")).create().startCommand(0, 2);
		assertEquals("OnNewTokenNative token-2", lastCall("OnNewTokenNative"));

		// A notification that reopens the game goes through the forwarding service
		IvoryNativeCore.calls.clear();
		// A new activity intent is handed to MessageForwardingService, which starts the messaging
		// service. The forwarded message carries only data, with no notification object.
		controller.newIntent(new Intent().putExtra("reward", "75"));
		Intent forward = shadowOf(controller.get().getApplication()).getNextStartedService();
		assertEquals(MessageForwardingService.class.getName(), forward.getComponent().getClassName());
		Robolectric.buildService(MessageForwardingService.class, forward).create().startCommand(0, 3);
		Intent delivered = shadowOf(controller.get().getApplication()).getNextStartedService();
		assertEquals(IvoryFirebaseMessagingService.class.getName(), delivered.getComponent().getClassName());
		Robolectric.buildService(IvoryFirebaseMessagingService.class, delivered).create().startCommand(0, 4);
		JSONObject forwarded = new JSONObject(lastCall("OnMessageReceived").split(" ", 2)[1]);
		assertEquals("75", forwarded.getJSONObject("data").getString("reward"));
		assertFalse(forwarded.has("notification"));
	}

	@Test
	public void debugPanelsDriveCrashlyticsAndRemoteConfig() throws Exception
	{
		App.invoke(firebase, "RemoteConfigs_Initialize", "remote_config_defaults");
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		// Entries in pressed act as debug-panel buttons clicked during the next render, so each
		// one triggers its Crashlytics action.
		IvoryNativeCore.pressed.add("Test Custom Keys");
		IvoryNativeCore.pressed.add("Test Custom Log Message");
		IvoryNativeCore.pressed.add("Report non-fatal exception");
		App.invoke(firebase, "AnalyticsRenderDebug");
		assertEquals("string value", crashlytics.getCustomKeys().get("string key"));
		assertEquals("Horton Custom Log Message", crashlytics.getLogs().get(crashlytics.getLogs().size() - 1));
		assertEquals("non-fatal exception", crashlytics.getRecordedExceptions().get(crashlytics.getRecordedExceptions().size() - 1).getMessage());
		// The crash button throws a RuntimeException out of the render call, so the test catches
		// it instead of failing.
		IvoryNativeCore.pressed.add("Test Crash");
		try
		{
			App.invoke(firebase, "AnalyticsRenderDebug");
			fail("no test crash");
		}
		catch (RuntimeException e)
		{
			assertEquals("Test Crash", e.getMessage());
		}

		// One render presses fetch-and-activate and do-not-cache with the key-value panel open.
		// Do-not-cache is stored as a debug flag, and after a further idle the fetched welcome
		// value is active.
		template("{\"welcome\":\"Hello\"}");
		IvoryNativeCore.pressed.add("Force fetch and activate");
		IvoryNativeCore.pressed.add("Do not cache");
		IvoryNativeCore.open.add("Key-Value Pairs");
		App.invoke(firebase, "RemoteConfigs_RenderDebug");
		App.idle();
		assertTrue(IvoryNativeCore.calls.contains("ImGuiText Key:inmobi_id5_key"));
		assertTrue(Ivory_Java.Instance.UserProfile.IsDebugFlagActive("firebase_rc_debug_disable_cache", false));
		App.idle();
		assertEquals("Hello", FirebaseRemoteConfig.getInstance().getString("welcome"));
		// With caching disabled, initializing again sets the minimum fetch interval to 0, and no
		// apply failure has been reported.
		App.invoke(firebase, "RemoteConfigs_Initialize", "remote_config_defaults");
		assertEquals(0, FirebaseRemoteConfig.getInstance().getMinimumFetchIntervalInSeconds());
		assertNull(lastCall("OnRemoteConfigApplyFailed"));
	}
}
