/*
 * Defines the JSON field names used with the API as public string constants, grouped by feature
 * area under block comments. Each constant is initialised from a string literal, so it is a
 * compile-time constant that the Java compiler copies into every class that reads it. After
 * changing a value, every class that references it must be recompiled, or that class keeps the old
 * string. Many constants share one value, such as "id", "name", "image" or "date", so those
 * constants always address the same JSON field whichever name is used. JSON keys are matched
 * exactly, so each value must equal the server's field name letter for letter and in the same
 * case.
 */
package global.ontrack.ontrackpersonal.parameters;

/**
 * Class to define the JSON parameters requested by the API
 */
public class JSONParameters {

    /* Globals */
    public static final String URL_KEY = "url";
    /**
     * The server-side image path uses its own key, "image_path", which is distinct from the
     * "image" key that IMAGE_KEY gives for uploads.
     */
    public static final String IMAGE_PATH_KEY = "image_path";// Server image
    /**
     * "image" is also the value of USER_IMAGE_KEY, CHAT_IMAGE_KEY, INCIDENT_IMAGE_KEY,
     * DOCUMENT_FILE_IMAGE_KEY, NOTIFICATION_IMAGE_KEY, ORGANIZATION_IMAGE_KEY,
     * TRACKABLE_IMAGE_KEY, TRACKING_DEVICE_IMAGE_KEY and VEHICLE_IMAGE_KEY, so editing this one
     * constant leaves those nine unchanged.
     */
    public static final String IMAGE_KEY = "image";//Naming with the api when uploading an image
    /**
     * The WS_ prefix exists only in the Java names; the JSON values carry no prefix, so this key
     * is plain "error_code".
     */
    public static final String WS_ERROR_CODE_KEY = "error_code";
    public static final String WS_USER_FRIENDLY_KEY = "user_friendly";
    public static final String WS_SERVICE_ID_KEY = "service_id";
    public static final String MANDATORY_KEY = "mandatory";
    /**
     * Not a JSON key, despite sitting in this class. The three colons contain no
     * regular-expression metacharacters, so String.split(SEPARATOR) splits on them literally:
     * "a:::b" gives ["a", "b"]. A piece that itself contains ":::" would come back as extra
     * pieces.
     */
    public static final String SEPARATOR = ":::";//intern separator for strings
    public static final String WITHOUT_SERVICE_KEY = "without_service";

    /* Animal */
    public static final String ANIMAL_KEY = "animal";
    /**
     * The value is the singular-looking "specie", and it must stay spelled exactly as the server
     * sends it.
     */
    public static final String ANIMAL_SPECIE_KEY = "specie";

    /**
     * The USER_ name and contact keys have the same values as the PERSON_ keys further down
     * (first_name, last_name, mobile_phone, address, neighborhood, city, country). Either set
     * reads the same JSON fields.
     */
    public static final String USER_FIRST_NAME_KEY = "first_name";
    public static final String USER_LAST_NAME_KEY = "last_name";
    /**
     * "email" is shared with ORGANIZATION_EMAIL_KEY. The list form used by documents and
     * maintenance alerts is the separate key "email_list".
     */
    public static final String USER_EMAIL_KEY = "email";
    public static final String USER_MOBILE_PHONE_KEY = "mobile_phone";
    public static final String USER_ADDRESS_KEY = "address";
    public static final String USER_NEIGHBORHOOD_KEY = "neighborhood";
    public static final String USER_CITY_KEY = "city";
    public static final String USER_COUNTRY_KEY = "country";
    /**
     * Same value as PERSON_KEY in the People group, "person".
     */
    public static final String USER_PERSON_KEY = "person";

    /* Authentication */
    public static final String USER_TOKEN_KEY = "token";
    public static final String USER_ROLE_KEY = "role";
    public static final String USER_IMAGE_KEY = "image";
    /**
     * One of many constants whose value is bare "id". Which entity's id is read depends on which
     * JSON object the lookup runs on, not on the constant chosen.
     */
    public static final String USER_ID_KEY = "id";
    public static final String USER_MPASS_KEY = "mpass";
    public static final String USER_COORDINATOR_KEY = "coordinator";
    public static final String USER_CARETAKER_KEY = "caretaker";
    public static final String USER_OWNER_KEY = "owner";
    /**
     * "is_public" is the only USER_ key here with an is_ prefix in its value. Other flags such as
     * "paid", "mine" or "charging" have none.
     */
    public static final String USER_IS_PUBLIC_KEY = "is_public";

