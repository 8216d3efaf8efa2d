package global.ontrack.ontrackpersonal.parameters;

/**
 * This class contains the general parameters that configure the application.
 */
public abstract class GeneralParameters {

    /**
     * The user type of this application
     */
    public static final int APP_USER_TYPE = 6;

    /**
     * The role key of a personal driver
     */
    public static final String PERSONAL_DRIVER_ROLE_KEY = "personal_driver";

    /**
     * The OS that the application is running
     */
    public static final String OS = "Android";

    /**
     * Splash screen duration - Value in milliseconds
     */
    public static final int SPLASH_SCREEN_TIME_OUT = 1500;

    /**
     * The name of the application
     */
    public static final String APP_NAME = "otg_vehicle";

        /**
         * The path to the default application font.
         */
    public static final String DEFAULT_FONT = "fonts/Lato-Regular.ttf";

    /**
     * The path to the digital font, given in the same form and folder as DEFAULT_FONT; renaming or
     * moving the font file means updating this path too.
     */
    public static final String DIGITAL_FONT = "fonts/digital-7.ttf";
    /**
     * The duration of the notification vibration
     */
    public static final int NOTIFICATION_VIBRATION_TIME = 500;

    /**
     * The time between two consecutive notifications
     */
    public static final int TIME_BETWEEN_NOTIFICATIONS = 200;

    /**
     * Describes the number of milliseconds after which a notification is consider outdated
     */
    public static final int NOTIFICATION_DURATION_TIME = 10000;

    /**
     * Defines the maximum number of elements per area
     */
    public static final int MAX_NUMBER_OF_ELEMENTS_PER_AREA = 8;

    /**
     * The event key allowing the application to log out
     */
    public final static String LOGOUT = "event_logout";

    /**
     * Every RELOAD_CACO_TIMEOUT milliseconds CaCo's data will be reloaded
     */
    public static final int RELOAD_CACO_TIMEOUT = 1000 * 60 * 60;
}
