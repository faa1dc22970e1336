package com.applovin.mediation;

/** Stand-in for a MAX error (AppLovin MAX is not served). */
public class MaxError
{
	private final String _message;

	public MaxError(String message)
	{
		_message = message;
	}

	public String getMessage() { return _message; }
}
