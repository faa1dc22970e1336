package com.google.android.vending.licensing;

/** Stand-in for Google's licensing obfuscator (the licensing library is not served): it holds its inputs. */
public class AESObfuscator
{
	/**
	 * Its inputs are ignored here; the library's derives its AES key from them.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {}
}
