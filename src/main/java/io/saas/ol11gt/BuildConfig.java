package io.saas.ol11gt;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "io.saas.ol11gt";
}
