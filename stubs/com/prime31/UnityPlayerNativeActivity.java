package com.prime31;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for prime31's Unity host activity: it makes the player in onCreate and shows it. It is
 * a FragmentActivity so that the SDK's fragment screens and dialogs can show in it.
 */
public class UnityPlayerNativeActivity extends FragmentActivity
{
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}
}
