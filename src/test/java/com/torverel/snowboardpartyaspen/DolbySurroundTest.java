/*
 * Runs DSJavaPlugin against the Dolby surround service and checks three things. The game's profile
 * must hold while the game is in front. The system's own state must come back on suspend and on
 * release. Calls outside a live connection must fail with -1. The plugin works on its own handler
 * thread, so steps that wait for it poll with await while idling the main looper.
 */
package com.torverel.snowboardpartyaspen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dolby.ds.DolbySurroundService;
import com.zalsalin.dap.DSJavaPlugin;

import io.torverel.maplemediaactivity.TorveRelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DolbySurroundTest
{
	/**
	 * Profile indexes, in the order of the service's profile names.
	 */
	private static final int MOVIE = 0, MUSIC = 1, GAME = 2, VOICE = 3;

	private TorveRelActivity activity;
	private final DolbySurroundService device = DolbySurroundService.getService();

	@Before
	public void setUp()
	{
		activity = App.start().get();
		// The system's own choice before the game starts
		device.setOn(false);
		device.selectProfile(MUSIC);
		// Lets the service's change callbacks run before the plugin is created.
		App.idle();
	}

	/** Lets the plugin's handler thread and the main looper run until the condition holds. */
	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		// Allows at most 300 rounds of 10 ms, about three seconds, before the final assert fails.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			App.idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private DSJavaPlugin connect() throws InterruptedException
	{
		DSJavaPlugin plugin = new DSJavaPlugin(activity);
		// initialize returns -1 until the service has answered, and 0 once the plugin is
		// connected.
		await(() -> plugin.initialize() == 0);
		return plugin;
	}

	@Test
	public void theGameSetsItsProfileAndGivesTheSystemItsOwnBack() throws InterruptedException
	{
		DSJavaPlugin plugin = connect();
		assertTrue(plugin.isAvailable());
		assertEquals(4, plugin.getNumberOfDolbySurroundProfile());
		assertEquals("Movie", plugin.getCurrentIndexProfileName(0));
		assertEquals("Voice", plugin.getCurrentIndexProfileName(3));
		assertNull(plugin.getCurrentIndexProfileName(4));
		// Connecting turns Dolby on and selects MOVIE, replacing the system's off state and MUSIC.
		assertTrue(device.isOn());
		assertEquals(MOVIE, device.getSelectedProfile());

		// The game's config is taken before it picks another profile
		assertEquals(0, plugin.getDolbySurroundConfig(1));
		for (int selector : new int[]{MUSIC, VOICE, GAME})
		{
			assertEquals(0, plugin.setProfile(selector));
			assertEquals(selector, device.getSelectedProfile());
		}

		// Another app changes the profile and turns Dolby off while the game is in front
		device.selectProfile(VOICE);
		App.idle();
		// After a foreign change, the plugin puts its own profile back and turns Dolby on again.
		await(() -> device.getSelectedProfile() == GAME);
		device.setOn(false);
		App.idle();
		await(device::isOn);

		assertEquals(0, plugin.suspendSession());
		assertFalse(device.isOn());
		// Suspending restores the system's state from before the game: off, with MUSIC selected.
		assertEquals(MUSIC, device.getSelectedProfile());
		// While suspended, other apps' changes stand
		device.selectProfile(VOICE);
		App.idle();
		Thread.sleep(50);
		assertEquals(VOICE, device.getSelectedProfile());

		assertEquals(0, plugin.restartSession());
		assertTrue(device.isOn());
		assertEquals(GAME, device.getSelectedProfile());
		// Restarting brings back the game's profile together with its saved settings.
		assertArrayEquals(new int[]{0, 0, 1, 3}, device.getProfileSettings(GAME));

		plugin.release();
		assertFalse(device.isOn());
		// Release leaves Dolby off with VOICE, the choice made while suspended, and the profile
		// count then reads -1.
		assertEquals(VOICE, device.getSelectedProfile());
		assertEquals(-1, plugin.getNumberOfDolbySurroundProfile());
	}

	@Test
	public void callsBeforeConnectionAfterReleaseAndOutOfRangeFail() throws InterruptedException
	{
		DSJavaPlugin plugin;
		// The service does not answer while it is held, so the plugin is not connected yet
		synchronized (device)
		{
			plugin = new DSJavaPlugin(activity);
			assertEquals(-1, plugin.initialize());
			assertEquals(-1, plugin.setProfile(GAME));
			assertEquals(-1, plugin.suspendSession());
			assertEquals(-1, plugin.restartSession());
			// Before connecting, the profile count is 0 rather than the -1 it reads after release.
			assertEquals(0, plugin.getNumberOfDolbySurroundProfile());
			assertNull(plugin.getCurrentIndexProfileName(0));
		}
		await(() -> plugin.initialize() == 0);

		// Index 4 is past the last of the four profiles.
		assertEquals(-1, plugin.setProfile(4));
		assertEquals(-1, plugin.getProfileIndex(-1));
		// Restarting without a suspend fails, and so does a second suspend in a row.
		assertEquals(-1, plugin.restartSession());
		assertEquals(0, plugin.suspendSession());
		assertEquals(-1, plugin.suspendSession());

		plugin.release();
		// A released plugin cannot connect again.
		assertEquals(-1, plugin.initialize());
		assertFalse(plugin.isAvailable());
		assertEquals(-1, plugin.setProfile(GAME));
		assertEquals(-1, plugin.suspendSession());
		assertNull(plugin.getCurrentIndexProfileName(0));
	}

	@Test
	public void unsupportedModelsTurnDolbyOff() throws InterruptedException
	{
		device.setOn(true);
		// The plugin refuses this model: it turns Dolby off and takes no profile, and release
		// restores the on state it found.
		ShadowBuild.setModel("SM-T310");
		DSJavaPlugin plugin = connect();
		assertFalse(device.isOn());
		assertEquals(-1, plugin.setProfile(GAME));
		plugin.release();
		assertTrue(device.isOn());
	}
}
