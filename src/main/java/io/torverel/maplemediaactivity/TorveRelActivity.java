/*
 * Activity that hosts the Unity player, releases any existing player before the base setup runs,
 * passes new intents to Firebase messaging, and relays activity results to the shared
 * PlatformHelper instance.
 */
package io.torverel.maplemediaactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.MessageForwardingService;
import com.prime31.UnityPlayerNativeActivity;
import com.torverel.ivorysdk.core.PlatformHelper;

public class TorveRelActivity extends UnityPlayerNativeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("QuaveRa", "TorveRelActivity::onCreate");
        // Any player still held in the field is quit and cleared before super.onCreate runs, so
        // base setup does not begin with it.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("QuaveRa", "TorveRelActivity::onNewIntent");

        // Forward the new intent's extras and data to the Firebase messaging service
        Intent i = new Intent(this, MessageForwardingService.class);
        // This action makes the service treat the copied extras and data as an incoming cloud
        // message.
        i.setAction("com.google.android.c2dm.intent.RECEIVE");
        i.putExtras(intent);
        i.setData(intent.getData());
        startService(i);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the base class first, then to PlatformHelper's single shared instance.
        PlatformHelper.Instance.onActivityResult(this, requestCode, resultCode, data);
    }
}
