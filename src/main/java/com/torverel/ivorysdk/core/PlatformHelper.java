/*
 * Acts as the single process-wide bridge between the Android runtime and the native Ivory layer:
 * it tracks activity lifecycle and configuration changes, turns them into system events through
 * Ivory_Java, and exposes platform services (preferences, files, dialogs, identifiers, URLs,
 * clipboard) to callers. Initialize must run first, because it stores the Application that most
 * other methods read, registers this enum for lifecycle and component callbacks, and calls the
 * native Initialize last. The lifecycle callbacks share a small state machine (_activity,
 * _activityWillRecreate, _applicationIsInBackground, _orientationWillChange) that suppresses
 * launch and focus events while an activity is recreated for a configuration change. A file move
 * spans MoveFileDialog and onActivityResult through the static IVORY_MOVING_FILE_PATH.
 */
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The enum with one constant is the singleton, so the fields below are shared by every caller in
 * the process, and the lifecycle callbacks that mutate them are delivered by Android on the main
 * thread.
 */
@SuppressWarnings({"CanBeFinal", "UnnecessaryLocalVariable"})
public enum PlatformHelper implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2
{
  // Sole instance; callers and the nested dialog fragment reach the shared state only through
  // PlatformHelper.Instance.
  Instance;

  // Callers receive this as its ordinal through GetDeviceType, so Unknown=0, Phone=1 and Tablet=2;
  // reordering the constants changes the values seen across the bridge.
  public enum DeviceType
  {
    Unknown,
    Phone,
    Tablet
  }

  // Same ordinal contract through GetDeviceOrientationType: Unknown=0, Portrait=1, Landscape=2.
  public enum DeviceOrientationType
  {
    Unknown,
    Portrait,
    Landscape
  }

  // GetLogLevel indexes values() with the native integer, so the native side must use 0 None, 1
  // Error, 2 Warning and 3 All; any other value throws ArrayIndexOutOfBoundsException.
  public enum LogLevel
  {
    None,
    Error,
    Warning,
    All
  }

  // Set once in Initialize from the screen's physical size, and stays Unknown if the window
  // manager was unavailable.
  private DeviceType _deviceType = DeviceType.Unknown;
  // Seeded in Initialize from the display rotation, then kept current by onConfigurationChanged,
  // which compares against it to decide whether to emit orientation events.
  private DeviceOrientationType _deviceOrientationType = DeviceOrientationType.Unknown;
  private Application _application = null;
  // The whitelisted activity whose lifecycle drives application focus events; cleared when it is
  // destroyed and replaced when another whitelisted activity is created while it is null or is
  // resumed.
  private Activity _activity = null;
  // Last resumed activity of any kind, set before the whitelist check and cleared when it stops;
  // the debug overlay and the GL version lookup use it.
  private Activity _resumedActivity = null;
  // Local class names, as returned by Activity.getLocalClassName, of the activities whose
  // lifecycle is tracked; every lifecycle callback reads it, so Initialize must set it before the
  // first callback arrives.
  private List<String> _activityWhitelist = null;
  // Whitelisted activities that were created and not yet destroyed, in creation order; GetActivity
  // falls back to the last entry.
  private ArrayList<Activity> _activities = new ArrayList<>();
  // External observers that receive the whitelisted lifecycle callbacks after this class has
  // updated its own state for them.
  private ArrayList<IvoryActivityLifecycleListener> _ivoryActivityLifecycleListeners = new ArrayList<>();

  private static final String LOG_TAG = "IvorySDK";
  // True between a non-configuration stop of the tracked activity and its next start; it gates
  // StartedFromLaunch, StartedFromBackground and the trim-memory focus event.
  private boolean _applicationIsInBackground = false;
  // Set when the orientation changes while the tracked activity will be recreated or none exists;
  // the next resume of the tracked activity then emits OrientationChanged after layout.
  private boolean _orientationWillChange = false;
  // Set when the tracked activity pauses, stops, saves state or is destroyed while changing
  // configurations; it suppresses launch and focus events until the recreated activity resumes and
  // clears it.
  private boolean _activityWillRecreate = false;
  // Request code that MoveFileDialog passes to startActivityForResult and that onActivityResult
  // matches again.
  public static final int IVORY_MOVE_FILE_DIALOG_REQUEST_CODE = 17057;
  // Source path of the move in progress, written by MoveFileDialog, read by
  // HandleActivityWriteIntent and reset to empty once a result is handled; being static, it holds
  // one pending move at a time.
  public static String IVORY_MOVING_FILE_PATH = "";

  // Mirrors the platform lifecycle callbacks, but only for whitelisted activities, and each is
  // called after this class has updated _activity and its flags.
  public interface IvoryActivityLifecycleListener {
    void OnActivityCreated (Activity activity, Bundle savedInstanceState);
    void OnActivityStarted (Activity activity);
    void OnActivityResumed (Activity activity);
    void OnActivityPaused (Activity activity);
    void OnActivityStopped (Activity activity);
    void OnActivitySaveInstanceState (Activity activity, Bundle outState);
    void OnActivityDestroyed (Activity activity);
  }

  // A listener already registered (by equals) is ignored, so one listener never receives the same
  // callback twice.
  public void AddIvoryActivityLifecycleListener(IvoryActivityLifecycleListener listener) {
    if (!_ivoryActivityLifecycleListeners.contains(listener))
    {
      _ivoryActivityLifecycleListeners.add(listener);
    }
  }

  // Removing an unregistered listener does nothing; dispatch iterates the list with for-each, so
  // removing a listener from inside a callback raises ConcurrentModificationException.
  public void RemoveIvoryActivityLifecycleListener(IvoryActivityLifecycleListener listener) {
    _ivoryActivityLifecycleListeners.remove(listener);
  }

  PlatformHelper()
  {
  }

  // Reports one stored preference key and its Java type name to the native layer; Initialize calls
  // it once per stored entry.
  private native void AddUserData(String key, String type);

  private native int GetLogLevelNative();

  // Native-side startup, which the Java Initialize calls after callbacks and device info are in
  // place.
  private native void Initialize(Application application);

