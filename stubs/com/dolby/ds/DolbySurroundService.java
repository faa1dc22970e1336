package com.dolby.ds;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's Dolby surround service (a device part, not rebuilt). It holds the
 * on/off state, the profiles Movie, Music, Game and Voice plus two private ones, each with its
 * settings, and the selected profile. Listeners are told of each change on the main looper, as a
 * remote service's callbacks arrive after the call that made the change.
 */
public final class DolbySurroundService
{
	public interface Listener
	{
		void onDsOn(boolean on);

		void onProfileSelected(int profile);

		void onProfileNameChanged(int profile, String name);

		void onProfileSettingsChanged(int profile);
	}

	/** Each profile's settings: volume leveler, dialog enhancer, surround virtualizer, bass. */
	private static final int[][] DEFAULT_SETTINGS = {
			{1, 0, 1, 2}, {1, 0, 1, 4}, {0, 0, 1, 3}, {1, 1, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}
	};
	private static final String[] DEFAULT_NAMES = {"Movie", "Music", "Game", "Voice", "Private 1", "Private 2"};

	private static DolbySurroundService _device;

	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	private final List<Listener> _listeners = new ArrayList<>();
	private final String[] _names = DEFAULT_NAMES.clone();
	private final int[][] _settings = new int[DEFAULT_SETTINGS.length][];
	private boolean _on = true;
	private int _selectedProfile = 0;

	private DolbySurroundService()
	{
		for (int i = 0; i < _settings.length; i++)
			_settings[i] = DEFAULT_SETTINGS[i].clone();
	}

	/** The device's service. */
	public static synchronized DolbySurroundService getService()
	{
		if (_device == null)
			_device = new DolbySurroundService();
		return _device;
	}

	public synchronized void registerListener(Listener listener) { _listeners.add(listener); }

	public synchronized void unregisterListener(Listener listener) { _listeners.remove(listener); }

	private synchronized boolean isRegistered(Listener listener) { return _listeners.contains(listener); }

	public synchronized boolean isOn() { return _on; }

	public synchronized void setOn(boolean on)
	{
		if (_on == on)
			return;
		_on = on;
		notifyListeners(l -> l.onDsOn(on));
	}

	public synchronized int getSelectedProfile() { return _selectedProfile; }

	public synchronized void selectProfile(int profile)
	{
		checkProfile(profile);
		if (_selectedProfile == profile)
			return;
		_selectedProfile = profile;
		notifyListeners(l -> l.onProfileSelected(profile));
	}

	public synchronized int getProfileCount() { return _names.length; }

	public synchronized String[] getProfileNames() { return _names.clone(); }

	public synchronized void setProfileName(int profile, String name)
	{
		checkProfile(profile);
		_names[profile] = name;
		notifyListeners(l -> l.onProfileNameChanged(profile, name));
	}

	public synchronized int[] getProfileSettings(int profile)
	{
		checkProfile(profile);
		return _settings[profile].clone();
	}

	public synchronized void setProfileSettings(int profile, int[] settings)
	{
		checkProfile(profile);
		if (Arrays.equals(_settings[profile], settings))
			return;
		_settings[profile] = settings.clone();
		notifyListeners(l -> l.onProfileSettingsChanged(profile));
	}

	public synchronized void resetProfile(int profile)
	{
		setProfileSettings(profile, DEFAULT_SETTINGS[profile]);
	}

	private void checkProfile(int profile)
	{
		if (profile < 0 || profile >= _names.length)
			throw new IllegalArgumentException("No profile " + profile);
	}

	private interface Notification
	{
		void send(Listener listener);
	}

	private void notifyListeners(Notification notification)
	{
		for (Listener listener : new ArrayList<>(_listeners))
			_mainHandler.post(() -> {
				// A listener that unregistered meanwhile hears nothing more
				if (isRegistered(listener))
					notification.send(listener);
			});
	}
}
