package com.galdatra.bus.tracker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