  // Finishes a move. On RESULT_OK with a destination Uri it copies the source bytes there, deletes
  // the source and emits MoveDialogSuccessful. An IOException emits MoveDialogFailed with the
  // message, and a non-OK result, null data or null activity emits MoveDialogCancelled. Each
  // payload carries absolute_path.
  private void HandleActivityWriteIntent(Activity activity, int result, Intent data) {
    JSONObject jsonObject = new JSONObject();
    if (result == Activity.RESULT_OK && data != null && activity != null) {
      // If the source can't be read, LoadBinaryFile logs and returns null, and this branch then
      // emits no event before the path is cleared.
      byte[] fileDataBytes = LoadBinaryFile(IVORY_MOVING_FILE_PATH);
      if (fileDataBytes != null) {
        try {
          OutputStream os = activity.getContentResolver().openOutputStream(data.getData());
          if (os != null) {
            try {
              os.write(fileDataBytes);
            } finally {
              os.close();
            }
          }

          // The source is deleted only after the stream was written and closed, which turns the
          // copy into a move; if write or close throws, control jumps to the catch and the source
          // remains.
          File f = new File(IVORY_MOVING_FILE_PATH);
          if (f.exists()) {
            f.delete();
          }

          try {
            jsonObject.put("absolute_path", IVORY_MOVING_FILE_PATH);
          } catch (JSONException e) {
            e.printStackTrace();
          }

          Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_FILE_MoveDialogSuccessful, jsonObject.toString());
        } catch (IOException e) {
          LogErrorNative(e.getMessage());

          try {
            jsonObject.put("absolute_path", IVORY_MOVING_FILE_PATH);
            jsonObject.put("error", e.getMessage());
          } catch (JSONException ex) {
            ex.printStackTrace();
          }

          Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_FILE_MoveDialogFailed, jsonObject.toString());
        }
      }
    } else {
      try {
        jsonObject.put("absolute_path", IVORY_MOVING_FILE_PATH);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_FILE_MoveDialogCancelled, jsonObject.toString());
    }

    // Reset on every path, so a later result with no pending move sees an empty path.
    IVORY_MOVING_FILE_PATH = "";
  }

  // Exact match on the local class name, which drops the package prefix: "MainActivity" for a
  // class in the app's package, or "ui.GameActivity" for one in a subpackage.
  private boolean IsActivityWhitelisted(Activity activity) {
    return _activityWhitelist.contains(activity.getLocalClassName());
  }

  private void Log(String message)
  {
    Log.v(LOG_TAG, message);
  }

  private void LogError(String message)
  {
    Log.e(LOG_TAG, message);
  }

  private void LogInfo(String message)
  {
    Log.i(LOG_TAG, message);
  }

  private void LogWarning(String message)
  {
    Log.w(LOG_TAG, message);
  }

  // Returns "" only if UTF-8 were unsupported. Base64.DEFAULT wraps lines at 76 characters and
  // ends with a newline, so "hi" becomes "aGk=\n" and callers comparing strings must trim. A null
  // string throws NullPointerException.
  public String Base64Encode(String string)
  {
    String encoded = "";
    try
    {
      encoded = Base64.encodeToString(string.getBytes("UTF-8"), Base64.DEFAULT);
    } catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return encoded;
  }

  private void CollectConsentsIds()
  {
  }

  // Sends an implicit broadcast whose action is actionName, with the payload in the "arguments"
  // extra; nothing is sent when no activity exists or it is finishing.
  public void BroadcastAction(String actionName, String arguments)
  {
    final Activity activity = PlatformHelper.Instance.GetActivity();
    if (activity != null && !activity.isFinishing())
    {
      Intent intent = new Intent(actionName);
      intent.putExtra("arguments", arguments);
      activity.sendBroadcast(intent);
    }
  }

  public void CopyToClipboard(String text)
  {
    // Uses the Application context, so it needs Initialize but no activity; the label is only the
    // clip's description, not part of the copied text.
    ClipboardManager clipboard = (ClipboardManager) _application.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("IvorySDK Clipboard", text);
    clipboard.setPrimaryClip(clip);
  }

  // Does nothing when the file is absent; failures are logged natively and not rethrown, and the
  // boolean result of delete is dropped.
  public void DeleteFile(String path)
  {
    try
    {
      if (FileExists(path))
      {
        File file = new File(path);
        file.delete();
      }
    } catch (Exception e)
    {
      LogErrorNative(e.getMessage());
    }
  }

  // Returns true only if the key existed; apply() updates the in-memory map at once and writes to
  // disk later, so an immediate HasPersistentData already sees the removal.
  public boolean DeletePersistentData(String key)
  {
    if (HasPersistentData(key))
    {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
      prefs.edit().remove(key).apply();
      return true;
    }

    return false;
  }


  // True when anything, file or directory, exists at the path; a null path throws inside the try,
  // is logged, and yields false.
  public boolean FileExists(String path)
  {
    try
    {
      File file = new File(path);
      if (file.exists())
        return true;
    } catch (Exception e)
    {
      LogErrorNative(e.getMessage());
    }

    return false;
  }
  // Returns the live list, not a copy, so a caller that changes it changes what the lifecycle
  // callbacks and GetActivity see.
  public ArrayList<Activity> GetActivities()
  {
    return _activities;
  }
  // Prefers the tracked activity; while that is null, as between destroy and recreation, it falls
  // back to the most recently created whitelisted activity still alive, else returns null.
  public Activity GetActivity()
  {
    Activity activity = this._activity;
    if (activity == null) {
      if (!this._activities.isEmpty()) {
        activity = this._activities.get(this._activities.size() - 1);
      }
    }
    return activity;
  }

  // AdvertisingIdClient.getAdvertisingIdInfo blocks and throws when called on the main thread, and
  // any such failure is printed and turned into "". The activity is preferred as context, with the
  // Application as fallback.
  public String GetAppTrackingIdentifier()
  {
    try
    {
      ContextWrapper _contextWrapper = _activity != null ? _activity : _application;
      AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_contextWrapper);

      return adInfo.getId();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return "";
  }

  public Application GetApplication()
  {
    return _application;
  }

  public String GetApplicationDomainIdentifier() {
    return _application.getPackageName();
  }

  public String GetApplicationName() {
    PackageManager packageManager = GetApplication().getPackageManager();
    return _application.getApplicationInfo().loadLabel(packageManager).toString();
  }

  public String GetApplicationRootDirectory() {
    return GetApplication().getFilesDir() + File.separator;
  }

  // Combines versionName and versionCode, for example "2.4.1(57)"; returns "" if the package
  // lookup fails.
  public String GetApplicationVersion()
  {
    try
    {
      PackageInfo pInfo = _application.getPackageManager().getPackageInfo(GetApplication().getPackageName(), 0);
      return String.format(Locale.getDefault(), "%s(%d)", pInfo.versionName, pInfo.versionCode);
    } catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return "";
  }
  // Country of the JVM default locale, lowercased, so "US" becomes "us"; it is empty when the
  // locale has no country. It reads Locale.getDefault, while GetDeviceLanguageCode reads the
  // system configuration.
  public String GetDeviceCountryCode() {
    return Locale.getDefault().getCountry().toLowerCase();
  }
  // Returns the ISO language code of the system configuration's first locale, such as "en".
  public String GetDeviceLanguageCode() {
    Locale current;
    // Properly get current locale for Android 7.0 and up.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      current = Resources.getSystem().getConfiguration().getLocales().get(0);
    }
    // Get locale for Android 6.0 and below.
    else {
      current = Resources.getSystem().getConfiguration().locale;
    }
    return current.getLanguage();
  }

  public String GetDeviceOSVersion()
  {
    return Build.VERSION.RELEASE;
  }

  // Ordinal of the cached orientation, reflecting the last configuration change seen rather than a
  // fresh display query.
  public int GetDeviceOrientationType() {
    return _deviceOrientationType.ordinal();
  }

  // Ordinal of the device type fixed once in Initialize.
  public int GetDeviceType() {
    return _deviceType.ordinal();
  }

  // Maps the native level integer onto LogLevel by position.
  public LogLevel GetLogLevel() {
    return LogLevel.values()[GetLogLevelNative()];
  }

  // Reads an application-level meta-data value from the manifest and turns it into a string, so an
  // integer value 5 returns "5"; returns "" when no activity exists, the key is absent or the
  // package lookup fails.
  public String GetManifestValue(String key)
  {
    String value = "";
    Activity activity = GetActivity();
    if (activity != null)
    {
      try
      {
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        Object objectValue = applicationInfo.metaData.get(key);
        if (objectValue != null)
        {
          value = objectValue.toString();
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    return value;
  }

  // Doubles are kept as their raw IEEE-754 bits in a long slot (see the double SetPersistentData),
  // so 1.5 is stored as 0x3FF8000000000000. The default is encoded the same way, so a missing key
  // decodes back to defaultValue exactly. Reading the same key through the long overload returns
  // the bit pattern, not the number.
  public double GetPersistentData(String key, double defaultValue)
  {
    double data = defaultValue;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
    if (prefs != null)
    {
      try
      {
        long rawLong = prefs.getLong(key, Double.doubleToRawLongBits(defaultValue));
        data = Double.longBitsToDouble(rawLong);
      } catch (ClassCastException e)
      {
        data = defaultValue;
      }
    }
    return data;
  }

  // Values are never converted between types: a key saved as double (a long slot) or int reads
  // back here as defaultValue.
  public float GetPersistentData(String key, float defaultValue)
  {
    float data = defaultValue;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
    if (prefs != null)
    {
      try
      {
        data = prefs.getFloat(key, defaultValue);
      } catch (ClassCastException e)
      {
        data = defaultValue;
      }
    }
    return data;
  }

  // A value saved as long is not readable here and yields defaultValue.
  public int GetPersistentData(String key, int defaultValue)
  {
    int data = defaultValue;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
    if (prefs != null)
    {
      try
      {
        data = prefs.getInt(key, defaultValue);
      } catch (ClassCastException e)
      {
        data = defaultValue;
      }
    }
    return data;
  }

  // Also reads keys written by the double setter, returning their raw bits rather than the number.
  public long GetPersistentData(String key, long defaultValue)
  {
    long data = defaultValue;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
    if (prefs != null)
    {
      try
      {
        data = prefs.getLong(key, defaultValue);
      } catch (ClassCastException e)
      {
        data = defaultValue;
      }
    }
    return data;
  }

  // null is accepted as the default and is what a missing key returns then.
  public String GetPersistentData(String key, String defaultValue)
  {
    String data = defaultValue;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
    if (prefs != null)
    {
      try
      {
        data = prefs.getString(key, defaultValue);
      } catch (ClassCastException e)
      {
        data = defaultValue;
      }
    }
    return data;
  }

  // Also backs Legacy_HasGDPRConsent.
  public boolean GetPersistentData(String key, boolean defaultValue)
  {
    boolean data = defaultValue;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
    if (prefs != null)
    {
      try
      {
        data = prefs.getBoolean(key, defaultValue);
      } catch (ClassCastException e)
      {
        data = defaultValue;
      }
    }
    return data;
  }

  // Needs a resumed activity, else returns 0. reqGlEsVersion packs the major version in the upper
  // 16 bits and the minor in the lower 16, so 0x20000 is 2.0 and 0x30001 is 3.1; a report of 0 is
  // replaced by 0x10000, which is 1.0.
  public int GetReqGlEsVersion() {
    if  (this._resumedActivity == null) {
      return 0;
    }

    final ActivityManager activityManager = (ActivityManager) this._resumedActivity.getSystemService(Context.ACTIVITY_SERVICE);
    final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
    return configurationInfo.reqGlEsVersion != 0 ? configurationInfo.reqGlEsVersion : 0x10000;
  }

  public native long GetSystemTimestamp();

  // Reads the AppSet ID that Initialize stores under "google_idfv" once its task succeeds; before
  // that, the result is whatever the user profile already holds.
  public String GetVendorIdentifier()
  {
    return Ivory_Java.Instance.UserProfile.GetString("google_idfv");
  }

  public native void GrantTosPpConsent();

  public native void HandleBroadcastWithArguments(String broadcastName, String arguments);

  // True when the user has not limited ad tracking; false on any failure, including a call from
  // the main thread, where the blocking lookup throws.
  public boolean HasAppTrackingConsent()
  {
    try
    {
      ContextWrapper _contextWrapper = _activity != null ? _activity : _application;
      AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_contextWrapper);

      return !adInfo.isLimitAdTrackingEnabled();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  // Like every preference method here it reads the default preferences of _application, so
  // Initialize must have run.
  public boolean HasPersistentData(String key)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
    return prefs.contains(key);
  }

  public native boolean HasTosPpConsent();

  // Pops the back-stack entry pushed by ShowIvoryDebug, including the fragment itself; does
  // nothing without a resumed FragmentActivity.
  public void HideIvoryDebug()
  {
    if (this._resumedActivity != null && this._resumedActivity instanceof FragmentActivity)
    {
      ((FragmentActivity)(this._resumedActivity)).getSupportFragmentManager().popBackStack("IvoryDebug", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }

  // Later calls repeat only the whitelist assignment; everything else runs once, guarded by
  // _application. Order: register callbacks, report stored preference types to native, derive
  // device type and orientation, start the identifier lookups, then call the native Initialize.
  void Initialize(Application application, List<String> activityWhitelist)
  {
    this._activityWhitelist = activityWhitelist;
    if (this._application == null)
    {
      this._application = application;
      this._application.registerComponentCallbacks(this);
      // Activities created before this registration never reach onActivityCreated, so they are
      // never added to _activities, though a later resume can still make one the tracked activity.
      this._application.registerActivityLifecycleCallbacks(this);

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
      Map<String, ?> SharedPreferencesData = prefs.getAll();
      for (Map.Entry<String, ?> entry : SharedPreferencesData.entrySet())
      {
        if (entry != null && entry.getValue() != null)
        {
          // Matches exact boxed classes; string sets, which SharedPreferences also stores, fall
          // through unreported. Values from the double setter are stored as Long, so they are
          // reported as "Long".
          Class dataType = entry.getValue().getClass();
          if (dataType.equals(Boolean.class))
          {
            AddUserData(entry.getKey(), "Boolean");
          } else if (dataType.equals(Integer.class))
          {
            AddUserData(entry.getKey(), "Integer");
          } else if (dataType.equals(Long.class))
          {
            AddUserData(entry.getKey(), "Long");
          } else if (dataType.equals(Float.class))
          {
            AddUserData(entry.getKey(), "Float");
          } else if (dataType.equals(Double.class))
          {
            AddUserData(entry.getKey(), "Double");
          } else if (dataType.equals(String.class))
          {
            AddUserData(entry.getKey(), "String");
          }
        }
      }

      WindowManager windowManager = (WindowManager) this._application.getSystemService(Context.WINDOW_SERVICE);
      if (windowManager != null)
      {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        float screenWidthInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        float screenHeightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        // The sum of squared sides is the squared diagonal, so the 49 threshold means 7 inches. A
        // 1080x1920 screen at 420 dpi gives about 2.57 by 4.57 inches, and 6.6 + 20.9 = 27.5 is
        // below 49, so Phone.
        float diagonal = (screenWidthInches * screenWidthInches) + (screenHeightInches * screenHeightInches);
        if (diagonal >= 49.0f)
        {
          this._deviceType = DeviceType.Tablet;
        } else
        {
          this._deviceType = DeviceType.Phone;
        }

        // Classifies by rotation from the display's natural orientation: 0 and 180 degrees count
        // as Portrait, 90 and 270 as Landscape.
        switch (windowManager.getDefaultDisplay().getRotation()) {
          case Surface.ROTATION_0:
          case Surface.ROTATION_180:
            this._deviceOrientationType = DeviceOrientationType.Portrait;
            break;
          case Surface.ROTATION_90:
          case Surface.ROTATION_270:
            this._deviceOrientationType = DeviceOrientationType.Landscape;
            break;
          default:
            this._deviceOrientationType = DeviceOrientationType.Unknown;
            break;
        }
      }

      // getAdvertisingIdInfo blocks, so it runs on a background executor; an empty ID is sent as
      // the literal "NULL", and any exception leaves the consent ID unset.
      AsyncTask.execute(() -> {
        try
        {
          String advertising_id_value = "NULL";
          AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this._application);
          if (!adInfo.getId().isEmpty())
          {
            advertising_id_value = adInfo.getId();
          }
          Ivory_Java.Instance.Consents.SetConsentId("advertising_id", advertising_id_value);
        }
        catch (Exception e) {e.printStackTrace();}
      });

      // Asynchronous: the success listener runs later on the main thread and stores the AppSet ID
      // as "google_idfv", which GetVendorIdentifier returns; a failed task has no listener and
      // changes nothing.
      AppSetIdClient client = AppSet.getClient(this._application);
      Task<AppSetIdInfo> task = client.getAppSetIdInfo();
      task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>()
      {
        @Override
        public void onSuccess(AppSetIdInfo appSetIdInfo)
        {
          if (Ivory_Java.Instance.UserProfile.GetString("google_idfv") != appSetIdInfo.getId())
          {
            Ivory_Java.Instance.UserProfile.SetString("google_idfv", appSetIdInfo.getId());
          }
        }
      });
      {
        // Native startup does not wait for either identifier lookup to finish.
        Initialize(_application);
      }
    }
  }
  // Reads the preference key of the older consent flow; false when the key is missing.
  public boolean Legacy_HasGDPRConsent()
  {
    return GetPersistentData("has_gdpr_consent", false);
  }

  public boolean Legacy_IsGDPRConsentSet()
  {
    return HasPersistentData("has_gdpr_consent");
  }

  // Reads the whole file into memory in 1 KB chunks; on any failure, such as a missing file or no
  // permission, it logs natively and returns null.
  public byte[] LoadBinaryFile(String path)
  {
    ByteArrayOutputStream byteArrayOutputStream = null;
    try
    {
      File f = new File(path);
      FileInputStream fileInputStream = new FileInputStream(f);
      byteArrayOutputStream = new ByteArrayOutputStream();

      int n;
      byte[] buffer = new byte[1024];
      while ((n = fileInputStream.read(buffer)) != -1) {
        byteArrayOutputStream.write(buffer, 0, n);
      }
      fileInputStream.close();

      return byteArrayOutputStream.toByteArray();
    } catch (Exception e)
    {
      LogErrorNative("Exception when reading binary file:\n" + e.getMessage());
    }
    return null;
  }

  // Decodes as UTF-8; unlike LoadBinaryFile it returns "" instead of null on failure, so an empty
  // file and an unreadable one look the same.
  public String LoadTextFile(String path)
  {
    String text = null;
    ByteArrayOutputStream byteArrayOutputStream = null;
    try
    {
      File f = new File(path);
      FileInputStream fileInputStream = new FileInputStream(f);
      byteArrayOutputStream = new ByteArrayOutputStream();

      int n;
      byte[] buffer = new byte[1024];
      while ((n = fileInputStream.read(buffer)) != -1) {
        byteArrayOutputStream.write(buffer, 0, n);
      }
      fileInputStream.close();
      text = byteArrayOutputStream.toString("UTF-8");
    } catch (Exception e)
    {
      LogErrorNative("Exception when reading text file:\n" + e.getMessage());
    }

    return text == null ? "" : text;
  }

  public native void LogErrorNative(String text);
  public native void LogInfoNative(String text);
  public native void LogWarningNative(String text);

  // Opens the system create-document picker named after the source file; without a usable activity
  // or an existing file nothing happens and no event fires. The result comes back to the activity
  // and reaches HandleActivityWriteIntent only through onActivityResult of this class.
  public void MoveFileDialog(String path) {
    final Activity activity = PlatformHelper.Instance.GetActivity();
    if (activity != null && !activity.isFinishing()) {
      File f = new File(path);
      if (f.exists()) {
        // Stored before launching so HandleActivityWriteIntent knows which file to copy; a second
        // call before the first result overwrites it.
        IVORY_MOVING_FILE_PATH = path;

        Intent writeIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        writeIntent.addCategory(Intent.CATEGORY_OPENABLE);
        writeIntent.setType("*/*");
        writeIntent.putExtra(Intent.EXTRA_TITLE, f.getName());
        activity.startActivityForResult(writeIntent, IVORY_MOVE_FILE_DIALOG_REQUEST_CODE);
      }
    }
  }

  // Starting from the Application context requires FLAG_ACTIVITY_NEW_TASK, and NO_HISTORY keeps
  // the viewer out of the back stack. Opened is emitted right after startActivity and true is
  // always returned; if no app handles the URL, startActivity throws ActivityNotFoundException to
  // the caller.
  public boolean OpenURL(String url)
  {
    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    _application.startActivity(viewIntent);
    Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_URL_Opened);

    return true;
  }

  // Delegates to WebViewFragment.show with the current activity; false when no non-finishing
  // FragmentActivity is available.
  public boolean OpenWebView(String url)
  {
    final Activity activity = PlatformHelper.Instance.GetActivity();
    if (activity != null && !activity.isFinishing() && activity instanceof FragmentActivity) {
      return WebViewFragment.show((FragmentActivity) activity, url);
    }
    return false;
  }

  // Lists each whitelisted name under a collapsible header of the debug UI, so it must run after
  // Initialize has set the whitelist.
  public void RenderDebug() {
    if (Ivory_Java.Instance.Debug.ImGuiCollapsingHeader("Activity White List")) {
      for (int i = 0; i < this._activityWhitelist.size(); i++) {
        Ivory_Java.Instance.Debug.ImGuiText(this._activityWhitelist.get(i));
      }
    }
  }

  // Needs a tracked activity; while _activity is null, as during recreation, the runnable is
  // dropped, not queued.
  public void RunOnUiThread(final Runnable runnable)
  {
    if (_activity != null && runnable != null)
    {
      _activity.runOnUiThread(runnable);
    }
  }

  // Creates missing parent directories first, so the path must contain a directory part, because
  // getParentFile() returns null for a bare name. An existing file is overwritten, and write and
  // close errors are logged natively, not thrown.
  public void SaveBinaryFile(String path, byte[] buffer)
  {
    if (_application == null)
    {
      LogErrorNative("SaveTextFile failed. _activity is null");
      return;
    }

    try
    {
      File savedCopy = new File(path);
      savedCopy.getParentFile().mkdirs();
      FileOutputStream outputStream = new FileOutputStream(savedCopy);
      try
      {
        outputStream.write(buffer);
      }catch (Exception e)
      {
        LogErrorNative("SaveTextFile failed: " + e.toString());
      }
      finally
      {
        outputStream.close();
      }
    } catch (IOException e)
    {
      LogErrorNative("SaveTextFile failed: " + e.toString());
    }
  }

  // String.getBytes() uses the platform default charset, which on Android is UTF-8.
  public void SaveTextFile(String path, String text)
  {
    SaveBinaryFile(path, text.getBytes());
  }

  // Does nothing when the debug fragment isn't alive; otherwise it moves the update to the UI
  // thread through RunOnUiThread, which itself needs a tracked activity.
  public void SetIvoryDebugRect(final float x, final float y, final float w, final float h)
  {
    if (IvoryDebugFragment.instance != null) {
      RunOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          IvoryDebugFragment.instance.SetGLSurfaceViewRect(x, y, w, h);
        }
      });
    }
  }

  // SharedPreferences has no double type, so the raw bits go into a long slot; only the double
  // GetPersistentData overload turns them back into the number.
  public void SetPersistentData(String key, double value)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
    prefs.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
  }

  // A key written with one type and read with another yields the getter's default.
  public void SetPersistentData(String key, float value)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
    prefs.edit().putFloat(key, value).apply();
  }

  public void SetPersistentData(String key, int value)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
    prefs.edit().putInt(key, value).apply();
  }

  public void SetPersistentData(String key, long value)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
    prefs.edit().putLong(key, value).apply();
  }

  public void SetPersistentData(String key, String value)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
    prefs.edit().putString(key, value).apply();
  }

  public void SetPersistentData(String key, boolean value)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_application);
    prefs.edit().putBoolean(key, value).apply();
  }

  public void SetThreadName(String name)
  {
    Thread.currentThread().setName(name);
  }

  // Builds a text/plain share intent and wraps it in a chooser titled "Share Text"; does nothing
  // without a usable activity.
  public void ShareTextDialog(String textToShare)
  {
    final Activity activity = PlatformHelper.Instance.GetActivity();
    if (activity != null && !activity.isFinishing()) {
      Intent shareIntent = ShareCompat.IntentBuilder
              .from(activity)
              .setType("text/plain")
              .setText(textToShare)
              .getIntent();
      activity.startActivity(Intent.createChooser(shareIntent, "Share Text"));
    }
  }

  // The payload is a JSON object with required "title", "message", "default_value" and "button"
  // strings and an optional "cancel", such as {"title":"Name","message":"Enter
  // name","default_value":"","button":"OK"}. A missing required key throws JSONException before
  // show(), so nothing appears and no event fires. It must run on the UI thread with GetActivity
  // non-null.
  public void ShowInputTextDialog(final String payload)
  {
    try
    {
      final JSONObject jsonObject = new JSONObject(payload);
      // Create a new AlertDialog object and set its title, message, and buttons
      AlertDialog.Builder builder = new AlertDialog.Builder(GetActivity());
      builder.setTitle(jsonObject.getString("title"));
      builder.setMessage(jsonObject.getString("message"));

      // Add an input field to the dialog
      final EditText input = new EditText(GetActivity());
      input.setInputType(InputType.TYPE_CLASS_TEXT);
      input.setText(jsonObject.getString("default_value"));
      builder.setView(input);

      // Add OK and Cancel buttons to the dialog
      builder.setPositiveButton(jsonObject.getString("button"), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // Handle the OK button click here
          JSONObject resultObject = new JSONObject();
          try
          {
            // The text is read when OK is tapped, so it includes the user's edits to the default
            // value.
            resultObject.put("input", input.getText().toString());
          } catch (JSONException e)
          {
            e.printStackTrace();
          }
          Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_INPUT_DIALOG_PositiveAction, resultObject.toString());
        }
      });
      // Without "cancel" the dialog has only the OK button; a back press still dismisses it and
      // fires only Hidden.
      if (jsonObject.has("cancel"))
        builder.setNegativeButton(jsonObject.getString("cancel"), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            // Handle the cancel button click here
            dialog.cancel();
            Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_INPUT_DIALOG_NegativeAction);
          }
        });

      // Fires after every dismissal, so a button press is followed by Hidden: OK gives
      // PositiveAction, then Hidden.
      builder.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
          Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_INPUT_DIALOG_Hidden);
        }
      });
      // Show the dialog
      builder.show();
      // Emitted once show() returns, before any button or dismiss event.
      Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_INPUT_DIALOG_Shown);
    } catch (JSONException e)
    {
      e.printStackTrace();
    }

  }

  // Adds the debug fragment over android.R.id.content and records it on the back stack as
  // "IvoryDebug" for HideIvoryDebug; commitAllowingStateLoss lets this proceed even after the
  // activity saved its state.
  public void ShowIvoryDebug()
  {
    if (this._resumedActivity != null) {
      if (this._resumedActivity instanceof FragmentActivity) {
        FragmentActivity fragmentActivity = (FragmentActivity) this._resumedActivity;
        // The tag lookup keeps repeated calls from stacking a second overlay.
        if (fragmentActivity.getSupportFragmentManager().findFragmentByTag("IvoryDebugFragment") == null) {
          fragmentActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IvoryDebugFragment(), "IvoryDebugFragment").addToBackStack("IvoryDebug").commitAllowingStateLoss();
        }
      }
    }
  }

  // The payload carries "title", "message" and a "buttons" array of objects with "title" and
  // "action"; index 0 becomes the positive button, 1 the negative and 2 the neutral, and later
  // entries are ignored. An empty array throws JSONException and nothing is shown.
  public void ShowMessageDialog(final String payload)
  {
    try
    {
      final JSONObject jsonObject = new JSONObject(payload);
      // Create a new AlertDialog object and set its title, message, and buttons
      AlertDialog.Builder builder = new AlertDialog.Builder(GetActivity());
      builder.setTitle(jsonObject.getString("title"));
      builder.setMessage(jsonObject.getString("message"));

      JSONArray buttons = jsonObject.getJSONArray("buttons");
      builder.setPositiveButton(buttons.getJSONObject(0).getString("title"), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // Handle the OK button click here
          try
          {
            // The action is read from the captured JSON at click time and emitted as a plain event
            // name; a missing "action" surfaces as a RuntimeException on the UI thread instead of
            // being logged.
            Ivory_Java.Instance.Events.Emit(jsonObject.getJSONArray("buttons").getJSONObject(0).getString("action"));
          } catch (JSONException e)
          {
            throw new RuntimeException(e);
          }
        }
      });
      // With one button the dialog is positive-only: buttons [{"title":"OK","action":"ok_tapped"}]
      // shows a single OK that emits "ok_tapped".
      if (buttons.length() > 1)
      {
        builder.setNegativeButton(buttons.getJSONObject(1).getString("title"), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            // Handle the cancel button click here
            try
            {
              Ivory_Java.Instance.Events.Emit(jsonObject.getJSONArray("buttons").getJSONObject(1).getString("action"));
            } catch (JSONException e)
            {
              throw new RuntimeException(e);
            }
          }
        });
        if (buttons.length() > 2)
        {
          builder.setNeutralButton(buttons.getJSONObject(2).getString("title"), new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              try
              {
                Ivory_Java.Instance.Events.Emit(jsonObject.getJSONArray("buttons").getJSONObject(2).getString("action"));
              } catch (JSONException e)
              {
                throw new RuntimeException(e);
              }
            }
          });
        }
      }
      // Hidden fires after every dismissal, so it follows each button's action event.
      builder.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
          Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_MESSAGE_DIALOG_Hidden);
        }
      });
      // Show the dialog
      builder.show();
      Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_MESSAGE_DIALOG_Shown);
    } catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  // Same availability check as OpenWebView; the result of PrivacyCenterFragment.show is passed
  // through.
  public boolean ShowPrivacyCenter()
  {
    final Activity activity = PlatformHelper.Instance.GetActivity();
    if (activity != null && !activity.isFinishing() && activity instanceof FragmentActivity) {
      return PrivacyCenterFragment.show((FragmentActivity) activity);
    }
    return false;
  }

  // The result of Show is discarded, so callers can't tell when no FragmentActivity was available.
  public void ShowTosPpConsentDialog() {
    TosPpDialogFragment.Show();
  }

  public native void StartConsentProcess(CompletionListener listener);
  public native void StartTosPpConsentProcess(CompletionListener listener);

  // Callback handed to the native consent processes; the native code decides the message content.
  public static interface CompletionListener
  {
    public void invoke(String message);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState)
  {
    // Activities outside the whitelist are ignored entirely: they never join _activities, never
    // reach listeners and emit no events.
    if (!IsActivityWhitelisted(activity)) { return; }
    if (!this._activities.contains(activity))
    {
      this._activities.add(activity);
    }
    if (this._activity == null) {
      // The first activity of a fresh launch emits StartedFromLaunch, while a recreation after a
      // configuration change or a new activity created in the background does not. On rotation,
      // the pause already set _activityWillRecreate, so the recreated activity emits no launch
      // event.
      if (!this._applicationIsInBackground && !this._activityWillRecreate)
      {
        Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_APPLICATION_StartedFromLaunch);
      }
      this._activity = activity;
    }

    // trigger dispatch
    for (IvoryActivityLifecycleListener listener: this._ivoryActivityLifecycleListeners) {
      listener.OnActivityCreated(activity, savedInstanceState);
    }

    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.put("name", activity.getLocalClassName());
    } catch (JSONException e)
    {
      e.printStackTrace();
    }
    Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_WINDOW_Created, jsonObject.toString());
  }

  // If the destroyed activity was the tracked one, _activity becomes null so GetActivity falls
  // back to _activities, and a destroy during a configuration change keeps _activityWillRecreate
  // set for its successor.
  @Override
  public void onActivityDestroyed(Activity activity)
  {
    if (!IsActivityWhitelisted(activity)) { return; }
    this._activities.remove(activity);
    if (this._activity == activity) {
      if (this._activity.isChangingConfigurations())
      {
        this._activityWillRecreate = true;
      }
      this._activity = null;
    }

    // trigger dispatch
    for (IvoryActivityLifecycleListener listener: this._ivoryActivityLifecycleListeners) {
      listener.OnActivityDestroyed(activity);
    }

    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.put("name", activity.getLocalClassName());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_WINDOW_Destroyed, jsonObject.toString());
  }

  @Override
  public void onActivityPaused(Activity activity) {
    if (!IsActivityWhitelisted(activity)) { return; }
    // Only the tracked activity records a pending recreation; every whitelisted pause still emits
    // WINDOW_WillHide below.
    if (this._activity == activity) {
      if (this._activity.isChangingConfigurations())
      {
        this._activityWillRecreate = true;
      }
    }

    // trigger dispatch
    for (IvoryActivityLifecycleListener listener: this._ivoryActivityLifecycleListeners) {
      listener.OnActivityPaused(activity);
    }

    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.put("name", activity.getLocalClassName());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_WINDOW_WillHide, jsonObject.toString());
  }

  // Only the move-file request code is handled; results with other codes are ignored.
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (requestCode == IVORY_MOVE_FILE_DIALOG_REQUEST_CODE) {
      HandleActivityWriteIntent(activity, resultCode, data);
    }
  }

  @Override
  public void onActivityResumed(final Activity activity)
  {
    // Updated before the whitelist check, so non-whitelisted activities also count for the debug
    // overlay and the GL version lookup.
    this._resumedActivity = activity;
    if (!IsActivityWhitelisted(activity)) { return; }
    // For the tracked activity, a resume after recreation only clears the flag, and any other
    // resume emits GainedFocus. A different whitelisted activity takes over as tracked activity
    // silently, without focus events.
    if (this._activity == activity)
    {
      if (this._activityWillRecreate)
      {
        this._activityWillRecreate = false;
      }
      else
      {
        Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_APPLICATION_GainedFocus);
      }

      // Handles the orientation change deferred by onConfigurationChanged: the recreated content
      // view is observed until its first layout pass, so OrientationChanged fires once the new
      // dimensions apply.
      if (this._orientationWillChange)
      {
        this._orientationWillChange = false;
        _activity.getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Removes itself from the current _activity's view tree so the event fires once.
            if (Instance._activity != null)
            {
              _activity.getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_DEVICE_OrientationChanged);
          }
        });
      }
    }
    else
    {
      this._activity = activity;
    }

    // trigger dispatch
    for (IvoryActivityLifecycleListener listener: this._ivoryActivityLifecycleListeners) {
      listener.OnActivityResumed(activity);
    }

    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.put("name", activity.getLocalClassName());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_WINDOW_Shown, jsonObject.toString());
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState)
  {
    if (!IsActivityWhitelisted(activity)) { return; }
    // Saving state outside a configuration change emits WillLoseFocus, while during a change it
    // only marks recreation; no WINDOW event is emitted from this callback.
    if (this._activity == activity) {
      if (this._activity.isChangingConfigurations())
      {
        this._activityWillRecreate = true;
      }
      else
      {
        Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_APPLICATION_WillLoseFocus);
      }
    }

    // trigger dispatch
    for (IvoryActivityLifecycleListener listener: this._ivoryActivityLifecycleListeners) {
      listener.OnActivitySaveInstanceState(activity, outState);
    }
  }

  @Override
  public void onActivityStarted(Activity activity)
  {
    if (!IsActivityWhitelisted(activity)) { return; }
    // For the tracked activity this emits StartedFromBackground when returning from the
    // background, then WillGainFocus, and neither during recreation.
    if (this._activity == activity)
    {
      if (!this._activityWillRecreate)
      {
        // Trace: Home stops the activity and sets the flag; reopening starts it, giving
        // StartedFromBackground and WillGainFocus, and onActivityResumed then emits GainedFocus.
        if (this._applicationIsInBackground)
        {
          this._applicationIsInBackground = false;
          Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_APPLICATION_StartedFromBackground);
        }

        Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_APPLICATION_WillGainFocus);
      }
    }

    // trigger dispatch
    for (IvoryActivityLifecycleListener listener: this._ivoryActivityLifecycleListeners) {
      listener.OnActivityStarted(activity);
    }

    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.put("name", activity.getLocalClassName());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_WINDOW_WillShow, jsonObject.toString());
  }

  @Override
  public void onActivityStopped(Activity activity)
  {
    // Cleared before the whitelist check, mirroring how onActivityResumed sets it.
    if (this._resumedActivity == activity) {
      this._resumedActivity = null;
    }
    if (!IsActivityWhitelisted(activity)) { return; }
    // For the tracked activity, a stop outside a configuration change emits LostFocus and marks
    // the app as backgrounded.
    if (this._activity == activity) {
      if (this._activity.isChangingConfigurations())
      {
        this._activityWillRecreate = true;
      }
      else
      {
        Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_APPLICATION_LostFocus);
        this._applicationIsInBackground = true;
      }
    }

    // trigger dispatch
    for (IvoryActivityLifecycleListener listener: this._ivoryActivityLifecycleListeners) {
      listener.OnActivityStopped(activity);
    }

    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.put("name", activity.getLocalClassName());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_WINDOW_Hidden, jsonObject.toString());
  }

  // A real change emits OrientationWillChange at once and updates the cache, then chooses when
  // OrientationChanged fires. If no activity is tracked or the activity will be recreated, the
  // next resume handles it through _orientationWillChange; otherwise the next layout of the
  // current content view does.
  @Override
  public void onConfigurationChanged(Configuration newConfiguration)
  {
    switch (newConfiguration.orientation)
    {
      case Configuration.ORIENTATION_LANDSCAPE:
      {
        // A configuration change that keeps the same orientation, such as a locale or keyboard
        // change, emits nothing.
        if (this._deviceOrientationType != DeviceOrientationType.Landscape)
        {
          Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_DEVICE_OrientationWillChange);
          this._deviceOrientationType = DeviceOrientationType.Landscape;
          if (this._activity == null)
          {
            this._orientationWillChange = true;
          }
          else
          {
            try
            {
              ActivityInfo activityInfo = _application.getPackageManager().getActivityInfo(this._activity.getComponentName(), PackageManager.GET_META_DATA);
              // Reads the manifest's configChanges; without the orientation bit the system
              // recreates the activity, so its current view would never lay out in the new
              // orientation.
              if ((activityInfo.configChanges & ActivityInfo.CONFIG_ORIENTATION) == 0)
              {
                this._orientationWillChange = true;
              }
              else
              {
                // The activity handles rotation itself, so its existing view lays out again, and a
                // one-shot listener emits the event after that pass.
                final View content = this._activity.getWindow().getDecorView().findViewById(android.R.id.content);
                content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  public void onGlobalLayout() {
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_DEVICE_OrientationChanged);
                  }
                });
              }
            } catch (PackageManager.NameNotFoundException e)
            {
              e.printStackTrace();
            }
          }
        }
      }
      break;
      // Same flow as the landscape case, with Portrait as the target.
      case Configuration.ORIENTATION_PORTRAIT:
      {
        if (this._deviceOrientationType != DeviceOrientationType.Portrait)
        {
          Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_DEVICE_OrientationWillChange);
          this._deviceOrientationType = DeviceOrientationType.Portrait;
          if (this._activity == null)
          {
            this._orientationWillChange = true;
          }
          else
          {
            try
            {
              ActivityInfo activityInfo = _application.getPackageManager().getActivityInfo(this._activity.getComponentName(), PackageManager.GET_META_DATA);
              if ((activityInfo.configChanges & ActivityInfo.CONFIG_ORIENTATION) == 0)
              {
                this._orientationWillChange = true;
              }
              else
              {
                final View content = this._activity.getWindow().getDecorView().findViewById(android.R.id.content);
                content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  public void onGlobalLayout() {
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_DEVICE_OrientationChanged);
                  }
                });
              }
            } catch (PackageManager.NameNotFoundException e)
            {
              e.printStackTrace();
            }
          }
        }
      }
      break;
      // Any other orientation value resets the cache to Unknown with the same event flow.
      default:
      {
        if (this._deviceOrientationType != DeviceOrientationType.Unknown)
        {
          Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_DEVICE_OrientationWillChange);
          this._deviceOrientationType = DeviceOrientationType.Unknown;
          if (this._activity == null)
          {
            this._orientationWillChange = true;
          }
          else
          {
            try
            {
              ActivityInfo activityInfo = _application.getPackageManager().getActivityInfo(this._activity.getComponentName(), PackageManager.GET_META_DATA);
              if ((activityInfo.configChanges & ActivityInfo.CONFIG_ORIENTATION) == 0)
              {
                this._orientationWillChange = true;
              }
              else
              {
                final View content = this._activity.getWindow().getDecorView().findViewById(android.R.id.content);
                content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  public void onGlobalLayout() {
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_DEVICE_OrientationChanged);
                  }
                });
              }
            } catch (PackageManager.NameNotFoundException e)
            {
              e.printStackTrace();
            }
          }
        }
      }
      break;
    }
  }

  @Override
  public void onLowMemory() {}

  @Override
  public void onTrimMemory(int level)
  {
    // The app's UI was just hidden while still considered in the foreground
    if (level == TRIM_MEMORY_UI_HIDDEN && !this._applicationIsInBackground)
    {
      // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI leaves the screen; WillLoseFocus is
      // emitted early if the app isn't already backgrounded and the hide isn't a configuration
      // change. onActivitySaveInstanceState can emit the same event for this transition.
      if (this._activity != null && !this._activity.isChangingConfigurations())
      {
        Ivory_Java.Instance.Events.SystemEmit(Ivory_Java.SystemEvents.PLATFORM_APPLICATION_WillLoseFocus);
      }
    }
  }

  // Non-cancelable dialog that shows the terms and privacy text with tappable links; agreeing
  // calls the native GrantTosPpConsent.
  public static class TosPpDialogFragment extends DialogFragment
  {
    /**
     * Added in a transaction without back stack using commitAllowingStateLoss;
     * setCancelable(false) on the fragment blocks back-press dismissal, so only the agree button
     * closes it. Returns false when no usable FragmentActivity exists.
     */
    public static boolean Show()
    {
      final Activity activity = PlatformHelper.Instance.GetActivity();
      if (activity != null && !activity.isFinishing() && activity instanceof FragmentActivity) {
        TosPpDialogFragment tosPpDialogFragment = new TosPpDialogFragment();
        tosPpDialogFragment.setCancelable(false);
        ((FragmentActivity) activity).getSupportFragmentManager()
                .beginTransaction()
                .add(tosPpDialogFragment, "TosPpDialogFragment")
                .commitAllowingStateLoss();
        return true;
      }

      return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
      // Texts come from the localization keys tos_pp_title, tos_pp_message and tos_pp_agree.
      String dialogTitle = Ivory_Java.Instance.Localizations.GetLocalizedText("tos_pp_title");
      String dialogMessage = Ivory_Java.Instance.Localizations.GetLocalizedText("tos_pp_message");
      String dialogAgreeButton = Ivory_Java.Instance.Localizations.GetLocalizedText("tos_pp_agree");

      // Build message with links to the terms of service and privacy policy
      if (dialogMessage.contains("%s")) {
        // The message's first %s receives the terms link and the second the privacy link: "Accept
        // our %s and %s" with label "Terms" and URL u becomes "Accept our <a href=\"u\">Terms</a>
        // and ..." and is then rendered as HTML.
        String tos_label = Ivory_Java.Instance.Localizations.GetLocalizedText("tos");
        String tos_url = Ivory_Java.Instance.Localizations.GetLocalizedText("tos_url");
        String pp_label = Ivory_Java.Instance.Localizations.GetLocalizedText("pp");
        String pp_url = Ivory_Java.Instance.Localizations.GetLocalizedText("pp_url");
        tos_label = String.format("<a href=\"%s\">%s</a>", tos_url, tos_label);
        pp_label = String.format("<a href=\"%s\">%s</a>", pp_url, pp_label);
        dialogMessage = String.format(dialogMessage, tos_label, pp_label);
      }
      // The builder uses GetActivity rather than the fragment's own context; the fromHtml overload
      // with flags exists only from API 24, hence the version check.
      AlertDialog dialog = new AlertDialog.Builder(PlatformHelper.Instance.GetActivity())
              .setTitle(dialogTitle)
              .setMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(dialogMessage, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(dialogMessage))
              .setPositiveButton(dialogAgreeButton, new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which)
                {
                  // Consent is granted on tap, and the positive button then dismisses the dialog.
                  PlatformHelper.Instance.GrantTosPpConsent();
                }
              })
              .setCancelable(false)
              .create();
      return dialog;
    }

    @Override
    public void onStart()
    {
      super.onStart();
      // The message TextView exists only once the dialog is shown, so link handling is attached in
      // onStart; without LinkMovementMethod the anchors render but don't respond to taps.
      TextView textView = (TextView) getDialog().findViewById(android.R.id.message);
      if (textView != null)
      {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
      }
    }
  }
}