    public static final String PERMISSION_PERMISSIONS_KEY = "permissions";
    public static final String PERMISSION_STATE_KEY = "state";

    /* Announcements */
    public static final String TITLE_KEY = "title";
    /**
     * Duplicates TITLE_KEY, declared just above; both are "title".
     */
    public static final String ANNOUNCEMENT_TITLE_KEY = "title";
    public static final String ANNOUNCEMENT_MESSAGE_KEY = "message";

    /* Areas */
    public static final String AREA_AREAS_KEY = "areas";
    /**
     * AREA_AREAS_KEY and AREA_AREA_KEY differ by one letter, "areas" against "area", so a typo
     * here silently reads the wrong field.
     */
    public static final String AREA_AREA_KEY = "area";
    public static final String AREA_ID_KEY = "id";
    /**
     * Nested lists under an area use prefixed keys, "area_devices" and "area_routes", rather than
     * the bare "devices" and "routes" used elsewhere.
     */
    public static final String AREA_DEVICES_KEY = "area_devices";
    public static final String AREA_NAME_KEY = "name";
    public static final String AREA_LATITUDE_KEY = "latitude";
    public static final String AREA_LONGITUDE_KEY = "longitude";
    public static final String AREA_RADIUS_KEY = "radius";
    public static final String AREA_ROUTES_KEY = "area_routes";
    /**
     * A reference to an area uses "fk_area", while the area's own identifier is "id"
     * (AREA_ID_KEY).
     */
    public static final String AREA_FK_AREA_KEY = "fk_area";
    public static final String AREA_FENCE_IN_KEY = "fence_in";
    /**
     * "new" is a Java reserved word, but it is harmless here because it is only the content of a
     * string.
     */
    public static final String AREA_NEW_KEY = "new";

    /* Alarms */
    public static final String ALARM_ALARMS_KEY = "alarms";
    public static final String ALARM_DEVICE_ALARMS_KEY = "device_alarms";
    /**
     * The bound keys are "to_value" and "from_value", while a single alarm value uses plain
     * "value".
     */
    public static final String ALARM_TO_VALUE_KEY = "to_value";
    public static final String ALARM_FROM_VALUE_KEY = "from_value";
    public static final String ALARM_VALUE_KEY = "value";
    public static final String ALARM_STATUS_TYPE_KEY = "status_type";
    public static final String ALARM_PRIORITY_KEY = "priority";
    /**
     * The name says ALARM, but the value is "maintenance_alert_conditions". The value is what goes
     * on the wire.
     */
    public static final String ALARM_CONDITIONS_KEY = "maintenance_alert_conditions";
    public static final String ALARM_CONDITION_ID_KEY = "id";
    public static final String ALARM_CONDITION_TYPE_KEY = "type";
    public static final String ALARM_CONDITION_OPERATOR_KEY = "operator";
    /**
     * "value" is shared with ALARM_VALUE_KEY, BILL_VALUE_KEY and ITEM_VALUE_KEY.
     */
    public static final String ALARM_CONDITION_VALUE_KEY = "value";

    /* Bills */
    public static final String BILL_BILLS_KEY = "bills";
    /**
     * The payment date is "date_paid", which is a different field from BILL_DATE_KEY ("date") and
     * from BILL_DUE_DATE_KEY ("due_date").
     */
    public static final String BILL_PAYMENT_DATE_KEY = "date_paid";
    public static final String BILL_DUE_DATE_KEY = "due_date";
    public static final String BILL_PAID_KEY = "paid";
    public static final String BILL_VALUE_KEY = "value";
    public static final String BILL_DESCRIPTION_KEY = "description";
    public static final String BILL_DATE_KEY = "date";
    public static final String BILL_ID_KEY = "id";
    /**
     * Equal to URL_KEY, DOCUMENT_FILE_URL_KEY and SHARED_TRIP_URL_KEY, which are all "url".
     */
    public static final String BILL_URL_KEY = "url";

    /* Blogs */
    public static final String BLOG_KEY = "book";
    /**
     * BLOG_KEY just above maps to "book", not "blog". The entry fields below sit alongside it
     * under these wire names.
     */
    public static final String BLOG_ID_KEY = "id";
    /**
     * The title is read from "name_entry", not from "title".
     */
    public static final String BLOG_TITLE_KEY = "name_entry";
    public static final String BLOG_DATE_KEY = "date";
    /**
     * "current_mileage" differs from VEHICLE_MILEAGE_KEY, which is plain "mileage".
     */
    public static final String BLOG_CURRENT_MILEAGE_KEY = "current_mileage";
    public static final String BLOG_PERSON_IN_CHARGE_KEY = "person_in_charge";
    public static final String BLOG_COMMENT_KEY = "comment";

