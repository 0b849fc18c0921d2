package com.dorlatix.newAndroidzb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
