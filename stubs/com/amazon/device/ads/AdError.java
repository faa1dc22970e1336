package com.amazon.device.ads;

/** Stand-in for Amazon's ad error, shared by Amazon Mobile Ads and Publisher Services (not served). */
public final class AdError
{
	public enum ErrorCode
	{
		NO_FILL,
		REQUEST_ERROR
	}

	private final ErrorCode _code;
	private final String _message;

	public AdError(ErrorCode code, String message)
	{
		_code = code;
		_message = message;
	}

	public ErrorCode getCode() { return _code; }

	public String getMessage() { return _message; }
}