    /* Chat */
    public static final String CHAT_CHATS_KEY = "chats";
    public static final String CHAT_LAST_NAME_KEY = "last_name";
    public static final String CHAT_FIRST_NAME_KEY = "first_name";
    public static final String CHAT_LAST_MESSAGE_KEY = "last_message";
    /**
     * Despite the RECIPIENT name, the value is the bare "id" of the chat entry.
     */
    public static final String CHAT_RECIPIENT_ID_KEY = "id";
    public static final String CHAT_IMAGE_KEY = "image";
    public static final String CHAT_FK_ROLE_KEY = "fk_role";
    /**
     * Same value as MESSAGE_CHAT_ID_KEY, "chat_id".
     */
    public static final String CHAT_CHAT_ID_KEY = "chat_id";

    /* Devices */
    public static final String DEVICE_IMEI_KEY = "imei";
    /**
     * "replacement_imei" is a separate field from DEVICE_IMEI_KEY ("imei").
     */
    public static final String DEVICE_REPLACEMENT_IMEI_KEY = "replacement_imei";
    public static final String DEVICE_BRAND_KEY = "brand";
    public static final String DEVICE_MODEL_KEY = "model";
    public static final String DEVICE_OS_KEY = "os";
    /**
     * The OS version key is plain "version", equal to VERSION_KEY in the Versions group.
     */
    public static final String DEVICE_OS_VERSION_KEY = "version";
    public static final String DEVICE_NAME_KEY = "name";
    /**
     * Same value, "devices", as TRACKING_DEVICES_KEY.
     */
    public static final String DEVICE_DEVICES_KEY = "devices";
    public static final String DEVICE_ID_KEY = "id";
    /**
     * "device_token" is distinct from USER_TOKEN_KEY, which is "token".
     */
    public static final String DEVICE_TOKEN_KEY = "device_token";

    /* Documents */
    public static final String DOCUMENT_DOCUMENTS_KEY = "documents";
    public static final String DOCUMENT_ID_KEY = "id";
    /**
     * "document_type" names a nested object. Its own fields reuse "id" and "name", so
     * DOCUMENT_TYPE_ID_KEY and DOCUMENT_ID_KEY are equal strings and are told apart only by the
     * object they are read from.
     */
    public static final String DOCUMENT_TYPE_KEY = "document_type";
    public static final String DOCUMENT_TYPE_ID_KEY = "id";
    public static final String DOCUMENT_TYPE_NAME_KEY = "name";
    public static final String DOCUMENT_TYPE_DESCRIPTION_KEY = "description";
    public static final String DOCUMENT_NUMBER_KEY = "number";
    public static final String DOCUMENT_EXPIRATION_DATE_KEY = "expiration_date";
    /**
     * The alert day count travels as "day_quantity_alert".
     */
    public static final String DOCUMENT_DAY_KEY = "day_quantity_alert";
    public static final String DOCUMENT_FILE_FILES_KEY = "files";
    public static final String DOCUMENT_FILE_ID_KEY = "id";
    public static final String DOCUMENT_FILE_TYPE_KEY = "type";
    public static final String DOCUMENT_FILE_IMAGE_KEY = "image";
    public static final String DOCUMENT_FILE_NAME_KEY = "name";
    public static final String DOCUMENT_FILE_URL_KEY = "url";
    /**
     * The value is singular, "comment", and equals BLOG_COMMENT_KEY.
     */
    public static final String DOCUMENT_COMMENTS_KEY = "comment";
    /**
     * Same value as MAINTENANCE_ALARM_EMAILS_KEY, "email_list".
     */
    public static final String DOCUMENT_EMAILS_KEY = "email_list";

    /* Groups */
    public static final String GROUP_ID_KEY = "id";
    /**
     * Same value as VEHICLE_VEHICLES_KEY, "vehicles".
     */
    public static final String GROUP_VEHICLES_KEY = "vehicles";
    public static final String GROUP_NAME_KEY = "name";
    public static final String GROUP_VEHICLE_GROUPS_KEY = "vehicle_groups";

