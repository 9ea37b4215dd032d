package com.km.tattoo.photo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
