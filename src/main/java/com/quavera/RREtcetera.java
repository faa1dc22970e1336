/*
 * Gives a Unity game device, memory, permission, display and preference queries, plus a modal
 * spinner and a blocking "app locked" dialog. Every context-bound call goes through getActivity,
 * which reads UnityPlayer.currentActivity by reflection. Before that it runs TryInitStaticMembers,
 * which looks the reflected members up when the singleton is first created. Permission outcomes
 * known at call time go back through UnitySendMessage. The preferences cache, localization map and
 * spinner dialog are static, so every instance shares them.
 */
package com.quavera;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLES30;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class RREtcetera {
    /**
     * Returns null when the reflected field was not found or reading it threw; the callers below
     * use the result without a null check, so they need UnityPlayer to hold a current activity.
     */
    private static Activity getActivity() {
        TryInitStaticMembers();
        if (_unityPlayerActivityField != null) {
            try {
                // currentActivity is a static field, so the object handed to get is ignored and
                // passing the Class works.
                return (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
            } catch (Exception err) {
                Log.i("QuaveRa", "error getting currentActivity: " + err.getMessage());
            }
        }
        return null;
    }

    private static ActivityManager getActivityManager(Context activity) {
        // A missing service becomes an UnsupportedOperationException, so this method never returns
        // null.
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        if (activityManager == null)
            throw new UnsupportedOperationException("Could not retrieve ActivityManager");

        return activityManager;
    }

    public static String getApplicationName() {
        ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is a literal held in nonLocalizedLabel; otherwise the
        // resource id is resolved, so the current locale's text is returned.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getActivity().getString(stringId);
    }

    private static RREtcetera _instance;
    /**
     * The singleton is created inside TryInitStaticMembers, after the reflection lookups have been
     * attempted.
     */
    public static RREtcetera instance() {
        TryInitStaticMembers();
        return _instance;
    }

    public RREtcetera() {
    }

    public boolean CheckApplicationPermission(String permission) {
        // Before API 23 permissions are granted at install time, so true is returned without
        // asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getActivity().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    public String DeviceManufac() {
        return Build.MANUFACTURER;
    }

    public String DeviceModel() {
        return Build.MODEL;
    }

    public String GetAndroidID() {
        return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public int GetMemoryClass() {
        ActivityManager activityManager = getActivityManager(getActivity());
        if (activityManager == null)
            return 0;
        // The memory class is the per-app heap limit in megabytes.
        return activityManager.getMemoryClass();
    }

    public long GetSystemAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = getActivityManager(getActivity());
        if (activityManager == null)
            return 0;
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes; dividing by 1048576 (2^20) gives whole megabytes, truncated, e.g.
        // 1610612736 bytes gives 1536.
        return mi.availMem / 1048576L;
    }

    private static SharedPreferences prefs = null;
    /**
     * The first call needs an activity and opens a private file named after the package; later
     * calls reuse that cached object.
     */
    public static SharedPreferences GetSharedPreferences() {
        if(prefs == null)
            prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        return prefs;
    }
    /**
     * Loads the preferences through GetSharedPreferences if nothing has yet.
     */
    public boolean GetSharedPreferencesBoolean(String key) {
        SharedPreferences preferences = GetSharedPreferences();
        // A key that was never written reads as false.
        return (preferences != null) ? preferences.getBoolean(key, false) : false;
    }


    public int GetGLVersion() {
        ActivityManager activityManager = getActivityManager(getActivity());
        if (activityManager == null)
            return 0;
        ConfigurationInfo configInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower
        // 16, e.g. 0x00030002 for ES 3.2.
        return configInfo.reqGlEsVersion;
    }

    public int GetRenderTargetCount() {
        ActivityManager activityManager = getActivityManager(getActivity());
        if (activityManager == null)
            return 0;
        else {
            // 0x00030000 is ES 3.0 in that packing; below it multiple render targets are not
            // queried and 1 is reported.
            if (GetGLVersion() >= 0x00030000) {
                int[] maxDrawBuffers = new int[1];
                // glGetIntegerv reads from the GL context current on the calling thread, so the
                // value is only meaningful when called on a thread that has one.
                GLES30.glGetIntegerv(GLES30.GL_MAX_DRAW_BUFFERS, maxDrawBuffers, 0);
                return maxDrawBuffers[0];
            }
            else
                return 1;
        }
    }

    public int OSSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Replies go to PermissionRequestCallbackInternal on the "RRAndroidAppPermission" object. When
     * a system request is actually made, nothing is sent here; the outcome reaches the activity's
     * permission result callback tagged with requestCode.
     */
    public void RequestPermission(String permission, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            UnityPlayer.UnitySendMessage ("RRAndroidAppPermission", "PermissionRequestCallbackInternal", "PERMISSION_GRANTED");
        } else {
            Activity act = getActivity();
            // A permission that is already granted triggers no request; the grant is reported
            // straight away.
            if (act.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                act.requestPermissions(new String[]{permission}, requestCode);
            } else {
                UnityPlayer.UnitySendMessage ("RRAndroidAppPermission", "PermissionRequestCallbackInternal", "PERMISSION_GRANTED");
            }
        }
    }

    public boolean ShouldShowPermissionDialog(String permission) {
        Activity act = getActivity();
        // Requires API 23; it is true when the user has denied the permission before but has not
        // chosen to stop being asked.
        return act.shouldShowRequestPermissionRationale(permission);
    }

    public boolean IsLowMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = getActivityManager(getActivity());
        if (activityManager == null)
            return false;
        activityManager.getMemoryInfo(mi);
        // lowMemory is set by the system when available memory has dropped to its low-memory
        // threshold.
        return mi.lowMemory;
    }

    ////////////////////////////////
    ////   Google TV Functions  ////
    ////////////////////////////////
    public boolean IsGoogleTVFeature() {
        Activity act = getActivity();
        return act.getPackageManager().
                hasSystemFeature("com.google.android.tv");
    }

    public boolean IsGoogleTV() {
        Activity act = getActivity();
        // Any device without the touchscreen feature counts as true here, whatever kind of device
        // it is.
        return ! act.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    //////////////////////////////////////////////
    ////   Activity Spinner Management        ////
    //////////////////////////////////////////////
    private static ProgressDialog _activityDialog;
    public boolean IsActivitySpinnerVisible() {
        return (_activityDialog != null && _activityDialog.isShowing());
    }

    /**
     * Both showing and hiding run on the UI thread. The single static dialog is reused, so each
     * show replaces its message. A non-zero aAutoCloseMS starts a thread that sleeps and then
     * dismisses whatever spinner is showing at that moment. For example, a show with 3000 followed
     * by a new show at 2000 ms still closes the second spinner at 3000 ms.
     */
    public void SetActivitySpinnerVisible(boolean aIsVisible, final String aMessage, final int aAutoCloseMS) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (aIsVisible) {
                    // Because the dialog is created once, it stays bound to the activity that was
                    // current at the first show.
                    if(_activityDialog == null)
                        _activityDialog = new ProgressDialog(getActivity());

                    _activityDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Not cancelable, so the back key cannot close the spinner; only a hide call
                    // or the timer does.
                    _activityDialog.setCancelable(false);
                    _activityDialog.setMessage(aMessage);
                    _activityDialog.show();
                }
                else if (_activityDialog != null && _activityDialog.isShowing()) {
                    _activityDialog.dismiss();
                }
            }
        });

        if (aAutoCloseMS != 0) {
            new Thread() {
                public void run() {
                    try {
                        // An interrupt ends the wait early, and the spinner is still dismissed.
                        Thread.sleep(aAutoCloseMS);
                    }
                    catch (InterruptedException e) {
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (_activityDialog != null && _activityDialog.isShowing())
                                _activityDialog.dismiss();
                        }
                    });
                }
            }.start();
        }
    }

    /////////////////////////////////
    /// Localization Management   ///
    /////////////////////////////////
    private static HashMap<String,String> m_localizationMap = new HashMap<>();
    public void SetLocalizationMap(String key, String value) {
        // A repeated key replaces the earlier value.
        m_localizationMap.put(key,  value);
    }
    /**
     * An unknown key yields "Missing Key:" plus the key, e.g. "Missing Key:title", so gaps show in
     * the UI instead of as null.
     */
    public static String GetString(String key) {
        if (m_localizationMap.containsKey(key)) {
            return m_localizationMap.get(key);
        }
        return "Missing Key:"+key;
    }

    private static Class<?> _unityPlayerClass;
    private static Field _unityPlayerActivityField;
    private static Method _unitySendMessageMethod;
    /**
     * The lookups are guarded by _instance, so they are attempted only once. A failure is only
     * logged, and the instance is still created, so the lookup is not retried and getActivity
     * keeps returning null.
     */
    private static void TryInitStaticMembers() {
        if (_instance == null) {
            try {
                _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
                _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);

            } catch (ClassNotFoundException e) {
                Log.i("QuaveRa", "could not find UnityPlayer class: " + e.getMessage());
            } catch (NoSuchFieldException e) {
                Log.i("QuaveRa", "could not find currentActivity field: " + e.getMessage());
            } catch (Exception err) {
                Log.i("QuaveRa", "unkown exception occurred locating getActivity(): " + err.getMessage());
            }
            _instance = new RREtcetera();
        }
    }

    public void ShowAppLockedDialog(String aTitle, String aMessage, String aButtonLabel, String aButtonURL) {
        // Only the first call on an instance shows a dialog. The flag is set before the UI-thread
        // post, so a second call arriving before the dialog appears is ignored too.
        if (m_isAppLockedDialogShowing)
            return;

        m_isAppLockedDialogShowing = true;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The dialog cannot be cancelled, so its single button is the only way out: it
                // opens aButtonURL with ACTION_VIEW and then closes the game.
                m_appLockedDialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(aTitle)
                        .setMessage(aMessage)
                        .setPositiveButton(aButtonLabel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aButtonURL));
                                getActivity().startActivity(intent);

                                // close game
                                try {
                                    // finishAffinity finishes this activity and those below it in
                                    // the task that share its affinity; an exception is only
                                    // logged.
                                    getActivity().finishAffinity();
                                } catch (Exception err) {
                                    Log.i("QuaveRa", "error calling finishAffinity: " + err.getMessage());
                                }
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
    }

    private AlertDialog m_appLockedDialog = null;
    private boolean m_isAppLockedDialogShowing = false;

    public int getDensityDpi() {
        Activity activity = getActivity();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // densityDpi is dots per inch bucketed by the system, e.g. 160 for mdpi, 240 for hdpi, 320
        // for xhdpi.
        return displaymetrics.densityDpi;
    }

    public String getScreenLayoutString() {
        // The mask keeps only the size bits (0 to 4) and drops the other screenLayout flags such
        // as long-screen and layout direction.
        int layout = (getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        switch (layout) {
        case 0: // Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
            return "SCREENLAYOUT_SIZE_UNDEFINED";
        case 4: // Configuration.SCREENLAYOUT_SIZE_XLARGE:
            return "SCREENLAYOUT_SIZE_XLARGE";
        case 3: // Configuration.SCREENLAYOUT_SIZE_LARGE:
            return "SCREENLAYOUT_SIZE_LARGE";
        case 2: // Configuration.SCREENLAYOUT_SIZE_NORMAL:
            return "SCREENLAYOUT_SIZE_NORMAL";
        case 1: // Configuration.SCREENLAYOUT_SIZE_SMALL:
            return "SCREENLAYOUT_SIZE_SMALL";
        default:
            return "UNKNOWN";
        }
    }

    public boolean isLargeDevice() {
        // Large and xlarge return true; small, normal, undefined and any other value fall through
        // to false.
        int layout = (getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        switch (layout) {
            case 3:// Configuration.SCREENLAYOUT_SIZE_LARGE:
                return true;
            case 4: // Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return true;
        }

        return false;
    }

    // Tablet = xlarge screen layout with an mdpi, hdpi or xhdpi density
    public boolean isTabletDevice() {
        final Context context = getActivity();

        int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean largeScreen = (layout == Configuration.SCREENLAYOUT_SIZE_XLARGE);

        if (largeScreen) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int DPI = displaymetrics.densityDpi;

            // Only 160, 240 and 320 dpi pass, so an xlarge screen at 480 dpi (xxhdpi) is not
            // treated as a tablet.
            if(DPI == DisplayMetrics.DENSITY_HIGH || DPI == DisplayMetrics.DENSITY_MEDIUM || DPI == DisplayMetrics.DENSITY_MEDIUM || DPI == DisplayMetrics.DENSITY_XHIGH)
                return true;
        }

        return false;
    }
}
