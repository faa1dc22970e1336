package com.quavera;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RRGooglelicense {
	// Generate 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[] {
		 0, 0, 0, 0, 0, 0,
		 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	private static String BASE64_PUBLIC_KEY = "REPLACE THIS WITH YOUR PUBLIC KEY";
	
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;

	private static final String UNITY_MANAGER = "GoogleLicensingManager";
	
	/**
	 * When the method was not found, the message is only logged; invocation errors are logged too,
	 * so the game object then receives nothing.
	 */
	private void UnitySendMessage(String aGameObj, String aFunctionName, String aMessage) {
		if (_unitySendMessageMethod != null) {
			try {
				// UnitySendMessage is static, so the receiver is null.
				_unitySendMessageMethod.invoke (null, aGameObj, aFunctionName, aMessage);
			} catch (IllegalArgumentException e) {
				Log.i("QuaveRa", "could not find UnitySendMessage method: " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.i("QuaveRa", "could not find UnitySendMessage method: " + e.getMessage());
			} catch (InvocationTargetException e) {
				Log.i("QuaveRa", "could not find UnitySendMessage method: " + e.getMessage());
			}
		}
		else
			Log.i("QuaveRa", "UnitySendMessage: "+aGameObj+", "+aFunctionName+", "+aMessage);
	}
		
	/**
	 * Returned by getActivity when the reflected field is missing or reading it throws; a null
	 * currentActivity is returned as is.
	 */
	public static Activity _activity = null;
	
	private static Activity getActivity() {
		if (_unityPlayerActivityField != null) {
			try {
				return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			} catch (Exception err) {
				Log.i("QuaveRa", "error getting currentActivity: " + err.getMessage());
			}
		}
		
		return _activity;
	}
	
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow(int responseCode) {
			Log.i("QuaveRa", "allow--->>> " + responseCode);
			UnitySendMessage(UNITY_MANAGER, "onLicensingSuccessful", String.valueOf(responseCode));
		}

		public void dontAllow(int responseCode) {
			Log.i("QuaveRa", "dontAllow--->>> " + responseCode);
			UnitySendMessage(UNITY_MANAGER, "onLicensingFailed", String.valueOf(responseCode));
		}

		public void applicationError(int responseCode) {
			Log.i("QuaveRa", "applicationError--->>> " + responseCode);
			UnitySendMessage(UNITY_MANAGER, "onLicensingError", String.valueOf(responseCode));
		}
	}
	
	private static RRGooglelicense _instance = null;
	private static Class<?> _unityPlayerClass;
	private static Field _unityPlayerActivityField;
	private static Method _unitySendMessageMethod;

	public static RRGooglelicense instance() {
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
			_instance = new RRGooglelicense();
		}
		
		return _instance;
	}
	
	public void licenseCheck(String aKey) {
		BASE64_PUBLIC_KEY = aKey;
		
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The callback and checker are built once per instance, so later calls reuse the
				// first checker and the key passed to them is ignored.
				if(mLicenseCheckerCallback == null) {
					final String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
										
					mLicenseCheckerCallback = new MyLicenseCheckerCallback();
					final APKExpansionPolicy aep = new APKExpansionPolicy(getActivity(), new AESObfuscator(SALT, getActivity().getPackageName(), deviceId));

					// Construct the LicenseChecker with a policy.
					aep.resetPolicy();
					mChecker = new LicenseChecker(getActivity(), aep, BASE64_PUBLIC_KEY);
				}

				// checkAccess returns at once; the verdict arrives later through the callback.
				mChecker.checkAccess(mLicenseCheckerCallback);
			}
		});
	}
}
