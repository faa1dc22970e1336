package com.quavera;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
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

public class RRPermissionFragment extends Fragment {

    // Runs the runtime permission requests once both the view is created and Unity has called OnUnityReady.

    private static final String PERMISSION_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String PERMISSION_STORAGE_TITLE = "permission_title_storage";
    private static final String PERMISSION_STORAGE_DENIED_BODY = "permission_text1_storage";
    private static final String PERMISSION_STORAGE_DENIED_FOREVER_BODY = "permission_text2_storage";

    private static final String PERMISSION_CHECK_READ_PHONE_STATE_KEY = "CHECKED_READ_PHONE_STATE";
    private static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    private static final String PERMISSION_CALLS_TITLE = "permission_title_calls";
    private static final String PERMISSION_CALLS_DENIED_BODY = "permission_text1_calls";
    private static final String PERMISSION_CALLS_DENIED_FOREVER_BODY = "permission_text2_calls";

    private static final String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    private static final String PERMISSION_CONTACTS_TITLE = "permission_title_contacts";
    private static final String PERMISSION_CONTACTS_DENIED_BODY = "permission_text1_contacts";

    private static final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String PERMISSION_LOCATION_TITLE = "permission_title_location";
    private static final String PERMISSION_LOCATION_DENIED_BODY = "permission_text1_location";

    private static final String PERMISSION_BUTTON_RETRY = "permission_button_retry";
    private static final String PERMISSION_BUTTON_SETTINGS = "permission_button_settings";
    private static final String PERMISSION_BUTTON_CLOSE_GAME = "permission_button_closegame";
    private static final String PERMISSION_BUTTON_IMSURE = "permission_button_imsure";

    /**
     * One code is shared by all requests; the permission string in each result decides which
     * branch runs.
     */
    public static final int PERMISSION_REQUEST_CODE = 1000;

    public enum eState {
        None,
        ExternalStorage,
        ExternalStorageDenied,
        ExternalStorageDeniedForever,
        ReadPhoneState,
        ReadPhoneStateDenied,
        ReadPhoneStateDeniedForever,
        GetAccounts,
        GetAccountsDenied,
        AccessLocation,
        AccessLocationDenied,
        Settings,
        Quit,
        Done
    };

    /**
     * Static, so the state outlives a fragment instance; a new instance starts its counters and
     * flags fresh but keeps the last state, and onResume reads it.
     */
    private static eState m_state = eState.None;

    private String m_gameName = "";

    private boolean m_isUnityReady = false;
    private boolean m_isViewCreated = false;

    private int m_storageCheckCount = 0;
    private int m_phoneCheckCount = 0;
    private int m_accountsCheckCount = 0;
    private int m_locationCheckCount = 0;

    private boolean m_hasShownStoragePopup = false;
    private boolean m_hasShownPhonePopup = false;
    private boolean m_hasShownAccountsPopup = false;
    private boolean m_hasShownLocationPopup = false;

    AlertDialog m_storageDialog = null;
    AlertDialog m_phoneDialog = null;
    AlertDialog m_accountsDialog = null;
    AlertDialog m_locationDialog = null;

    private String GetString(String aKey) {
        return RRSystemStrings.GetKey(aKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log("onCreateView");
        m_isViewCreated = true;
        TryInit();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void Log(String aMsg)
    {
        Log.i("QuaveRa", "RRPermissionFragment::" + aMsg);
    }

    public void OnUnityReady()
    {
        Log("OnUnityReady");
        m_isUnityReady = true;
        TryInit();
    }

    private void AutoInitState() {
        // Returning from the settings screen restarts the flow at storage, so a permission granted
        // there is picked up; other states are left alone on resume.
        if (m_state == eState.Settings) {
            SetState(eState.ExternalStorage);
        }
    }

    @Override
    public void onResume()
    {
        Log("onResume::m_state:" + m_state.toString());
        AutoInitState();
        super.onResume();
    }

    /**
     * Both the view and Unity must be ready; whichever arrives second starts the flow. Before
     * Android M permissions are granted at install, so the flow ends at once.
     */
    private void TryInit() {
        if (m_isViewCreated && m_isUnityReady) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Looks up a "game_name" string resource by name; the lookup fails if the app
                // ships no such resource.
                m_gameName = getString(getResources().getIdentifier("game_name", "string", getActivity().getPackageName()));
                Log.i("QuaveRa", "Game name retrieved from getString:" + m_gameName);
                SetState(eState.ExternalStorage);
            } else {
                SetState(eState.Done);
            }
        }
    }