    /* Highlights */
    public static final String HIGHLIGHT_NAME_KEY = "name";
    /**
     * "name_translated" is separate from "name", so both can be present in one object.
     */
    public static final String HIGHLIGHT_NAME_TRANSLATED_KEY = "name_translated";
    public static final String HIGHLIGHT_SHOWABLE_KEY = "showable";

    /* Incident types*/
    public static final String INCIDENT_REPORT_INCIDENTS_KEY = "report_incidents";
    public static final String INCIDENT_FENCED_AREA_INCIDENTS_KEY = "fenced_area_incidents";
    /**
     * Differs from the key above only by "_validation_" in the middle of the value.
     */
    public static final String INCIDENT_FENCED_VALIDATION_AREA_INCIDENTS_KEY = "fenced_validation_area_incidents";
    public static final String INCIDENT_ANNOUNCEMENT_INCIDENTS_KEY = "announcement_incidents";
    /**
     * The value is "peak_and_plate" with no "_incidents" suffix, unlike the other incident list
     * keys.
     */
    public static final String INCIDENT_PEAK_AND_PLATE_KEY = "peak_and_plate";
    public static final String INCIDENT_ALARM_INCIDENTS_KEY = "alarm_incidents";
    public static final String INCIDENT_EVENT_INCIDENTS_KEY = "event_incidents";
    public static final String INCIDENT_DATE_KEY = "date";
    public static final String INCIDENT_LATITUDE_KEY = "latitude";
    public static final String INCIDENT_LONGITUDE_KEY = "longitude";
    /**
     * Same value as NOTIFICATION_ABBREVIATION_KEY, "abbreviation".
     */
    public static final String INCIDENT_ABBREVIATION_KEY = "abbreviation";
    public static final String INCIDENT_IMAGE_KEY = "image";

    /* Maintenance alerts */
    public static final String MAINTENANCE_ALARMS_KEY = "vehicle_maintenances";
    /**
     * The singular is "vehicle_maintenance_alert", while the plural above is
     * "vehicle_maintenances". Neither is derived from the other by adding an s.
     */
    public static final String MAINTENANCE_ALARM_KEY = "vehicle_maintenance_alert";
    public static final String MAINTENANCE_ALARM_ID_KEY = "id";
    public static final String MAINTENANCE_ALARM_NAME_KEY = "name";
    public static final String MAINTENANCE_ALARM_DESCRIPTION_KEY = "description";
    /**
     * Same value as DOCUMENT_EMAILS_KEY, "email_list".
     */
    public static final String MAINTENANCE_ALARM_EMAILS_KEY = "email_list";

    /* Messages */
    public static final String MESSAGE_MESSAGES_KEY = "messages";
    public static final String MESSAGE_MINE_KEY = "mine";
    public static final String MESSAGE_CHAT_ID_KEY = "chat_id";
    public static final String MESSAGE_DATE_KEY = "date";
    public static final String MESSAGE_SENDER_ROLE_KEY = "sender_role";
    public static final String MESSAGE_RECEIVER_ROLE_KEY = "receiver_role";
    public static final String MESSAGE_TEXT_KEY = "text";
    /**
     * "message" is also the value of ANNOUNCEMENT_MESSAGE_KEY and ISSUE_MESSAGE_KEY.
     */
    public static final String MESSAGE_KEY = "message";

    /* Notifications */
    public static final String NOTIFICATION_AVAILABLE_NOTIFICATIONS_KEY = "available_notifications";
    public static final String NOTIFICATION_PERSON_NOTIFICATIONS_KEY = "person_notifications";
    public static final String NOTIFICATION_TYPE_KEY = "type";
    /**
     * "fk_incident_type" differs from the "type" field stored in NOTIFICATION_TYPE_KEY.
     */
    public static final String NOTIFICATION_FK_INCIDENT_TYPE_KEY = "fk_incident_type";
    public static final String NOTIFICATION_IMAGE_KEY = "image";
    public static final String NOTIFICATION_ID_KEY = "id";
    public static final String NOTIFICATION_ABBREVIATION_KEY = "abbreviation";

