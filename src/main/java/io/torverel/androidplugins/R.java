package io.torverel.androidplugins;

/**
 * Skeleton for resources provided by a plugin.
 */
public final class R
{
	private R(){}

	public static final class string
	{
		private string(){}
		public static final int app_name = 0x7f120059;
	}
}
