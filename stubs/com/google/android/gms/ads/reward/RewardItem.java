package com.google.android.gms.ads.reward;

/** Stand-in for the old Google Mobile Ads SDK's reward (not served). */
public final class RewardItem
{
	private final String _type;
	private final int _amount;

	public RewardItem(String type, int amount)
	{
		_type = type;
		_amount = amount;
	}

	public String getType() { return _type; }

	public int getAmount() { return _amount; }
}
