/*
 * Attaches a tag-named fragment to the given activity and forwards Unity-side calls to it; the
 * fragment reports back through onComplete, which passes the result to the listener given at
 * construction. The latest instance is kept in a static so instance() can reach it.
 */
package io.torverel.androidplugins.systeminfo;

import android.app.Activity;
import android.app.FragmentTransaction;

public class RRPermissionRequester
{

	public interface Listener
	{
		void onComplete(boolean success);
	}

	private Listener mListener;
	private Activity mActivity;
	private RRPermissionFragment m_permissionFragment;


	/**
	 * Holds the most recently constructed requester; instance() returns null until one has been
	 * constructed.
	 */
	public static RRPermissionRequester mListner;

	public RRPermissionRequester(Activity activity, Listener listener)
	{
		mListner = this;
		mActivity = activity;
		mListener = listener;

		FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

		m_permissionFragment = new RRPermissionFragment();
		transaction.add(m_permissionFragment, "perm_fragment");
		// commit schedules the add, so the fragment is attached to the activity later, not during
		// this constructor.
		transaction.commit();
	}

	public static RRPermissionRequester instance()
	{
		return mListner;
	}

	public void OnUnityReady()
	{
		m_permissionFragment.OnUnityReady();
	}

	public void DisableExternalStorageRequirement()
	{
		m_permissionFragment.DisableExternalStorageRequirement();
	}

	public void DisablePhoneStateRequirement()
	{
		m_permissionFragment.DisablePhoneStateRequirement();
	}

	public void AskAccountsPermission()
	{
		// Asks for the accounts permission by moving the fragment to its GetAccounts state.
		m_permissionFragment.SetState(RRPermissionFragment.eState.GetAccounts);
	}

	public void AskLocationPermission()
	{
		m_permissionFragment.SetState(RRPermissionFragment.eState.AccessLocation);
	}

	public void onComplete(boolean success)
	{
		mListener.onComplete(success);
	}
}
