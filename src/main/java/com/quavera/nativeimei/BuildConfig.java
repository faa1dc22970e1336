package com.quavera.nativeimei;

/** Automatic generated BuildConfig */
public final class BuildConfig {
    /** Whether the library was compiled in debug mode. */
    public static final boolean DEBUG = true;
}
