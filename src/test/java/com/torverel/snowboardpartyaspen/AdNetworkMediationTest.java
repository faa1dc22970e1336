/*
 * Drives the ad mediation singleton under Robolectric through banners, the background-splash
 * banner, interstitials, rewarded video, targeting and reports, and through the custom-event
 * adapters of three networks. Results are checked through the messages sent to Unity and by
 * reading the mediation's private fields through App. Each test starts a new app and singleton and
 * calls the mediation as the game would. It then idles the main looper so that posted work and ad
 * callbacks run, and compares the message list in order. Calls that return a value run on a
 * separate UnityMain thread while the looper keeps turning.
 */
package com.torverel.snowboardpartyaspen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.admob.ads.MediationAdapter.AdmobBannerAdapter;
import com.admob.ads.MediationAdapter.AdmobInterstitialAdapter;
import com.admob.ads.MediationAdapter.AmazonAdSize;
import com.amazon.ads.MediationAdapter.AmazonAdBannerAdapter;
import com.amazon.ads.MediationAdapter.AmazonAdInterstitialAdapter;
import com.amazon.device.ads.AdLayout;
import com.applovin.mediation.ApplovinAdmobInterstitialAdapter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.quavera.adnetworkmediation.MediumAdBackgroundSplash;
import com.quavera.adnetworkmediation.RRAdNetworkMediation;
import com.quavera.adnetworkmediation.RRMediationUtils;
import com.unity3d.player.UnityPlayer;

