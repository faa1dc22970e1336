package com.torverel.snowboardpartyaspen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.torverel.ivorynative.IvoryNativeCore;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.ivorysdk.core.PlatformHelperInitProvider;

import io.torverel.maplemediaactivity.TorveRelActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Starts the app as Android does: the manifest's provider first, then the launcher activity.
 * Robolectric keeps one class loader for a run, so the SDK's singletons are first put back to
 * the state a new process has.
 */
public final class App
{
	private App() {}

	public static ActivityController<TorveRelActivity> start()
	{
		// Log output goes to the console, so it shows in the test results.
		ShadowLog.stream = System.out;
		// These are reset before the provider runs. The provider initializes them again, so the
		// recorded calls come from this run only.
		IvoryNativeCore.reset();
		newProcess(PlatformHelper.Instance);
		newProcess(Ivory_Java.Instance.Events);
		// Android attaches the app's own providers to the Application itself.
		Application application = RuntimeEnvironment.getApplication();
		try
		{
			// The provider's info is read from the manifest, so attachInfo sees what it declares.
			ProviderInfo info = application.getPackageManager().getProviderInfo(new ComponentName(application, PlatformHelperInitProvider.class), 0);
			new PlatformHelperInitProvider().attachInfo(application, info);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		// The activity is built after the provider, in the order Android uses.
		return Robolectric.buildActivity(TorveRelActivity.class).setup();
	}

	/** Runs what the main looper has due, and what comes due within the given time. */
	public static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a call as Unity does, on its own thread, while the main looper runs; returns its result. */
	public static <T> T onUnityThread(Callable<T> call) throws Exception
	{
		// FutureTask keeps the result or the exception for get() after the thread ends.
		FutureTask<T> task = new FutureTask<>(call);
		Thread unity = new Thread(task, "UnityMain");
		unity.start();
		// The main looper runs while we wait, because calls that wait on the main thread would
		// otherwise never return.
		while (unity.isAlive())
		{
			idle(10);
			Thread.sleep(1);
		}
		return task.get();
	}

	/** Reads or writes a field that the program keeps private, as the native side and Unity reach it. */
	public static Object field(Object owner, String name) throws ReflectiveOperationException
	{
		// A Class owner means a static field, which is then read with a null object.
		Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner instanceof Class ? null : owner);
	}

	public static void setField(Object owner, String name, Object value) throws ReflectiveOperationException
	{
		Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner instanceof Class ? null : owner, value);
	}

	/**
	 * Calls a method, private ones too, chosen by name and arguments as JNI calls in; of the
	 * methods that take the arguments, the one with the fewest Object parameters.
	 */
	public static Object invoke(Object owner, String name, Object... args) throws Exception
	{
		Method chosen = null;
		// Superclasses are searched too, so inherited private methods are found.
		for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); type != null; type = type.getSuperclass())
			for (Method method : type.getDeclaredMethods())
				if (method.getName().equals(name) && method.getParameterCount() == args.length && accepts(method.getParameterTypes(), args)
						&& (chosen == null || objects(method) < objects(chosen)))
					chosen = method;
		if (chosen == null)
			throw new NoSuchMethodException(name);
		chosen.setAccessible(true);
		try
		{
			return chosen.invoke(owner instanceof Class ? null : owner, args);
		}
		catch (InvocationTargetException e)
		{
			// The exception is unwrapped so that tests see the method's own exception.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	private static long objects(Method method)
	{
		return Arrays.stream(method.getParameterTypes()).filter(Object.class::equals).count();
	}

	private static boolean accepts(Class<?>[] types, Object[] args)
	{
		for (int i = 0; i < types.length; i++)
		{
			// Primitive parameters are checked against their wrapper, so int accepts an Integer. A
			// null argument passes any check.
			Class<?> type = types[i].isPrimitive() ? MethodType.methodType(types[i]).wrap().returnType() : types[i];
			if (args[i] != null && !type.isInstance(args[i]))
				return false;
		}
		return true;
	}

	/** Empties collections and sets other fields to their first value, as a new process has them. */
	private static void newProcess(Object singleton)
	{
		try
		{
			for (Field field : singleton.getClass().getDeclaredFields())
			{
				// Static and synthetic fields are left as they are.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
					continue;
				field.setAccessible(true);
				Object value = field.get(singleton);
				Class<?> type = field.getType();
				// Non-final collections other than ArrayList become null. Final ones and
				// ArrayLists are emptied in place.
				if (value instanceof Collection && !Modifier.isFinal(field.getModifiers()) && !(value instanceof ArrayList))
					field.set(singleton, null);
				else if (value instanceof Collection)
					((Collection<?>) value).clear();
				else if (value instanceof Map)
					((Map<?, ?>) value).clear();
				else if (type == boolean.class)
					field.setBoolean(singleton, false);
				else if (type.isEnum())
					field.set(singleton, type.getEnumConstants()[0]);
				else if (!type.isPrimitive())
					field.set(singleton, null);
			}
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
