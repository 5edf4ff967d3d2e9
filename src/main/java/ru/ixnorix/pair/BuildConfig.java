package ru.ixnorix.pair;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ru.ixnorix.pair";
    public static final boolean APP_NATIVE = true;
    public static final String APPMETRICA_API_KEY = System.getProperty("pair.appmetrica.key", "YOUR_APPMETRICA_API_KEY");
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PRODUCT_ORIGIN = "https://app.product-host.example";
    public static final String PRODUCT_ENVIRONMENT = "production";
    public static final boolean PRODUCT_ALLOW_LEGACY_ORIGIN = true;
    public static final boolean PRODUCT_WEB_SHELL = Boolean.parseBoolean(System.getProperty("pair.web.shell", "true"));
    public static final boolean PRODUCT_EXTERNAL_CHECKOUT = Boolean.parseBoolean(System.getProperty("pair.external.checkout", "false"));
    public static final boolean PRODUCT_IS_STAGING = false;
    /** The native app's server (app/net/PairAppApi); a setting that runs here point at stubs/. */
    public static final String PAIR_ENDPOINT = System.getProperty("pair.endpoint", "https://web.service.example");
    public static final int VERSION_CODE = 55;
    public static final String VERSION_NAME = "0.32.2";
}
