/*
 * Robolectric tests for the MAX ad bridge helper. They cover initialization with config, consent
 * and ad tokens, then banner, interstitial and rewarded ad lifecycles, revenue reporting, Amazon
 * bids, the debug panel and colour packing. Each test starts the activity and creates a new
 * helper, and most call initialize() first, which loads CONFIG, initializes with a key and idles
 * so the SDK init callbacks run. Outcomes are checked on the SDK objects and on the names of
 * recorded native calls, whose order follows the order of the callbacks. Ad objects are reached
 * through App.invoke and App.field by member name.
 */
package com.torverel.snowboardpartyaspen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdRegistration;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AdSettings;
import com.inmobi.sdk.InMobiSdk;
import com.mobilefuse.sdk.MobileFuse;
import com.mobilefuse.sdk.MobileFuseTargetingData;
import com.torverel.ivorynative.IvoryNativeCore;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.ivorysdk.max.MAXAdModuleBridgeHelper;

import io.torverel.maplemediaactivity.TorveRelActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaxAdModuleTest
{
	/**
	 * Mute off, verbose logging on and location on. The banner colour a=1, r=0, g=0, b=1 packs to
	 * 0xFF0000FF, which the banner test expects as the background.
	 */
	private static final String CONFIG = "{\"mute_audio\":false,\"verbose_logging\":true,\"location_collection\":true,"
			+ "\"banner_background_color\":{\"a\":1,\"r\":0,\"g\":0,\"b\":1}}";

	private TorveRelActivity activity;
	private MAXAdModuleBridgeHelper bridge;
	private AppLovinSdk sdk;

	@Before
	public void setUp() throws Exception
	{
		activity = App.start().get();
		sdk = AppLovinSdk.getInstance(activity);
		bridge = new MAXAdModuleBridgeHelper();
	}

	private void initialize() throws Exception
	{
		// Both steps must report true; the idle afterwards lets the asynchronous init completion
		// reach native.
		assertTrue((Boolean) App.invoke(bridge, "LoadConfig", CONFIG));
		assertTrue((Boolean) App.invoke(bridge, "Initialize", "placeholder-applovin-sdk-key"));
		App.idle();
	}

	/** The native calls whose name starts with the given prefix, without their arguments. */
	private static List<String> calls(String prefix)
	{
		// This is a prefix match, so calls("OnBanner") also picks up the OnBannerModal* calls.
		// split(" ")[0] keeps only the call name.
		List<String> found = new ArrayList<>();
		for (String call : IvoryNativeCore.calls)
			if (call.startsWith(prefix))
				found.add(call.split(" ")[0]);
		return found;
	}

	/**
	 * Unlike the exact-name form, this needs a space after the name, so a call recorded without
	 * arguments never matches.
	 */
	private static String lastCall(String name)
	{
		String found = null;
		for (String call : IvoryNativeCore.calls)
			if (call.startsWith(name + " "))
				found = call;
		return found;
	}

	private Object loadBanner(String name, float width, float height, String adUnit, String bidder, String bidderParams) throws Exception
	{
		// Each size and ad unit is wrapped in a one-element array, and bidder and bidderParams may
		// be null for a banner without a bidder.
		return App.invoke(bridge, "LoadBanner", name, width, height, new String[]{adUnit}, new float[]{width}, new float[]{height},
				new String[]{bidder}, new String[]{bidderParams});
	}

	private static void consent(Ivory_Java.ConsentStatus targeting, Ivory_Java.ConsentUIType uiType)
	{
		// Only Targeting consent is set here, together with the consent UI type; both are stored
		// as ordinals.
		IvoryNativeCore.consentStatuses.put(Ivory_Java.ConsentCategory.Targeting.ordinal(), targeting.ordinal());
		IvoryNativeCore.consentUIType = uiType.ordinal();
	}

	@Test
	public void initializeAppliesConfigConsentTokensAndRegistersPartners() throws Exception
	{
		// CPRA with Targeting given, three ad tokens and a stored US privacy string.
		consent(Ivory_Java.ConsentStatus.ConsentGiven, Ivory_Java.ConsentUIType.CPRA);
		IvoryNativeCore.adTokens.put("ATS", "ats-token");
		IvoryNativeCore.adTokens.put("ID5", "id5-token");
		IvoryNativeCore.adTokens.put("UID2", "uid2-token");
		PlatformHelper.Instance.SetPersistentData("IABUSPrivacy_String", "1YNN");
		initialize();

		assertFalse(sdk.getSettings().isMuted());
		assertTrue(sdk.getSettings().isVerboseLoggingEnabled());
		assertTrue(sdk.getSettings().isLocationCollectionEnabled());
		// The UID2 token goes to AppLovin as an extra parameter; the ATS token goes to InMobi
		// under "live Ramp" and to MobileFuse as the LiveRamp envelope; the ID5 token goes to
		// InMobi under id5.
		assertEquals("uid2-token", sdk.getSettings().getExtraParameter("uid2_token"));
		assertEquals("max", sdk.getMediationProvider());
		assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
		assertFalse(AppLovinPrivacySettings.isDoNotSell(activity));
		assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
		assertEquals(0, AdSettings.getDataProcessingOptions().length);
		assertFalse(MobileFuse.getPrivacyPreferences().isDoNotTrack());
		assertEquals("1YNN", MobileFuse.getPrivacyPreferences().getUsPrivacyConsentString());
		assertEquals("ats-token", InMobiSdk.getPublisherProvidedUnifiedId().getString("live Ramp"));
		assertEquals("id5-token", InMobiSdk.getPublisherProvidedUnifiedId().getString("id5"));
		assertEquals("ats-token", MobileFuseTargetingData.getLiveRampEnvelope());
		assertEquals("placeholder-aps-application-id", AdRegistration.getAppId());
		// Either native call is accepted as the initialization check.
		assertTrue(IvoryNativeCore.calls.contains("IsAdNetworkInitialized AppLovin") || IvoryNativeCore.calls.contains("TrySettingAdNetworkInitialized AppLovin"));
		assertEquals(1, calls("OnInitializedNative").size());
		assertEquals("SetConsentId max_user_identifier " + sdk.getUserIdentifier(), lastCall("SetConsentId"));

		// Refusing Targeting under CPRA withdraws consent, sets do-not-sell, adds Facebook's LDU
		// option and sets MobileFuse do-not-track.
		consent(Ivory_Java.ConsentStatus.ConsentNotGiven, Ivory_Java.ConsentUIType.CPRA);
		Ivory_Java.Instance.Events.Emit(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged);
		App.idle();
		assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
		assertTrue(AppLovinPrivacySettings.isDoNotSell(activity));
		assertEquals(Arrays.asList("LDU"), Arrays.asList(AdSettings.getDataProcessingOptions()));
		assertTrue(MobileFuse.getPrivacyPreferences().isDoNotTrack());

		// While tokens renew, the SDK waits for the renewal to complete
		IvoryNativeCore.renewingTokens = true;
		MAXAdModuleBridgeHelper waiting = new MAXAdModuleBridgeHelper();
		App.invoke(waiting, "Initialize", "placeholder-applovin-sdk-key");
		App.idle();
		assertEquals(1, calls("OnInitializedNative").size());
		IvoryNativeCore.renewingTokens = false;
		Ivory_Java.Instance.Events.Emit(Ivory_Java.SystemEvents.AD_TOKENS_TOKEN_RenewCompleted);
		App.idle();
		assertEquals(2, calls("OnInitializedNative").size());
	}

	@Test
	public void bannersLoadShowHideReloadPositionAndUnload() throws Exception
	{
		initialize();
		Object banner = loadBanner("main", 320, 50, "ad-banner", null, null);
		// The returned banner is a ViewGroup with the MaxAdView as child 0. The ad starts hidden
		// with auto-refresh off, and its loaded callback only arrives after idle.
		MaxAdView view = (MaxAdView) ((ViewGroup) banner).getChildAt(0);
		assertSame(MaxAdFormat.BANNER, view.getFormat());
		assertEquals(View.GONE, view.getVisibility());
		assertFalse(view.isAutoRefreshing());
		assertEquals(0xFF0000FF, ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor());
		App.idle();
		assertEquals(Arrays.asList("OnBannerLoadedNative"), calls("OnBanner"));

		assertTrue((Boolean) App.invoke(bridge, "ShowBanner", banner));
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue((Boolean) App.invoke(bridge, "IsBannerShown", banner));
		App.idle();
		assertNotNull(lastCall("OnAdImpressionTrackedNative"));
		assertTrue((Boolean) App.invoke(bridge, "HideBanner", banner));
		assertEquals(View.GONE, view.getVisibility());
		// Reloading a shown-then-hidden banner adds a Loading call followed by a Loaded call.
		assertTrue((Boolean) App.invoke(bridge, "ReloadBanner", banner));
		App.idle();
		assertEquals(Arrays.asList("OnBannerLoadedNative", "OnBannerShownNative", "OnBannerHiddenNative", "OnBannerLoadingNative",
				"OnBannerLoadedNative"), calls("OnBanner"));

		// These listener callbacks are reported as the banner's modal shown, clicked and hidden
		// events.
		Object reference = App.field(banner, "_bannerReference");
		App.invoke(reference, "onAdDisplayed", (Object) null);
		App.invoke(reference, "onAdClicked", (Object) null);
		App.invoke(reference, "onAdHidden", (Object) null);
		assertEquals(Arrays.asList("OnBannerModalShownNative", "OnBannerModalClickedNative", "OnBannerModalHiddenNative"), calls("OnBannerModal"));

		// Auto-position puts the banner in the content view at the bottom centre: for example, a
		// 400-wide content view gives a left margin of (400-320)/2 = 40, and the top margin is the
		// content height minus 50.
		assertTrue((Boolean) App.invoke(bridge, "EnableBannerAutoPosition", banner));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(content, ((View) banner).getParent());
		FrameLayout.LayoutParams position = (FrameLayout.LayoutParams) ((View) banner).getLayoutParams();
		assertEquals((content.getWidth() - 320) / 2, position.leftMargin);
		assertEquals(content.getHeight() - 50, position.topMargin);
		assertTrue((Boolean) App.invoke(bridge, "IsBannerAutoPositionEnabled", banner));

		// A 300×250 size is created as an MREC rather than a banner.
		Object mrec = loadBanner("mrec", 300, 250, "ad-mrec", null, null);
		assertSame(MaxAdFormat.MREC, ((MaxAdView) ((ViewGroup) mrec).getChildAt(0)).getFormat());

		// Unloading destroys the view and detaches it, and loading the same name afterwards gives
		// a new object.
		App.invoke(bridge, "UnloadBanner", banner);
		assertTrue(view.isDestroyed());
		assertNull(view.getParent());
		assertNotSame(banner, loadBanner("main", 320, 50, "ad-banner", null, null));
	}

	@Test
	public void interstitialsLoadShowReloadRetryAndUnload() throws Exception
	{
		initialize();
		// After it is shown and hidden, the interstitial loads again by itself, which is why
		// Loading and Loaded close the list.
		Object interstitial = App.invoke(bridge, "LoadInterstitial", "ad-inter", null, null);
		App.idle();
		assertTrue((Boolean) App.invoke(bridge, "IsInterstitialLoaded", interstitial));
		assertTrue((Boolean) App.invoke(bridge, "ShowInterstitial", interstitial));
		App.idle();
		assertEquals(Arrays.asList("OnInterstitialLoadedNative", "OnInterstitialWillShowNative", "OnInterstitialShownNative",
				"OnInterstitialWillHideNative", "OnInterstitialHiddenNative", "OnInterstitialLoadingNative", "OnInterstitialLoadedNative"),
				calls("OnInterstitial"));

		Object reference = App.field(interstitial, "_interstitialReference");
		App.invoke(reference, "onAdClicked", (Object) null);
		// Index 7 is the entry right after the seven lifecycle calls above.
		assertEquals("OnInterstitialClickedNative", calls("OnInterstitial").get(7));
		assertFalse(calls("OnInterstitial").contains("OnInterstitialExpiredNative"));

		// A failed load is retried after 2 s, then 4 s
		Object failing = App.invoke(bridge, "LoadInterstitial", "", null, null);
		App.idle();
		assertEquals("OnInterstitialLoadFailedNative", calls("OnInterstitial").get(8));
		App.idle(1900);
		assertEquals(9, calls("OnInterstitial").size());
		App.idle(200);
		assertEquals(Arrays.asList("OnInterstitialLoadingNative", "OnInterstitialLoadFailedNative"), calls("OnInterstitial").subList(9, 11));
		App.idle(3700);
		assertEquals(11, calls("OnInterstitial").size());
		App.idle(400);
		assertEquals(13, calls("OnInterstitial").size());

		// Unloading destroys the underlying MAX ad, and a later load of the same unit gets a new
		// object.
		MaxInterstitialAd ad = (MaxInterstitialAd) App.invoke(reference, "GetInterstitialAd");
		App.invoke(bridge, "UnloadInterstitial", interstitial);
		assertTrue(ad.isDestroyed());
		assertNotSame(interstitial, App.invoke(bridge, "LoadInterstitial", "ad-inter", null, null));
		assertNotNull(failing);

		// Only the current activity gets an interstitial
		TorveRelActivity other = Robolectric.buildActivity(TorveRelActivity.class).get();
		// Loading for an activity that is not the current one returns null.
		assertNull(App.invoke(bridge, "LoadInterstitial", other, "ad-inter", null, null));
	}

	@Test
	public void rewardedVideosLoadShowAndReward() throws Exception
	{
		initialize();
		Object rewarded = App.invoke(bridge, "LoadRewardedVideo", "ad-reward");
		App.idle();
		assertTrue((Boolean) App.invoke(bridge, "IsRewardedVideoLoaded", rewarded));
		assertTrue((Boolean) App.invoke(bridge, "ShowRewardedVideo", rewarded));
		App.idle();
		// Rewarded comes between Shown and WillHide, and nothing after Hidden shows an automatic
		// reload; the ad then no longer reports itself as loaded.
		assertEquals(Arrays.asList("OnRewardedVideoLoadedNative", "OnRewardedVideoWillShowNative", "OnRewardedVideoShownNative",
				"OnRewardedVideoRewardedNative", "OnRewardedVideoWillHideNative", "OnRewardedVideoHiddenNative"), calls("OnRewardedVideo"));
		// The reward JSON is the third space-separated field of the call.
		JSONObject reward = new JSONObject(lastCall("OnRewardedVideoRewardedNative").split(" ", 3)[2]);
		assertEquals("coins", reward.getString("currency_type"));
		assertEquals(1, reward.getInt("amount"));
		assertFalse((Boolean) App.invoke(bridge, "IsRewardedVideoLoaded", rewarded));
	}

	@Test
	public void paidImpressionsReachNativeWithRevenueOnlyWhenKnown() throws Exception
	{
		initialize();
		// A known revenue is reported as ad_value in USD, along with the mediator, unit, country,
		// source and the INTER format name; no ad_source_id is sent.
		bridge.onAdRevenuePaid(new MaxAd("ad-inter", MaxAdFormat.INTERSTITIAL, 0.25));
		JSONObject known = new JSONObject(lastCall("OnAdImpressionTrackedNative").split(" ", 2)[1]);
		assertEquals(0.25, known.getDouble("ad_value"), 0.0);
		assertEquals("USD", known.getString("ad_currency"));
		assertEquals("MAX", known.getString("ad_mediator"));
		assertEquals("ad-inter", known.getString("adunit_id"));
		assertEquals("us", known.getString("ad_country"));
		assertEquals("AppLovin", known.getString("ad_source"));
		assertEquals("ad-inter", known.getString("ad_source_network_id"));
		assertEquals("INTER", known.getString("ad_format"));
		assertFalse(known.has("ad_source_id"));

		// A negative revenue means unknown, so both ad_value and ad_currency are left out.
		bridge.onAdRevenuePaid(new MaxAd("ad-banner", MaxAdFormat.BANNER, -1));
		JSONObject unknown = new JSONObject(lastCall("OnAdImpressionTrackedNative").split(" ", 2)[1]);
		assertFalse(unknown.has("ad_value"));
		assertFalse(unknown.has("ad_currency"));
	}

	@Test
	public void apsBidsAreSetOnTheMaxAdBeforeItsLoad() throws Exception
	{
		initialize();
		// With an Amazon slot, the MAX ad is not loaded until the bid answer arrives; then the
		// response is set as a local extra and the ad loads exactly once.
		Object banner = loadBanner("aps", 320, 50, "ad-banner", "AmazonPublisherServices", "{\"width\":320,\"height\":50,\"slotUUID\":\"slot-1\"}");
		MaxAdView view = (MaxAdView) ((ViewGroup) banner).getChildAt(0);
		assertEquals(0, view.loadCount);
		App.idle();
		assertNotNull(view.getLocalExtraParameter("amazon_ad_response"));
		assertEquals(1, view.loadCount);
		assertEquals("0", AdRegistration.getCustomAttribute("impDepth"));

		// An empty slot id still loads the ad once, with the Amazon error attached instead of a
		// response.
		Object noBid = loadBanner("aps-empty", 320, 50, "ad-banner", "AmazonPublisherServices", "{\"width\":320,\"height\":50,\"slotUUID\":\"\"}");
		App.idle();
		MaxAdView noBidView = (MaxAdView) ((ViewGroup) noBid).getChildAt(0);
		assertNotNull(noBidView.getLocalExtraParameter("amazon_ad_error"));
		assertEquals(1, noBidView.loadCount);

		// Without a slot id the ad loads at once and carries no Amazon extras.
		Object noSlot = loadBanner("aps-missing", 320, 50, "ad-banner", "AmazonPublisherServices", "{\"width\":320}");
		MaxAdView plain = (MaxAdView) ((ViewGroup) noSlot).getChildAt(0);
		assertEquals(1, plain.loadCount);
		App.idle();
		assertNull(plain.getLocalExtraParameter("amazon_ad_response"));
		assertNull(plain.getLocalExtraParameter("amazon_ad_error"));

		// An interstitial with an Amazon video slot gets the bid response and ends up ready.
		Object interstitial = App.invoke(bridge, "LoadInterstitial", "ad-inter", "AmazonPublisherServices", "{\"slotUUID\":\"slot-2\",\"isVideo\":true}");
		App.idle();
		MaxInterstitialAd ad = (MaxInterstitialAd) App.invoke(App.field(interstitial, "_interstitialReference"), "GetInterstitialAd");
		assertNotNull(ad.getLocalExtraParameter("amazon_ad_response"));
		assertTrue(ad.isReady());
	}

	@Test
	public void theDebugPanelChangesSettingsAndListsPrivacy() throws Exception
	{
		initialize();
		// Each pressed toggle flips the current setting: mute is set false and becomes true,
		// location is set false and becomes true, and verbose goes from on to off, which is also
		// stored as the max_verbose_logging debug flag.
		IvoryNativeCore.pressed.addAll(Arrays.asList("Show Mediation Debugger", "Enable Creative Debugger", "Verbose Logging",
				"Mute Audio", "Enable Location Collection"));
		IvoryNativeCore.open.add("AppLovinPrivacySettings");
		sdk.getSettings().setMuted(false);
		sdk.getSettings().setLocationCollectionEnabled(false);
		int shown = sdk.mediationDebuggerShown;
		App.invoke(bridge, "RenderDebug");
		assertEquals(shown + 1, sdk.mediationDebuggerShown);
		assertTrue(sdk.getSettings().isCreativeDebuggerEnabled());
		assertFalse(sdk.getSettings().isVerboseLoggingEnabled());
		assertFalse(Ivory_Java.Instance.UserProfile.IsDebugFlagActive("max_verbose_logging", true));
		assertTrue(sdk.getSettings().isMuted());
		assertTrue(sdk.getSettings().isLocationCollectionEnabled());
		// Opening the privacy section prints each privacy setting as wrapped text.
		assertTrue(IvoryNativeCore.calls.contains("ImGuiTextWrapped isAgeRestrictedUserSet:true"));
	}

	@Test
	public void colourPackingSharingReloadRulesAndFailureRouting() throws Exception
	{
		// A red channel of 0.5 packs to 0x80, and all channels at 1 give 0xFFFFFFFF, which is -1
		// as a signed int.
		assertEquals(0xFF800000, MAXAdModuleBridgeHelper.ARGBtoColorInt(1, 0.5f, 0, 0));
		assertEquals(-1, MAXAdModuleBridgeHelper.ARGBtoColorInt(1, 1, 1, 1));
		assertEquals(0x00000000, MAXAdModuleBridgeHelper.ARGBtoColorInt(0, 0, 0, 0));

		initialize();
		Object banner = loadBanner("shared", 320, 50, "ad-banner", null, null);
		App.idle();
		MaxAdView view = (MaxAdView) ((ViewGroup) banner).getChildAt(0);
		// Loading an existing name returns the same banner and ignores the new size and ad unit,
		// so no second load starts.
		assertSame(banner, loadBanner("shared", 728, 90, "other-unit", null, null));
		assertEquals(1, view.loadCount);

		Object interstitial = App.invoke(bridge, "LoadInterstitial", "ad-inter", null, null);
		App.idle();
		// An interstitial is shared by ad unit even when a bidder is now given. On a loaded ad,
		// Reload without force returns false; forcing it returns true.
		assertSame(interstitial, App.invoke(bridge, "LoadInterstitial", "ad-inter", "AmazonPublisherServices", "{}"));
		assertFalse((Boolean) App.invoke(interstitial, "Reload", false));
		assertTrue((Boolean) App.invoke(interstitial, "Reload", true));
		App.idle();

		// A failed banner is reloaded by a plain load of its name; a loading one is not reloaded, even when forced
		Object failed = loadBanner("failing", 320, 50, "", null, null);
		App.idle();
		MaxAdView failedView = (MaxAdView) ((ViewGroup) failed).getChildAt(0);
		assertSame(failed, loadBanner("failing", 320, 50, "", null, null));
		// The first failed load counted 1, and the plain load by name started a second. With no
		// idle since then, that load is still running.
		assertEquals(2, failedView.loadCount);
		assertFalse((Boolean) App.invoke(bridge, "ReloadBanner", failed));
		assertEquals(2, failedView.loadCount);

		// Exactly one failure is recorded before any retry timer runs. It carries the hex identity
		// hash of this interstitial object, which ties the failure to this instance.
		IvoryNativeCore.calls.clear();
		Object other = App.invoke(bridge, "LoadInterstitial", "", null, null);
		App.idle();
		List<String> failures = new ArrayList<>();
		for (String call : IvoryNativeCore.calls)
			if (call.startsWith("OnInterstitialLoadFailedNative"))
				failures.add(call);
		assertEquals(1, failures.size());
		assertTrue(failures.get(0).contains(Integer.toHexString(System.identityHashCode(other))));
	}
}
