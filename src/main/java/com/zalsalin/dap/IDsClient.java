package com.zalsalin.dap;

/**
 * Client of the device's Dolby surround service. Profiles are addressed by their index in
 * getProfileNames(); a profile's settings are opaque to the plugin, which only saves and restores
 * them.
 */
public interface IDsClient {

    /**
     * Registers for service changes and reports the connection. release undoes both.
     */
    void init();

    void release();

    boolean getDsOn();

    void setDsOn(boolean on);

    int getSelectedProfile();

    void setSelectedProfile(int profile);

    void setSelectedDolbyProfile(int profile);

    /**
     * The value is only meant to be handed back to setProfileSettings.
     */
    Object getProfileSettings(int profile);

    void setProfileSettings(int profile, Object settings);

    void resetProfile(int profile);

    int getProfileCount();

    String[] getProfileNames();
}
