package com.torverel.ivorysdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each "com.torverel.ivorysdk.SEND" broadcast to native code with the "arguments" extra
 * that BroadcastAction puts.
 */
public class PlatformHelperBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // getStringExtra gives null when the sender put no "arguments" extra, and that null is
        // passed on as it is.
        PlatformHelper.Instance.HandleBroadcastWithArguments(intent.getAction(), intent.getStringExtra("arguments"));
    }
}
