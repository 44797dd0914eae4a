package com.jallarex.wanzhongbus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
