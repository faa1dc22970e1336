package com.inmobi.sdk;

import org.json.JSONObject;

/** Stand-in for the InMobi SDK (not served; ad services are not rebuilt): it keeps the ids it is given. */
public final class InMobiSdk
{
	private static JSONObject _publisherProvidedUnifiedId;

	private InMobiSdk() {}

	public static void setPublisherProvidedUnifiedId(JSONObject ids)
	{
		_publisherProvidedUnifiedId = ids;
		System.out.println("InMobiSdk unified id " + ids);
	}

	public static JSONObject getPublisherProvidedUnifiedId() { return _publisherProvidedUnifiedId; }
}
