package global.ontrack.ontrackpersonal;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "global.ontrack.ontrackpersonal";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.0.1";
    public static final int VERSION_CODE = 52;

    public static final String KEY = "YOUR_API_KEY";
    public static final String GEOCODE_BROWSER_API_KEY = "YOUR_GEOCODE_BROWSER_API_KEY";
    public static final String STATIC_BROWSER_API_KEY = "YOUR_STATIC_BROWSER_API_KEY";
}
