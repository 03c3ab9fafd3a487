package com.bririvo.luzhounews;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
