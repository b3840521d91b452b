package com.zensatra.mall;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
