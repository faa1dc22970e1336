package com.applovin.mediation;

/** Stand-in for a MAX reward (AppLovin MAX is not served). */
public class MaxReward
{
	private final String _label;
	private final int _amount;

	public MaxReward(String label, int amount)
	{
		_label = label;
		_amount = amount;
	}

	public String getLabel() { return _label; }

	public int getAmount() { return _amount; }
}
