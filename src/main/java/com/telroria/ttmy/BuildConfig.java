package com.telroria.ttmy;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
