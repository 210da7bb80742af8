package com.elrivio.anekdot;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
