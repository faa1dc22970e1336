package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

/**
 * Stand-in for Firebase's forwarding service (Firebase is not served): it delivers the extras of
 * the intent it is started with to the app's messaging service as a message.
 */
public class MessageForwardingService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && intent.getExtras() != null)
		{
			Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(getPackageName());
			List<ResolveInfo> services = getPackageManager().queryIntentServices(message, 0);
			if (!services.isEmpty())
			{
				message.setClassName(this, services.get(0).serviceInfo.name);
				message.putExtras(intent.getExtras());
				startService(message);
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
