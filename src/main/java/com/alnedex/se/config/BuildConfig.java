package com.alnedex.se.config;

public class BuildConfig {
    public static final String VERSION_NAME = "2.5.0.60.2.0";
    public static final String APP_NAME = "demo";
    public static final String CONTEXT_PK_NAME = "com.alnedex.newpiflow";
    public static final boolean DEBUG_MODE = false;
    public static final String HOST = "http://" + APP_NAME + ".newsfeed.example/";
    
}
