package com.garlelin.dangcheyuan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
