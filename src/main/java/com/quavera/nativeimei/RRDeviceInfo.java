/*
 * Returns a device identifier for a Unity host: the telephony device ID when it can be read,
 * otherwise the Settings ANDROID_ID, otherwise a random UUID. instance lazily creates the
 * singleton. On that first call it looks up UnityPlayer's currentActivity field and
 * UnitySendMessage method by reflection. getActivity reads that field, and falls back to the
 * static _activity when Unity is absent or the read fails.
 */
package com.quavera.nativeimei;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

public class RRDeviceInfo {

    private static RRDeviceInfo _instance = null;

    public static RRDeviceInfo instance() {
        if (_instance == null) {
            try
            {
                // cache the activity field & class reference for getting the current Activity in getActivity()
                _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
                _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            }
            catch (ClassNotFoundException e)
            {
                Log.i("QuaveRa", "could not find UnityPlayer class: " + e.getMessage());
            }
            catch (NoSuchFieldException e)
            {
                Log.i("QuaveRa", "could not find currentActivity field: " + e.getMessage());
            }
            catch (Exception e)
            {
                Log.i("QuaveRa", "unkown exception occurred locating getActivity(): " + e.getMessage());
            }

            // Created even when the reflection lookups fail; the Unity fields then stay null and
            // getActivity uses _activity.
            _instance = new RRDeviceInfo();
        }
        return _instance;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //	getActivity helper

    public static Activity _activity;
    /**
     * Filled once by instance(); while it is null, getActivity falls back to _activity.
     */
    private static Field _unityPlayerActivityField;
    private static Class<?> _unityPlayerClass;
    private static Method _unitySendMessageMethod;

    private static Activity getActivity() {
        if (_unityPlayerActivityField != null) {
            try {
                // currentActivity is a static field, so Field.get ignores the class object passed
                // as the target.
                return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
            } catch (Exception e) {
                Log.i("QuaveRa", "error getting currentActivity: " + e.getMessage());
            }
        }
        return _activity;
    }

    public String getDeviceIMEI() {
        // getActivity must return a non-null activity here, either Unity's current one or a preset
        // _activity.
        TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            String ausppchar;
            try {
                ausppchar = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                // Without the phone-state permission, or on Android 10 and later, ANDROID_ID is used.
                ausppchar = null;
            }

            // A null or empty device ID falls through to the ANDROID_ID lookup below.
            if ((ausppchar == null) || (ausppchar.isEmpty()) ) {
                //Nothing to do
                ;
            } else {
                return ausppchar;
            }
        }

        //If *#06# error, check android id
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        if (android_id == null) {
            // Without an ANDROID_ID a fresh random UUID is returned, so the value differs on every
            // such call.
            android_id = UUID.randomUUID().toString();
            if (android_id != null) {
                //Good UUID
            } else {
                Log.i("----->>>>>> Invalid UUID", "");
                android_id = "";
            }
        }

        return android_id;
    }
}
