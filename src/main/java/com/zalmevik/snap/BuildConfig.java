package com.zalmevik.snap;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
