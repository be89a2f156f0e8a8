package com.example.movmag;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
