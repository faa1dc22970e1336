package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Unity's player (the engine is not rebuilt). The plugins reach currentActivity and
 * UnitySendMessage by reflection; a message to the game is printed as one line, so a run shows
 * what reaches the game.
 */
public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity;
	/** Each message sent to the game, as "<object> <method> <message>". */
	public static final List<String> messages = new CopyOnWriteArrayList<>();

	public UnityPlayer(Context context)
	{
		super(context);
		setBackgroundColor(Color.BLACK);
		if (context instanceof Activity)
			currentActivity = (Activity) context;
	}

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		messages.add(gameObject + " " + method + " " + message);
		System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
	}

	/**
	 * Only prints a line here, whereas Unity's quit shuts the player down.
	 */
	public void quit()
	{
		System.out.println("UnityPlayer quit");
	}
}