    /* Organizations */
    public static final String ORGANIZATION_ORGANIZATIONS_KEY = "organizations";
    /**
     * Three separate organization identifiers: "id_organization", "fk_organization" and plain "id"
     * on the next two lines.
     */
    public static final String ORGANIZATION_ID_ORGANIZATION_KEY = "id_organization";
    public static final String ORGANIZATION_FK_ORGANIZATION_KEY = "fk_organization";
    public static final String ORGANIZATION_ID_KEY = "id";
    public static final String ORGANIZATION_NAME_KEY = "name";
    public static final String ORGANIZATION_DESCRIPTION_KEY = "description";
    public static final String ORGANIZATION_TYPE_KEY = "type";
    public static final String ORGANIZATION_EMAIL_KEY = "email";
    public static final String ORGANIZATION_ADDRESS_KEY = "address";
    public static final String ORGANIZATION_COUNTRY_KEY = "country";
    public static final String ORGANIZATION_CITY_KEY = "city";
    public static final String ORGANIZATION_LOCAL_PHONE_KEY = "local_phone";
    public static final String ORGANIZATION_MOBILE_PHONE_KEY = "mobile_phone";
    public static final String ORGANIZATION_IMAGE_KEY = "image";
    public static final String ORGANIZATION_LATITUDE_KEY = "latitude";
    public static final String ORGANIZATION_LONGITUDE_KEY = "longitude";

    /* Peak and plates */
    public static final String PEAK_AND_PLATE_GLOBAL_AREA_NAME_KEY = "global_area_name";
    public static final String PEAK_AND_PLATE_NAME_KEY = "name";
    /**
     * "plate" is shared with VEHICLE_PLATE_KEY and VALIDATION_FENCED_AREA_PLATE_KEY.
     */
    public static final String PEAK_AND_PLATE_PLATE_KEY = "plate";

    /* People */
    public static final String PERSON_KEY = "person";
    public static final String PERSON_FIRST_NAME_KEY = "first_name";
    public static final String PERSON_LAST_NAME_KEY = "last_name";
    public static final String PERSON_FK_PERSON_ROLE_KEY = "fk_person_role";
    public static final String PERSON_MOBILE_PHONE_KEY = "mobile_phone";
    public static final String PERSON_ADDRESS_KEY = "address";
    public static final String PERSON_NEIGHBORHOOD_KEY = "neighborhood";
    public static final String PERSON_CITY_KEY = "city";
    public static final String PERSON_COUNTRY_KEY = "country";
    public static final String PERSON_FREEMIUM_KEY = "freemium";
    /**
     * "id_person" is a separate field from the bare "id" used by most other groups.
     */
    public static final String PERSON_ID_PERSON_KEY = "id_person";
    public static final String PERSON_SUBSCRIPTION_STATUS_KEY = "subscription_status";

    /* Service */
    public static final String RATE_APP_KEY = "rate_app";

    /* Routes */
    public static final String ROUTE_ROUTES_KEY = "routes";
    public static final String ROUTE_ID_KEY = "id";
    public static final String ROUTE_NAME_KEY = "name";
    /**
     * "code" is also the value of SHARED_TRIP_CODE_KEY and TRACKABLE_CODE_KEY.
     * TRACKABLE_TRACKABLE_CODE_KEY is the different "trackable_code".
     */
    public static final String ROUTE_CODE_KEY = "code";
    public static final String ROUTE_TYPE_KEY = "type";
    /**
     * A route is named three ways: "id" for its own identifier, "fk_route" here, and "route_id"
     * two lines below.
     */
    public static final String ROUTE_FK_ROUTE_KEY = "fk_route";
    /**
     * The value is "has_device_novelty"; the EMERGENCY_MODE wording exists only in the Java name.
     */
    public static final String ROUTE_IN_EMERGENCY_MODE_KEY = "has_device_novelty";
    public static final String ROUTE_ROUTE_ID_KEY = "route_id";

    /* Route schedule */
    public static final String ROUTE_SCHEDULE_ROUTE_SCHEDULES_KEY = "route_schedules";
    public static final String ROUTE_SCHEDULE_ID_KEY = "id";
    public static final String ROUTE_SCHEDULE_FK_ROUTE_SCHEDULE_KEY = "fk_route_schedule";
    public static final String ROUTE_SCHEDULE_DRIVER_KEY = "driver";
    public static final String ROUTE_SCHEDULE_ASSISTANTS_KEY = "assistants";
    /**
     * "schedule" and "route" hold nested objects, so their fields are read with the SCHEDULE_ and
     * ROUTE_ keys.
     */
    public static final String ROUTE_SCHEDULE_SCHEDULE_KEY = "schedule";
    public static final String ROUTE_SCHEDULE_ROUTE_KEY = "route";
    /**
     * "start_time" and "end_time" are shared with the SCHEDULE_ and SHARED_TRIP_ time keys.
     */
    public static final String ROUTE_SCHEDULE_START_TIME_KEY = "start_time";
    public static final String ROUTE_SCHEDULE_END_TIME_KEY = "end_time";
    public static final String ROUTE_SCHEDULE_STATUS_KEY = "status";
    /**
     * "trackable_status" differs from ROUTE_SCHEDULE_STATUS_KEY and TRACKABLE_STATUS_KEY, which
     * are both "status".
     */
    public static final String ROUTE_SCHEDULE_TRACKABLE_STATUS_KEY = "trackable_status";

