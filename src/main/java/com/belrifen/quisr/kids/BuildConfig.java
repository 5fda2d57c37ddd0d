package com.belrifen.quisr.kids;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
