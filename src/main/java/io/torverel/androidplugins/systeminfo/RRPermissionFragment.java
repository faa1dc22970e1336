/*
 * Runs a state machine that takes the user through Android runtime permission requests: external
 * storage, then phone state, plus account and coarse-location chains that are entered through
 * SetState. SetState stores the new state in a static field and at once runs that state's handler.
 * The handler either checks the permission and calls requestPermissions, shows a non-cancelable
 * dialog whose buttons call SetState again, opens the app settings screen, exits the process, or
 * reports completion to RRPermissionRequester. TryInit starts the flow only after both
 * onCreateView and OnUnityReady have run, in either order. onRequestPermissionsResult sends each
 * result to the granted or denied handler, and onResume moves a Settings state back to
 * ExternalStorage.
 */
package io.torverel.androidplugins.systeminfo;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RRPermissionFragment extends Fragment
{
	/*
	 * CONSTANTS
	 */
	public static final int				PERMISSION_REQUEST_CODE					= 1000;
	/**
	 * This key and the other lowercase keys below are not shown to the user as they are; GetString
	 * resolves them through RRSystemStrings, and the body texts are also used as String.format
	 * patterns filled with the game name and/or application name.
	 */
	private static final String			PERMISSION_BUTTON_CLOSE_GAME					= "permission_button_closegame";
	private static final String			PERMISSION_BUTTON_IMSURE						= "permission_button_imsure";
	private static final String			PERMISSION_BUTTON_OK							= "permission_button_ok";
	private static final String			PERMISSION_BUTTON_RETRY							= "permission_button_retry";
	private static final String			PERMISSION_BUTTON_SETTINGS						= "permission_button_settings";
	private static final String PERMISSION_CALLS_DENIED_BODY		= "permission_text1_calls";
	private static final String PERMISSION_CALLS_DENIED_FOREVER_BODY		= "permission_text2_calls";
	private static final String		PERMISSION_CALLS_TITLE							= "permission_title_calls";
	/**
	 * Keys of boolean flags in the shared preferences from RREtcetera; unlike the counters below,
	 * they persist across launches.
	 */
	private static final String			PERMISSION_CHECK_COARSE_LOCATION_KEY			= "CHECKED_COARSE_LOCATION";
	private static final String			PERMISSION_CHECK_READ_PHONE_STATE_KEY			= "CHECKED_READ_PHONE_STATE";
	private static final String	PERMISSION_CONTACTS_DENIED_BODY					= "permission_text1_contacts";
	private static final String			PERMISSION_CONTACTS_TITLE						= "permission_title_contacts";
	/**
	 * Manifest permission names; the result handlers compare incoming names against these with
	 * equalsIgnoreCase.
	 */
	private static final String			PERMISSION_EXTERNAL_STORAGE					= "android.permission.WRITE_EXTERNAL_STORAGE";
	private static final String PERMISSION_GET_ACCOUNTS					= "android.permission.GET_ACCOUNTS";
	private static final String PERMISSION_LOCATION_DENIED_BODY		= "permission_text1_location";
	private static final String PERMISSION_LOCATION_DENIED_FOREVER_BODY		= "permission_text2_location";
	private static final String		PERMISSION_LOCATION_TITLE						= "permission_title_location";
	private static final String			PERMISSION_READ_PHONE_STATE						= "android.permission.READ_PHONE_STATE";
	private static final String PERMISSION_STORAGE_DENIED_BODY		= "permission_text1_storage";
	private static final String PERMISSION_STORAGE_DENIED_FOREVER_BODY		= "permission_text2_storage";
	private static final String		PERMISSION_STORAGE_TITLE						= "permission_title_storage";
	private static final String			PERMISSION_ACCESS_COARSE_LOCATION				= "android.permission.ACCESS_COARSE_LOCATION";
	/**
	 * Static, so the current state belongs to the class rather than to one fragment instance;
	 * results are ignored while it is still None.
	 */
	private static eState				m_state											= eState.None;

	/*
	 * MEMBERS
	 */
	private String						m_gameName										= "";
	/**
	 * TryInit needs both this and m_isViewCreated to be true before it starts the flow.
	 */
	private boolean						m_isUnityReady									= false;
	private boolean						m_isViewCreated									= false;
	/**
	 * These decide which chain TryInit enters first; the phone flag is also read after storage is
	 * granted, so it decides whether storage leads on to ReadPhoneState or straight to Done.
	 */
	private boolean						m_isPhoneStateRequired							= true;
	private boolean						m_isExternalStorageRequired						= true;
	/**
	 * Number of times each Init method has run in this instance; zero means the first check, which
	 * shows the intro dialog instead of requesting.
	 */
	private int							m_storageCheckCount								= 0;
	private int							m_phoneCheckCount								= 0;
	private int							m_accountsCheckCount							= 0;
	private int							m_locationCheckCount							= 0;
	/**
	 * Set when a rationale dialog is shown; the next Init pass then requests the permission even
	 * if Android still wants a rationale, and clears the flag.
	 */
	private boolean						m_hasShownStoragePopup							= false;
	private boolean						m_hasShownPhonePopup							= false;
	private boolean						m_hasShownAccountsPopup							= false;
	private boolean						m_hasShownLocationPopup							= false;
	/**
	 * Each dialog reference is non-null while that dialog is on screen and cleared in every button
	 * handler; IsDialogPresent uses them to suppress denial handling.
	 */
	AlertDialog							m_storageDialog									= null;
	AlertDialog							m_phoneDialog									= null;
	AlertDialog							m_accountsDialog								= null;
	AlertDialog							m_locationDialog								= null;
	
	/*
	 * INTERNAL FUNCTIONS
	 * AutoInitState, InitAccessLocation, InitDone, InitExternalStorage,
InitExternalStorageDeniedForever, InitGetAccounts,
InitQuit, InitReadPhoneState, InitReadPhoneStateDeniedForever,
InitSettings, IsDialogPresent, OnPermissionDenied, OnPermissionGranted,
ShowAccessLocationDeniedForeverMessage, ShowAccessLocationMessage,
ShowExternalStorageMessage, ShowGetAccountsMessage, ShowReadPhoneStateMessage,
TryInit
	 */

	private void AutoInitState()
	{
		// Only Settings is remapped: after the user comes back from the app settings screen, the
		// flow starts again at the storage check.
		switch(m_state)
		{
			case Settings:
				SetState(eState.ExternalStorage);
				break;
			default:
				break;
		}
	}

	private String GetString(final String aID)
	{
		// Resolves a text key through RRSystemStrings.GetKey.
		return RRSystemStrings.GetKey(aID);
	}

	private void InitAccessLocation()
	{
		// A stored true means the location intro was already shown in some earlier run, so the
		// intro is shown at most once across launches.
		Boolean lIsStored = false;
		if(RREtcetera.GetSharedPreferences() != null)
			lIsStored = RREtcetera.GetSharedPreferences().getBoolean(PERMISSION_CHECK_COARSE_LOCATION_KEY, false);

		// Example first run: not granted, flag false, count 0, so the flag is written and the
		// intro is shown; its OK button calls SetState(AccessLocation), and now the count is 1, so
		// the permission is requested.
		if(getActivity().checkSelfPermission(PERMISSION_ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			SetState(eState.Done);
		else if(lIsStored || m_locationCheckCount != 0)
			requestPermissions(new String[] { PERMISSION_ACCESS_COARSE_LOCATION }, PERMISSION_REQUEST_CODE);
		else
		{
			if(RREtcetera.GetSharedPreferences() != null)
			{
				RREtcetera.GetSharedPreferences().edit().putBoolean(PERMISSION_CHECK_COARSE_LOCATION_KEY, true).commit();
				Log("PERMISSION_CHECK_COARSE_LOCATION_KEY::true");
			}

			SetState(eState.AccessLocationIntro);
		}

		// Incremented on every branch, including the granted one.
		m_locationCheckCount++;
	}

	private void InitDone()
	{
		// Every chain ends here with success reported as true, even when the user chose to skip a
		// permission with the IMSURE button.
		RRPermissionRequester.instance().onComplete(true);
	}

	private void InitExternalStorage()
	{
		// Trace: the first pass (count 0) shows the intro; OK re-enters with count 1, and since no
		// rationale is wanted yet, it requests. After a denial with rationale the Denied dialog
		// shows, and Retry re-enters with m_hasShownStoragePopup true, so it requests again.
		if(getActivity().checkSelfPermission(PERMISSION_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
		{
			if(m_isPhoneStateRequired)
				SetState(eState.ReadPhoneState);
			else
				SetState(eState.Done);
		}
		else if(m_storageCheckCount != 0 && (!shouldShowRequestPermissionRationale(PERMISSION_EXTERNAL_STORAGE) || m_hasShownStoragePopup))
		{
			// Cleared so that a later pass where a rationale is wanted goes through the dialog
			// again before the next request.
			m_hasShownStoragePopup = false;
			requestPermissions(new String[] { PERMISSION_EXTERNAL_STORAGE }, PERMISSION_REQUEST_CODE);
		}
		else if(m_storageCheckCount == 0)
			SetState(eState.ExternalStorageIntro);
		else
			SetState(eState.ExternalStorageDenied);

		// Counted on every pass, so only the very first pass of this instance can reach the intro
		// branch.
		m_storageCheckCount++;
	}

	private void InitExternalStorageDeniedForever()
	{
		// The dialog is built and shown on the UI thread through runOnUiThread; it cannot be
		// cancelled, so the user must open settings or close the game.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The message pattern takes the game name and then the application name.
				m_storageDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
				.setTitle(GetString(PERMISSION_STORAGE_TITLE))
				.setMessage(String.format(GetString(PERMISSION_STORAGE_DENIED_FOREVER_BODY), m_gameName, RREtcetera.getApplicationName())).
				setPositiveButton(GetString(PERMISSION_BUTTON_SETTINGS), new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						m_storageDialog = null;
						SetState(eState.Settings);
					}
				}).setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						m_storageDialog = null;
						SetState(eState.Quit);
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		});
	}

	private void InitGetAccounts()
	{
		// Same decision order as InitExternalStorage, but a grant finishes the flow instead of
		// moving on to another permission.
		if(getActivity().checkSelfPermission(PERMISSION_GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
			SetState(eState.Done);
		else if(m_accountsCheckCount != 0 && (!shouldShowRequestPermissionRationale(PERMISSION_GET_ACCOUNTS) || m_hasShownAccountsPopup))
		{
			m_hasShownAccountsPopup = false;
			requestPermissions(new String[] { PERMISSION_GET_ACCOUNTS }, PERMISSION_REQUEST_CODE);
		}
		else if(m_accountsCheckCount == 0)
			SetState(eState.GetAccountsIntro);
		else
			SetState(eState.GetAccountsDenied);

		m_accountsCheckCount++;
	}

	private void InitQuit()
	{
		// Ends the whole process with status 0 without reporting any result to
		// RRPermissionRequester.
		System.exit(0);
	}

	private void InitReadPhoneState()
	{
		// The stored flag is written when the user skips phone state with IMSURE or when it is
		// denied for good; it is then treated like a grant on every later launch.
		Boolean lIsStored = false;
		if(RREtcetera.GetSharedPreferences() != null)
		{
			lIsStored = RREtcetera.GetSharedPreferences().getBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, false);
		}

		// The stored flag is checked first, so a skipped permission is never requested again.
		if(lIsStored || getActivity().checkSelfPermission(PERMISSION_READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
			SetState(eState.Done);
		else if(m_phoneCheckCount != 0 && (!shouldShowRequestPermissionRationale(PERMISSION_READ_PHONE_STATE) || m_hasShownPhonePopup))
		{
			m_hasShownPhonePopup = false;
			requestPermissions(new String[] { PERMISSION_READ_PHONE_STATE }, PERMISSION_REQUEST_CODE);
		}
		else if(m_phoneCheckCount == 0)
			SetState(eState.ReadPhoneStateIntro);
		else
			SetState(eState.ReadPhoneStateDenied);

		m_phoneCheckCount++;
	}

	private void InitReadPhoneStateDeniedForever()
	{
		// Same dialog as the storage denied-forever case, with the phone-state texts; Settings
		// leads, through onResume, back to the storage check.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_phoneDialog = new AlertDialog.Builder(getActivity()).setCancelable(false)
				.setTitle(GetString(PERMISSION_CALLS_TITLE))
				.setMessage(String.format(GetString(PERMISSION_CALLS_DENIED_FOREVER_BODY), m_gameName, RREtcetera.getApplicationName())).
				setPositiveButton(GetString(PERMISSION_BUTTON_SETTINGS), new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						m_phoneDialog = null;
						SetState(eState.Settings);
					}
				}).setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						m_phoneDialog = null;
						SetState(eState.Quit);
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		});
	}

	private void InitSettings()
	{
		// Opens this package's app details screen; the state stays Settings until onResume remaps
		// it.
		final Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setData(Uri.parse("package:" + getActivity().getPackageName()));
		getActivity().startActivity(i);
	}

	/**
	 * True while any of the four permission dialogs is open.
	 */
	private boolean IsDialogPresent()
	{
		return m_storageDialog != null || m_phoneDialog != null || m_accountsDialog != null || m_locationDialog != null;
	}

	private void Log(final String aMessage)
	{
		Log.i("ExampleDev", "RRPermissionFragment::" + aMessage);
	}

	private void OnPermissionDenied(final String aPermission)
	{
		// Returns early while a dialog is open, so a result that arrives under a dialog does not
		// stack a second one.
		Log("OnPermissionDenied::aPermission:" + aPermission + "::IsDialogPresent:" + IsDialogPresent());
		if(IsDialogPresent())
			return;

		// After a denial, Android reports no rationale only when the user has chosen not to be
		// asked again, so this branch handles permanent denials.
		if(shouldShowRequestPermissionRationale(aPermission) == false)
		{
			Log("OnPermissionDenied::NEVER ASK AGAIN::aPermission:" + aPermission);
			// A permanent storage denial blocks the game behind the settings dialog; phone state
			// and accounts are skipped, and location shows a final notice.
			if(aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE))
				SetState(eState.ExternalStorageDeniedForever);
			else if(aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE))
			{
				if(RREtcetera.GetSharedPreferences() != null)
				{
					RREtcetera.GetSharedPreferences().edit().putBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, true).commit();
					Log("PERMISSION_CHECK_READ_PHONE_STATE_KEY::true");
				}

				SetState(eState.Done);
			}
			else if(aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS))
				SetState(eState.Done);
			else if(aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION))
				SetState(eState.AccessLocationDeniedForever);
		}
		else
		{
			Log("OnPermissionDenied::ASK AGAIN::aPermission:" + aPermission);
			if(aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE))
			{
				// Storage denials are acted on only while the flow is in a storage state, so a
				// late result cannot pull another chain back here.
				if(m_state == eState.ExternalStorage || m_state == eState.ExternalStorageDenied || m_state == eState.ExternalStorageDeniedForever)
					SetState(eState.ExternalStorageDenied);
			}
			else if(aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE))
			{
				// Same guard for phone state; the account and location branches below have no such
				// guard.
				if(m_state == eState.ReadPhoneState || m_state == eState.ReadPhoneStateDenied || m_state == eState.ReadPhoneStateDeniedForever)
					SetState(eState.ReadPhoneStateDenied);
			}
			else if(aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS))
				SetState(eState.GetAccountsDenied);
			else if(aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION))
				SetState(eState.AccessLocationDenied);
		}
	}

	private void OnPermissionGranted(final String aPermission)
	{
		Log("OnPermissionGranted::aPermission:" + aPermission);
		// Only storage leads on to another permission; a name that matches none of the four
		// changes nothing.
		if(aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE))
		{
			if(m_isPhoneStateRequired)
				SetState(eState.ReadPhoneState);
			else
				SetState(eState.Done);
		}
		else if(aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE))
			SetState(eState.Done);
		else if(aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS))
			SetState(eState.Done);
		else if(aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION))
			SetState(eState.Done);
	}

	private void ShowAccessLocationDeniedForeverMessage()
	{
		// The message pattern takes only the application name, and its single OK button finishes
		// the flow.
		m_hasShownLocationPopup = true;
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder lBuilder;
				lBuilder = new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(GetString(PERMISSION_LOCATION_TITLE))
				.setMessage(String.format(GetString(PERMISSION_LOCATION_DENIED_FOREVER_BODY), RREtcetera.getApplicationName())).setIcon(android.R.drawable.ic_dialog_alert);
				lBuilder.setPositiveButton(GetString(PERMISSION_BUTTON_OK), new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						m_locationDialog = null;
						SetState(eState.Done);
					}
				});

				m_locationDialog = lBuilder.show();
			}
		});
	}

	/**
	 * aIsWarning true gives the intro, whose OK button starts the request; false gives the retry
	 * prompt, where IMSURE skips location and finishes.
	 */
	private void ShowAccessLocationMessage(final boolean aIsWarning)
	{
		m_hasShownLocationPopup = true;
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder lBuilder;
				lBuilder = new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(GetString(PERMISSION_LOCATION_TITLE))
				.setMessage(GetString(PERMISSION_LOCATION_DENIED_BODY)).setIcon(android.R.drawable.ic_dialog_alert);

				if(aIsWarning)
				{
					lBuilder.setPositiveButton(GetString(PERMISSION_BUTTON_OK), new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_locationDialog = null;
							SetState(eState.AccessLocation);
						}
					});
				}
				else
				{
					lBuilder.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_locationDialog = null;
							SetState(eState.AccessLocation);
						}
					}).setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_locationDialog = null;
							SetState(eState.Done);
						}
					});
				}

				m_locationDialog = lBuilder.show();
			}
		});
	}

	private void ShowExternalStorageMessage(final boolean aIsWarning)
	{
		// Unlike the other prompts, the retry form offers close game rather than IMSURE, so
		// storage cannot be skipped.
		m_hasShownStoragePopup = true;
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder lBuilder;
				lBuilder = new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(GetString(PERMISSION_STORAGE_TITLE))
				.setMessage(String.format(GetString(PERMISSION_STORAGE_DENIED_BODY), m_gameName)).setIcon(android.R.drawable.ic_dialog_alert);

				if(aIsWarning)
				{
					lBuilder.setPositiveButton(GetString(PERMISSION_BUTTON_OK), new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_storageDialog = null;
							SetState(eState.ExternalStorage);
						}
					});
				}
				else
				{
					lBuilder.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_storageDialog = null;
							SetState(eState.ExternalStorage);
						}
					}).setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_storageDialog = null;
							SetState(eState.Quit);
						}
					});
				}

				m_storageDialog = lBuilder.show();
			}
		});
	}

	private void ShowGetAccountsMessage(final boolean aIsWarning)
	{
		// Same layout as the location prompt; IMSURE skips accounts and finishes the flow.
		m_hasShownAccountsPopup = true;
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder lBuilder;
				lBuilder = new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(GetString(PERMISSION_CONTACTS_TITLE))
				.setMessage(GetString(PERMISSION_CONTACTS_DENIED_BODY)).setIcon(android.R.drawable.ic_dialog_alert);

				if(aIsWarning)
				{
					lBuilder.setPositiveButton(GetString(PERMISSION_BUTTON_OK), new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_accountsDialog = null;
							SetState(eState.GetAccounts);
						}
					});
				}
				else
				{
					lBuilder.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_accountsDialog = null;
							SetState(eState.GetAccounts);
						}
					}).setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_accountsDialog = null;
							SetState(eState.Done);
						}
					});
				}

				m_accountsDialog = lBuilder.show();
			}
		});
	}

	private void ShowReadPhoneStateMessage(final boolean aIsWarning)
	{
		// In the retry form, IMSURE also stores the phone-state flag, so later launches skip the
		// request.
		m_hasShownPhonePopup = true;
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder lBuilder;
				lBuilder = new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(GetString(PERMISSION_CALLS_TITLE))
				.setMessage(String.format(GetString(PERMISSION_CALLS_DENIED_BODY), m_gameName)).setIcon(android.R.drawable.ic_dialog_alert);

				if(aIsWarning)
				{
					lBuilder.setPositiveButton(GetString(PERMISSION_BUTTON_OK), new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_phoneDialog = null;
							SetState(eState.ReadPhoneState);
						}
					});
				}
				else
				{
					lBuilder.setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_phoneDialog = null;
							SetState(eState.ReadPhoneState);
						}
					}).setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							m_phoneDialog = null;
							if(RREtcetera.GetSharedPreferences() != null)
							{
								RREtcetera.GetSharedPreferences().edit().putBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, true).commit();
