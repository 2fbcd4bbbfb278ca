package com.RaltaRo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