    /* Schedules */
    public static final String SCHEDULE_SCHEDULES_KEY = "schedules";
    public static final String SCHEDULE_ID_KEY = "id";
    public static final String SCHEDULE_NAME_KEY = "name";
    public static final String SCHEDULE_START_TIME_KEY = "start_time";
    public static final String SCHEDULE_END_TIME_KEY = "end_time";
    /**
     * There is one key per weekday, seven in all, from "monday" to "sunday", all lowercase.
     */
    public static final String SCHEDULE_MONDAY_KEY = "monday";
    public static final String SCHEDULE_TUESDAY_KEY = "tuesday";
    public static final String SCHEDULE_WEDNESDAY_KEY = "wednesday";
    public static final String SCHEDULE_THURSDAY_KEY = "thursday";
    public static final String SCHEDULE_FRIDAY_KEY = "friday";
    public static final String SCHEDULE_SATURDAY_KEY = "saturday";
    public static final String SCHEDULE_SUNDAY_KEY = "sunday";

    /*Settings */
    public static final String APP_VERSION_KEY = "app_version";

    /* Shared trips */
    public static final String SHARED_TRIPS_KEY = "shared_trips";
    public static final String SHARED_TRIP_KEY = "shared_trip";
    public static final String SHARED_TRIP_FK_VEHICLE_KEY = "fk_vehicle";
    public static final String SHARED_TRIP_URL_KEY = "url";
    public static final String SHARED_TRIP_CODE_KEY = "code";
    /**
     * The START_DATE and END_DATE constants map to "start_time" and "end_time", not to
     * "start_date" and "end_date".
     */
    public static final String SHARED_TRIP_START_DATE_KEY = "start_time";
    public static final String SHARED_TRIP_END_DATE_KEY = "end_time";

    /* Status */
    public static final String STATUS_DATE_KEY = "date";
    public static final String STATUS_GPS_KEY = "gps";
    /**
     * The signal value is read from "gsm_signal_strength", not "gsm".
     */
    public static final String STATUS_GSM_KEY = "gsm_signal_strength";
    /**
     * The BATTERY constant maps to "voltage_level".
     */
    public static final String STATUS_BATTERY_KEY = "voltage_level";
    public static final String STATUS_ACC_KEY = "acc";
    public static final String STATUS_ALARM_KEY = "alarm";
    public static final String STATUS_CHARGING_KEY = "charging";
    public static final String STATUS_GENERAL_STATUS_KEY = "general_status";
    /**
     * "last_status" is separate from "general_status" on the line above.
     */
    public static final String STATUS_LAST_STATUS_KEY = "last_status";

    /* Terms and conditions */
    public static final String TERMS_AND_CONDITIONS_KEY = "terms_and_conditions";
    public static final String TERMS_AND_CONDITIONS_ID_KEY = "id";
    /**
     * Same value as MESSAGE_TEXT_KEY, "text".
     */
    public static final String TERMS_AND_CONDITIONS_TEXT_KEY = "text";

    /* Trackables */
    public static final String TRACKABLE_TRACKABLES_KEY = "trackables";
    public static final String TRACKABLE_NAME_KEY = "name";
    public static final String TRACKABLE_IMAGE_KEY = "image";
    public static final String TRACKABLE_CODE_KEY = "code";
    /**
     * "trackable_code" is distinct from TRACKABLE_CODE_KEY ("code").
     */
    public static final String TRACKABLE_TRACKABLE_CODE_KEY = "trackable_code";
    public static final String TRACKABLE_STATUS_KEY = "status";