    private boolean IsDialogPresent() {
        return m_storageDialog != null || m_phoneDialog != null || m_accountsDialog != null || m_locationDialog != null;
    }

    private void OnPermissionGranted(String aPermission) {
        Log("OnPermissionGranted::aPermission:" + aPermission);
        if (aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE)) {
            SetState(eState.ReadPhoneState);
            return;
        }

        if (aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE)) {
            SetState(eState.Done);
            return;
        }

        if (aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS)) {
            SetState(eState.Done);
            return;
        }

        if (aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION)) {
            SetState(eState.Done);
            return;
        }
    }

    private void OnPermissionDenied(String aPermission) {
        Log("OnPermissionDenied::aPermission:" + aPermission + "::IsDialogPresent:" + IsDialogPresent());

        // Return if we already have a dialog opened
        if (IsDialogPresent()) return;

        // After a denial, a false rationale flag means the user picked "never ask again", so the
        // system prompt will not appear again and only settings or a fallback remain.
        if (!shouldShowRequestPermissionRationale(aPermission)) {
            Log("OnPermissionDenied::NEVER ASK AGAIN::aPermission:" + aPermission);

            if (aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE)) {
                // Storage is required, so point the user to the settings
                SetState(eState.ExternalStorageDeniedForever);
            } else if (aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE)) {
                // Remember the refusal so the phone permission is not asked again
                if(RREtcetera.GetSharedPreferences() != null)
                {
                    // Once this flag is stored, InitReadPhoneState skips straight to Done on every
                    // later run, including after app restarts.
                    RREtcetera.GetSharedPreferences().edit().putBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, true).commit();
                    Log("PERMISSION_CHECK_READ_PHONE_STATE_KEY::true");
                }
                SetState(eState.Done);
            } else if (aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS)) {
                SetState(eState.Done);
            } else if (aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION)) {
                SetState(eState.Done);
            }
        } else {
            Log("OnPermissionDenied::ASK AGAIN::aPermission:" + aPermission);

            if (aPermission.equalsIgnoreCase(PERMISSION_EXTERNAL_STORAGE)) {
                // The denied popup is only raised if the flow is still on storage, so a late
                // result cannot pull the flow back after it has moved on.
                if (m_state == eState.ExternalStorage ||
                        m_state == eState.ExternalStorageDenied ||
                        m_state == eState.ExternalStorageDeniedForever) {
                    SetState(eState.ExternalStorageDenied);
                }
            } else if (aPermission.equalsIgnoreCase(PERMISSION_READ_PHONE_STATE)) {
                // As with storage, only react while the flow is still on the phone permission.
                if (m_state == eState.ReadPhoneState ||
                        m_state == eState.ReadPhoneStateDenied ||
                        m_state == eState.ReadPhoneStateDeniedForever) {
                    SetState(eState.ReadPhoneStateDenied);
                }
            } else if (aPermission.equalsIgnoreCase(PERMISSION_GET_ACCOUNTS)) {
                SetState(eState.GetAccountsDenied);
            } else if (aPermission.equalsIgnoreCase(PERMISSION_ACCESS_COARSE_LOCATION)) {
                SetState(eState.AccessLocationDenied);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int aRequestCode, String permissions[], int[] aGrantResults)
    {
        Log("onRequestPermissionsResult::requestCode:" + aRequestCode + "::m_state:" + m_state.toString());

        // Results are ignored unless they carry this fragment's request code, the flow has
        // actually started, and Unity has signalled readiness; the base call still runs in every
        // case.
        if(aRequestCode == PERMISSION_REQUEST_CODE && m_state != eState.None && m_isUnityReady)
        {
            int c = 0;
            // Every request here asks for a single permission, so the loop normally runs once;
            // with an empty result array (an interrupted request) nothing happens and the state
            // stays where it was.
            for(c=0;c<aGrantResults.length;c++)
            {
                Log("onRequestPermissionsResult::grantResults[" + c + "]:" + aGrantResults[c] + "::permissions[" + c + "]:" + permissions[c]);
                if (aGrantResults[c] == PackageManager.PERMISSION_GRANTED)
                    OnPermissionGranted(permissions[c]);
                else
                    OnPermissionDenied(permissions[c]);
            }
        }
        super.onRequestPermissionsResult(aRequestCode, permissions, aGrantResults);
    }

    /**
     * Every state change runs its handler immediately, so states can chain recursively within one
     * call, for example ExternalStorage straight to ReadPhoneState to Done when both are already
     * granted.
     */
    public void SetState(eState aState)
    {
        Log("SetState::eState:" + aState.toString());
        // The state is stored before the handler runs, so handlers and later permission results
        // see the new state.
        m_state = aState;

        switch(m_state)
        {
            case ExternalStorage:
                InitExternalStorage();
                break;
            case ExternalStorageDenied:
                InitExternalStorageDenied();
                break;
            case ExternalStorageDeniedForever:
                InitExternalStorageDeniedForever();
                break;

            case ReadPhoneState:
                InitReadPhoneState();
                break;
            case ReadPhoneStateDenied:
                InitReadPhoneStateDenied();
                break;
            case ReadPhoneStateDeniedForever:
                InitReadPhoneStateDeniedForever();
                break;

            case GetAccounts:
                InitGetAccounts();
                break;
            case GetAccountsDenied:
                InitGetAccountsDenied();
                break;

            case AccessLocation:
                InitAccessLocation();
                break;
            case AccessLocationDenied:
                InitAccessLocationDenied();
                break;

            case Settings:
                InitSettings();
                break;
            case Quit:
                InitQuit();
                break;
            case Done:
                InitDone();
                break;
        }
    }

    private void InitExternalStorage() {
        if(getActivity().checkSelfPermission(PERMISSION_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request again when Android will not show a rationale (first ask, or "never ask
            // again"), when our own denied popup was just shown and the user chose retry, or on
            // the very first pass; otherwise a denial with rationale available goes straight to
            // our popup instead of the system prompt.
            if(!(shouldShowRequestPermissionRationale(PERMISSION_EXTERNAL_STORAGE))||m_hasShownStoragePopup||m_storageCheckCount==0) {
                m_hasShownStoragePopup = false;
                // Normal below
                requestPermissions(new String[]{PERMISSION_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
            else {
                // because permission is denied for normal case and count is not zero
                SetState(eState.ExternalStorageDenied);
            }
        } else {
            SetState(eState.ReadPhoneState);
        }

        // The counter rises on every pass, including passes that recurse into another state, so
        // any value above zero means the storage check has already run once in this fragment
        // instance.
        m_storageCheckCount++;
    }

    private void InitExternalStorageDenied()
    {
        // Marks that our popup was shown, so the retry button leads to a real system request
        // instead of reopening this popup.
        m_hasShownStoragePopup = true;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dialogs must be built on the UI thread; the field is kept so IsDialogPresent can
                // block further popups until a button clears it.
                m_storageDialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(GetString(PERMISSION_STORAGE_TITLE))
                        .setMessage(String.format(GetString(PERMISSION_STORAGE_DENIED_BODY), m_gameName))
                        .setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_storageDialog = null;
                                SetState(eState.ExternalStorage);
                            }
                        })
                        .setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_storageDialog = null;
                                SetState(eState.Quit);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    private void InitExternalStorageDeniedForever()
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_storageDialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(GetString(PERMISSION_STORAGE_TITLE))
                        .setMessage(String.format(GetString(PERMISSION_STORAGE_DENIED_FOREVER_BODY), m_gameName, RREtcetera.getApplicationName()))
                        .setPositiveButton(GetString(PERMISSION_BUTTON_SETTINGS), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_storageDialog = null;
                                SetState(eState.Settings);
                            }
                        })
                        .setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_storageDialog = null;
                                SetState(eState.Quit);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    private void InitReadPhoneState() {
        // A stored refusal flag counts the same as a grant; a missing preferences object counts as
        // not refused.
        if((RREtcetera.GetSharedPreferences() != null ? RREtcetera.GetSharedPreferences().getBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, false) : false ) || getActivity().checkSelfPermission(PERMISSION_READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ) {
            SetState(eState.Done);
        } else {
            // Same rule as the storage check: ask the system when no rationale would be shown,
            // after our popup's retry, or on the first pass.
            if(!(shouldShowRequestPermissionRationale(PERMISSION_READ_PHONE_STATE))||m_hasShownPhonePopup||m_phoneCheckCount==0) {
                // Normal below
                m_hasShownPhonePopup = false;
                requestPermissions(new String[]{PERMISSION_READ_PHONE_STATE},PERMISSION_REQUEST_CODE);
            }
            else {
                // because permission is denied for normal case and count is not zero
                SetState(eState.ReadPhoneStateDenied);
            }
        }

        // Above zero means the phone check has already run once in this fragment instance.
        m_phoneCheckCount++;
    }

    private void InitReadPhoneStateDenied()
    {
        // Same retry rule as storage: the next pass will call the system prompt directly.
        m_hasShownPhonePopup = true;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_phoneDialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(GetString(PERMISSION_CALLS_TITLE))
                        .setMessage(GetString(PERMISSION_CALLS_DENIED_BODY))
                        .setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_phoneDialog = null;
                                SetState(eState.ReadPhoneState);
                            }
                        })
                        .setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_phoneDialog = null;

                                // Set to true now that we have shown the exception popup
                                if(RREtcetera.GetSharedPreferences() != null)
                                {
                                    RREtcetera.GetSharedPreferences().edit().putBoolean(PERMISSION_CHECK_READ_PHONE_STATE_KEY, true).commit();
                                    Log("PERMISSION_CHECK_READ_PHONE_STATE_KEY::true");
                                }

                                SetState(eState.Done);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    private void InitReadPhoneStateDeniedForever()
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_phoneDialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(GetString(PERMISSION_CALLS_TITLE))
                        .setMessage(String.format(GetString(PERMISSION_CALLS_DENIED_FOREVER_BODY), m_gameName, RREtcetera.getApplicationName()))
                        .setPositiveButton(GetString(PERMISSION_BUTTON_SETTINGS), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_phoneDialog = null;
                                SetState(eState.Settings);
                            }
                        })
                        .setNegativeButton(GetString(PERMISSION_BUTTON_CLOSE_GAME), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_phoneDialog = null;
                                SetState(eState.Quit);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    private void InitGetAccounts() {
        if(getActivity().checkSelfPermission(PERMISSION_GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

            // Same request rule as storage and phone, using the accounts counter and popup flag.
            if(!(shouldShowRequestPermissionRationale(PERMISSION_GET_ACCOUNTS))||m_hasShownAccountsPopup||m_accountsCheckCount==0) {
                // Normal below
                m_hasShownAccountsPopup = false;
                requestPermissions(new String[]{PERMISSION_GET_ACCOUNTS},PERMISSION_REQUEST_CODE);
            }
            else {
                // because permission is denied for normal case and count is not zero
                SetState(eState.GetAccountsDenied);
            }
        } else {
            SetState(eState.Done);
        }

        m_accountsCheckCount++;
    }

    private void InitGetAccountsDenied()
    {
        // The retry button will then ask the system directly instead of showing this popup again.
        m_hasShownAccountsPopup = true;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_accountsDialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(GetString(PERMISSION_CONTACTS_TITLE))
                        .setMessage(GetString(PERMISSION_CONTACTS_DENIED_BODY))
                        .setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_accountsDialog = null;
                                SetState(eState.GetAccounts);
                            }
                        })
                        .setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_accountsDialog = null;
                                SetState(eState.Done);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    private void InitAccessLocation() {
        if(getActivity().checkSelfPermission(PERMISSION_ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Same request rule as the other permissions, using the location counter and popup
            // flag.
            if(!(shouldShowRequestPermissionRationale(PERMISSION_ACCESS_COARSE_LOCATION))||m_hasShownLocationPopup||m_locationCheckCount==0) {
                // Normal below
                m_hasShownLocationPopup = false;
                requestPermissions(new String[]{PERMISSION_ACCESS_COARSE_LOCATION},PERMISSION_REQUEST_CODE);
            }
            else {
                // because permission is denied for normal case and count is not zero
                SetState(eState.AccessLocationDenied);
            }
        } else {
            SetState(eState.Done);
        }

        m_locationCheckCount++;
    }

    private void InitAccessLocationDenied()
    {
        // The retry button will then ask the system directly instead of showing this popup again.
        m_hasShownLocationPopup = true;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_locationDialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(GetString(PERMISSION_LOCATION_TITLE))
                        .setMessage(GetString(PERMISSION_LOCATION_DENIED_BODY))
                        .setPositiveButton(GetString(PERMISSION_BUTTON_RETRY), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_locationDialog = null;
                                SetState(eState.AccessLocation);
                            }
                        })
                        .setNegativeButton(GetString(PERMISSION_BUTTON_IMSURE), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_locationDialog = null;
                                SetState(eState.Done);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * Opens this app's details page in system settings; the flow waits there and restarts at
     * storage in onResume.
     */
    private void InitSettings() {
        Intent l_intent = new Intent();
        l_intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        l_intent.addCategory(Intent.CATEGORY_DEFAULT);
        l_intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        getActivity().startActivity(l_intent);
    }

    private void InitQuit() {
        // Ends the whole process at once, not just the activity.
        System.exit(0);
    }

    /**
     * End state; nothing further happens after this point.
     */
    private void InitDone() {
    }
}