Log("PERMISSION_CHECK_READ_PHONE_STATE_KEY::true");
							}

							SetState(eState.Done);
						}
					});
				}

				m_phoneDialog = lBuilder.show();
			}
		});
	}

	private void TryInit()
	{
		// Whichever of onCreateView and OnUnityReady comes second starts the flow; the earlier
		// call returns here.
		if(!m_isViewCreated || !m_isUnityReady)
		{

			return;
		}

		// Below Android M, permissions are granted at install, so the flow finishes at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// The game name comes from the string resource named game_name in this package and
			// fills the dialog texts.
			m_gameName = getString(getResources().getIdentifier("game_name", "string", getActivity().getPackageName()));
			Log.i("ExampleDev", "Game name retrieved from getString:" + m_gameName);
			if(m_isExternalStorageRequired)
				SetState(eState.ExternalStorage);
			else if(m_isPhoneStateRequired)
				SetState(eState.ReadPhoneState);
			else
				SetState(eState.Done);
		}
		else
		{
			SetState(eState.Done);
		}
	}

	/*
	 * PUBLIC FUNCTIONS
	 * DisableExternalStorageRequirement, DisablePhoneStateRequirement,
OnUnityReady, SetState
	 */
	public void DisableExternalStorageRequirement()
	{
		// Read only in TryInit, so it takes effect only if called before the flow starts.
		m_isExternalStorageRequired = false;
	}

	public void DisablePhoneStateRequirement()
	{
		// Also read after storage is granted, so clearing it later still stops the flow from
		// moving on to phone state.
		m_isPhoneStateRequired = false;
	}

	public void OnUnityReady()
	{
		Log("OnUnityReady");
		// May start the flow if the view already exists.
		m_isUnityReady = true;
		TryInit();
	}

	public void SetState(final eState aState)
	{
		// Handlers run at once and often call SetState again, so one call can run through several
		// states; for example, ExternalStorage granted leads to ReadPhoneState granted and then
		// Done, all in one call stack.
		Log("SetState::eState:" + aState.toString());
		m_state = aState;
		switch(m_state)
		{
			case Settings:
				InitSettings();
				break;
			case ExternalStorage:
				InitExternalStorage();
				break;
			case ExternalStorageIntro:
				ShowExternalStorageMessage(true);
				break;
			case ExternalStorageDenied:
				ShowExternalStorageMessage(false);
				break;
			case ExternalStorageDeniedForever:
				InitExternalStorageDeniedForever();
				break;
			case ReadPhoneState:
				InitReadPhoneState();
				break;
			case ReadPhoneStateIntro:
				ShowReadPhoneStateMessage(true);
				break;
			case ReadPhoneStateDenied:
				ShowReadPhoneStateMessage(false);
				break;
			case ReadPhoneStateDeniedForever:
				InitReadPhoneStateDeniedForever();
				break;
			case GetAccounts:
				InitGetAccounts();
				break;
			case GetAccountsIntro:
				ShowGetAccountsMessage(true);
				break;
			case GetAccountsDenied:
				ShowGetAccountsMessage(false);
				break;
			case AccessLocation:
				InitAccessLocation();
				break;
			case AccessLocationIntro:
				ShowAccessLocationMessage(true);
				break;
			case AccessLocationDenied:
				ShowAccessLocationMessage(false);
				break;
			case AccessLocationDeniedForever:
				ShowAccessLocationDeniedForeverMessage();
				break;
			case Done:
				InitDone();
				break;
			case Quit:
				InitQuit();
				break;
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log("onCreateView");
		// Sets the view flag and may start the flow; the view itself comes from the base class.
		m_isViewCreated = true;
		TryInit();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aResults)
	{
		Log("onRequestPermissionsResult::requestCode:" + aRequestCode + "::m_state:" + m_state.toString());
		// Only results for this fragment's request code, once the flow has started and Unity is
		// ready; a cancelled request gives empty arrays, so the loop does nothing and the state
		// stays as it was.
		if(aRequestCode == PERMISSION_REQUEST_CODE && m_state != eState.None && m_isUnityReady)
		{
			for(int i = 0; i < aResults.length; i++)
			{
				Log("onRequestPermissionsResult::grantResults[" + i + "]:" + aResults[i] + "::permissions[" + i + "]:" + aPermissions[i]);
				// Each request here names one permission, so the loop usually runs once.
				if(aResults[i] == PackageManager.PERMISSION_GRANTED)
					OnPermissionGranted(aPermissions[i]);
				else
					OnPermissionDenied(aPermissions[i]);
			}
		}

		// The base class is called for every request code, handled here or not.
		super.onRequestPermissionsResult(aRequestCode, aPermissions, aResults);
	}

	@Override
	public void onResume()
	{
		Log("onResume::m_state:" + m_state.toString());
		// Remaps the state before the base onResume runs.
		AutoInitState();
		super.onResume();
	}

	public enum eState
	{
		/**
		 * Each permission has a check state plus Intro (first explanation), Denied (retry prompt)
		 * and, for some, DeniedForever; None is the start state, and Settings, Quit and Done are
		 * the ways out.
		 */
		None, ExternalStorage, ExternalStorageIntro, ExternalStorageDenied, ExternalStorageDeniedForever, ReadPhoneState, ReadPhoneStateIntro, ReadPhoneStateDenied, ReadPhoneStateDeniedForever, GetAccounts, GetAccountsIntro, GetAccountsDenied, AccessLocation, AccessLocationIntro, AccessLocationDenied, AccessLocationDeniedForever, Settings, Quit, Done
	}
}
