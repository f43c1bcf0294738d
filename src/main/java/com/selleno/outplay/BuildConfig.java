package com.selleno.outplay;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
