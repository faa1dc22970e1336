/*
 * Builds the plugin's link to the device's Dolby surround service and reports whether that service
 * can be reached. isDsClientAvailable is the check. createDsClient wraps the service in a private
 * client that passes each profile and on/off call straight to it and relays the service's four
 * change callbacks back to DSJavaPlugin. The client does nothing until init registers it as the
 * service's listener and tells the plugin it is connected. release undoes both steps in the same
 * order.
 */
package com.zalsalin.dap;

import android.content.Context;

import com.dolby.ds.DolbySurroundService;

/**
 * Makes the client that speaks to the device's Dolby surround service for DSJavaPlugin.
 */
public final class DsClientFactory {

    private DsClientFactory() {
    }

    /**
     * Returns true only when getService returns a service, so a null result also counts as
     * unavailable.
     */
    public static boolean isDsClientAvailable() {
        try {
            return DolbySurroundService.getService() != null;
        } catch (LinkageError e) {
            // The device has no Dolby service
            return false;
        }
    }

    /**
     * Looks the service up again on each call, so this should follow a true isDsClientAvailable;
     * the plugin is kept only to receive the callbacks.
     */
    public static IDsClient createDsClient(Context context, DSJavaPlugin plugin) {
        return new DsClient(DolbySurroundService.getService(), plugin);
    }

    /**
     * Relays the service's changes to the plugin; connected once init has registered it.
     */
    private static final class DsClient implements IDsClient, DolbySurroundService.Listener {
        private final DolbySurroundService mService;
        private final DSJavaPlugin mPlugin;

        DsClient(DolbySurroundService service, DSJavaPlugin plugin) {
            mService = service;
            mPlugin = plugin;
        }

        @Override
        public void init() {
            // Registering comes before onClientConnected, so the plugin hears every service change
            // from the moment it counts itself connected.
            mService.registerListener(this);
            mPlugin.onClientConnected();
        }

        @Override
        public void release() {
            mService.unregisterListener(this);
            mPlugin.onClientDisconnected();
        }

        @Override
        public boolean getDsOn() {
            return mService.isOn();
        }

        @Override
        public void setDsOn(boolean on) {
            mService.setOn(on);
        }

        @Override
        public int getSelectedProfile() {
            return mService.getSelectedProfile();
        }

        @Override
        public void setSelectedProfile(int profile) {
            mService.selectProfile(profile);
        }

        @Override
        public void setSelectedDolbyProfile(int profile) {
            // Makes the same service call as setSelectedProfile; both take a profile index.
            mService.selectProfile(profile);
        }

        @Override
        public Object getProfileSettings(int profile) {
            return mService.getProfileSettings(profile);
        }

        @Override
        public void setProfileSettings(int profile, Object settings) {
            // No settings saved yet leaves the profile's own
            if (settings != null) {
                // The settings must be an int array, the type the service's setProfileSettings
                // takes; any other object fails the cast.
                mService.setProfileSettings(profile, (int[]) settings);
            }
        }

        @Override
        public void resetProfile(int profile) {
            mService.resetProfile(profile);
        }

        @Override
        public int getProfileCount() {
            return mService.getProfileCount();
        }

        @Override
        public String[] getProfileNames() {
            return mService.getProfileNames();
        }

        @Override
        public void onDsOn(boolean on) {
            mPlugin.onDolbySurroundOn(on);
        }

        @Override
        public void onProfileSelected(int profile) {
            mPlugin.onProfileSelected(profile);
        }

        @Override
        public void onProfileNameChanged(int profile, String name) {
            mPlugin.onProfileNameChanged(profile, name);
        }

        @Override
        public void onProfileSettingsChanged(int profile) {
            mPlugin.onProfileSettingsChanged(profile);
        }
    }
}
