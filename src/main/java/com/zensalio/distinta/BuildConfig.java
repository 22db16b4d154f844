package com.zensalio.distinta;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
