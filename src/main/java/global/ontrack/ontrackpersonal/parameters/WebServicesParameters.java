/*
 * Gathers the request field names and endpoint paths for the app's server calls. Each path joins
 * the private REPOSITORY prefix "ws" to a route under /api/web/v1, so WS_LOGIN is
 * "ws/api/web/v1/w-s-authentication/dual-login". Because every operand is a constant, the joined
 * strings are compile-time constants fixed when the class is compiled. The paths carry no scheme
 * or host. Several keys hold the same string as other, separate constants, so each one has to be
 * changed on its own.
 */
package global.ontrack.ontrackpersonal.parameters;

public class WebServicesParameters {

    /**
     * This is the leading segment for every WS_ path below. It has no slash on either side,
     * because each route begins with its own slash: "ws" + "/api" yields "ws/api".
     */
    private static final String REPOSITORY = "ws";
    /**
     * No unit is stated here; it is whatever the code that reads it applies.
     */
    public static final int WS_CONNECTION_TIME_OUT = 20000;
    /**
     * These are the login fields: the user identifier goes under "email", with password, type and
     * mpass beside it. "password" is also the value of USER_PASSWORD_KEY further down.
     */
    public static final String LOGIN_ID_USER_KEY = "email";
    public static final String LOGIN_PASSWORD_KEY = "password";
    public static final String LOGIN_TYPE_KEY = "type";
    public static final String LOGIN_MPASS_KEY = "mpass";
    public static final String APP_VERSION_KEY = "app_version";
    public static final String IMAGE_KEY = "image";
    public static final String QUANTITY_KEY = "quantity";
    public static final String AREA_NAME_KEY = "area_name";
    /**
     * These are the fields for a circular area: name, centre latitude and longitude, radius,
     * devices, the person and area ids, and fence_in.
     */
    public static final String AREA_LATITUDE_KEY = "latitude";
    public static final String AREA_LONGITUDE_KEY = "longitude";
    public static final String AREA_RADIUS_KEY = "radius";
    public static final String AREA_DEVICES_KEY = "devices";
    public static final String AREA_ID_PERSON_KEY = "id_person";
    public static final String AREA_ID_AREA_KEY = "id_area";
    public static final String AREA_FENCE_IN_KEY = "fence_in";
    /**
     * This holds "devices", the same string as AREA_DEVICES_KEY. The two are separate constants,
     * so a change to one does not carry over to the other.
     */
    public static final String DEVICE_DEVICES_KEY = "devices";
    public static final String DEVICE_ID_KEY = "id";

