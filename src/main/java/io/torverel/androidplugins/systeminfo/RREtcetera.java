/*
 * Gives a Unity game device and app queries, permission handling and a few dialogs on Android.
 * Nearly every call first resolves the current Activity by reflection on
 * UnityPlayer.currentActivity through getActivity, which runs the one-time lookup in
 * TryInitStaticMembers. Static state is shared by all callers: the cached preferences, the
 * localization map filled by SetLocalizationMap and read by GetString, and a single spinner dialog
 * touched by UI-thread runnables and an auto-close thread. Permission outcomes that need no system
 * prompt are sent to the Unity object "RRAndroidAppPermission".
 */
package io.torverel.androidplugins.systeminfo;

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

///////////////////////////////////////////////////////////////////////////////////////////////////
// java class providing system information
//
public class RREtcetera
{
	/**
	 * Resolved once by reflection; if the lookup fails it stays null, getActivity then returns
	 * null, and callers that dereference the activity throw NullPointerException.
	 */
	static private Field _unityPlayerActivityField = null;
	static private Class<?> _unityPlayerClass = null;
	/**
	 * Also marks the one-time lookup as done, so a failed lookup is not retried.
	 */
	static private RREtcetera _instance = null;
	/**
	 * One spinner dialog shared by all calls; created the first time it is shown and reused after
	 * that.
	 */
	static private ProgressDialog _activityDialog = null;

	static private Method _unitySendMessageMethod = null;

	/**
	 * Static, so every caller shares it; putting a key again replaces its earlier value.
	 */
	static private HashMap<String, String> m_localizationMap = new HashMap<>();

	static private SharedPreferences prefs = null;

	/**
	 * Loads the preferences file named after the package, in private mode, on first use and
	 * returns the cached object after that.
	 */
	public static SharedPreferences GetSharedPreferences()
	{
		if (prefs == null)
		{
			prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		}

		return prefs;
	}

	public static String GetString(String Key)
	{
		if(m_localizationMap.containsKey(Key))
		{
			return m_localizationMap.get(Key);
		}
		// An unknown key yields a marker string rather than null, e.g. key "title" returns
		// "Missing Key:title".
		return "Missing Key:" + Key;
	}

