package com.velvonia.clockwidget;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
