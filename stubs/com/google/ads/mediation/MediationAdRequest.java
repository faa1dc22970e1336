package com.google.ads.mediation;

/** Stand-in for the legacy Google Ads mediation request (not served); the adapters read nothing from it. */
public class MediationAdRequest
{
}
