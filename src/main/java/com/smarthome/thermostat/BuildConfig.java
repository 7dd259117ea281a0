package com.smarthome.thermostat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
