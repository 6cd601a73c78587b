package com.alnedex.newpiflow;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
