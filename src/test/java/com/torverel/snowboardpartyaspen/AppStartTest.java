/*
 * Starts the app through App.start and checks the state a launch leaves behind. The native core is
 * initialized with this Application, and the platform helper holds both the Application and the
 * launcher activity. The activity is resumed, Unity's current activity is set, and the platform
 * helper reports the application name.
 */
package com.torverel.snowboardpartyaspen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;

import com.torverel.ivorynative.IvoryNativeCore;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.unity3d.player.UnityPlayer;

import io.torverel.maplemediaactivity.TorveRelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void appStartsWithThePlatformHelperInitializedAndTheActivityResumed()
	{
		ActivityController<TorveRelActivity> controller = App.start();
		TorveRelActivity activity = controller.get();

		// The recorded Initialize call names the Application by its simple class name and identity
		// hash, so only this run's Application matches.
		assertTrue(IvoryNativeCore.calls.contains("Initialize " + activity.getApplication().getClass().getSimpleName() + "@"
				+ Integer.toHexString(System.identityHashCode(activity.getApplication()))));
		assertSame(activity.getApplication(), PlatformHelper.Instance.GetApplication());
		assertSame(activity, PlatformHelper.Instance.GetActivity());
		// App.start goes through setup, so the activity ends in RESUMED.
		assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
		assertSame(activity, UnityPlayer.currentActivity);
		assertEquals("Snowboard Party Aspen", PlatformHelper.Instance.GetApplicationName());
	}
}
