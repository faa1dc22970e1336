/*
 * Uses a ContentProvider as a start-up hook. Loading the class brings in the native libraries, and
 * onCreate, which Android runs while the app process starts, reads the activity whitelist from
 * manifest meta-data, initializes PlatformHelper and registers the broadcast receiver. The data
 * methods do nothing and return 0 or null.
 */
package com.torverel.ivorysdk.core;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public final class PlatformHelperInitProvider extends ContentProvider {

    private static final String WHITELIST_NAME = "ivory_activity_whitelist";

    private static final String WHITELIST_EXCEPTION = "!!![" + WHITELIST_NAME + "] missing from AndroidManifest meta-data!!! " +
            "See: https://docs.example/Android+Integration+Guide" + "\n";

    /**
     * c++_shared is loaded before ivorysdk_core; if either is missing, loadLibrary throws
     * UnsatisfiedLinkError and class initialization fails.
     */
    static
    {
        System.loadLibrary("c++_shared");
        System.loadLibrary("ivorysdk_core");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues)
    {
        return null;
    }

    @Override
    public boolean onCreate()
    {
        Application context = (Application)getContext();

        String whitelistMetadataString = null;
        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if(bundle != null)
            {
                // Read as Object and turned into text with toString, so a value the manifest
                // stores as a non-string still yields a string.
                Object obj = bundle.get(WHITELIST_NAME);
                if (obj != null)
                    whitelistMetadataString = obj.toString();
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The lookup failure is only logged; the whitelist stays null and the check below
            // throws.
            Log.e("ivorysdk_core", WHITELIST_EXCEPTION + e.getMessage());
        }

        // A non-empty value is trimmed and split on commas with any surrounding whitespace, so "
        // MainActivity , Settings ,Shop" gives MainActivity, Settings and Shop.
        if (whitelistMetadataString != null && !whitelistMetadataString.isEmpty())
        {
            // remove spaces around commas
            List<String> activityWhitelistArray = Arrays.asList(whitelistMetadataString.trim().split("\\s*,\\s*"));
            PlatformHelper.Instance.Initialize(context, activityWhitelistArray);
        }
        else
        {
            // A missing or empty whitelist aborts provider creation, and with it app start.
            throw new RuntimeException(WHITELIST_EXCEPTION);
        }

        // Registered only after PlatformHelper is initialized, so the receiver never runs against
        // an uninitialized helper. Where the platform allows, only this app's broadcasts reach it.
        PlatformHelperBroadcastReceiver receiver = new PlatformHelperBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.torverel.ivorysdk.SEND");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter);

        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
