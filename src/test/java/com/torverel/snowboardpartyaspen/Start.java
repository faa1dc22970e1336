package com.torverel.snowboardpartyaspen;

import android.os.Handler;
import android.os.Looper;

import bsh.Interpreter;

import io.torverel.maplemediaactivity.TorveRelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

/**
 * The start: launches the app under Robolectric, then runs the BeanShell script that the
 * "script" system property names on its own thread, as the game's Unity scripts and the native
 * core call in, while the main looper runs. The script sees app, activity and start; its
 * start.onMain(runnable) runs what must touch the screen on the main thread and waits for it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	private volatile Throwable _failure;

	@Test
	public void run() throws Throwable
	{
		TorveRelActivity activity = App.start().get();
		System.out.println("Started " + activity.getLocalClassName());
		// An empty or absent script property leaves the test as a check that the app starts.
		String script = System.getProperty("script", "");
		if (script.isEmpty())
			return;

		Interpreter interpreter = new Interpreter();
		interpreter.setClassLoader(getClass().getClassLoader());
		interpreter.set("app", activity.getApplication());
		interpreter.set("activity", activity);
		interpreter.set("start", this);
		Thread unity = new Thread(() -> {
			try
			{
				interpreter.source(script);
			}
			catch (Throwable e)
			{
				_failure = e;
			}
		}, "UnityMain");
		unity.start();
		// The test thread must keep the main looper turning until the script ends, or every onMain
		// call would wait forever on its post.
		while (unity.isAlive())
		{
			App.idle(10);
			Thread.sleep(5);
		}
		App.idle();
		if (_failure != null)
			throw _failure;
		System.out.println("Script done: " + script);
	}

	/**
	 * Blocks until runnable has run on the main looper, then rethrows what it threw. Calling it
	 * from the main thread would wait forever.
	 */
	public void onMain(Runnable runnable) throws Throwable
	{
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] failure = new Throwable[1];
		new Handler(Looper.getMainLooper()).post(() -> {
			try
			{
				runnable.run();
			}
			catch (Throwable e)
			{
				failure[0] = e;
			}
			done.countDown();
		});
		done.await();
		if (failure[0] != null)
			throw failure[0];
	}

	/** Lets the main looper run for a while, as the game waits for the next frame. */
	public void waitFor(long millis) throws InterruptedException
	{
		Thread.sleep(millis);
	}
}
