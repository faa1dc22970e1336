/*
 * Wraps a DS audio client for a host app. It detects whether the DS service exists, creates the
 * client on a private handler thread, and on connection saves the device's own DS on/off state,
 * profile and settings before applying its own. The public calls setProfile, suspendSession,
 * restartSession and release switch between that saved system configuration and the app's game
 * configuration through the paired getDolbySurroundConfig and setDolbySurrondConfig methods.
 * Activity lifecycle callbacks keep a list of visible activity class names, and that list together
 * with mPaused decides whether changes reported to onDolbySurroundOn and onProfileSelected are
 * answered by posting messages to the worker thread. setProfile, suspendSession, restartSession
 * and release do nothing until onClientConnected has set mInitResult to DSOK.
 */
package com.zalsalin.dap;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DSJavaPlugin {

    private static final String TAG = "DSJavaPlugin";

    /**
     * Caps how many profile names are entered into mProfileIndex, so only the first four client
     * profiles can be found by getProfileIndex.
     */
    private static final int MAX_AVAILABLE_PROFILES = 4;

    /**
     * Status codes returned by the public int methods; DSERR also marks a failed lookup in
     * getProfileIndex and is the value of mProfileCount after release.
     */
    private static final int DSOK = 0;
    private static final int DSERR = -1;
    /**
     * Message codes posted to mHandler and handled in MyHandlerThread.handleMessage on the worker
     * thread.
     */
    public static final int MSG_CREATE_DS_CLIENT = 0;
    public static final int MSG_ON_ENABLED = 1;
    public static final int MSG_PROFILE_CHANGED = 10;

    private static final int GAME_PROFILE = 0;
    /**
     * Subtracted from the client's profile count, so with a client count of 6
     * getNumberOfDolbySurroundProfile reports 4.
     */
    private static final int PRIVATE_PROFILE_NUMBER = 2;
    private boolean mDsavailable;

    /**
     * Set to this instance in the constructor; it guards mActList and the callback registration
     * state shared with the lifecycle callbacks.
     */
    private Object mLock;
    /**
     * Class names of activities resumed and not yet stopped; an empty list means the app is
     * treated as in the background.
     */
    private final List<String> mActList = new ArrayList<String>();
    private int mProfileCount;
    private String[] mProfileNames;
    /**
     * Upper-cased profile name to client profile index, rebuilt on each onClientConnected.
     */
    private Map<String, Integer> mProfileIndex;
    /**
     * Exactly one of these four flags is set by the constructor, so release can unregister the
     * callbacks from the same Application they were registered on.
     */
    private boolean mIsActivity = false;
    private boolean mIsService = false;
    private boolean mIsApplication = false;
    private boolean mIsBaseContext = false;
    private Context mClientContext = null;

    private IDsClient mDolbyClient;
    /**
     * mOriDsActive, mOriProfileId and mOriSettings hold the system configuration captured at
     * connection or by getDolbySurroundConfig(SYSTEM_DS_CONFIG), and
     * setDolbySurrondConfig(SYSTEM_DS_CONFIG) restores it.
     */
    private boolean mOriDsActive;
    private int mOriProfileId;
    private int mCurrentProfileId = 0;
    private Object mOriSettings;
    private Object mCurrSettings;
    /**
     * The on/off state the app wants while it runs; it is false only on the models listed in
     * isUnSupportedDevices.
     */
    private boolean mDsActive;
    private static final int SYSTEM_DS_CONFIG = 0;
    private static final int GAME_DS_CONFIG = 1;

    MyHandlerThread mHdlThread = null;
    Handler mHandler = null;
    private AppActivityLifecycleCallbacks mAppCallback = new AppActivityLifecycleCallbacks();
    /**
     * True from a successful suspendSession call until restartSession; while true, system-side
     * changes are not overridden and release skips restoring the system config.
     */
    private boolean mPaused;
    /**
     * Stays DSERR until onClientConnected finishes without an exception, and goes back to DSERR in
     * release.
     */
    private int mInitResult = DSERR;

    private class AppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity act, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity act) {
        }

        @Override
        public void onActivityPaused(Activity act) {
        }

        @Override
        public void onActivityResumed(Activity act) {
            // Lifecycle callbacks arrive on the main thread, so the lock keeps mActList consistent
            // with the constructor's seeding.
            synchronized (mLock) {
                final String className = act.getClass().getName();
                DLog.d(TAG, "onActivityResumed: " + className);
                // Entries are keyed by class name, so two live instances of one activity class are
                // stored once and the first stop removes that entry.
                if (!mActList.contains(className)) {
                    mActList.add(className);
                    DLog.d(TAG, "Activitys:" + mActList.toString());
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity act, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity act) {
        }

        @Override
        public void onActivityStopped(Activity act) {
            synchronized (mLock) {
                final String className = act.getClass().getName();
                DLog.d(TAG, "onActivityStopped: " + className);
                if (mActList.contains(className)) {
                    mActList.remove(className);
                    Log.d(TAG, "Activitys:" + mActList.toString());
                }
            }
        }

    }

    /**
     * Called from the DS change callbacks; if every tracked activity has stopped, those callbacks
     * post no messages.
     */
    private boolean isAppInBackground() {
        boolean ret = mActList.isEmpty();
        Log.d(TAG, "isAppInBackground:" + ret + " Activitys:" + mActList.toString());
        return ret;
    }

    /**
     * Compares Build.MODEL case-insensitively; a match makes onClientConnected turn DS off instead
     * of on.
     */
    private boolean isUnSupportedDevices() {
        boolean isUnsupported = false;
        String deviceModel = Build.MODEL;
        Log.d(TAG, "device build model = " + deviceModel);
        // DS is forced off on these models
        if (deviceModel.equalsIgnoreCase("SM-T310") || deviceModel.equalsIgnoreCase("GT-P5210")) {
            isUnsupported = true;
        }
        return isUnsupported;
    }

    /**
     * Runs the looper that mHandler posts to and also serves as that handler's callback, so every
     * posted client call runs one at a time on this thread.
     */
    private class MyHandlerThread extends HandlerThread implements Handler.Callback {
        private Context mContext = null;

        public MyHandlerThread(String name, Context ctxt) {
            super(name);
            mContext = ctxt;
        }

        @Override
        public boolean handleMessage(Message msg) {
            DLog.d(TAG, "handleMessage CurrentThread = " + Thread.currentThread().getName()
                    + " id:" + Thread.currentThread().getId());
            switch (msg.what) {
                case MSG_CREATE_DS_CLIENT: {
                    // mDolbyClient is created here on the worker thread, so it stays null until
                    // this first message is handled.
                    mDolbyClient = DsClientFactory.createDsClient(mContext,
                            DSJavaPlugin.this);
                    mDolbyClient.init(); // DS API calls can be made after this
                } break;
                case MSG_ON_ENABLED: {
                    // Sets the app's wanted state again after onDolbySurroundOn reported a state
                    // that differs from mDsActive.
                    mDolbyClient.setDsOn(mDsActive);
                } break;
                case MSG_PROFILE_CHANGED: {
                    // Selects mCurrentProfileId again after onProfileSelected reported a different
                    // profile.
                    mDolbyClient.setSelectedDolbyProfile(mCurrentProfileId);
                } break;
            }
            // Returning true tells the Handler the message was consumed here.
            return true;
        }
    }

    /**
     * DSJavaPlugin constructor
     * 
     * @param context Client context.
     */
    public DSJavaPlugin(Context context) {
        Log.i(TAG, "DSJavaPlugin v1.0");  // print a version string

        // Using the instance as the lock means external code synchronizing on this plugin also
        // blocks the lifecycle callbacks.
        mLock = this;
        mProfileIndex = new HashMap<String, Integer>();
        
        // First, try to determine Dolby service support using system property
        String dsState = new String();
        // The system property class is not public API, so its get method is reached by reflection;
        // any failure leaves dsState empty.
        try{
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");  
            Method get = systemProperties.getMethod("get", String.class);  
            dsState = (String) get.invoke(systemProperties, "dolby.ds.state");  
        }
        catch(ClassNotFoundException ex){
            Log.e (TAG, "android.os.SystemProperties Class not found!!!");  
        }
        catch(NoSuchMethodException ex){
            Log.e (TAG, "android.os.SystemProperties get Method not found!!!");  
        }
        catch(Exception ex){
            Log.e(TAG, "Other exceptions!!!");
            ex.printStackTrace();
        }

        // An empty property value counts as unsupported, and the client factory then gets the
        // final say below.
        if (dsState.isEmpty()) {
            mDsavailable = false; // Dolby service is not supported on the device
        }
        else {
            mDsavailable = true;
            Log.i(TAG, "dolby.ds.state is: " + dsState); 
         }
            
        // If system property availability cannot be determined, then ask the client factory
        if (!mDsavailable) {
            mDsavailable = DsClientFactory.isDsClientAvailable();
        }

        if (mDsavailable) {
            mDolbyClient = null;
            // The thread must be started before getLooper, and the create message is the first one
            // queued, so any later message runs after client creation.
            mHdlThread = new MyHandlerThread("MyHandlerThread", context);
            mHdlThread.start();
            mHandler = new Handler(mHdlThread.getLooper(), mHdlThread);
            mHandler.sendEmptyMessage(MSG_CREATE_DS_CLIENT);

            synchronized (mLock) {
                // An activity context is added to mActList at once, so the app counts as
                // foreground before any resume callback has arrived.
                if (context instanceof  Activity) {
                    ((Activity)context).getApplication().registerActivityLifecycleCallbacks(mAppCallback);
                    mActList.add(context.getClass().getName());
                    mIsActivity = true;
                    mClientContext = context;
                    DLog.d(TAG, "registerActivityLifecycleCallbacks in " + context.getClass().getName());
                }
                else if (context instanceof Service) {
                    ((Service)context).getApplication().registerActivityLifecycleCallbacks(mAppCallback);
                    mIsService = true;
                    mClientContext = context;
                    DLog.d(TAG, "registerActivityLifecycleCallbacks in " + context.getClass().getName());
                }
                else if (context instanceof Application) {
                    ((Application)context).registerActivityLifecycleCallbacks(mAppCallback);
                    mIsApplication = true;
                    mClientContext = context;
                    DLog.d(TAG, "registerActivityLifecycleCallbacks in " + context.getClass().getName());
                }
                else if (context instanceof Context) {
                    // The application context is assumed to be an Application.
                    ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(mAppCallback);
                    mIsBaseContext = true;
                    mClientContext = context;
                }
            }
        }
    }

    /**
     * @param profileIndex Dolby surround profile index.
     */
    public String getCurrentIndexProfileName(int profileIndex) {
        String profileName;
        // Valid indices are 0 to mProfileCount - 1; with a count of 4, index 4 returns null, and
        // after release the count is -1, so every index returns null.
        if (profileIndex < 0 || profileIndex > mProfileCount - 1) {
            profileName = null;
        } else {
            profileName = mProfileNames[profileIndex];
        }
        return profileName;
    }

    /**
     * @param configType Dolby surround configuration type. Valid values are
     *                    {@link DSJavaPlugin#SYSTEM_DS_CONFIG} and {@link DSJavaPlugin#GAME_DS_CONFIG} 
     */
    public int getDolbySurroundConfig(int configType) {
        DLog.d(TAG, "getDolbySurroundConfig: " + configType);
        // Saves the current client state into the fields for the chosen type and returns DSOK; any
        // exception, or an unknown type, gives DSERR.
        switch(configType){
            case SYSTEM_DS_CONFIG:
            {
                try {
                    // Overwrites the backup taken in onClientConnected, so a later restore brings
                    // back the state as it was at this call.
                    mOriDsActive = mDolbyClient.getDsOn();
                    int profile = mDolbyClient.getSelectedProfile();
                    mOriProfileId = profile;
                    mOriSettings = mDolbyClient.getProfileSettings(profile);
                    Log.v(TAG, "Back up sys config, mOriDsActive is: " + mOriDsActive + " mOriProfileId is:" + mOriProfileId);
                    return DSOK;
                } catch (Exception e) {
                    Log.e(TAG, "Exception on backup system DS config: " + e.getMessage());
                    e.printStackTrace();
                }
            } break;
                
            case GAME_DS_CONFIG:
            {
                try {
                    // Captures the profile and settings now active so
                    // setDolbySurrondConfig(GAME_DS_CONFIG) can reapply them; mDsActive itself is
                    // not read back.
                    mCurrentProfileId = mDolbyClient.getSelectedProfile();
                    mCurrSettings = mDolbyClient.getProfileSettings(mCurrentProfileId);
                    Log.v(TAG, "Back up GAME config, mDsActive is: " + mDsActive
                            + " mCurrentProfileId is:" + mCurrentProfileId);
                    return DSOK;
                } catch (Exception e) {
                    Log.e(TAG, "Exception on backup game DS config: " + e.getMessage());
                    e.printStackTrace();
                }
            } break;
        }
        return DSERR;
    }

    // Returns number of Dolby surround profiles, excluding the private ones
    public int getNumberOfDolbySurroundProfile() {
        return mProfileCount;
    }

    /**
     * @param id Dolby surround profile index selector. Valid values are
     *                    0 (movie), 1 (music), 2 (game) and 3 (voice).
     */
    public int getProfileIndex(int id) {
        if (mProfileIndex == null) {
            throw new RuntimeException();
        }
        // Maps the selector to a profile name; for example, if the client's third name is Game, id
        // 2 finds GAME and returns 2, while an unknown id or a name missing from the first four
        // profiles returns DSERR.
        switch (id) {
            case 0:
                return mProfileIndex.containsKey("MOVIE")? mProfileIndex.get("MOVIE"): DSERR;
            case 1:
                return mProfileIndex.containsKey("MUSIC")? mProfileIndex.get("MUSIC"): DSERR;
            case 2:
                return mProfileIndex.containsKey("GAME")? mProfileIndex.get("GAME"): DSERR;
            case 3:
                return mProfileIndex.containsKey("VOICE")? mProfileIndex.get("VOICE"): DSERR;
            default:
                return DSERR;
        }
    }

    // Used to determine if Dolby initialization was successful.
    public int initialize() {
        // mInitResult is set on the worker thread after the client connects, so callers can poll
        // this until it returns DSOK.
        return mInitResult;
    }

    // Used to determine if Dolby service is installed
    public boolean isAvailable() {
        return mDsavailable;
    }

    public void onClientConnected() {
        Log.i(TAG, "Dolby client connected...");
        try {
            // Backs up the system configuration before anything is changed, so suspendSession and
            // release can restore it.
            mOriDsActive = mDolbyClient.getDsOn();
            int profile = mDolbyClient.getSelectedProfile();
            mOriProfileId = profile;
            mOriSettings = mDolbyClient.getProfileSettings(profile);
            if (isUnSupportedDevices()) {
                mDsActive = false;
            } else {
                mDsActive = true;
            }
            // setDsOn is called only when the state differs from the one wanted.
            if (mOriDsActive != mDsActive) {
                mDolbyClient.setDsOn(mDsActive);
            }
            // On the first connection mProfileIndex is still empty, so the lookup returns DSERR
            // and the index falls back to 0 below.
            mCurrentProfileId = getProfileIndex(mCurrentProfileId);
            if (mCurrentProfileId < 0){
                mCurrentProfileId = 0;
            }
            // The chosen profile is reset before it is selected, so it starts from its default
            // settings.
            mDolbyClient.resetProfile(mCurrentProfileId);
            mDolbyClient.setSelectedDolbyProfile(mCurrentProfileId);
            // The count comes from the client's total, while mProfileIndex below is built from the
            // name array capped at four entries.
            mProfileCount = mDolbyClient.getProfileCount() - PRIVATE_PROFILE_NUMBER;
            mProfileNames = mDolbyClient.getProfileNames();
            int cnt = mProfileNames.length < MAX_AVAILABLE_PROFILES ? mProfileNames.length : MAX_AVAILABLE_PROFILES;
            mProfileIndex.clear();
            for (int i = 0; i < cnt; i++) {
                // Names are upper-cased so getProfileIndex can match them whatever case the client
                // uses.
                mProfileIndex.put(mProfileNames[i].toUpperCase(), i);
            }
            Log.d(TAG, " DS Profile and Index : " + mProfileIndex.toString());
            // Reached only if every client call above succeeded; any exception leaves mInitResult
            // at DSERR.
            mInitResult = DSOK;
            DLog.d(TAG, "Finished client connection");

        } catch (Exception e) {
            Log.e(TAG, "Exception setting profile: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void onClientDisconnected() {
        Log.i(TAG, "Dolby client disconnected");
    }

    public void onDolbySurroundOn(boolean isOn) {
        Log.i(TAG, "Dolby surround is " + ((isOn) ? "on" : "off"));
        // The app's state is enforced again only while it is not suspended and has a visible
        // activity; the message runs on the worker thread.
        if((isOn != mDsActive) && !mPaused && !isAppInBackground()) {
            mHandler.sendEmptyMessage(MSG_ON_ENABLED);
        }
    }

    public void onProfileNameChanged(int profileIndex, String newProfileName) {
        Log.i(TAG, "Dolby profile " + profileIndex + " name changed. new name = " + newProfileName);
    }

    public void onProfileSelected(int profileIndex) {
        Log.i(TAG, "Dolby profile changed, and the new profile is " + profileIndex);
        // Same rule as for on/off: a profile change made elsewhere is reverted only while the app
        // is active and in the foreground.
        if (mCurrentProfileId != profileIndex && !mPaused && !isAppInBackground()) {
            mHandler.sendEmptyMessage(MSG_PROFILE_CHANGED);
        }
    }

    public void onProfileSettingsChanged(int profileIndex) {
        Log.i(TAG, "Dolby profile " + profileIndex + " settings changed.");
    }

    /**
     * Restores the system configuration, releases the Dolby client and
     * unregisters the activity lifecycle callbacks.
     */
    public void release() {

        Log.i(TAG, "release()");

        // Without a completed connection nothing was changed, so there is nothing to restore or
        // release.
        if (mInitResult != DSOK){
            return;
        }

        // When paused, suspendSession has already restored the system config, so it is not
        // restored twice.
        if (!mPaused) {
            setDolbySurrondConfig(SYSTEM_DS_CONFIG);
        }

        try {
            // A failure here is logged, and the callbacks and thread are still cleaned up below.
            mDolbyClient.release();
        } catch (Exception e) {
            Log.e(TAG, "Exception in unBindFromRemoteRunningService.");
        }

        // The cast and the Application used for unregistering match the branch chosen in the
        // constructor.
        synchronized (mLock) {
            if (mIsActivity && mClientContext !=null) {
                ((Activity)mClientContext).getApplication()
                .unregisterActivityLifecycleCallbacks(mAppCallback);
                DLog.d(TAG, "unregisterActivityLifecycleCallbacks in " + mClientContext.getClass().getName());
            }
            else if (mIsService && mClientContext !=null) {
                ((Service)mClientContext).getApplication()
                .unregisterActivityLifecycleCallbacks(mAppCallback);
                DLog.d(TAG, "unregisterActivityLifecycleCallbacks in " + mClientContext.getClass().getName());
            }
            else if (mIsApplication && mClientContext !=null) {
                ((Application)mClientContext)
                .unregisterActivityLifecycleCallbacks(mAppCallback);
                DLog.d(TAG, "unregisterActivityLifecycleCallbacks in " + mClientContext.getClass().getName());
            } 
            else if (mIsBaseContext && mClientContext !=null) {
                ((Application)mClientContext.getApplicationContext())
                .unregisterActivityLifecycleCallbacks(mAppCallback);
            }
        }

        // quit drops any messages still queued, so pending re-apply requests are discarded.
        if (mHdlThread != null && mHdlThread.isAlive()) {
            mHdlThread.quit();
        }

        // At this point, Dolby service no longer alive
        mDsavailable = false;

        // At this point, further calls to DS APIs will return "DSERR".
        mInitResult = DSERR;

        // Makes getNumberOfDolbySurroundProfile return -1 and getCurrentIndexProfileName return
        // null for every index.
        mProfileCount = DSERR;
    }

    public int restartSession() {
        Log.i(TAG, "restartSession()");
        // Acts only after a successful suspendSession call, when the game configuration captured
        // there is waiting to be reapplied.
        if (mInitResult == DSOK && mPaused) {
            int configType = DSERR;
            // Takes a fresh system backup first, so a change made while the app was paused is what
            // release or the next suspend restores.
            int ret = getDolbySurroundConfig(SYSTEM_DS_CONFIG);
            if(ret == DSOK){
                configType = GAME_DS_CONFIG;
                ret = setDolbySurrondConfig(configType);
            }
            // The paused flag is cleared even if the backup or the game restore failed, so a later
            // suspendSession can run again.
            mPaused = false;
            return ret;
        } else
            return DSERR;
    }

    /**
     * set Dolby surround app configuration use GAME or SYSTEM config type
     * 
     * @param configType
     * @return
     */
    public int setDolbySurrondConfig(int configType) {
        Log.i(TAG, "setDolbySurrondConfig: " + configType);

        // Applies the saved configuration for the chosen type and returns DSOK; any exception, or
        // an unknown type, returns DSERR.
        switch(configType){

            case SYSTEM_DS_CONFIG:
            {
                try {
                    Log.v(TAG, "Restore sys config, mOriDsActive is: " + mOriDsActive + " mOriProfileId is:" + mOriProfileId);
                    // Settings are written before the profile is selected and DS is switched, so
                    // the restored profile is active with its saved values.
                    mDolbyClient.setProfileSettings(mOriProfileId, mOriSettings);
                    mDolbyClient.setSelectedProfile(mOriProfileId);
                    mDolbyClient.setDsOn(mOriDsActive);
                    return DSOK;
                } catch (Exception e) {
                    Log.e(TAG, "Exception in restore system ds configuration.");
                    e.printStackTrace();
                }
            } break;

            case GAME_DS_CONFIG:
            {
                try {
                    Log.v(TAG, "Restore GAME config, mDsActive is: " + mDsActive
                            + " mCurrentProfileId is: " + mCurrentProfileId);
                    // Reapplies what getDolbySurroundConfig(GAME_DS_CONFIG) captured, together
                    // with the app's wanted on/off state.
                    mDolbyClient.setProfileSettings(mCurrentProfileId, mCurrSettings);
                    mDolbyClient.setSelectedDolbyProfile(mCurrentProfileId);
                    mDolbyClient.setDsOn(mDsActive);
                    return DSOK;
                } catch (Exception e) {
                    Log.e(TAG, "Exception in restore system ds configuration.");
                }
            } break;
        }
        return DSERR;
    }

    /**
     * set profile to title's profile id
     * 
     * @param dsProfileId is the ID of Dolby Surround profile to be
     *            selected.<br>
     *            &nbsp&nbsp&nbsp The following IDs correspond to profile
     *            selections via UI: <br>
     *            &nbsp&nbsp&nbsp - PROFILE_MOVIE <br>
     *            &nbsp&nbsp&nbsp - PROFILE_MUSIC <br>
     *            &nbsp&nbsp&nbsp - PROFILE_GAME <br>
     *            &nbsp&nbsp&nbsp - PROFILE_VOICE
     * @return
     */
    public int setProfile(int dsProfileId) {
        Log.i(TAG, "setProfile is: " + dsProfileId);
        // Fails until onClientConnected has completed, and again after release.
        if (mInitResult != DSOK) {
            return DSERR;
        }

        // Profiles are changed only while DS processing is on.
        if (!mDolbyClient.getDsOn()) {
            Log.i(TAG, "Dolby audio processing is disabled and setProfile failed.");
            return DSERR;
        }

        // dsProfileId is the 0 to 3 selector understood by getProfileIndex, not a client profile
        // index.
        int profile = getProfileIndex(dsProfileId);
        if (profile < 0) {
            return DSERR;
        }
        try {
            mDolbyClient.resetProfile(profile);
            mDolbyClient.setSelectedDolbyProfile(profile);
            // Recorded only after both client calls succeed, so onProfileSelected compares against
            // the profile that is actually applied.
            mCurrentProfileId = profile;
            return DSOK;
        } catch (Exception e) {
            Log.e(TAG, "Exception setDolbySurroundprofile: " + e.getMessage());
            e.printStackTrace();
        }
        return DSERR;
    }

    public int suspendSession() {
        Log.i(TAG, "suspendSession()");
        // Only the first suspend after init or restart acts. The game config is captured for
        // restartSession first. mPaused is set even when the restore fails, so a later
        // restartSession still runs.
        if (mInitResult == DSOK && !mPaused) {
            getDolbySurroundConfig(GAME_DS_CONFIG);
            int ret = setDolbySurrondConfig(SYSTEM_DS_CONFIG);
            mPaused = true;
            return ret;
        } else
            return DSERR;
    }
}