import io.torverel.maplemediaactivity.TorveRelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkMediationTest
{
	/**
	 * Each message to the game starts with this prefix: the receiving object's name, then a space
	 * before the method name. The argument follows one more space, so an empty argument leaves a
	 * trailing space.
	 */
	private static final String MANAGER = "RRAdNetworkMediationManager ";

	private TorveRelActivity activity;
	private RRAdNetworkMediation mediation;

	/** What mediation hears from a custom event. */
	private static final class MediationListener implements CustomEventBannerListener, CustomEventInterstitialListener
	{
		/**
		 * Each callback appends its name in arrival order, so comparing the list checks both which
		 * callbacks came and their order.
		 */
		final List<String> events = new ArrayList<>();
		/**
		 * Holds the last banner view handed over, so a test can check its size and the request the
		 * adapter made.
		 */
		View view;

		@Override public void onReceivedAd(View view) { this.view = view; events.add("received"); }
		@Override public void onReceivedAd() { events.add("received"); }
		@Override public void onFailedToReceiveAd() { events.add("failed"); }
		@Override public void onLeaveApplication() { events.add("left"); }
		@Override public void onDismissScreen() { events.add("dismissed"); }
	}

	@Before
	public void setUp() throws Exception
	{
		activity = App.start().get();
		// Clearing the static _instance makes instance() build a new mediation, because
		// Robolectric keeps statics across tests in one class loader.
		App.setField(RRAdNetworkMediation.class, "_instance", null);
		mediation = RRAdNetworkMediation.instance();
		// Clears messages from app start or earlier tests, which would otherwise shift the
		// exact-list checks.
		UnityPlayer.messages.clear();
	}

	private AdView adView() throws Exception
	{
		return (AdView) App.field(mediation, "adView");
	}

	@Test
	public void theBannerLoadsHidesRefreshesAndIsDestroyed() throws Exception
	{
		mediation.createBanner("ca-banner", 0, 5, 0);
		// Before init, createBanner makes no AdView.
		assertNull(adView());

		mediation.init("ca-app");
		mediation.createBanner("ca-banner", 0, 5, 0);
		App.idle();
		// The load result reaches the game only after the looper runs, as onAdLoaded with an empty
		// argument.
		assertEquals(Arrays.asList(MANAGER + "onAdLoaded "), UnityPlayer.messages);
		AdView adView = adView();
		// Size 0 gives BANNER and position 5 gives bottom center. The view sits in the mediation's
		// _layout, which is itself attached to a parent.
		assertSame(AdSize.BANNER, adView.getAdSize());
		RelativeLayout layout = (RelativeLayout) App.field(mediation, "_layout");
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, layout.getGravity());
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertSame(layout, adView.getParent());
		assertNotNull(layout.getParent());

		mediation.hideBanner(true);
		// hideBanner(true) sets the AdView invisible, and false shows it again.
		assertEquals(View.INVISIBLE, adView.getVisibility());
		mediation.hideBanner(false);
		mediation.pause();
		mediation.resume();
		mediation.refreshAd();
		App.idle();
		// Exactly one more message arrives across hide, pause, resume and refresh, on top of the
		// first load.
		assertEquals(2, UnityPlayer.messages.size());
		// At the default density of 1, a 50 dp banner measures 50, within half a unit.
		assertEquals(50f, mediation.getAdViewHeight(), 0.5f);

		mediation.destroyBanner();
		// destroyBanner detaches the layout, and the reported height drops to zero.
		assertNull(layout.getParent());
		assertEquals(0f, mediation.getAdViewHeight(), 0f);
	}

	@Test
	public void withTheBackgroundSplashTheBannerShowsInItsOwnScreen() throws Exception
	{
		mediation.init("ca-app");
		// Size 1 with a last argument of 1 loads a MEDIUM_RECTANGLE and starts
		// MediumAdBackgroundSplash instead of placing the banner over the game.
		mediation.createBanner("ca-mrec", 1, 3, 1);
		App.idle();
		Intent splash = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediumAdBackgroundSplash.class.getName(), splash.getComponent().getClassName());
		assertSame(AdSize.MEDIUM_RECTANGLE, adView().getAdSize());

		// The splash activity is built from the same intent that was started, and run through
		// create, start and resume.
		ActivityController<MediumAdBackgroundSplash> controller = Robolectric.buildActivity(MediumAdBackgroundSplash.class, splash).setup();
		RelativeLayout screen = (RelativeLayout) App.field(controller.get(), "_layout");
		// The banner container is the screen's first child, and the close button, which has a
		// background, is the second.
		assertSame(MediumAdBackgroundSplash.bannerLayout, screen.getChildAt(0));
		View close = screen.getChildAt(1);
		assertNotNull(close.getBackground());
		close.performClick();
		assertTrue(controller.get().isFinishing());
		// Android then destroys the finished screen; the game hears of one close
		controller.pause().stop().destroy();
		// Counting lets other messages pass but fails if the close is reported more than once.
		assertEquals(1, Collections.frequency(UnityPlayer.messages, MANAGER + "onAdClosed "));
		mediation.hideBanner(true);
		App.idle();

		mediation.backButtonPressed();
		// backButtonPressed leaves no AdView behind.
		assertNull(adView());
	}

	@Test
	public void theInterstitialLoadsIsReadyAndShows() throws Exception
	{
		// An interstitial request needs no init first.
		mediation.requestInterstital("ca-inter");
		App.idle();
		assertEquals(Arrays.asList(MANAGER + "interstitialReceivedAd ca-inter"), UnityPlayer.messages);
		// The ready check runs on a UnityMain thread while the main looper turns, the same way
		// App.onUnityThread runs every such check.
		assertTrue(App.onUnityThread(() -> mediation.isInterstitalReady()));

		// The interstitial goes between the game's check and the main thread's look at it
		Object loaded = App.field(mediation, "_interstitial");
		// A bare UnityMain thread, started only after the post is queued, so the main looper is
		// free to serve it.
		Thread unity = new Thread(mediation::isInterstitalReady, "UnityMain");
		new Handler(Looper.getMainLooper()).post(() -> {
			// Spins until the UnityMain thread is WAITING, so the field is cleared only while the
			// ready check is blocked partway through the call.
			while (unity.getState() != Thread.State.WAITING)
				Thread.yield();
			try
			{
				App.setField(mediation, "_interstitial", null);
			}
			catch (ReflectiveOperationException e)
			{
				throw new AssertionError(e);
			}
		});
		unity.start();
		// Allows up to 100 rounds of 10 ms of looper time. The thread must have ended by then, so
		// the check has to return even when the interstitial vanished under it.
		for (int i = 0; i < 100 && unity.isAlive(); i++)
			App.idle(10);
		assertFalse(unity.isAlive());
		// Puts the loaded interstitial back for the display steps.
		App.setField(mediation, "_interstitial", loaded);

		mediation.displayInterstital();
		App.idle();
		// Showing reports presenting and then dismissing, and afterwards the interstitial is no
		// longer ready.
		assertEquals(Arrays.asList(MANAGER + "interstitialReceivedAd ca-inter", MANAGER + "interstitialPresentingScreen ",
				MANAGER + "interstitialDismissingScreen "), UnityPlayer.messages);
		assertFalse(App.onUnityThread(() -> mediation.isInterstitalReady()));

		UnityPlayer.messages.clear();
		// An empty ad unit is refused. The failure text matches what getErrorReason returns for
		// ERROR_CODE_INVALID_REQUEST.
		mediation.requestInterstital("");
		App.idle();
		assertEquals(Arrays.asList(MANAGER + "interstitialFailedToReceiveAd onAdFailedToLoad: Invalid request"), UnityPlayer.messages);
	}

	@Test
	public void theRewardedVideoLoadsShowsAndRewards() throws Exception
	{
		// Nothing is loaded before the first request.
		assertFalse(App.onUnityThread(() -> mediation.isRewardVideoLoaded()));
		mediation.requestRewardVideoAd("ca-reward");
		App.idle();
		assertTrue(App.onUnityThread(() -> mediation.isRewardVideoLoaded()));
		mediation.displayRewardVideo();
		App.idle();
		// The reward arrives between start and close, with its type and amount joined by a comma.
		assertEquals(Arrays.asList(MANAGER + "onRewardedVideoAdLoaded ", MANAGER + "onRewardedVideoAdOpened ",
				MANAGER + "onRewardedVideoStarted ", MANAGER + "onRewarded reward,1", MANAGER + "onRewardedVideoAdClosed "),
				UnityPlayer.messages);
	}

	@Test
	public void targetingTravelsWithTheNextRequestsAndReportsAreMade() throws Exception
	{
		// Targeting set before a request travels with it. The test shows this on the
		// interstitial's last AdRequest and then on the rewarded video's.
		mediation.setTestDevices(new String[]{"my-phone"});
		mediation.setTagForChildDirectedTreatment(true);
		mediation.setGender(1);
		mediation.setBirthday(10, 11, 2000);
		mediation.requestInterstital("ca-inter");

		AdRequest request = ((InterstitialAd) App.field(mediation, "_interstitial")).lastRequest;
		assertTrue(request.testDevices.contains("my-phone"));
		// The emulator id is added alongside the game's own test devices.
		assertTrue(request.testDevices.contains(AdRequest.DEVICE_ID_EMULATOR));
		assertTrue(request.childDirected);
		assertEquals(1, request.gender);
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(request.birthday);
		assertEquals(2000, birthday.get(Calendar.YEAR));
		// The arguments go in as day, month and year. Month 11 counts from zero, so it reads back
		// as Calendar.DECEMBER.
		assertEquals(Calendar.DECEMBER, birthday.get(Calendar.MONTH));
		assertEquals(10, birthday.get(Calendar.DAY_OF_MONTH));
		mediation.requestRewardVideoAd("ca-reward");
		App.idle();
		request = MobileAds.getRewardedVideoAdInstance(activity).lastRequest;
		assertTrue(request.testDevices.contains("my-phone"));
		assertTrue(request.childDirected);

		mediation.conversionReport("conv-1", "purchase", "4.99", false);
		// The conversion report's four values arrive joined by single spaces, with the boolean
		// written as false.
		assertEquals("conv-1 purchase 4.99 false", AdWordsConversionReporter.lastReport);
		assertFalse(mediation.isLargeDevice());
		// The default test screen is neither large nor extra large.
		assertFalse(mediation.isXLargeDevice());
		assertEquals(30, RRAdNetworkMediation.dpToPx(30));
		// At density 1, dp and px convert one to one, so 30 stays 30.
		assertEquals(30, RRAdNetworkMediation.pxToDp(30));
		String userId = RRMediationUtils.getAutoGenerated(activity);
		// The generated user id is 40 lowercase hex characters, and a second call for the same
		// context returns the same id.
		assertTrue(userId.matches("[0-9a-f]{40}"));
		assertEquals(userId, RRMediationUtils.getAutoGenerated(activity));
	}

	@Test
	public void customEventAdaptersLoadRelayAndShow() throws Exception
	{
		MediationListener admobBanner = new MediationListener();
		AdmobBannerAdapter admobBannerAdapter = new AdmobBannerAdapter();
		// The server parameter is JSON, with the ad unit in id and the eCPM in ecpm. The legacy
		// IAB_MRECT size maps to MEDIUM_RECTANGLE.
		admobBannerAdapter.requestBannerAd(admobBanner, activity, "admob", "{\"id\":\"ca-banner\",\"ecpm\":\"1.5\"}",
				com.google.ads.AdSize.IAB_MRECT, new MediationAdRequest(), null);
		App.idle();
		assertEquals(Arrays.asList("received"), admobBanner.events);
		AdView adView = (AdView) admobBanner.view;
		assertSame(AdSize.MEDIUM_RECTANGLE, adView.getAdSize());
		// A non-zero eCPM travels as the network extra rusd, kept as its original string.
		assertEquals("1.5", adView.lastRequest.networkExtras.getString("rusd"));
		admobBannerAdapter.onAdLeftApplication();
		admobBannerAdapter.destroy();
		assertTrue(adView.destroyed);
		admobBannerAdapter.onAdLoaded();
		// After destroy, the AdView is marked destroyed and a late onAdLoaded is not relayed. The
		// earlier onAdLeftApplication still came through as left.
		assertEquals(Arrays.asList("received", "left"), admobBanner.events);

		MediationListener admobInterstitial = new MediationListener();
		AdmobInterstitialAdapter admobInterstitialAdapter = new AdmobInterstitialAdapter();
		admobInterstitialAdapter.requestInterstitialAd(admobInterstitial, activity, "admob", "{\"id\":\"ca-inter\",\"ecpm\":\"2\"}",
				new MediationAdRequest(), null);
		App.idle();
		admobInterstitialAdapter.showInterstitial();
		App.idle();
		// Around showing, only received and dismissed reach the listener.
		assertEquals(Arrays.asList("received", "dismissed"), admobInterstitial.events);

		MediationListener amazonBanner = new MediationListener();
		new AmazonAdBannerAdapter().requestBannerAd(amazonBanner, activity, "amazon",
				"{\"key\":\"amzn-key\",\"ecpm\":\"3\",\"isTestingEnabled\":true}", com.google.ads.AdSize.BANNER, new MediationAdRequest(), null);
		App.idle();
		assertEquals(Arrays.asList("received"), amazonBanner.events);
		// The Amazon adapter reads its key from key and puts the eCPM in the advanced option ec.
		assertEquals("3", ((AdLayout) amazonBanner.view).lastOptions.getAdvancedOption("ec"));

		MediationListener amazonInterstitial = new MediationListener();
		AmazonAdInterstitialAdapter amazonInterstitialAdapter = new AmazonAdInterstitialAdapter();
		amazonInterstitialAdapter.requestInterstitialAd(amazonInterstitial, activity, "amazon",
				"{\"key\":\"amzn-key\",\"ecpm\":\"3\",\"isTestingEnabled\":false}", new MediationAdRequest(), null);
		App.idle();
		amazonInterstitialAdapter.showInterstitial();
		App.idle();
		assertEquals(Arrays.asList("received", "dismissed"), amazonInterstitial.events);

		MediationListener appLovin = new MediationListener();
		ApplovinAdmobInterstitialAdapter appLovinAdapter = new ApplovinAdmobInterstitialAdapter();
		// AppLovin takes an empty server parameter, and its ad shows as a dialog.
		appLovinAdapter.requestInterstitialAd(appLovin, activity, "applovin", "", new MediationAdRequest(), null);
		App.idle();
		appLovinAdapter.showInterstitial();
		App.idle();
		Dialog appLovinScreen = ShadowDialog.getLatestDialog();
		assertTrue(appLovinScreen.isShowing());
		((ViewGroup) appLovinScreen.findViewById(android.R.id.content)).getChildAt(0).performClick();
		appLovinScreen.dismiss();
		App.idle();
		assertEquals(Arrays.asList("received", "left", "dismissed"), appLovin.events);
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void errorReasonsAndSizeAndAlignmentMapping() throws Exception
	{
		// Each of the four AdRequest error codes maps to its own text; any other code, such as 42,
		// maps to an empty string.
		assertEquals("Internal error", mediation.getErrorReason(AdRequest.ERROR_CODE_INTERNAL_ERROR));
		assertEquals("Invalid request", mediation.getErrorReason(AdRequest.ERROR_CODE_INVALID_REQUEST));
		assertEquals("Network Error", mediation.getErrorReason(AdRequest.ERROR_CODE_NETWORK_ERROR));
		assertEquals("No fill", mediation.getErrorReason(AdRequest.ERROR_CODE_NO_FILL));
		assertEquals("", mediation.getErrorReason(42));

		mediation.init("ca-app");
		// Each row holds size, position and expected gravity. Positions 0, 2 and 4 give top left,
		// top right and bottom left, and sizes 2, 3 and 4 give the AdSize in the same slot of
		// sizes.
		int[][] cases = {{2, 0, Gravity.LEFT | Gravity.TOP}, {3, 2, Gravity.RIGHT | Gravity.TOP}, {4, 4, Gravity.LEFT | Gravity.BOTTOM}};
		AdSize[] sizes = {AdSize.FULL_BANNER, AdSize.LEADERBOARD, AdSize.SMART_BANNER};
		for (int i = 0; i < cases.length; i++)
		{
			// Calling createBanner again replaces the AdView, so each round checks the new one.
			mediation.createBanner("ca-banner", cases[i][0], cases[i][1], 0);
			assertSame(sizes[i], adView().getAdSize());
			assertEquals(cases[i][2], ((RelativeLayout) App.field(mediation, "_layout")).getGravity());
		}
		// The smart banner spans the screen
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, adView().getLayoutParams().width);
		// xxhdpi has a density of 3, so the smart banner's 150 px equals 50 dp.
		assertEquals(150, adView().getLayoutParams().height);

		UnityPlayer.messages.clear();
		mediation.createBanner("", 0, 1, 0);
		App.idle();
		// A banner with an empty ad unit fails with onAdFailedToLoad and the invalid-request text.
		assertEquals(Arrays.asList(MANAGER + "onAdFailedToLoad onAdFailedToLoad: Invalid request"), UnityPlayer.messages);
	}

	@Test
	public void adapterParametersAmazonSizeKeysAndEcpmExtras()
	{
		// Amazon size keys map to Google sizes, and an unknown key such as huge falls back to
		// BANNER.
		assertSame(AdSize.BANNER, AmazonAdSize.getGoogleAdSize("banner"));
		assertSame(AdSize.MEDIUM_RECTANGLE, AmazonAdSize.getGoogleAdSize("medium"));
		assertSame(AdSize.FULL_BANNER, AmazonAdSize.getGoogleAdSize("full"));
		assertSame(AdSize.LEADERBOARD, AmazonAdSize.getGoogleAdSize("leaderboard"));
		assertSame(AdSize.SMART_BANNER, AmazonAdSize.getGoogleAdSize("smart"));
		assertSame(AdSize.BANNER, AmazonAdSize.getGoogleAdSize("huge"));

		// A malformed server parameter is logged and the request still runs, without an ad unit
		MediationListener malformed = new MediationListener();
		new AdmobBannerAdapter().requestBannerAd(malformed, activity, "admob", "not json", com.google.ads.AdSize.IAB_LEADERBOARD,
				new MediationAdRequest(), null);
		App.idle();
		// Without an ad unit the load ends in failed, and nothing is received.
		assertEquals(Arrays.asList("failed"), malformed.events);

		// A zero eCPM and an empty eCPM are both treated as no eCPM.
		for (String ecpm : new String[]{"0", ""})
		{
			MediationListener listener = new MediationListener();
			new AdmobBannerAdapter().requestBannerAd(listener, activity, "admob", "{\"id\":\"ca-banner\",\"ecpm\":\"" + ecpm + "\"}",
					com.google.ads.AdSize.IAB_BANNER, new MediationAdRequest(), null);
			App.idle();
			AdView adView = (AdView) listener.view;
			// The legacy IAB_BANNER size comes back as FULL_BANNER.
			assertSame(AdSize.FULL_BANNER, adView.getAdSize());
			// With no eCPM, the request carries no network extras at all.
			assertNull(adView.lastRequest.networkExtras);

			MediationListener amazon = new MediationListener();
			new AmazonAdBannerAdapter().requestBannerAd(amazon, activity, "amazon",
					"{\"key\":\"amzn-key\",\"ecpm\":\"" + ecpm + "\",\"isTestingEnabled\":false}", com.google.ads.AdSize.BANNER, new MediationAdRequest(), null);
			App.idle();
			// On the Amazon side, no eCPM means no ec option is set.
			assertNull(((AdLayout) amazon.view).lastOptions.getAdvancedOption("ec"));
		}
	}
}