    /* Tracked points */
    public static final String TRACKED_POINT_TRACKED_POINTS_KEY = "tracked_points";
    /**
     * "last_point" differs from the "tracked_points" list key above.
     */
    public static final String TRACKED_POINT_LAST_POINT_KEY = "last_point";
    public static final String TRACKED_POINT_LATITUDE_KEY = "latitude";
    public static final String TRACKED_POINT_LONGITUDE_KEY = "longitude";
    public static final String TRACKED_POINT_ADDRESS_KEY = "address";
    public static final String TRACKED_POINT_BEARING_KEY = "bearing";
    public static final String TRACKED_POINT_DATE_KEY = "date";
    public static final String TRACKED_POINT_SPEED_KEY = "speed";
    public static final String TRACKED_POINT_NUMBER_OF_SATELLITES_KEY = "number_of_satellites";

    /* Tracking devices */
    public static final String TRACKING_DEVICES_KEY = "devices";
    /**
     * The singular is "device", paired with TRACKING_DEVICES_KEY's "devices", which
     * DEVICE_DEVICES_KEY shares.
     */
    public static final String TRACKING_DEVICE_KEY = "device";
    /**
     * Same value as DEVICE_IMEI_KEY, "imei".
     */
    public static final String TRACKING_DEVICE_IMEI_KEY = "imei";
    public static final String TRACKING_DEVICE_SIM_NUMBER_KEY = "sim_number";
    public static final String TRACKING_DEVICE_BRAND_KEY = "brand";
    public static final String TRACKING_DEVICE_MODEL_KEY = "model";
    public static final String TRACKING_DEVICE_MAX_SPEED_KEY = "max_speed";
    public static final String TRACKING_DEVICE_IMAGE_KEY = "image";

    /* Turn off devices */
    public static final String TURN_OFF_REQUEST_KEY = "turnoff_request";
    public static final String TURN_OFF_REQUEST_ID_KEY = "id";
    /**
     * The four date keys pair up as follows: turn-off requested at "date_request" and done at
     * "date_turnoff", turn-on requested at "date_request_turnon" and done at "date_turnon". The
     * turn-off request key has no "_turnoff" suffix.
     */
    public static final String TURN_OFF_REQUEST_REQUEST_TURN_ON_DATE_KEY = "date_request_turnon";
    public static final String TURN_OFF_REQUEST_REQUEST_TURN_OFF_DATE_KEY = "date_request";
    public static final String TURN_OFF_REQUEST_TURN_ON_DATE_KEY = "date_turnon";
    public static final String TURN_OFF_REQUEST_TURN_OFF_DATE_KEY = "date_turnoff";
    public static final String TURN_OFF_REQUEST_STATUS_KEY = "status";
    public static final String TURN_OFF_REQUEST_ANSWER_CODE_KEY = "answer_code";

    /* Versions */
    public static final String VERSIONS_KEY = "versions";
    /**
     * Same value as DEVICE_OS_VERSION_KEY, "version".
     */
    public static final String VERSION_KEY = "version";

    /* Vehicles */
    public static final String VEHICLE_KEY = "vehicle";
    public static final String VEHICLE_IMAGE_KEY = "image";// Server image
    public static final String VEHICLE_VEHICLES_KEY = "vehicles";
    /**
     * "alias" is shared with VALIDATION_FENCED_AREA_ALIAS_KEY.
     */
    public static final String VEHICLE_ALIAS_KEY = "alias";
    public static final String VEHICLE_MODEL_KEY = "model";
    public static final String VEHICLE_MANUFACTURER_KEY = "manufacturer";
    public static final String VEHICLE_YEAR_KEY = "year";
    public static final String VEHICLE_PLATE_KEY = "plate";
    public static final String VEHICLE_CAPACITY_KEY = "capacity";
    public static final String VEHICLE_ENGINE_KEY = "engine";
    public static final String VEHICLE_TYPE_KEY = "type";
    public static final String VEHICLE_COLOR_KEY = "color";
    public static final String VEHICLE_MILEAGE_KEY = "mileage";
    public static final String VEHICLE_REMOTE_OFF_KEY = "remote_off";
    /**
     * "sms_remote_off" and "remote_off" are separate fields, so each can be set independently.
     */
    public static final String VEHICLE_SMS_REMOTE_OFF_KEY = "sms_remote_off";
    public static final String VEHICLE_BILL_MONTHLY_SERVICE_KEY = "bill_monthly_service";