	/**
	 * Runs the reflection lookup only while _instance is null.
	 */
	private static void TryInitStaticMembers()
	{
		if (RREtcetera._instance == null)
		{
			try
			{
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
			// Set after the catches, so an instance exists even when every lookup failed.
			RREtcetera._instance = new RREtcetera();
		}
	}


	private static Activity getActivity()
	{
		TryInitStaticMembers();

		if (_unityPlayerActivityField != null)
		{
			try
			{
				// currentActivity is static, so the object argument is ignored
			    return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch (Exception ex)
			{
				Log.i("QuaveRa", "error getting currentActivity: " + ex.getMessage());
			}
		}
		return null;
	}

	private static ActivityManager getActivityManager(Context context)
	{
	    // Throws instead of returning null, so the null checks in callers are reached only if this
	    // method changes.
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    if (am == null)
	    {
	        throw new UnsupportedOperationException("Could not retrieve ActivityManager");
	    }
	    return am;
	}

	public static String getApplicationName()
	{
	    ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
	    int stringId = applicationInfo.labelRes;
	    // labelRes of 0 means the label is held as a literal in nonLocalizedLabel; otherwise it is
	    // resolved from resources in the current locale.
	    return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getActivity().getString(stringId);
	}

	public static RREtcetera instance()
	{
		TryInitStaticMembers();
		return RREtcetera._instance;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////
// global
//
	public boolean IsGoogleTV()
	{
		// Treats any device without a touchscreen feature as a TV.
		return !getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
	}

	public boolean IsGoogleTVFeature()
	{
		return getActivity().getPackageManager().hasSystemFeature("com.google.android.tv");
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
// queries
//
	public int OSSDKVersion()
	{
		return android.os.Build.VERSION.SDK_INT;
	}

	public  String DeviceManufac()
	{
		return android.os.Build.MANUFACTURER;
	}

	public String DeviceModel()
	{
		return android.os.Build.MODEL;
	}

	public String GetAndroidID()
	{
		return Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
	}

	public int GetGLVersion()
	{
		ActivityManager am = getActivityManager(getActivity());
	    if (am == null)
	    {
	        return 0;
	    }

	    ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in the upper 16 bits and the minor version in the
		// lower 16 bits, e.g. 0x00030001 is GLES 3.1.
		return info.reqGlEsVersion;
	}

	public boolean IsActivitySpinnerVisible()
	{
		return (_activityDialog != null && _activityDialog.isShowing() == true);
	}

	public void SetActivitySpinnerVisible(final boolean aIsVisible, final String aMessage, final int aAutoCloseMS)
	{
		// Dialogs must be touched on the UI thread, so the work is posted there and this method
		// returns before it runs.
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (aIsVisible == true)
				{
					if (_activityDialog == null)
					{
						// Built with the activity current at first show and kept for later calls.
						_activityDialog = new ProgressDialog(getActivity());
					}
					_activityDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Not cancelable, so the spinner closes only through a later hide call or the
					// auto-close.
					_activityDialog.setCancelable(false);
					_activityDialog.setMessage(aMessage);
					_activityDialog.show();
				}
				else if (_activityDialog != null && _activityDialog.isShowing() == true)
				{
					_activityDialog.dismiss();
				}
			}
		});
		
		// 0 disables auto-close; e.g. 3000 starts a thread that sleeps 3 s and then posts a
		// dismiss, which closes whatever spinner is showing at that moment, even one shown by a
		// later call.
		if (aAutoCloseMS != 0)
		{
			new Thread()
			{
				@Override public void run() 
				{
					try
					{
						// An interrupt only ends the wait early; the dismiss is still posted.
						Thread.sleep(aAutoCloseMS);
					}
					catch(InterruptedException e)
					{

					}

					getActivity().runOnUiThread(new Runnable()
					{
						public void run()
						{
							if (_activityDialog != null && _activityDialog.isShowing() == true)
							{
								_activityDialog.dismiss();
							}
						}
					});

				}
			}.start();
		}
	}

	public boolean CheckApplicationPermission(String aPermission)
	{
		// Below API 23 permissions are granted at install time, so true is returned without a
		// check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			// no need to check this permission, user is < API 23
			return true;
		}

		return getActivity().checkCallingOrSelfPermission(aPermission) == PackageManager.PERMISSION_GRANTED;
	}

