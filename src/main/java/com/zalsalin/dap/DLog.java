/*
 * Sends the plugin's debug messages to Android's log at debug level.
 */
package com.zalsalin.dap;

import android.util.Log;

/**
 * The plugin's debug log.
 */
public final class DLog {

    private DLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
