/*
 * Covers PlatformHelper.Instance and the SDK classes around it on a Robolectric-started
 * TorveRelActivity. The areas are lifecycle and orientation events, typed persistent data, files,
 * device and app info, outgoing intents and broadcasts, dialogs, the privacy center, web view and
 * debug overlay, system event listeners, analytics and JSONHelper conversions. Effects that reach
 * native are checked as strings in IvoryNativeCore.calls. platformEvents reduces every "SystemEmit
 * sys_platform_" entry to its bare event name, in order. setUp writes five preferences of
 * different types before App.start, so the start can be seen announcing each one with its type.
 * Dialog tests click through dialog() and press, which idles after each click so posted work has
 * run.
 */
package com.torverel.snowboardpartyaspen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.torverel.ivorynative.IvoryNativeCore;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.IvoryDebugFragment;
import com.torverel.ivorysdk.core.JSONHelper;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.ivorysdk.core.PlatformHelperBroadcastReceiver;
import com.torverel.ivorysdk.core.PlatformHelperInitProvider;
import com.torverel.ivorysdk.core.R;

import io.torverel.maplemediaactivity.TorveRelActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlatformHelperTest
{
	/**
	 * Every test works on the single shared helper instance rather than creating its own.
	 */
	private static final PlatformHelper HELPER = PlatformHelper.Instance;

	private ActivityController<TorveRelActivity> controller;
	private TorveRelActivity activity;

	@Before
	public void setUp()
	{
		// One value each of boolean, int, long, float and string, written before the start so that
		// each shows up as an AddUserData call with its type name.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putBoolean("music_on", true).putInt("level", 3).putLong("coins", 5L).putFloat("volume", 0.5f)
				.putString("name", "Ann").commit();
		controller = App.start();
		activity = controller.get();
	}

	/** The platform events that reached native, in order. */
	private static List<String> platformEvents()
	{
		List<String> events = new ArrayList<>();
		for (String call : IvoryNativeCore.calls)
			if (call.startsWith("SystemEmit sys_platform_"))
				events.add(call.substring("SystemEmit sys_platform_".length()).split(" ")[0]);
		return events;
	}

	private static boolean called(String call)
	{
		return IvoryNativeCore.calls.contains(call);
	}

	/**
	 * Depth-first search that checks the root first and then each child in order, returning the
	 * first view of the type or null when none matches.
	 */
	private static <T extends View> T find(View root, Class<T> type)
	{
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static AlertDialog dialog()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(int button)
	{
		dialog().getButton(button).performClick();
		App.idle();
	}

	@Test
	public void theStartAnnouncesPreferencesAndTheLifecycleReachesNativeAndListeners()
	{
		assertTrue(called("AddUserData music_on Boolean"));
		assertTrue(called("AddUserData level Integer"));
		assertTrue(called("AddUserData coins Long"));
		assertTrue(called("AddUserData volume Float"));
		assertTrue(called("AddUserData name String"));
		assertEquals(PlatformHelper.DeviceType.Phone.ordinal(), HELPER.GetDeviceType());
		assertEquals(PlatformHelper.DeviceOrientationType.Portrait.ordinal(), HELPER.GetDeviceOrientationType());
		// A launch sends exactly these six events, with the focus and show events interleaved in
		// this order.
		assertEquals(Arrays.asList("application_started-from-launch", "window_created", "application_will-gain-focus",
				"window_will-show", "application_gained-focus", "window_shown"), platformEvents());

		List<String> heard = new ArrayList<>();
		// A dynamic proxy implements the listener interface and records the name of every method
		// called on it, whichever callback it is.
		HELPER.AddIvoryActivityLifecycleListener((PlatformHelper.IvoryActivityLifecycleListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[]{PlatformHelper.IvoryActivityLifecycleListener.class},
				(proxy, method, args) -> heard.add(method.getName())));
		IvoryNativeCore.calls.clear();
		// Pausing, saving state and stopping, then restarting and resuming, must give the
		// hide-and-lose-focus events followed by the start-from-background and show events.
		controller.pause().saveInstanceState(new Bundle()).stop();
		controller.restart().resume();
		assertEquals(Arrays.asList("window_will-hide", "application_will-lose-focus", "application_lost-focus", "window_hidden",
				"application_started-from-background", "application_will-gain-focus", "window_will-show",
				"application_gained-focus", "window_shown"), platformEvents());
		assertEquals(Arrays.asList("OnActivityPaused", "OnActivitySaveInstanceState", "OnActivityStopped", "OnActivityStarted",
				"OnActivityResumed"), heard);

		IvoryNativeCore.calls.clear();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The helper is told of the change directly and the controller then recreates the activity
		// with the landscape configuration.
		HELPER.onConfigurationChanged(landscape);
		controller.configurationChange(landscape);
		// Android shows the recreated activity, which lays it out
		controller.visible();
		// Idling lets the relayout of the recreated activity finish, so the orientation events
		// have been sent.
		App.idle(100);
		assertEquals(PlatformHelper.DeviceOrientationType.Landscape.ordinal(), HELPER.GetDeviceOrientationType());
		assertEquals("device_orientation-will-change", platformEvents().get(0));
		assertTrue(platformEvents().toString(), platformEvents().contains("device_orientation-changed"));
		// Recreation for an orientation change must not be reported as regaining focus.
		assertFalse(platformEvents().contains("application_gained-focus"));
	}

	@Test
	public void aMissingOrEmptyWhitelistStopsTheStart() throws Exception
	{
		Application application = activity.getApplication();
		Bundle metaData = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData;
		// The empty string is tried first, then null, which removes the key; both must make
		// attachInfo throw with the same message.
		for (String whitelist : new String[]{"", null})
		{
			if (whitelist == null)
				metaData.remove("ivory_activity_whitelist");
			else
				metaData.putString("ivory_activity_whitelist", whitelist);
			try
			{
				new PlatformHelperInitProvider().attachInfo(application,
						application.getPackageManager().getProviderInfo(new ComponentName(application, PlatformHelperInitProvider.class), 0));
				fail("started without a whitelist");
			}
			catch (RuntimeException e)
			{
				assertTrue(e.getMessage().startsWith("!!![ivory_activity_whitelist] missing from AndroidManifest meta-data!!!"));
			}
		}
	}

	@Test
	public void persistentDataKeepsEachType()
	{
		// Each of the six types is written and read back with a default of the same type, so every
		// one must round-trip unchanged.
		HELPER.SetPersistentData("b", true);
		HELPER.SetPersistentData("i", 42);
		HELPER.SetPersistentData("l", 1L << 40);
		HELPER.SetPersistentData("f", 1.5f);
		HELPER.SetPersistentData("d", 0.1);
		HELPER.SetPersistentData("s", "text");
		assertTrue(HELPER.GetPersistentData("b", false));
		assertEquals(42, HELPER.GetPersistentData("i", 0));
		assertEquals(1L << 40, HELPER.GetPersistentData("l", 0L));
		assertEquals(1.5f, HELPER.GetPersistentData("f", 0f), 0f);
		assertEquals(0.1, HELPER.GetPersistentData("d", 0.0), 0.0);
		assertEquals("text", HELPER.GetPersistentData("s", ""));
		assertTrue(HELPER.HasPersistentData("s"));
		assertTrue(HELPER.DeletePersistentData("s"));
		assertFalse(HELPER.HasPersistentData("s"));
		// Deleting a key that is already gone returns false instead of failing.
		assertFalse(HELPER.DeletePersistentData("s"));

		// The legacy GDPR checks read the has_gdpr_consent key, so both are false until it is set
		// and true once it holds true.
		assertFalse(HELPER.Legacy_IsGDPRConsentSet());
		assertFalse(HELPER.Legacy_HasGDPRConsent());
		HELPER.SetPersistentData("has_gdpr_consent", true);
		assertTrue(HELPER.Legacy_IsGDPRConsentSet());
		assertTrue(HELPER.Legacy_HasGDPRConsent());
	}

	@Test
	public void doublesAreKeptAsRawBitsAndWrongTypesGiveTheDefault()
	{
		HELPER.SetPersistentData("d", 1.0);
		// Under IEEE 754 the bits of 1.0 are 0x3FF0000000000000, so reading the double as a long
		// returns those bits; likewise the long 0x4000000000000000 reads as the double 2.0.
		assertEquals(0x3FF0000000000000L, HELPER.GetPersistentData("d", 0L));
		HELPER.SetPersistentData("l", 0x4000000000000000L);
		assertEquals(2.0, HELPER.GetPersistentData("l", 0.0), 0.0);

		HELPER.SetPersistentData("s", "text");
		// A stored string read with an int, long, float, double or boolean default returns that
		// default, and an int read as a string returns the string default.
		assertEquals(7, HELPER.GetPersistentData("s", 7));
		assertEquals(7L, HELPER.GetPersistentData("s", 7L));
		assertEquals(7f, HELPER.GetPersistentData("s", 7f), 0f);
		assertEquals(7.5, HELPER.GetPersistentData("s", 7.5), 0.0);
		assertTrue(HELPER.GetPersistentData("s", true));
		HELPER.SetPersistentData("i", 3);
		assertEquals("none", HELPER.GetPersistentData("i", "none"));
	}

	@Test
	public void filesAreSavedLoadedDeletedAndMoved() throws Exception
	{
		String root = HELPER.GetApplicationRootDirectory();
		// The saves/slot1 folders are not created beforehand, yet the file must exist after
		// saving.
		String text = root + "saves/slot1/game.txt";
		HELPER.SaveTextFile(text, "level=3");
		assertTrue(HELPER.FileExists(text));
		assertEquals("level=3", HELPER.LoadTextFile(text));
		String binary = root + "saves/slot2/data.bin";
		HELPER.SaveBinaryFile(binary, new byte[]{1, 2, 3});
		assertArrayEquals(new byte[]{1, 2, 3}, HELPER.LoadBinaryFile(binary));
		HELPER.DeleteFile(binary);
		assertFalse(HELPER.FileExists(binary));
		// After deletion, loading as text gives an empty string while loading as binary gives
		// null.
		assertEquals("", HELPER.LoadTextFile(binary));
		assertNull(HELPER.LoadBinaryFile(binary));

		File destination = new File(activity.getCacheDir(), "exported.txt");
		HELPER.MoveFileDialog(text);
		// MoveFileDialog starts a create-document picker for a result, suggesting the file's own
		// name as the title.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
		assertEquals("game.txt", picker.getStringExtra(Intent.EXTRA_TITLE));
		// The system answers the picker through the host activity
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(destination)));
		// The JSON payload escapes each slash as \/, which is why the expected path is rewritten
		// this way.
		assertTrue(called("SystemEmit sys_platform_file_move-dialog-successful {\"absolute_path\":\"" + text.replace("/", "\\/") + "\"}"));
		// A successful move removes the source, and the destination holds the original content.
		assertFalse(HELPER.FileExists(text));
		assertEquals("level=3", new String(Files.readAllBytes(destination.toPath()), StandardCharsets.UTF_8));

		HELPER.SaveTextFile(text, "again");
		HELPER.MoveFileDialog(text);
		// Cancelling the picker is reported as file_move-dialog-cancelled.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(platformEvents().contains("file_move-dialog-cancelled"));
		HELPER.MoveFileDialog(text);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(activity.getCacheDir())));
		assertTrue(platformEvents().contains("file_move-dialog-failed"));
		assertTrue(HELPER.FileExists(text));
	}

	@Test
	public void deviceAndAppInfo()
	{
		assertEquals("Snowboard Party Aspen", HELPER.GetApplicationName());
		assertEquals("1.0(1)", HELPER.GetApplicationVersion());
		assertEquals("com.torverel.snowboardpartyaspen", HELPER.GetApplicationDomainIdentifier());
		assertEquals(activity.getFilesDir() + File.separator, HELPER.GetApplicationRootDirectory());
		assertEquals("en", HELPER.GetDeviceLanguageCode());
		assertEquals("us", HELPER.GetDeviceCountryCode());
		assertEquals("15", HELPER.GetDeviceOSVersion());
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x10000 means OpenGL ES
		// 1.0.
		assertEquals(0x10000, HELPER.GetReqGlEsVersion());
		assertEquals("placeholder-aps-application-id", HELPER.GetManifestValue("APSApplicationId"));
		// A missing manifest key gives an empty string, not null.
		assertEquals("", HELPER.GetManifestValue("missing"));
		assertEquals(PlatformHelper.LogLevel.None, HELPER.GetLogLevel());
		// The encoded text ends with a newline after the padding.
		assertEquals("aGVsbG8=\n", HELPER.Base64Encode("hello"));
		// Robolectric has no advertising id
		assertEquals("", HELPER.GetAppTrackingIdentifier());
		assertFalse(HELPER.HasAppTrackingConsent());
		// The vendor identifier is read back from the google_idfv key of the user profile.
		Ivory_Java.Instance.UserProfile.SetString("google_idfv", "vendor-1");
		assertEquals("vendor-1", HELPER.GetVendorIdentifier());
		assertTrue(HELPER.GetSystemTimestamp() > 0);
	}

	@Test
	public void outsideActions() throws Exception
	{
		assertTrue(HELPER.OpenURL("https://example.com/news"));
		// OpenURL starts its intent from the application rather than the activity, which is why
		// the application's shadow is queried.
		Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());
		assertTrue(platformEvents().contains("url_opened"));

		HELPER.ShareTextDialog("My score: 12");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing wraps an intent carrying the text inside a chooser, and the text is read from
		// that inner intent.
		assertEquals("My score: 12", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		HELPER.CopyToClipboard("code-123");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		HELPER.BroadcastAction("com.torverel.ivorysdk.SEND", "{\"cmd\":\"reset\"}");
		App.idle();
		// The broadcast comes back to the SDK's own receiver once the looper idles, and reaches
		// native with its action and arguments.
		assertTrue(called("HandleBroadcastWithArguments com.torverel.ivorysdk.SEND {\"cmd\":\"reset\"}"));
		// Other apps cannot reach the SDK's receiver
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.broadcastReceiver instanceof PlatformHelperBroadcastReceiver && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));

		boolean[] ran = {false};
		HELPER.RunOnUiThread(() -> ran[0] = true);
		// Called from the main thread, the runnable has already run by the time RunOnUiThread
		// returns.
		assertTrue(ran[0]);
		// The thread is renamed on the Unity thread, so the test's main thread keeps its own name.
		App.onUnityThread(() -> {
			HELPER.SetThreadName("IvoryWorker");
			assertEquals("IvoryWorker", Thread.currentThread().getName());
			return null;
		});
	}

	@Test
	public void dialogsReportTheirButtonsAndText()
	{
		// Three buttons map to positive, negative and neutral in order, so No is the negative
		// button and Later the neutral one.
		HELPER.ShowMessageDialog("{\"title\":\"Rate us\",\"message\":\"Enjoying it?\",\"buttons\":[{\"title\":\"Yes\",\"action\":\"rate_yes\"},"
				+ "{\"title\":\"No\",\"action\":\"rate_no\"},{\"title\":\"Later\",\"action\":\"rate_later\"}]}");
		assertTrue(platformEvents().contains("message_dialog_shown"));
		assertEquals("Later", dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		press(AlertDialog.BUTTON_NEGATIVE);
		// The negative button emits its action name to native with an empty payload.
		assertTrue(called("EmitNative rate_no "));
		assertTrue(platformEvents().contains("message_dialog_hidden"));

		HELPER.ShowInputTextDialog("{\"title\":\"Name\",\"message\":\"Your name?\",\"default_value\":\"Ann\",\"button\":\"OK\",\"cancel\":\"Cancel\"}");
		// The input field is found by searching the dialog's decor view, and it starts with
		// default_value.
		EditText input = find(dialog().getWindow().getDecorView(), EditText.class);
		assertEquals("Ann", input.getText().toString());
		input.setText("Bob");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(called("SystemEmit sys_platform_input_dialog_positive-action {\"input\":\"Bob\"}"));
		HELPER.ShowInputTextDialog("{\"title\":\"Name\",\"message\":\"Your name?\",\"default_value\":\"\",\"button\":\"OK\",\"cancel\":\"Cancel\"}");
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(platformEvents().contains("input_dialog_negative-action"));
		// Each input dialog sends one hidden event whichever button closes it, so two dialogs give
		// exactly two.
		assertEquals(2, platformEvents().stream().filter("input_dialog_hidden"::equals).count());

		HELPER.ShowTosPpConsentDialog();
		App.idle();
		assertEquals("tos_pp_agree", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(called("GrantTosPpConsent"));
	}

	@Test
	public void malformedDialogJsonShowsNothing()
	{
		ShadowDialog.reset();
		// The JSON is unclosed, then the button list is empty, then the input dialog lacks its
		// button fields; none of these may show a dialog.
		HELPER.ShowMessageDialog("{\"title\":\"Rate us\"");
		HELPER.ShowMessageDialog("{\"title\":\"Rate us\",\"message\":\"Enjoying it?\",\"buttons\":[]}");
		HELPER.ShowInputTextDialog("{\"title\":\"Name\",\"message\":\"Your name?\"}");
		// The dialog's string form is the failure message, so an unexpected dialog is identified
		// in the report.
		assertNull(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog());
		assertFalse(platformEvents().contains("message_dialog_shown"));
		assertFalse(platformEvents().contains("input_dialog_shown"));
	}

	@Test
	public void screensPrivacyCenterWebViewAndDebugOverlay()
	{
		assertTrue(HELPER.ShowPrivacyCenter());
		App.idle();
		DialogFragment privacyCenter = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("IvoryPrivacyCenterFragment");
		View view = privacyCenter.getView();
		assertEquals("privacy_center_title", ((TextView) view.findViewById(R.id.textTitle)).getText().toString());
		LinearLayout buttons = view.findViewById(R.id.layoutButtons);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < buttons.getChildCount(); i++)
			labels.add(((TextView) buttons.getChildAt(i).findViewById(R.id.text)).getText().toString());
		assertEquals(Arrays.asList("privacy_center_tos", "privacy_center_pp", "privacy_center_do_not_sell", "privacy_center_privacy_requests"), labels);

		// Under the default consent UI type, do-not-sell shows an error toast even though the
		// consents are ready.
		buttons.getChildAt(2).performClick();
		assertEquals("privacy_center_error", ShadowToast.getTextOfLatestToast());
		assertTrue(Ivory_Java.Instance.Consents.IsReady());
		buttons.getChildAt(1).performClick();
		assertTrue(called("ShowPrivacyPolicyWebView"));
		buttons.getChildAt(3).performClick();
		assertTrue(called("ShowDSARWebView"));
		buttons.getChildAt(0).performClick();
		App.idle();
		DialogFragment webView = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("IvoryWebViewFragment");
		assertEquals("tos_url", shadowOf((WebView) webView.getView().findViewById(R.id.webView)).getLastLoadedUrl());
		// The web view never allows mixed content, and its top bar takes the theme's colorPrimary.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) webView.getView().findViewById(R.id.webView)).getSettings().getMixedContentMode());
		TypedArray theme = activity.obtainStyledAttributes(0, new int[]{android.R.attr.colorPrimary});
		assertEquals(theme.getColor(0, 0), ((ColorDrawable) webView.getView().findViewById(R.id.topBar).getBackground()).getColor());
		theme.recycle();
		webView.getView().findViewById(R.id.buttonClose).performClick();
		App.idle();
		// Opening and closing the web view each emit an event carrying the loaded URL.
		assertTrue(called("SystemEmit sys_platform_webview_opened {\"url\":\"tos_url\"}"));
		assertTrue(called("SystemEmit sys_platform_webview_closed {\"url\":\"tos_url\"}"));

		view.findViewById(R.id.buttonClose).performClick();
		App.idle();
		// The close button removes the privacy center fragment from the fragment manager.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("IvoryPrivacyCenterFragment"));

		// Ready consents under GDPR offer the privacy preferences
		IvoryNativeCore.consentUIType = Ivory_Java.ConsentUIType.GDPR.ordinal();
		HELPER.ShowPrivacyCenter();
		App.idle();
		buttons = activity.getSupportFragmentManager().findFragmentByTag("IvoryPrivacyCenterFragment").getView().findViewById(R.id.layoutButtons);
		// With the GDPR consent UI type, the same third button opens the detailed consent UI
		// instead of the error toast.
		buttons.getChildAt(2).performClick();
		assertTrue(called("ShowDetailedConsentUI"));

		HELPER.ShowIvoryDebug();
		App.idle();
		assertNotNull(IvoryDebugFragment.instance);
		// The arguments are x, y, width and height, applied to the GL surface view's position and
		// layout size.
		HELPER.SetIvoryDebugRect(10, 20, 300, 200);
		View gl = IvoryDebugFragment.instance.getView().findViewById(R.id.glSurfaceViewID);
		assertEquals(300, gl.getLayoutParams().width);
		assertEquals(200, gl.getLayoutParams().height);
		assertEquals(10f, gl.getX(), 0f);
		assertEquals(20f, gl.getY(), 0f);
		HELPER.HideIvoryDebug();
		App.idle();
		// Hiding the overlay clears the static instance.
		assertNull(IvoryDebugFragment.instance);

		// With this section marked open, RenderDebug lists each whitelisted activity class as
		// text.
		IvoryNativeCore.open.add("Activity White List");
		HELPER.RenderDebug();
		assertTrue(called("ImGuiText io.torverel.maplemediaactivity.TorveRelActivity"));
	}

	@Test
	public void eventListenersAndAnalyticsHelpers() throws Exception
	{
		List<String> heard = new ArrayList<>();
		Ivory_Java.SystemEventListener first = (name, json) -> heard.add("first " + json);
		Ivory_Java.SystemEventListener second = (name, json) -> heard.add("second " + json);
		Ivory_Java.Instance.Events.AddSystemEventListener("game_event", first);
		Ivory_Java.Instance.Events.AddSystemEventListener("game_event", second);
		Ivory_Java.Instance.Events.Emit("game_event", "{\"n\":1}");
		// Listeners on one event name are called in the order they were added.
		assertEquals(Arrays.asList("first {\"n\":1}", "second {\"n\":1}"), heard);
		// Two local listeners on one event name register it with native only once.
		assertEquals(1, IvoryNativeCore.calls.stream().filter("SystemAddRemovableListener game_event"::equals).count());

		assertTrue(Ivory_Java.Instance.Events.RemoveSystemEventListener("game_event", first));
		assertTrue(Ivory_Java.Instance.Events.RemoveSystemEventListener("game_event", second));
		// Removing a listener from an event name it was never added to returns false.
		assertFalse(Ivory_Java.Instance.Events.RemoveSystemEventListener("other_event", second));
		// With both listeners removed, this emission reaches nobody, which is why {"n":2} never
		// appears in heard.
		Ivory_Java.Instance.Events.Emit("game_event", "{\"n\":2}");
		Ivory_Java.Instance.Events.AddSystemEventListener("game_event", first);
		Ivory_Java.Instance.Events.Emit("game_event", "{\"n\":3}");
		// The last listener goes and another comes before the next emission; one that removes itself
		Ivory_Java.Instance.Events.RemoveSystemEventListener("game_event", first);
		Ivory_Java.Instance.Events.AddSystemEventListener("game_event", second);
		Ivory_Java.Instance.Events.AddSystemEventListener("game_event", new Ivory_Java.SystemEventListener()
		{
			@Override
			public void invoke(String name, String json)
			{
				heard.add("once " + json);
				Ivory_Java.Instance.Events.RemoveSystemEventListener("game_event", this);
			}
		});
		Ivory_Java.Instance.Events.Emit("game_event", "{\"n\":4}");
		Ivory_Java.Instance.Events.Emit("game_event", "{\"n\":5}");
		// A listener that removes itself during an emission still leaves the others called, hears
		// only {"n":4}, and is gone for {"n":5}.
		assertEquals(Arrays.asList("first {\"n\":1}", "second {\"n\":1}", "first {\"n\":3}", "second {\"n\":4}", "once {\"n\":4}",
				"second {\"n\":5}"), heard);
		// Over all the adds and removals in this test, the event name was registered with native
		// exactly twice.
		assertEquals(2, IvoryNativeCore.calls.stream().filter("SystemAddRemovableListener game_event"::equals).count());

		Bundle parameters = new Bundle();
		parameters.putInt("level", 3);
		Ivory_Java.AnalyticsHelper.LogEvent("level_up", parameters);
		// Bundle parameters are sent as JSON after the event name.
		assertTrue(called("LogEvent level_up {\"level\":3}"));
		Ivory_Java.AnalyticsHelper.LogEvent("started", new Bundle());
		// An empty bundle sends the event name alone, with no payload.
		assertTrue(called("LogEvent started"));
		Ivory_Java.AnalyticsHelper.SetPurchaseStatusUserProperty(Ivory_Java.PurchaseStatus.Subscriber);
		// The purchase status is sent by its lower-case name.
		assertTrue(called("SetUserProperty purchase_status subscriber"));
	}

	@Test
	public void jsonConversionsAndFlattening() throws Exception
	{
		Bundle bundle = new Bundle();
		bundle.putString("name", "Ann");
		bundle.putBoolean("vip", true);
		JSONObject json = new JSONObject(JSONHelper.BundleToJsonString(bundle));
		assertEquals("Ann", json.getString("name"));
		assertTrue(json.getBoolean("vip"));
		// An empty bundle converts to null, not to "{}".
		assertNull(JSONHelper.BundleToJsonString(new Bundle()));

		String nested = "{\"a\":1,\"o\":{\"x\":\"p\",\"y\":2.5},\"arr\":[5,6]}";
		Bundle plain = JSONHelper.JsonStringToBundle(nested, false);
		assertEquals("p", plain.getBundle("o").getString("x"));
		// Without flattening, a nested object becomes a nested Bundle and an array becomes the
		// string "JSONArray", while the map form keeps the array as a list.
		assertEquals("JSONArray", plain.getString("arr"));
		Map<String, Object> map = JSONHelper.JsonStringToMap(nested, false);
		assertEquals(Arrays.asList(5, 6), map.get("arr"));
		assertEquals("p", ((Map<?, ?>) map.get("o")).get("x"));

		// Flattening drops the nested object's key and gives each inner key its position inside
		// that object, so x at position 0 becomes x0 and y at position 1 becomes y1; array items
		// become arr0 and arr1.
		JSONObject flat = JSONHelper.JsonStringToJson(nested, true);
		assertEquals(1, flat.getInt("a"));
		assertEquals("p", flat.getString("x0"));
		assertEquals(2.5, flat.getDouble("y1"), 0.0);
		assertEquals(5, flat.getInt("arr0"));
		assertEquals(6, flat.getInt("arr1"));
		assertFalse(flat.has("o"));
		// Here z is at position 0 in x, giving z0, and w is at position 1 in c, giving w1.
		Bundle flatBundle = JSONHelper.JsonToBundle(new JSONObject("{\"c\":{\"x\":{\"z\":1},\"w\":true}}"), true);
		assertEquals(1, flatBundle.getInt("z0"));
		assertTrue(flatBundle.getBoolean("w1"));
	}
}