	public void RequestPermission(String aPermission, int aCode)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			// below API 23 permissions are granted at install time
			UnityPlayer.UnitySendMessage("RRAndroidAppPermission", "PermissionRequestCallbackInternal", "PERMISSION_GRANTED");
			return;
		}

		Activity activity = getActivity();
		// When the permission is already granted, no request is made and the grant is reported
		// straight away.
		if (activity.checkCallingOrSelfPermission(aPermission) != PackageManager.PERMISSION_GRANTED)
		{
			String[] permissionsRequired = new String[1];
			permissionsRequired[0] = aPermission;
			// The system delivers the user's answer to the activity's onRequestPermissionsResult
			// with aCode, not through this method.
			activity.requestPermissions(permissionsRequired, aCode);
		}
		else
		{
			UnityPlayer.UnitySendMessage("RRAndroidAppPermission", "PermissionRequestCallbackInternal", "PERMISSION_GRANTED");
		}
	}

	public boolean ShouldShowPermissionDialog(String aPermission)
	{
		// Asks the system whether a rationale should be shown for this permission before
		// requesting it.
		return getActivity().shouldShowRequestPermissionRationale(aPermission);
	}

	public void SetLocalizationMap(String Key, String Value)
	{
		m_localizationMap.put(Key, Value);
	}

	private AlertDialog m_appLockedDialog = null;
	/**
	 * Set on the calling thread before the dialog is posted, so a second call made before the
	 * dialog is built is ignored; nothing in the shown code clears it, so the dialog appears at
	 * most once per instance.
	 */
	private boolean m_isAppLockedDialogShowing = false;
	public void ShowAppLockedDialog(final String aTitle, final String aMessage, final String aButtonLabel, final String aButtonURL)
	{
		if (m_isAppLockedDialogShowing == false)
		{
			m_isAppLockedDialogShowing = true;

			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Not cancelable, so the button is the only way out: it opens aButtonURL in a
					// viewer activity, then finishAffinity closes this activity and those below it
					// in the same task.
					m_appLockedDialog = new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(aTitle).setMessage(aMessage).setPositiveButton(aButtonLabel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aButtonURL));
							getActivity().startActivity(browserIntent);

							try
							{
								getActivity().finishAffinity();
							}
							catch (Exception ex)
							{
								Log.i("QuaveRa", "error calling finishAffinity: " + ex.getMessage());
							}
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
				}
			});
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Define whether the device is a tablet

	public boolean isTabletDevice()
	{
		Context context = getActivity();

		// Only xlarge screens can count as a tablet
		boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		
		// If it is, check the screen density
		if (isTablet)
		{
			// Filled from the default display of the current window.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Accepts mdpi, hdpi or xhdpi; mdpi appears twice.
			if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM || dm.densityDpi == DisplayMetrics.DENSITY_HIGH || dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM || dm.densityDpi == DisplayMetrics.DENSITY_XHIGH)
			{
				return true;
			}
		}
		
		return false;
	}

	public String getScreenLayoutString()
	{
		Context context = getActivity();
		// Maps the size bits to the constant's name; any other value falls through to "UNKNOWN".
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
			case Configuration.SCREENLAYOUT_SIZE_SMALL			: return "SCREENLAYOUT_SIZE_SMALL";
			case Configuration.SCREENLAYOUT_SIZE_NORMAL			: return "SCREENLAYOUT_SIZE_NORMAL";
			case Configuration.SCREENLAYOUT_SIZE_LARGE			: return "SCREENLAYOUT_SIZE_LARGE";
			case Configuration.SCREENLAYOUT_SIZE_XLARGE			: return "SCREENLAYOUT_SIZE_XLARGE";
			case Configuration.SCREENLAYOUT_SIZE_UNDEFINED		: return "SCREENLAYOUT_SIZE_UNDEFINED";
		}
		
		return "UNKNOWN";		
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Querry for the Screen Density DPI
	
	//  LDPI = 120, 	// MDPI = 160, 		// TVDP = 213, 		// HDPI = 240, 		// XHDPI = 320,
	
	public int getDensityDpi()
	{
		Context context = getActivity();

		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    return dm.densityDpi;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Define whether we're on a phone or large device like a tablet
	
	public boolean isLargeDevice() 
	{
		Context context = getActivity();
		 
	    int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;		
	    // Large and xlarge sizes both count, unlike isTabletDevice, which also requires xlarge and
	    // a listed density.
	    return  size == Configuration.SCREENLAYOUT_SIZE_LARGE ||  size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Discover the available RAM on the system, in MB

	public long GetSystemAvailableMemory()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

	    ActivityManager am = getActivityManager(getActivity());
	    if (am == null)
	    {
	        return 0;
	    }

	    am.getMemoryInfo(mi);
	    // availMem is in bytes; dividing by 1024 * 1024 gives MB, e.g. 2147483648 bytes yields
	    // 2048.
	    return mi.availMem / 1048576L;
	}
	
	public boolean IsLowMemory()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

	    ActivityManager am = getActivityManager(getActivity());
	    if (am == null)
	    {
	        return false;
	    }

	    am.getMemoryInfo(mi);
	    // lowMemory is the system's flag that available memory is below its low-memory threshold.
	    return mi.lowMemory;
	}

	public int GetMemoryClass()
	{
		ActivityManager am = getActivityManager(getActivity());
		if (am == null)
		{
			return 0;
		}

		// The per-app heap limit in MB.
		return am.getMemoryClass();
	}

	public int GetRenderTargetCount()
	{
		ActivityManager am = getActivityManager(getActivity());
		if (am == null)
		{
			return 0;
		}
		int glVersion = GetGLVersion();
		// 0x00030000 is GLES 3.0; only then is GL_MAX_DRAW_BUFFERS queried. Otherwise one render
		// target is assumed.
		if (glVersion >= 0x00030000) 
		{
			int[] maxDrawBuffers = new int[1];
			// The value comes from the GL context current on the calling thread.
			GLES30.glGetIntegerv(GLES30.GL_MAX_DRAW_BUFFERS, maxDrawBuffers, 0);
			return maxDrawBuffers[0];
		}
		else
		{
			return 1;
		}
	}

	public boolean GetSharedPreferencesBoolean(String aKeyName)
	{
		// Loads the preferences through GetSharedPreferences if nothing has yet.
		SharedPreferences preferences = GetSharedPreferences();
		if (preferences != null)
		{
			// A missing key reads as false.
			return preferences.getBoolean(aKeyName, false);
		}
		return false;
	}
}