    /**
     * These are the authentication, location and fence routes. The create and edit area routes
     * name circular areas, while deletion uses the general delete-area route.
     */
    public static final String WS_LOGIN = REPOSITORY + "/api/web/v1/w-s-authentication/dual-login";
    public static final String WS_GET_POINTS = REPOSITORY + "/api/web/v1/w-s-location/last-points";
    public static final String WS_LOGOUT = REPOSITORY + "/api/web/v1/w-s-authentication/logout";
    public static final String WS_LOGOUT_DEVICE = REPOSITORY + "/api/web/v1/w-s-authentication/logout-device";
    public static final String WS_CREATE_AREA = REPOSITORY + "/api/web/v1/w-s-fence/new-circular-area-association";
    public static final String WS_EDIT_AREA = REPOSITORY + "/api/web/v1/w-s-fence/update-circular-area-association";
    public static final String WS_DELETE_AREA = REPOSITORY + "/api/web/v1/w-s-fence/delete-area";
    public static final String WS_UPDATE_DEVICE_TOKEN = REPOSITORY + "/api/web/v1/w-s-profile/firebase-token";
    public static final String WS_UPLOAD_IMAGE = REPOSITORY + "/api/web/v1/w-s-profile/upload-image";
    public static final String WS_LOAD_USER_INFORMATION = REPOSITORY + "/api/web/v1/personal-driver/profile";
    public static final String WS_GET_HISTORIC_INFORMATION = REPOSITORY + "/api/web/v1/w-s-historic/get-historical-tracking";
    /**
     * The five turnoff-request routes cover asking for a shutdown, reading the current request,
     * confirming shutdown or turn-on, and asking for a turn-on.
     */
    public static final String WS_REQUEST_REMOTE_SHUTDOWN = REPOSITORY + "/api/web/v1/turnoff-request/create-turnoff-request";
    public static final String WS_GET_TURN_OFF_REQUEST = REPOSITORY + "/api/web/v1/turnoff-request/current-turnoff-request";
    public static final String WS_CONFIRM_TURNOFF_REQUEST = REPOSITORY + "/api/web/v1/turnoff-request/confirm-turnoff-request";
    public static final String WS_CONFIRM_TURNON_REQUEST = REPOSITORY + "/api/web/v1/turnoff-request/confirm-turnon-request";
    public static final String WS_REQUEST_REMOTE_TURN_ON = REPOSITORY + "/api/web/v1/turnoff-request/request-for-turnon";
    public static final String WS_FORGOT_PASSWORD = REPOSITORY + "/api/web/v1/w-s-authentication/forgot-password-email";
    public static final String WS_SEND_EMAIL_REPORT = REPOSITORY + "/api/web/v1/w-s-historic/send-historic-report-mail";
    /**
     * This path ends in a slash, as do WS_CHANGE_MILEAGE, WS_CHANGE_SPEED_LIMIT and
     * WS_CHANGE_ALIAS. Each is therefore a prefix that a further path segment can follow directly,
     * without an added slash.
     */
    public static final String WS_CHANGE_MOBILE_PHONE = REPOSITORY + "/api/web/v1/person/";
    public static final String WS_CHECK_PASSWORD = REPOSITORY + "/api/web/v1/w-s-profile/check-correct-password";
    public static final String WS_CHANGE_PASSWORD = REPOSITORY + "/api/web/v1/w-s-profile/change-user-password";
    /**
     * This is the same string as WS_CHANGE_ALIAS, "ws/api/web/v1/vehicle/". The two names lead to
     * one path, so the path alone does not tell a mileage change from an alias change.
     */
    public static final String WS_CHANGE_MILEAGE = REPOSITORY + "/api/web/v1/vehicle/";
    public static final String WS_ACCEPT_TERMS_AND_CONDITIONS = REPOSITORY + "/api/web/v1/terms-and-conditions-user/accept-terms-and-conditions";
    public static final String WS_DOCUMENT_TYPE = REPOSITORY + "/api/web/v1/document-type";
    public static final String WS_CREATE_BLOG_ENTRY = REPOSITORY + "/api/web/v1/vehicle/create-vehicle-book-with-files";
    public static final String WS_SEND_HISTOGRAM = REPOSITORY + "/api/web/v1/histogram/add-histogram";
    public static final String WS_CHANGE_SPEED_LIMIT = REPOSITORY + "/api/web/v1/device/";
    public static final String WS_CREATE_VEHICLE_MAINTENANCE = REPOSITORY + "/api/web/v1/vehicle-maintenance/create-vehicle-maintenance";
    public static final String WS_DELETE_BOOK_ENTRY = REPOSITORY + "/api/web/v1/vehicle-book/delete-vehicle-book-mobile";
    public static final String WS_CREATE_SHARED_TRIP = REPOSITORY + "/api/web/v1/shared-trip";
    public static final String WS_CHANGE_ALIAS = REPOSITORY + "/api/web/v1/vehicle/";
    public static final String WS_CHANGE_USER_NAME = REPOSITORY + "/api/web/v1/personal-driver/change-email";
    public static final String WS_DELETE_SHARED_TRIP = REPOSITORY + "/api/web/v1/shared-trip/delete-shared-trip-mobile";
    public static final String WS_DELETE_DOCUMENT = REPOSITORY + "/api/web/v1/document/delete-document-mobile";
    public static final String WS_CREATE_DOCUMENT = REPOSITORY + "/api/web/v1/vehicle/create-document-with-files";
    public static final String WS_DELETE_ALARM = REPOSITORY + "/api/web/v1/vehicle-maintenance-alert/delete-vehicle-maintenance-mobile";
    public static final String WS_RATE_APP = REPOSITORY + "/api/web/v1/w-s-user-rating/change-user-rating";
    /**
     * This is a field key placed among the routes. It holds "target", not a path, and carries no
     * REPOSITORY prefix.
     */
    public static final String TARGET_KEY = "target";
    /**
     * These are the payment routes: listing transactions, adding or deleting a card, setting the
     * default card, paying by cash invoice or by card, and web checkout.
     */
    public static final String WS_GET_BILLS = REPOSITORY + "/api/web/v1/payment/get-last-transactions";
    public static final String WS_ADD_CREDIT_CARD = REPOSITORY + "/api/web/v1/payment/add-credit-card";
    public static final String WS_DELETE_CREDIT_CARD = REPOSITORY + "/api/web/v1/payment/delete-credit-card";
    public static final String WS_MAKE_PREFERRED_CREDIT_CARD = REPOSITORY + "/api/web/v1/payment/set-default-credit-card";
    public static final String WS_PAY_WITH_CASH = REPOSITORY + "/api/web/v1/payment/generate-cash-payu-invoice-multiple-vehicle-bill";
    public static final String WS_PAY_WITH_CREDIT_CARD = REPOSITORY + "/api/web/v1/payment/pay-multiple-vehicle-bill-credit-card";
    public static final String WS_GET_INCIDENTS = REPOSITORY + "/api/web/v1/w-s-events/get-incidents-mobile";
    public static final String WS_PAY_WITH_WEB_CHECKOUT = REPOSITORY + "/api/web/v1/payment/web-checkout";
    public static final String WS_ADD_NOTIFICATION = REPOSITORY + "/api/web/v1/w-s-notifications/associate-person-notification";
    public static final String WS_REMOVE_NOTIFICATION = REPOSITORY + "/api/web/v1/w-s-notifications/disassociate-person-notification";
    /**
     * "id" is also the value of DEVICE_ID_KEY, DOCUMENT_ID_KEY and MAINTENANCE_ALARM_ID_KEY. Each
     * is its own constant with an equal value.
     */
    public static final String TURN_OFF_REQUEST_ID_KEY = "id";
    public static final String USER_PASSWORD_KEY = "password";
    /**
     * "role" appears here and in PERSON_ROLE_KEY. Likewise, PERSON_ID_PERSON_KEY and
     * AREA_ID_PERSON_KEY both hold "id_person".
     */
    public static final String USER_ROLE_KEY = "role";
    public static final String USER_NEW_EMAIL_KEY = "new_email";
    public static final String USER_OLD_PASSWORD_KEY = "old_password";
    public static final String USER_TOKEN_KEY = "token";
    public static final String TERMS_AND_CONDITIONS_ID_TERMS_AND_CONDITIONS_KEY = "id_terms_and_conditions";
    public static final String PERSON_FK_PERSON_KEY = "fk_person";
    public static final String PERSON_ID_PERSON_KEY = "id_person";
    public static final String PERSON_FK_PERSON_ROLE_KEY = "fk_person_role";
    public static final String PERSON_MOBILE_PHONE_KEY = "mobile_phone";
    public static final String PERSON_ROLE_KEY = "role";
    public static final String LOGIN_DEVICE_KEY = "device";
    public static final String VEHICLE_KEY = "vehicle";
    public static final String DEVICE_ID_DEVICE_KEY = "id_device";
    public static final String BLOG_ENTRY_NAME_ENTRY_KEY = "name_entry";
    public static final String BLOG_ENTRY_COMMENT_KEY = "comment";
    /**
     * This holds "date", the same value as DATE_KEY. BLOG_ENTRY_COMMENT_KEY and
     * DOCUMENT_COMMENT_KEY likewise share "comment".
     */
    public static final String BLOG_ENTRY_DATE_KEY = "date";
    public static final String BLOG_ENTRY_CURRENT_MILEAGE_KEY = "current_mileage";
    public static final String BLOG_ENTRY_PERSON_IN_CHARGE_KEY = "person_in_charge";
    public static final String DATE_KEY = "date";
    /**
     * These are the weekly histogram fields: week number and year, then one minutes field per
     * weekday from Sunday to Saturday. The per-weekday settings keys, by contrast, are named for
     * seconds.
     */
    public static final String HISTOGRAM_WEEK_OF_YEAR_KEY = "week_of_year";
    public static final String HISTOGRAM_YEAR_KEY = "year";
    public static final String HISTOGRAM_SUNDAY_MINUTES_KEY = "sunday_minutes";
    public static final String HISTOGRAM_MONDAY_MINUTES_KEY = "monday_minutes";
    public static final String HISTOGRAM_TUESDAY_MINUTES_KEY = "tuesday_minutes";
    public static final String HISTOGRAM_WEDNESDAY_MINUTES_KEY = "wednesday_minutes";
    public static final String HISTOGRAM_THURSDAY_MINUTES_KEY = "thursday_minutes";
    public static final String HISTOGRAM_FRIDAY_MINUTES_KEY = "friday_minutes";
    public static final String HISTOGRAM_SATURDAY_MINUTES_KEY = "saturday_minutes";
    public static final String VEHICLE_ALIAS_KEY = "alias";
    public static final String DEVICE_MAX_SPEED_KEY = "max_speed";
    public static final String VEHICLE_PLATE_KEY = "plate";
    public static final String VEHICLE_MILEAGE_KEY = "mileage";
    public static final String ORGANIZATION_FK_ORGANIZATION_KEY = "fk_organization";
    public static final String ORGANIZATION_ID_ORGANIZATION_KEY = "id_organization";
    public static final String PERSON_KEY = "person";
    public static final String VEHICLE_FK_VEHICLE_KEY = "fk_vehicle";
    public static final String DOCUMENT_FILE_FILES_KEY = "files";
    public static final String DOCUMENT_NUMBER_KEY = "number";
    public static final String DOCUMENT_STATUS_KEY = "status";
    public static final String DOCUMENT_COMMENT_KEY = "comment";
    public static final String DOCUMENT_FK_DOCUMENT_TYPE_KEY = "fk_document_type";
    public static final String DOCUMENT_EXPIRATION_DATE_KEY = "expiration_date";
    /**
     * These are the document alert settings: whether alert mail is received, the
     * day_quantity_alert count, and an email_list.
     */
    public static final String DOCUMENT_RECEIVE_ALERT_MAIL_KEY = "receive_alert_mail";
    public static final String DOCUMENT_DAY_QUANTITY_ALERT_KEY = "day_quantity_alert";
    public static final String DOCUMENT_ID_KEY = "id";
    public static final String DOCUMENT_EMAIL_LIST_KEY = "email_list";
    /**
     * "status" is shared with DOCUMENT_STATUS_KEY.
     */
    public static final String RATE_APP_STATUS_KEY = "status";
    public static final String MAINTENANCE_ALARM_ID_KEY = "id";
    public static final String MAINTENANCE_ALARM_VEHICLE_MAINTENANCE_KEY = "vehicle_maintenance";
    /**
     * These are the card number, holder name, date and franchise fields, plus fk_credit_card.
     */
    public static final String CREDIT_CARD_NUMBER_CREDIT_CARD_KEY = "number_credit_card";
    public static final String CREDIT_CARD_NAME_CREDIT_CARD_KEY = "name_credit_card";
    public static final String CREDIT_CARD_DATE_CREDIT_CARD_KEY = "date_credit_card";
    public static final String CREDIT_CARD_FRANCHISE_CREDIT_CARD_KEY = "franchise_credit_card";
    public static final String CREDIT_CARD_FK_CREDIT_CARD_KEY = "fk_credit_card";
    public static final String NOTIFICATION_FK_INCIDENT_TYPE_KEY = "fk_incident_type";
    public static final String INCIDENT_FILTER_KEY = "filter";
    /**
     * These are the incident query fields, filter and timezone_offset. The start and end date and
     * time keys follow them.
     */
    public static final String INCIDENT_TIME_ZONE_OFFSET_KEY = "timezone_offset";
    public static final String START_DATE_KEY = "start_date";
    public static final String END_DATE_KEY = "end_date";
    public static final String START_TIME_KEY = "start_time";
    public static final String END_TIME_KEY = "end_time";
    /**
     * Unlike the lower-case field names around them, EFECTY_KEY and BALOTO_KEY hold upper-case
     * words equal to their own constant names.
     */
    public static final String FRANCHISE_CASH_KEY = "franchise_cash";
    public static final String EFECTY_KEY = "EFECTY";
    public static final String BALOTO_KEY = "BALOTO";

    /**
     * This value is written in camel case, "pageSize", while the other keys use snake case, so the
     * exact spelling must be kept.
     */
    public static final String PAGE_SIZE_KEY = "pageSize";

    public static final int HTTP_TEA_POT = 418;
    public static final int HTTP_MISSING_PARAMETERS = 422;

    /**
     * These are the historic fields: list, tracking_info and order.
     */
    public static final String HISTORIC_LIST_KEY = "list";
    public static final String HISTORIC_TRACKING_INFO_KEY = "tracking_info";
    public static final String HISTORIC_ORDER_KEY = "order";

    /**
     * This is the shared-trip field "code", named to go with WS_CREATE_SHARED_TRIP and
     * WS_DELETE_SHARED_TRIP.
     */
    public static final String SHARED_TRIP_CODE_KEY = "code";

}
