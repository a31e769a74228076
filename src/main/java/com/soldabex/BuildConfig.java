package com.soldabex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
