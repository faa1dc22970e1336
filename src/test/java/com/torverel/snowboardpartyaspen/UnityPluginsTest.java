/*
 * Drives the game's Java plugins the way Unity scripts would, on an activity started by App.start,
 * and checks their answers against device state set through Robolectric shadows. setUp empties
 * UnityPlayer.messages before every test, so each assertion on that list sees only the messages
 * that test caused. Where a plugin posts work to the main looper, the test runs App.idle before
 * asserting. Several tests call both io.torverel.androidplugins.systeminfo.RREtcetera and
 * com.quavera.RREtcetera and expect the same answers from each.
 */
package com.torverel.snowboardpartyaspen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quavera.RRGooglelicense;
import com.quavera.nativeimei.RRDeviceInfo;
import com.unity3d.player.UnityPlayer;

import io.torverel.androidplugins.systeminfo.RREtcetera;
import io.torverel.maplemediaactivity.TorveRelActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest
{
	private TorveRelActivity activity;

	@Before
	public void setUp()
	{
		activity = App.start().get();
		// The list is static, so without this clear the messages of earlier tests would still be
		// in it.
		UnityPlayer.messages.clear();
	}

	@Test
	public void systemInfoComesFromTheDevice()
	{
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setMemoryClass(192);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// This is 3 GiB in bytes; the plugin must report it as 3072, that is in megabytes (3 ×
		// 1024).
		memoryInfo.availMem = 3L * 1024 * 1024 * 1024;
		memoryInfo.lowMemory = true;
		shadowOf(activityManager).setMemoryInfo(memoryInfo);
		ConfigurationInfo configurationInfo = new ConfigurationInfo();
		// 0x20000 puts 2 in the upper 16 bits, OpenGL ES 2.0, and GetGLVersion must hand back that
		// raw value unchanged.
		configurationInfo.reqGlEsVersion = 0x20000;
		shadowOf(activityManager).setDeviceConfigurationInfo(configurationInfo);
		// Touchscreen off and the TV feature on are the set-up the two IsGoogleTV checks below are
		// asserted against.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
		shadowOf(activity.getPackageManager()).setSystemFeature("com.google.android.tv", true);
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

		RREtcetera etcetera = RREtcetera.instance();
		// Manufacturer, model, SDK 35, 160 dpi and the normal layout are not set by this test;
		// they come from the Robolectric environment.
		assertEquals("robolectric", etcetera.DeviceManufac());
		assertEquals("robolectric", etcetera.DeviceModel());
		assertEquals(androidId, etcetera.GetAndroidID());
		assertEquals(35, etcetera.OSSDKVersion());
		assertEquals(192, etcetera.GetMemoryClass());
		assertEquals(3072, etcetera.GetSystemAvailableMemory());
		assertTrue(etcetera.IsLowMemory());
		assertEquals(0x20000, etcetera.GetGLVersion());
		assertEquals(1, etcetera.GetRenderTargetCount());
		assertEquals("SCREENLAYOUT_SIZE_NORMAL", etcetera.getScreenLayoutString());
		assertEquals(160, etcetera.getDensityDpi());
		assertFalse(etcetera.isLargeDevice());
		assertFalse(etcetera.isTabletDevice());
		assertTrue(etcetera.IsGoogleTV());
		assertTrue(etcetera.IsGoogleTVFeature());
		assertEquals("Snowboard Party Aspen", RREtcetera.getApplicationName());

		// The older com.quavera class is checked on a subset of the same values and must agree
		// with the newer one.
		com.quavera.RREtcetera older = com.quavera.RREtcetera.instance();
		assertEquals("robolectric", older.DeviceModel());
		assertEquals(androidId, older.GetAndroidID());
		assertEquals(3072, older.GetSystemAvailableMemory());
		assertEquals(0x20000, older.GetGLVersion());
		assertEquals("SCREENLAYOUT_SIZE_NORMAL", older.getScreenLayoutString());
		assertTrue(older.IsGoogleTV());
		assertEquals("Snowboard Party Aspen", com.quavera.RREtcetera.getApplicationName());
	}

	@Test
	@Config(qualifiers = "xlarge-mdpi")
	public void anExtraLargeMediumDensityScreenIsATablet()
	{
		RREtcetera etcetera = RREtcetera.instance();
		assertEquals("SCREENLAYOUT_SIZE_XLARGE", etcetera.getScreenLayoutString());
		assertTrue(etcetera.isLargeDevice());
		assertTrue(etcetera.isTabletDevice());
		assertTrue(com.quavera.RREtcetera.instance().isTabletDevice());
	}

	@Test
	public void permissionsAreAskedOnlyWhenNotHeld()
	{
		RREtcetera etcetera = RREtcetera.instance();
		ShadowActivity shadowActivity = shadowOf(activity);
		// INTERNET is granted and GET_ACCOUNTS is not, with a rationale flagged for it, so there
		// is one held and one missing permission.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, true);

		assertTrue(etcetera.CheckApplicationPermission(Manifest.permission.INTERNET));
		assertFalse(etcetera.CheckApplicationPermission(Manifest.permission.GET_ACCOUNTS));
		assertTrue(etcetera.ShouldShowPermissionDialog(Manifest.permission.GET_ACCOUNTS));

		// A held permission is not asked for: each of the two calls, one per class, sends the
		// granted message straight to Unity, so the list holds exactly two copies and no request
		// reaches the activity.
		etcetera.RequestPermission(Manifest.permission.INTERNET, 7);
		com.quavera.RREtcetera.instance().RequestPermission(Manifest.permission.INTERNET, 7);
		assertNull(shadowActivity.getLastRequestedPermission());
		assertEquals(Collections.nCopies(2, "RRAndroidAppPermission PermissionRequestCallbackInternal PERMISSION_GRANTED"), UnityPlayer.messages);
		// A missing permission goes to the activity as a real request and keeps the caller's
		// request code 7.
		etcetera.RequestPermission(Manifest.permission.GET_ACCOUNTS, 7);
		assertEquals(Manifest.permission.GET_ACCOUNTS, shadowActivity.getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(7, shadowActivity.getLastRequestedPermission().requestCode);
	}

	@Test
	public void theSpinnerShowsHidesAndClosesByItself() throws InterruptedException
	{
		RREtcetera etcetera = RREtcetera.instance();
		// With a 0 timeout the spinner's state follows the explicit show and hide calls.
		etcetera.SetActivitySpinnerVisible(true, "Loading", 0);
		assertTrue(etcetera.IsActivitySpinnerVisible());
		etcetera.SetActivitySpinnerVisible(false, "", 0);
		assertFalse(etcetera.IsActivitySpinnerVisible());

		// A 50 ms timeout must hide the spinner with no further call; the loop polls up to 200
		// rounds of 10 ms, about 2 s, idling the main looper each round so the posted hide can
		// run.
		etcetera.SetActivitySpinnerVisible(true, "Loading", 50);
		assertTrue(etcetera.IsActivitySpinnerVisible());
		for (int i = 0; i < 200 && etcetera.IsActivitySpinnerVisible(); i++)
		{
			Thread.sleep(10);
			App.idle();
		}
		assertFalse(etcetera.IsActivitySpinnerVisible());
	}

	@Test
	public void localizationLockedAppDialogAndPreferences() throws ReflectiveOperationException
	{
		RREtcetera etcetera = RREtcetera.instance();
		etcetera.SetLocalizationMap("hello", "Bonjour");
		assertEquals("Bonjour", RREtcetera.GetString("hello"));
		// A key never put in the map comes back as "Missing Key:" followed by the key, not null.
		assertEquals("Missing Key:bye", RREtcetera.GetString("bye"));

		// Nothing has loaded the preferences in this process yet
		App.setField(RREtcetera.class, "prefs", null);
		// Both classes are reset, so each reads again from the preferences file named after the
		// package.
		App.setField(com.quavera.RREtcetera.class, "prefs", null);
		// commit writes synchronously, so the value is stored before either class reads it.
		activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("tutorial_done", true).commit();
		assertTrue(etcetera.GetSharedPreferencesBoolean("tutorial_done"));
		assertTrue(com.quavera.RREtcetera.instance().GetSharedPreferencesBoolean("tutorial_done"));
		// An absent key reads as false.
		assertFalse(etcetera.GetSharedPreferencesBoolean("unknown"));

		etcetera.ShowAppLockedDialog("Locked", "Update the game", "Update", "https://example.com/update");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Update the game", shadowOf(dialog).getMessage());
		// A second call while the first dialog exists shows no new dialog, even with a new
		// message: the latest dialog is still the first.
		etcetera.ShowAppLockedDialog("Locked", "Again", "Update", "https://example.com/update");
		assertSame(dialog, ShadowDialog.getLatestDialog());

		// The positive button must open the given link in a VIEW intent and finish the activity;
		// App.idle runs whatever the click posted before the intent is read.
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		App.idle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/update", opened.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theLicenceCheckIsRefused()
	{
		// The check must end in exactly one onLicensingFailed message to Unity once the main
		// looper has run.
		RRGooglelicense.instance().licenseCheck("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA");
		App.idle();
		assertEquals(1, UnityPlayer.messages.size());
		assertTrue(UnityPlayer.messages.get(0).startsWith("GoogleLicensingManager onLicensingFailed "));
	}

	@Test
	public void theDeviceIdIsTheTelephonyIdElseAndroidId()
	{
		// Without READ_PHONE_STATE granted, the device id falls back to ANDROID_ID.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", RRDeviceInfo.instance().getDeviceIMEI());

		// Once the permission is granted and the telephony manager has a device id, that id wins
		// over ANDROID_ID.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephonyManager).setDeviceId("356938035643809");
		assertEquals("356938035643809", RRDeviceInfo.instance().getDeviceIMEI());
		// Android refuses the telephony id
		shadowOf(telephonyManager).setReadPhoneStatePermission(false);
		assertEquals("9774d56d682e549c", RRDeviceInfo.instance().getDeviceIMEI());
	}
}
