package com.uid2.securesignals.gma;

/** Stand-in for the UID2 secure signals adapter (not served); the bridge only creates it. */
public class UID2MediationAdapter
{
}
