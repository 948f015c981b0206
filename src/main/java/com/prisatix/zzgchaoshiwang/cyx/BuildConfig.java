package com.prisatix.zzgchaoshiwang.cyx;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
