/*
 * Drives the runtime permission flow of RRPermissionRequester and RRPermissionFragment on a
 * Robolectric activity. The test presses dialog buttons and passes the user's answer straight to
 * the fragment's onRequestPermissionsResult. The fragment's state is read by reflection from its
 * static m_state field, so assertions can follow the flow from storage to phone state to Done.
 * They also follow the denied, denied-forever and settings branches. setUp clears the shared
 * preferences so that a phone-state refusal stored by one test cannot skip a step in another. The
 * default locale is pinned to English before and after each test, because dialog text comes from
 * RRSystemStrings, which follows the locale.
 */
package com.torverel.snowboardpartyaspen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import io.torverel.androidplugins.systeminfo.RREtcetera;
import io.torverel.androidplugins.systeminfo.RRPermissionFragment;
import io.torverel.androidplugins.systeminfo.RRPermissionRequester;
import io.torverel.androidplugins.systeminfo.RRSystemStrings;
import io.torverel.maplemediaactivity.TorveRelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest
{
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

	private TorveRelActivity activity;
	private RRPermissionRequester requester;
	private RRPermissionFragment fragment;
	/**
	 * Receives each value the requester reports when its flow finishes; a full grant is expected
	 * to report a single true.
	 */
	private final List<Boolean> completed = new ArrayList<>();

	@Before
	public void setUp()
	{
		Locale.setDefault(Locale.ENGLISH);
		activity = App.start().get();
		RREtcetera.GetSharedPreferences().edit().clear().commit();
		requester = new RRPermissionRequester(activity, completed::add);
		// Pending work runs before the fragment is looked up by its tag, so it is attached by
		// then.
		App.idle();
		fragment = (RRPermissionFragment) activity.getFragmentManager().findFragmentByTag("perm_fragment");
	}

	@After
	public void tearDown()
	{
		Locale.setDefault(Locale.ENGLISH);
	}

	private AlertDialog dialog()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void press(int button)
	{
		// Each click is followed by idling so that the dialog's handler and any next dialog it
		// opens have run before the assertions.
		dialog().getButton(button).performClick();
		App.idle();
	}

	/** The system's answer to the fragment's request, as the user gives it. */
	private void answer(String permission, boolean granted)
	{
		// A grant is also recorded in the application's shadow, so the permission counts as held
		// after the callback, while a denial leaves it unheld.
		if (granted)
			shadowOf(activity.getApplication()).grantPermissions(permission);
		// Uses the fragment's own request code with one permission and one matching result, as the
		// system would return them.
		fragment.onRequestPermissionsResult(RRPermissionFragment.PERMISSION_REQUEST_CODE, new String[]{permission},
				new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
	}

	private static RRPermissionFragment.eState state() throws Exception
	{
		Field field = RRPermissionFragment.class.getDeclaredField("m_state");
		field.setAccessible(true);
		// Passing null works because m_state is static, so one state is shared by every fragment
		// instance.
		return (RRPermissionFragment.eState) field.get(null);
	}

	private String requested()
	{
		Intent request = shadowOf(activity).getNextStartedActivity();
		// Takes the next started intent, which consumes it, and returns the first requested
		// permission name, or null if nothing was started; some tests call this only to drain the
		// intent.
		return request == null ? null : request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0];
	}

	@Test
	public void theFlowAsksForStorageThenPhoneStateThenIsDone() throws Exception
	{
		requester.OnUnityReady();
		// Storage comes first, and its message warns that the game cannot launch without it.
		assertEquals("Storage permission", shadowOf(dialog()).getTitle());
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("Snowboard Party Aspen will not be able to launch"));
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(STORAGE, requested());
		answer(STORAGE, true);

		assertEquals("Call permission", shadowOf(dialog()).getTitle());
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(PHONE, requested());
		answer(PHONE, true);
		// Both grants take the state to Done, and the requester reports true exactly once.
		assertEquals(RRPermissionFragment.eState.Done, state());
		assertEquals(Arrays.asList(true), completed);
	}

	@Test
	public void aStorageDenialWithRationaleOffersRetryAndNeverAgainOffersSettings() throws Exception
	{
		requester.OnUnityReady();
		press(Dialog.BUTTON_POSITIVE);
		requested();
		// With a rationale available, a denial counts as a plain denial that offers a retry, not a
		// permanent one.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		answer(STORAGE, false);
		assertEquals(RRPermissionFragment.eState.ExternalStorageDenied, state());
		assertEquals("RETRY", dialog().getButton(Dialog.BUTTON_POSITIVE).getText().toString());
		// Upper-cased before comparing so that only the wording is checked, not its case.
		assertEquals("CLOSE GAME", dialog().getButton(Dialog.BUTTON_NEGATIVE).getText().toString().toUpperCase(Locale.ROOT));

		press(Dialog.BUTTON_POSITIVE);
		assertEquals(STORAGE, requested());
		// The second denial, without a rationale, is treated as permanent, and the positive button
		// then opens this app's details page in system settings.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
		answer(STORAGE, false);
		assertEquals(RRPermissionFragment.eState.ExternalStorageDeniedForever, state());

		press(Dialog.BUTTON_POSITIVE);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + activity.getPackageName(), settings.getDataString());

		// Back from settings with storage granted, the flow starts again at storage
		shadowOf(activity.getApplication()).grantPermissions(STORAGE);
		// Storage is now held, so resuming moves straight to the phone-state introduction.
		fragment.onResume();
		assertEquals(RRPermissionFragment.eState.ReadPhoneStateIntro, state());
	}

	@Test
	public void aPhoneStateRefusalIsStoredAndNotAskedAgain() throws Exception
	{
		// Storage is granted up front, so the first dialog after OnUnityReady is the phone-state
		// one.
		shadowOf(activity.getApplication()).grantPermissions(STORAGE);
		requester.OnUnityReady();
		press(Dialog.BUTTON_POSITIVE);
		requested();
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
		answer(PHONE, false);
		assertEquals(RRPermissionFragment.eState.ReadPhoneStateDenied, state());
		// Declining the phone-state retry ends the flow and stores CHECKED_READ_PHONE_STATE as
		// true.
		press(Dialog.BUTTON_NEGATIVE);
		assertEquals(RRPermissionFragment.eState.Done, state());
		assertTrue(RREtcetera.GetSharedPreferences().getBoolean("CHECKED_READ_PHONE_STATE", false));

		// The next launch's flow skips phone state
		ShadowDialog.reset();
		// With CHECKED_READ_PHONE_STATE stored, entering the phone-state step goes straight to
		// Done.
		RRPermissionFragment.class.getMethod("SetState", RRPermissionFragment.eState.class).invoke(fragment, RRPermissionFragment.eState.ReadPhoneState);
		assertEquals(RRPermissionFragment.eState.Done, state());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void accountsAndLocationAndDisabledSteps() throws Exception
	{
		requester.DisableExternalStorageRequirement();
		requester.DisablePhoneStateRequirement();
		requester.OnUnityReady();
		// With both requirements disabled, OnUnityReady skips every step and reaches Done without
		// a dialog.
		assertEquals(RRPermissionFragment.eState.Done, state());

		requester.AskAccountsPermission();
		assertEquals("Contacts permission", shadowOf(dialog()).getTitle());
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(Manifest.permission.GET_ACCOUNTS, requested());
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, true);
		answer(Manifest.permission.GET_ACCOUNTS, false);
		// A denied accounts request with a rationale, closed with the negative button, returns the
		// flow to Done.
		press(Dialog.BUTTON_NEGATIVE);
		assertEquals(RRPermissionFragment.eState.Done, state());

		requester.AskLocationPermission();
		assertEquals(RRPermissionFragment.eState.AccessLocationIntro, state());
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, requested());
		// No rationale flag is set for location, so this first denial is already taken as
		// permanent.
		answer(Manifest.permission.ACCESS_COARSE_LOCATION, false);
		assertEquals(RRPermissionFragment.eState.AccessLocationDeniedForever, state());
		// In the permanent-denial state, the positive button takes the flow back to Done.
		press(Dialog.BUTTON_POSITIVE);
		assertEquals(RRPermissionFragment.eState.Done, state());
	}

	@Test
	public void systemStringsFollowTheDeviceLanguage()
	{
		// Korean and French have their own text, Dutch falls back to English, and an unknown key
		// gives an empty string; both RRSystemStrings classes must agree.
		Locale.setDefault(Locale.KOREAN);
		assertEquals("다시하기", RRSystemStrings.GetKey("permission_button_retry"));
		assertEquals("다시하기", com.quavera.RRSystemStrings.GetKey("permission_button_retry"));
		Locale.setDefault(Locale.FRENCH);
		assertEquals("Accès au stockage", RRSystemStrings.GetKey("permission_title_storage"));
		Locale.setDefault(new Locale("nl"));
		assertEquals("RETRY", RRSystemStrings.GetKey("permission_button_retry"));
		assertEquals("RETRY", com.quavera.RRSystemStrings.GetKey("permission_button_retry"));
		assertEquals("", RRSystemStrings.GetKey("no_such_key"));
		assertEquals("", com.quavera.RRSystemStrings.GetKey("no_such_key"));
		assertFalse(RRSystemStrings.GetKey("permission_button_ok").isEmpty());
	}
}
