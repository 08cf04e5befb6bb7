package co.za.valrotra.dynamis;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "co.za.valrotra.dynamis";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 71;
    public static final String VERSION_NAME = "71.0";
}