    /* Windows */
    public static final String WINDOW_WINDOWS_KEY = "tracking";
    /**
     * WINDOW_WINDOWS_KEY above maps to "tracking", and the points inside a window use "points"
     * rather than TRACKED_POINT_TRACKED_POINTS_KEY's "tracked_points".
     */
    public static final String WINDOW_TRACKED_POINTS_KEY = "points";
    /**
     * Windows use "start_date" and "end_date", unlike the "_time" keys of schedules and shared
     * trips.
     */
    public static final String WINDOW_START_DATE_KEY = "start_date";
    public static final String WINDOW_END_DATE_KEY = "end_date";
    public static final String WINDOW_DISTANCE_KEY = "distance";

    /* Highlights */
    public static final String WINDOW_HIGHLIGHTS_KEY = "highlights";
    /**
     * "type" is shared with many other TYPE constants, so the object it is read from decides its
     * meaning.
     */
    public static final String WINDOW_HIGHLIGHT_TYPE_KEY = "type";

    /* Credit cards */
    public static final String CREDIT_CARD_CREDIT_CARDS_KEY = "credit_cards";
    public static final String CREDIT_CARD_KEY = "credit_card";
    /**
     * "credit_card_id" differs from CREDIT_CARD_ID_KEY, which is bare "id".
     */
    public static final String CREDIT_CARD_CREDIT_CARD_ID_KEY = "credit_card_id";
    public static final String CREDIT_CARD_LAST_FOUR_KEY = "last_four";
    public static final String CREDIT_CARD_ID_KEY = "id";
    public static final String CREDIT_CARD_EXPIRES_KEY = "expires";
    /**
     * "default" is a Java reserved word, but it is harmless as string content.
     */
    public static final String CREDIT_CARD_DEFAULT_KEY = "default";
    public static final String CREDIT_CARD_FRANCHISE_KEY = "franchise";

    /* Billing */
    public static final String URL_CASH_BILL_KEY = "url_cash_bill";

    /* Packages */
    public static final String PACKAGE_KEY = "package";
    public static final String PACKAGE_WEIGHT_KEY = "weight";
    public static final String PACKAGE_WIDTH_KEY = "width";
    public static final String PACKAGE_HEIGHT_KEY = "height";
    public static final String PACKAGE_LENGTH_KEY = "length";

    /* Validations */
    public static final String VALIDATION_KEY = "validation";
    /**
     * The validation fields reuse "name", "alias" and "plate", the same values as AREA_NAME_KEY,
     * VEHICLE_ALIAS_KEY and VEHICLE_PLATE_KEY.
     */
    public static final String VALIDATION_FENCED_AREA_NAME_KEY = "name";
    public static final String VALIDATION_FENCED_AREA_ALIAS_KEY = "alias";
    public static final String VALIDATION_FENCED_AREA_PLATE_KEY = "plate";

    /* Issues */
    public static final String ISSUE_ISSUES_KEY = "issues";
    public static final String ISSUE_ID_KEY = "id";
    /**
     * The TITLE constant maps to "name", not to "title".
     */
    public static final String ISSUE_TITLE_KEY = "name";
    public static final String ISSUE_MESSAGE_KEY = "message";
    public static final String ISSUE_TYPE_KEY = "type";
    public static final String ISSUE_VIDEO_NAME_KEY = "video_name";

    /**
     * "issue_tickets" holds the ticket list, and each ticket links to its issue through
     * "fk_issue".
     */
    public static final String ISSUE_TICKET_ISSUE_TICKETS_KEY = "issue_tickets";
    public static final String ISSUE_TICKET_ID_KEY = "id";
    public static final String ISSUE_TICKET_STATUS_KEY = "status";
    public static final String ISSUE_TICKET_DETAIL_KEY = "detail";
    public static final String ISSUE_TICKET_ANSWER_KEY = "answer";
    public static final String ISSUE_TICKET_CREATION_DATE_KEY = "creation_date";
    /**
     * "answer_date" pairs with "answer", and "creation_date" with "detail".
     */
    public static final String ISSUE_TICKET_ANSWER_DATE_KEY = "answer_date";
    public static final String ISSUE_TICKET_FK_ISSUE_KEY = "fk_issue";

    /* Items */
    public static final String ITEM_ITEMS_KEY = "items";
    public static final String ITEM_ID_KEY = "id";
    public static final String ITEM_DESCRIPTION_KEY = "description";
    public static final String ITEM_VALUE_KEY = "value";

    /**
     * These two keys have no group heading. "fk_os" is separate from DEVICE_OS_KEY, which is "os".
     */
    public static final String FK_APP_NAME_KEY = "fk_app_name";
    public static final String FK_OS_KEY = "fk_os";
}
