package com.ralmelio.car;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
