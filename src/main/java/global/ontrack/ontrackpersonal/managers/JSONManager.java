/*
 * Turns JSON returned by the server into the app's entity objects, and builds JSON request bodies
 * from the app's current state. Most parse methods do not return their result; they store it in
 * shared singletons: OnTrackManager holds the user, preferences, devices and permissions, and
 * DeviceSessionManager holds the currently selected vehicle. Call order matters.
 * loadUserInformation, which calls loadExtraInformation, has to run before any method that reads
 * OnTrackManager's user. getReportInformation needs the windows that getHistoricInfo stored. Most
 * server timestamps are read as UTC and shifted to the device's default zone, and they are shifted
 * back to UTC when the app writes them out.
 */
package global.ontrack.ontrackpersonal.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.BaseActivity;
import global.ontrack.ontrackpersonal.entities.Alarm;
import global.ontrack.ontrackpersonal.entities.AlarmCondition;
import global.ontrack.ontrackpersonal.entities.Announcement;
import global.ontrack.ontrackpersonal.entities.Area;
import global.ontrack.ontrackpersonal.entities.Bill;
import global.ontrack.ontrackpersonal.entities.BlogEntry;
import global.ontrack.ontrackpersonal.entities.CreditCard;
import global.ontrack.ontrackpersonal.entities.Device;
import global.ontrack.ontrackpersonal.entities.Document;
import global.ontrack.ontrackpersonal.entities.DocumentFile;
import global.ontrack.ontrackpersonal.entities.DocumentType;
import global.ontrack.ontrackpersonal.entities.FencedArea;
import global.ontrack.ontrackpersonal.entities.Group;
import global.ontrack.ontrackpersonal.entities.Historic;
import global.ontrack.ontrackpersonal.entities.Incident;
import global.ontrack.ontrackpersonal.entities.Item;
import global.ontrack.ontrackpersonal.entities.MaintenanceAlarm;
import global.ontrack.ontrackpersonal.entities.Notification;
import global.ontrack.ontrackpersonal.entities.PeakAndPlate;
import global.ontrack.ontrackpersonal.entities.Permission;
import global.ontrack.ontrackpersonal.entities.SharedTrip;
import global.ontrack.ontrackpersonal.entities.ShowableNotification;
import global.ontrack.ontrackpersonal.entities.Status;
import global.ontrack.ontrackpersonal.entities.TrackedPoint;
import global.ontrack.ontrackpersonal.entities.TrackingDevice;
import global.ontrack.ontrackpersonal.entities.TurnOffRequest;
import global.ontrack.ontrackpersonal.entities.User;
import global.ontrack.ontrackpersonal.entities.ValidationFencedArea;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.entities.Window;
import global.ontrack.ontrackpersonal.utils.ImageOperations;
import global.ontrack.ontrackpersonal.utils.Operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stateless set of static helpers. Every piece of state they read or write lives in
 * OnTrackManager, DeviceSessionManager or PusherManager, so these calls are only as consistent as
 * those singletons. Nearly every key is read with a getter that throws JSONException when the key
 * is missing, so a missing required field aborts the whole parse. Parts of the entity graph that
 * were already stored before the throw stay stored.
 */
public class JSONManager {

    /**
     * Serialises the phone's identity into the registration payload. The display name is the brand
     * and model joined by one space, so brand "B" and model "M" give "B M". The OS field is fixed
     * to "Android", and each argument is stored exactly as passed.
     */
    public static String getDeviceInformation(String deviceImei, String token, String phoneBrand, String phoneModel, String version, String appVersion)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("imei", deviceImei);
        json.put("name", phoneBrand + " " + phoneModel);
        json.put("device_token", token);
        json.put("brand", phoneBrand);
        json.put("model", phoneModel);
        json.put("os", "Android");
        json.put("version", version);
        json.put("app_version", appVersion);
        return json.toString();
    }

    /**
     * Stores the login response in both persistent preferences and in-memory state. "mpass" is
     * optional and counts as false when absent. "is_public" is required, and only the integer 1
     * makes it true. The push manager is reset last, after the new token has been stored in the
     * preferences and in OnTrackManager. The email saved under USER_LOGIN is read back later by
     * loadUserInformation's analytics call and by getVehicleMaintenance.
     */
    public static void setSessionToken(JSONObject jsonObject) throws JSONException {
        String sessionToken = getString(jsonObject, "token");
        String email = getString(jsonObject, "email");
        boolean mpass = jsonObject.has("mpass") && jsonObject.getBoolean("mpass");
        boolean isPublic = jsonObject.getInt("is_public") == 1;
        OnTrackManager.getInstance().setSharedPreference("SESSION_TOKEN", sessionToken);
        OnTrackManager.getInstance().setSharedPreference("USER_LOGIN", email);
        OnTrackManager.getInstance().setSharedPreference("USER_MPASS", mpass);
        OnTrackManager.getInstance().setSharedPreference("IS_PUBLIC", isPublic);
        OnTrackManager.getInstance().setSessionToken(sessionToken);
        PusherManager.getInstance().reset();
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. Anything else gives
     * false, including the empty string that getString returns for a JSON null.
     */
    public static boolean passwordWasReseted(JSONObject jsonObject) throws JSONException {
        return Boolean.parseBoolean(getString(jsonObject, "validation"));
    }

    /**
     * Builds the signed-in user from the profile response. It handles the optional sections first
     * (rating flag, terms, versions, devices), then the required permissions and person objects.
     * Devices and permissions are appended to the lists OnTrackManager already holds, and nothing
     * here clears them first. The User is built, loadExtraInformation fills it, and only then is
     * it published through setUser. Code that reads getUser() therefore never sees a user without
     * vehicles. The context must be a BaseActivity, because the analytics call at the end casts
     * it.
     */
    public static void loadUserInformation(JSONObject jsonObject, Context context) throws JSONException {
        // rate_app is optional. Any non-zero integer turns the rate prompt on.
        if(jsonObject.has("rate_app")) {
            OnTrackManager.getInstance().setRateApp(jsonObject.getInt("rate_app") != 0);
            System.out.println("YAAY: " + OnTrackManager.getInstance().mustRateApp());
        }

        // The terms id and text are only replaced when the section is present. Otherwise the
        // values OnTrackManager already holds remain.
        if(jsonObject.has("terms_and_conditions")) {
            JSONObject objTerms = jsonObject.getJSONObject("terms_and_conditions");
            int termsAndConditionsId = objTerms.getInt("id");
            String termsAndConditions = getString(objTerms, "text");
            OnTrackManager.getInstance().setTermsAndConditionsId(termsAndConditionsId);
            OnTrackManager.getInstance().setTermsAndConditions(termsAndConditions);
        }

        // Looks for the store version to advertise. A row qualifies only when four things hold:
        // the app name matches the literal exactly, the OS equals "Android" ignoring case, the
        // version has exactly three dot-separated parts, and mandatory is 1. For example "3.1.0"
        // splits into three parts and qualifies, while "3.1" splits into two and is skipped. The
        // break keeps the first qualifying row, so later rows never override it.
        if(jsonObject.has("versions")) {
            JSONArray jsonVersions = jsonObject.getJSONArray("versions");
            for (int i = 0 ; i < jsonVersions.length() ; i++) {
                JSONObject version = jsonVersions.getJSONObject(i);
                String app = getString(version, "fk_app_name");
                String os = getString(version, "fk_os");
                String sVersion = getString(version, "version");
                boolean isMandatory = version.getInt("mandatory") == 1;

                if(app.equals("otg_vehicle") && os.equalsIgnoreCase("Android") && sVersion.split("\\.").length == 3 && isMandatory) {
                    OnTrackManager.getInstance().setCurrentStoreAppVersion(sVersion);
                    break;
            }
        }
        }

        // Each device entry becomes a Device from its five string fields. A JSON null in any of
        // them becomes "" through getString.
        if (jsonObject.has("devices")) {
            JSONArray array = jsonObject.getJSONArray("devices");
            for (int i = 0; i < array.length(); i++) {
                JSONObject dev = array.getJSONObject(i);
                String id = getString(dev, "id");
                String name = getString(dev, "name");
                String imei = getString(dev, "imei");
                String brand = getString(dev, "brand");
                String model = getString(dev, "model");
                Device device = new Device(id, name, imei, brand, model);
                OnTrackManager.getInstance().getDevices().add(device);
            }
        }
        // Each permission maps its abbreviation to a PermissionType and is allowed only when state
        // equals 1. The whole array is required, so a missing "permissions" key throws before the
        // person is read.
        JSONArray jsonArrayPermissions = jsonObject.getJSONArray("permissions");
        for (int i = 0; i < jsonArrayPermissions.length(); i++) {
            JSONObject jsonPermission = jsonArrayPermissions.getJSONObject(i);
            Permission.PermissionType permissionType = Permission.PermissionType.getPermissionType(getString(jsonPermission, "abbreviation"));
            boolean allowed = jsonPermission.getInt("state") == 1;
            Permission permission = new Permission(permissionType, allowed);
            OnTrackManager.getInstance().getPermissions().add(permission);
        }
        JSONObject jsonPerson = jsonObject.getJSONObject("person");
        String id = getString(jsonPerson, "id");
        String firstName = getString(jsonPerson, "first_name");
        String lastName = getString(jsonPerson, "last_name");
        String mobilePhone = getString(jsonPerson, "mobile_phone");
        String image = getString(jsonPerson, "image");
        // fk_organization is required. It is also passed to the analytics entry below.
        int organizationId = jsonPerson.getInt("fk_organization");
        // Data counts as valid unless without_service is exactly 1, so 0 or any other integer
        // keeps it valid.
        boolean isValidData = jsonPerson.getInt("without_service") != 1;
        String role = getString(jsonPerson, "role");
        // The role id and subscription status default to 0 when the key is absent. When the key is
        // present with a non-integer value, getInt throws.
        int personRoleId = jsonPerson.has("fk_person_role") ? jsonPerson.getInt("fk_person_role") : 0;
        int subscriptionStatus = jsonPerson.has("subscription_status") ? jsonPerson.getInt("subscription_status") : 0;
        ArrayList<CreditCard> creditCards = new ArrayList<>();
        // The cards are parsed into a local list that is handed to the User constructor. The
        // masking prefix has twelve asterisks, so last_four "1234" is stored as
        // "************1234", which is sixteen characters.
        if(jsonPerson.has("credit_cards")) {
            JSONArray array = jsonPerson.getJSONArray("credit_cards");
            for (int i = 0; i < array.length(); i++) {
                JSONObject cCard = array.getJSONObject(i);
                int cCardId = cCard.getInt("id");
                String creditCardId = getString(cCard, "credit_card_id");
                String franchise = getString(cCard, "franchise");
                String lastFour = "************" + getString(cCard, "last_four");
                String expires = getString(cCard, "expires");
                boolean defaultCard = cCard.getInt("default") == 1;
                CreditCard creditCard = new CreditCard(cCardId, creditCardId, franchise, lastFour, expires, defaultCard);
                creditCards.add(creditCard);
            }
        }
        ArrayList<Bill> bills = new ArrayList<>();
        // The bill layout matches getBills. date_paid is read with the raw getString, so a JSON
        // null arrives as the text "null" and gives a null paid date. due_date goes through
        // formatDateServer, while the other dates go through formatDate. None of these bill dates
        // get the UTC-to-local shift used for tracking data. url stays null when the key is
        // absent, and "items" is required for every bill.
        if(jsonPerson.has("bills")) {
            JSONArray array = jsonPerson.getJSONArray("bills");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonBill = array.getJSONObject(i);
                String billId = getString(jsonBill, "id");
                String description = getString(jsonBill, "description");
                DateTime issuedDate = Operations.formatDate(jsonBill.getString("date"));
                DateTime dueDate = Operations.formatDateServer(jsonBill.getString("due_date"));
                DateTime dateP = jsonBill.getString("date_paid").equals("null") ? null : Operations.formatDate(jsonBill.getString("date_paid"));
                double value = jsonBill.getDouble("value");
                int paid = jsonBill.getInt("paid");
                String url = null;
                if(jsonBill.has("url")) {
                    url = getString(jsonBill, "url");
                }
                ArrayList<Item> items = new ArrayList<>();
                JSONArray jsonItems = jsonBill.getJSONArray("items");
                for (int j = 0; j < jsonItems.length(); j++) {
                    JSONObject jsonItem = jsonItems.getJSONObject(j);
                    int itemId = jsonItem.getInt("id");
                    String itemDescription = getString(jsonItem, "description");
                    double itemValue = jsonItem.getDouble("value");
                    Item item = new Item(itemId, itemDescription, itemValue);
                    items.add(item);
                }
                Bill bill = new Bill(billId, description, issuedDate, dueDate, dateP, value, paid, url, items);
                bills.add(bill);
            }
        }
        // Freemium is true whenever the value is not an Integer, for example JSON null or a
        // string. When it is an Integer, only 1 makes it true. The get call still throws if the
        // key is missing altogether.
        boolean freemiumClient = !(jsonPerson.get("freemium") instanceof Integer) || (jsonPerson.getInt("freemium") == 1);
        String country = jsonPerson.has("country") ? getString(jsonPerson, "country") : "";
        User user = new User(id, firstName, lastName, mobilePhone, image, organizationId, isValidData, role, personRoleId, subscriptionStatus, creditCards, bills, freemiumClient, country);
        // Vehicles, groups, areas, notifications and shared trips are added to the user before
        // setUser. Listeners of OnTrackManager therefore receive a fully populated user.
        loadExtraInformation(jsonPerson, user, context);
        OnTrackManager.getInstance().setUser(user);
        // Unlike setSessionToken, this read needs "mpass" to be present and boolean, otherwise it
        // throws. The analytics entry is sent only when mpass is false. Its timestamp is the
        // current time, formatted with the ISO-style pattern and the local and UTC zone constants,
        // and the login comes from the preference saved by setSessionToken.
        if (!jsonObject.getBoolean("mpass")) {
            ((BaseActivity) context).sendAnalyticsEntry(
                            Operations.dateToString(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"), Operations.LOCAL_TIME_ZONE, Operations.UTC_TIME_ZONE, DateTime.now()),
                            OnTrackManager.getInstance().getSharedPreference("USER_LOGIN"),
                            organizationId,
                            role,
                            "vh-map",
                            "user enters map mode",
                            "enterprise",
                            "vehicle-android",
                            "map",
                            "v2.0.1"
            );
        }
    }

    /**
     * Fills a freshly built user from the person object. Vehicles come first, and groups, areas
     * and notifications follow. The order is required because groups are cleaned against the
     * vehicle list and areas look up vehicles by tracker IMEI. If a vehicle were added after those
     * steps, its groups and areas would silently miss it. Every array here is required except
     * vehicle_groups, and each list replaces the one the user held before.
     */
    public static void loadExtraInformation(JSONObject jsonObject, User user, Context context) throws JSONException {
        JSONArray jsonArrayVehicles = jsonObject.getJSONArray("vehicles");
        for (int i = 0; i < jsonArrayVehicles.length(); i++) {
            JSONObject jsonVehicle = jsonArrayVehicles.getJSONObject(i);
            String plate = getString(jsonVehicle, "plate");
            String alias = getString(jsonVehicle, "alias");
            // An empty alias, which includes a JSON null turned into "" by getString, is replaced
            // by the localized no-alias text. Screens therefore always have a label to show.
            if (alias.equals("")) {
                alias = context.getString(R.string.vehicle_no_alias);
            }
            // mileage, type and image are required for every vehicle. color stays null only when
            // the key is absent, and a JSON null gives "".
            int currentMileage = jsonVehicle.getInt("mileage");
            int type = jsonVehicle.getInt("type");
            String image = getString(jsonVehicle, "image");
            String color = jsonVehicle.has("color") ? getString(jsonVehicle, "color") : null;
            boolean smsRemoteOff =
                    jsonVehicle.has("sms_remote_off") && jsonVehicle.getInt("sms_remote_off") == 1;

            // The tracking device is built only when the vehicle has a "device" object. Its last
            // status and last point are both optional. The max speed is required, and the SIM
            // number defaults to "".
            TrackingDevice trackingDevice = null;
            if (jsonVehicle.has("device")) {
                JSONObject objDevice = jsonVehicle.getJSONObject("device");
                String imei = getString(objDevice, "imei");
                int maxSpeed = objDevice.getInt("max_speed");
                String sim = objDevice.has("sim_number") ? getString(objDevice, "sim_number") : "";
                Status status = null;
                if (objDevice.has("last_status")) {
                    status = new Status();
                    JSONObject objStatus = objDevice.getJSONObject("last_status");
                    // withZoneRetainFields keeps the parsed wall-clock fields but labels them UTC,
                    // and withZone then converts them to the device zone. For example, "10:00"
                    // from the server becomes 10:00 UTC, which a device at UTC-5 shows as 05:00.
                    // The same two steps are repeated for every tracking timestamp in this class.
                    status.setDate(Operations.formatDate(getString(objStatus, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID())));
                    status.setGeneral(objStatus.getInt("general_status"));
                    status.setGps(objStatus.getInt("gps"));
                    status.setGsm(objStatus.getInt("gsm_signal_strength"));
                    status.setBattery(objStatus.getInt("voltage_level"));
                    status.setCharging(objStatus.getInt("charging"));
                    status.setAcc(objStatus.getInt("acc"));
                }
                TrackedPoint lastTrackedPoint = null;
                if (objDevice.has("last_point")) {
                    JSONObject objPoint = objDevice.getJSONObject("last_point");
                    double lat = objPoint.getDouble("latitude");
                    double lng = objPoint.getDouble("longitude");
                    int speed = objPoint.getInt("speed");
                    int bearing = objPoint.getInt("bearing");
                    int numberOfSatellites = objPoint.getInt("number_of_satellites");
                    DateTime date = Operations.formatDate(getString(objPoint, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
                    lastTrackedPoint = new TrackedPoint(new LatLng(lat, lng), speed, bearing, numberOfSatellites, date);
                }
                // The setters are called only for parts that were present. A device without
                // last_status or last_point keeps whatever defaults TrackingDevice gives it.
                trackingDevice = new TrackingDevice(imei, maxSpeed, sim);
                if (status != null) trackingDevice.setLastStatus(status);
                if (lastTrackedPoint != null) trackingDevice.setLastTrackedPoint(lastTrackedPoint);
            }
            // Documents and their files are required arrays. Every document also needs a
            // document_type object and an expiration date, which gets the same UTC-to-local shift
            // as the tracking dates.
            JSONArray jsonArrayDocuments = jsonVehicle.getJSONArray("documents");
            ArrayList<Document> documents = new ArrayList<>();
            for (int j = 0; j < jsonArrayDocuments.length(); j++) {
                JSONObject jsonDocument = jsonArrayDocuments.getJSONObject(j);
                int docId = jsonDocument.getInt("id");
                String docNumber = getString(jsonDocument, "number");
                DateTime expirationDate = Operations.formatDate(getString(jsonDocument, "expiration_date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
                int dayQuantityAlert = jsonDocument.getInt("day_quantity_alert");
                JSONObject jsonDocType = jsonDocument.getJSONObject("document_type");
                int docTypeId = jsonDocType.getInt("id");
                String docTypeName = getString(jsonDocType, "name");
                String docTypeDescription = getString(jsonDocType, "description");
                DocumentType docType = new DocumentType(docTypeId, docTypeName, docTypeDescription);
                JSONArray jsonArrayDocFiles = jsonDocument.getJSONArray("files");
                ArrayList<DocumentFile> docFiles = new ArrayList<>();
                for (int k = 0; k < jsonArrayDocFiles.length(); k++) {
                    JSONObject jsonDocFile = jsonArrayDocFiles.getJSONObject(k);
                    int docFileId = jsonDocFile.getInt("id");
                    String docFileName = getString(jsonDocFile, "name");
                    String docFileUrl = getString(jsonDocFile, "url");
                    String docFileType = getString(jsonDocFile, "type");
                    DocumentFile documentFile = new DocumentFile(docFileId, docFileName, docFileUrl, docFileType);
                    docFiles.add(documentFile);
                }
                Document document = new Document(docId, docNumber, expirationDate, dayQuantityAlert, docType, docFiles);
                documents.add(document);
            }
            JSONArray jsonArrayMaintenanceAlarms = jsonVehicle.getJSONArray("vehicle_maintenances");
            ArrayList<MaintenanceAlarm> maintenanceAlarms = new ArrayList<>();
            for (int j = 0; j < jsonArrayMaintenanceAlarms.length(); j++) {
                JSONObject jsonMaintenanceAlarm = jsonArrayMaintenanceAlarms.getJSONObject(j);
                int maId = jsonMaintenanceAlarm.getInt("id");
                String maAbbreviation = getString(jsonMaintenanceAlarm, "abbreviation");
                // Each maintenance alarm reads its conditions from the nested alert object. The
                // loop overwrites alarmCondition on each pass, so only the last condition in the
                // array is kept. An empty array leaves it null.
                JSONArray jsonArrayConditions = jsonMaintenanceAlarm.getJSONObject("vehicle_maintenance_alert").getJSONArray("maintenance_alert_conditions");
                AlarmCondition alarmCondition = null;
                for (int k = 0; k < jsonArrayConditions.length(); k++) {
                    JSONObject jsonCondition = jsonArrayConditions.getJSONObject(k);
                    int cId = jsonCondition.getInt("id");
                    String cValue = getString(jsonCondition, "value");
                    int cType = jsonCondition.getInt("type");
                    int cOperator = jsonCondition.getInt("operator");
                    alarmCondition = new AlarmCondition(cId, cValue, cType, cOperator);
                }
                MaintenanceAlarm maintenanceAlarm = new MaintenanceAlarm(maId, maAbbreviation, alarmCondition);
                maintenanceAlarms.add(maintenanceAlarm);
            }
            JSONArray jsonArrayBookEntries = jsonVehicle.getJSONArray("book");
            ArrayList<BlogEntry> books = new ArrayList<>();
            for (int j = 0; j < jsonArrayBookEntries.length(); j++) {
                JSONObject jsonBookEntry = jsonArrayBookEntries.getJSONObject(j);
                int beId = jsonBookEntry.getInt("id");
                String beName = getString(jsonBookEntry, "name_entry");
                // An empty current_mileage, which includes JSON null, counts as 0. Any other text
                // goes to Double.parseDouble, which throws NumberFormatException rather than
                // JSONException when the text is not a number.
                double beMileage = getString(jsonBookEntry, "current_mileage").equals("") ? 0 : Double.parseDouble(getString(jsonBookEntry,"current_mileage"));
                String personInCharge = getString(jsonBookEntry, "person_in_charge");
                String comment = getString(jsonBookEntry, "comment");
                DateTime date = Operations.formatDate(getString(jsonBookEntry, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
                JSONArray jsonArrayFiles = jsonBookEntry.getJSONArray("files");
                ArrayList<DocumentFile> beFiles = new ArrayList<>();
                for (int k = 0; k < jsonArrayFiles.length(); k++) {
                    JSONObject jsonDocFile = jsonArrayFiles.getJSONObject(k);
                    int docFileId = jsonDocFile.getInt("id");
                    String docFileName = getString(jsonDocFile, "name");
                    String docFileUrl = getString(jsonDocFile, "url");
                    String docFileType = getString(jsonDocFile, "type");
                    DocumentFile documentFile = new DocumentFile(docFileId, docFileName, docFileUrl, docFileType);
                    beFiles.add(documentFile);
                }
                BlogEntry blogEntry = new BlogEntry(beId, beName, beMileage, personInCharge, comment, date, beFiles);
                books.add(blogEntry);
            }
            // The log entries are sorted by BlogEntry's natural ordering before they are stored.
            // The order is therefore fixed here and not by the response.
            Collections.sort(books);
            DateTime monthlyFeeDate = null;
            // The monthly service date stays null when the key is absent or its value is empty,
            // including JSON null. Otherwise it is parsed as a year-month date.
            if (jsonVehicle.has("bill_monthly_service")) {
                String monthlyFeeDateString = getString(jsonVehicle, "bill_monthly_service");
                if(!monthlyFeeDateString.isEmpty()) monthlyFeeDate = Operations.formatYearMonthDate(monthlyFeeDateString);
            }
            // remote_off is required, and only 1 means true.
            boolean remoteOff = jsonVehicle.getInt("remote_off") == 1;
            // A vehicle is only kept when it has a tracking device. A vehicle without "device" is
            // dropped, even though its documents, alarms and log entries were parsed.
            if(trackingDevice != null) {
                Vehicle vehicle = new Vehicle(plate, alias, currentMileage, type, image, trackingDevice, documents, maintenanceAlarms, books, monthlyFeeDate, remoteOff, color, smsRemoteOff);
                user.addVehicle(vehicle);
            }
        }

        // Groups are optional, and an absent key yields an empty list. Each group holds plate
        // strings, and clean receives the final vehicle list because all vehicles were added
        // above.
        ArrayList<Group> groups = new ArrayList<>();
        if (jsonObject.has("vehicle_groups")) {
            JSONArray jsonArrayGroups = jsonObject.getJSONArray("vehicle_groups");
            for (int i = 0; i < jsonArrayGroups.length(); i++) {
                JSONObject jsonGroup = jsonArrayGroups.getJSONObject(i);
                int groupId = jsonGroup.getInt("id");
                String name = getString(jsonGroup, "name");
                ArrayList<String> plates = new ArrayList<>();
                JSONArray jsonArrayPlates = jsonGroup.getJSONArray("vehicles");
                for (int j = 0; j < jsonArrayPlates.length(); j++) {
                    plates.add(jsonArrayPlates.getString(j));
                }
                Group group = new Group(groupId, name, plates);
                group.clean(user.getVehicles());
                groups.add(group);
            }
        }
        user.setGroups(groups);

        JSONArray jsonArrayAreas = jsonObject.getJSONArray("areas");
        ArrayList<Area> areas = new ArrayList<>();
        // Only areas whose "new" flag equals 1 are kept. Other entries are skipped without reading
        // any of their remaining fields.
        for (int i = 0; i < jsonArrayAreas.length(); i++) {
            JSONObject jsonArea = jsonArrayAreas.getJSONObject(i);
            if(jsonArea.getInt("new") == 1) {
                int id = jsonArea.getInt("id");
                String name = getString(jsonArea, "name");
                boolean fenceIn = jsonArea.getInt("fence_in") == 1;
                int radius = jsonArea.getInt("radius");
                double latitude = jsonArea.getDouble("latitude");
                double longitude = jsonArea.getDouble("longitude");
                JSONArray jsonAreaDevices = jsonArea.getJSONArray("area_devices");
                ArrayList<Vehicle> areaVehicles = new ArrayList<>();
                // A device IMEI that matches no loaded vehicle is skipped. An area can therefore
                // end up with fewer vehicles than the response lists, or with none.
                for (int j = 0; j < jsonAreaDevices.length(); j++) {
                    JSONObject jsonDevice = jsonAreaDevices.getJSONObject(j);
                    String imei = getString(jsonDevice, "imei");
                    Vehicle vehicle = user.getVehicleByTrackingDeviceImei(imei);
                    if (vehicle != null) {
                        areaVehicles.add(vehicle);
                    }
                }
                Area area = new Area(id, name, fenceIn, radius, latitude, longitude, areaVehicles);
                areas.add(area);
            }
        }
        user.setAreas(areas);

        // Available notifications and the person's own notifications use the same four-field
        // layout and are parsed the same way. They are stored separately through
        // setAvailableNotifications and setNotifications, and newAnnouncement and
        // peakAndPlateEvent later look notifications up by abbreviation.
        JSONArray jsonArrayAvailableNotifications = jsonObject.getJSONArray("available_notifications");
        ArrayList<Notification> availableNotifications = new ArrayList<>();
        for (int i = 0; i < jsonArrayAvailableNotifications.length(); i++) {
            JSONObject jsonAvailableNotification = jsonArrayAvailableNotifications.getJSONObject(i);
            String notificationId = getString(jsonAvailableNotification, "id");
            String abbreviation = getString(jsonAvailableNotification, "abbreviation");
            String notificationImage = getString(jsonAvailableNotification, "image");
            int notificationType = jsonAvailableNotification.getInt("type");
            Notification notification = new Notification(notificationId, abbreviation, notificationImage, notificationType);
            availableNotifications.add(notification);
        }
        user.setAvailableNotifications(availableNotifications);
        JSONArray jsonArrayNotifications = jsonObject.getJSONArray("person_notifications");
        ArrayList<Notification> notifications = new ArrayList<>();
        for (int i = 0; i < jsonArrayNotifications.length(); i++) {
            JSONObject jsonAvailableNotification = jsonArrayNotifications.getJSONObject(i);
            String notificationId = getString(jsonAvailableNotification, "id");
            String abbreviation = getString(jsonAvailableNotification, "abbreviation");
            String notificationImage = getString(jsonAvailableNotification, "image");
            int notificationType = jsonAvailableNotification.getInt("type");
            Notification notification = new Notification(notificationId, abbreviation, notificationImage, notificationType);
            notifications.add(notification);
        }
        user.setNotifications(notifications);

        // The start and end times of a shared trip get the UTC-to-local shift. fk_vehicle is kept
        // as a string.
        JSONArray jsonArraySharedTrips = jsonObject.getJSONArray("shared_trips");
        ArrayList<SharedTrip> sharedTrips = new ArrayList<>();
        for (int i = 0; i < jsonArraySharedTrips.length(); i++) {
            JSONObject jsonSharedTrip = jsonArraySharedTrips.getJSONObject(i);
            String code = getString(jsonSharedTrip, "code");
            String fkVehicle = getString(jsonSharedTrip, "fk_vehicle");
            DateTime startTime = Operations.formatDate(getString(jsonSharedTrip, "start_time")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
            DateTime endTime = Operations.formatDate(getString(jsonSharedTrip, "end_time")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
            String url = getString(jsonSharedTrip, "url");
            SharedTrip sharedTrip = new SharedTrip(code, fkVehicle, startTime, endTime, url);
            sharedTrips.add(sharedTrip);
        }
        user.setSharedTrips(sharedTrips);
    }

    /**
     * Joins the three error fields with ":::". For example, service "s", code "E1" and text "m"
     * give "s:::E1:::m". A JSON null field becomes an empty segment, so "s::::::m" is possible.
     */
    public static String getErrorCode(JSONObject jsonObject) throws JSONException {
        return getString(jsonObject, "service_id") + ":::" + getString(jsonObject, "error_code") + ":::" + getString(jsonObject, "user_friendly");
    }

    /**
     * Parses one real-time location payload into a TrackedPoint. All six fields are required, and
     * the date is shifted from UTC to the device zone.
     */
    public static TrackedPoint parseLocationEvent(JSONObject jsonObject) throws JSONException {
        double lat = jsonObject.getDouble("latitude");
        double lng = jsonObject.getDouble("longitude");
        int speed = jsonObject.getInt("speed");
        int bearing = jsonObject.getInt("bearing");
        int numberOfSatellites = jsonObject.getInt("number_of_satellites");
        DateTime date = Operations.formatDate(getString(jsonObject, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
        return new TrackedPoint(new LatLng(lat, lng), speed, bearing, numberOfSatellites, date);
    }

    /**
     * Builds a complete Status from a status payload. It reads the same keys as the last_status
     * blocks in loadExtraInformation and loadLastPoint, but passes them through the constructor
     * instead of setters.
     */
    public static Status parseStatusEvent(JSONObject jsonObject) throws JSONException {
        int general = jsonObject.getInt("general_status");
        int gps = jsonObject.getInt("gps");
        int gsm = jsonObject.getInt("gsm_signal_strength");
        int battery = jsonObject.getInt("voltage_level");
        int charging = jsonObject.getInt("charging");
        int acc = jsonObject.getInt("acc");
        DateTime date = Operations.formatDate(getString(jsonObject, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
        return new Status(general, gps, gsm, battery, charging, acc, date);
    }

    /**
     * Every alarm in the payload shares the payload's single date and position, and each entry
     * adds its own type, priority and range. An empty "alarms" array returns an empty list, never
     * null.
     */
    public static ArrayList<Alarm> parseAlarmEvent(JSONObject jsonObject) throws JSONException {
        ArrayList<Alarm> alarms = new ArrayList<>();
        DateTime date = Operations.formatDate(getString(jsonObject, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
        double latitude = jsonObject.getDouble("latitude");
        double longitude = jsonObject.getDouble("longitude");
        JSONArray alarmsArray = jsonObject.getJSONArray("alarms");
        for (int i = 0; i < alarmsArray.length(); i++) {
            JSONObject alarmObject = alarmsArray.getJSONObject(i);
            String abbreviation = getString(alarmObject, "status_type");
            int value = alarmObject.getInt("priority");
            int fromValue = alarmObject.getInt("from_value");
            int toValue = alarmObject.getInt("to_value");
            Alarm alarm = new Alarm(date, latitude, longitude, abbreviation, value, fromValue, toValue);
            alarms.add(alarm);
        }
        return alarms;
    }

    /**
     * Returns a one-element array [{"imei": ...}] for the current vehicle. A current vehicle and
     * its tracking device must already be set in DeviceSessionManager.
     */
    public static String getActualDeviceID() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonDevice = new JSONObject();
        jsonDevice.put("imei", DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getImei());
        jsonArray.put(jsonDevice);
        return jsonArray.toString();
    }

    /**
     * Collects one IMEI object for each plate of the selected group, in the group's plate order.
     * Each plate is matched by a linear search over the user's vehicles. Plates with no matching
     * vehicle are skipped, so the array can be shorter than the group, and it can be empty.
     */
    public static String getActualDeviceIDs() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (String plate : OnTrackManager.getInstance().getUser().getSelectedGroup().getPlates()) {
            Vehicle v = null;
            for (Vehicle vehicle : OnTrackManager.getInstance().getUser().getVehicles()) {
                if (vehicle.getPlate().equals(plate)) {
                    v = vehicle;
                    break;
                }
            }
            if(v != null) {
                JSONObject jsonDevice = new JSONObject();
                jsonDevice.put("imei", v.getTrackingDevice().getImei());
                jsonArray.put(jsonDevice);
            }

        }
        return jsonArray.toString();
    }

    public static void loadHistoricPoints(JSONObject jsonObject) throws JSONException {
        // Only the first device in "devices" is read, so an empty array throws JSONException. The
        // list is reversed after parsing and then replaces the current vehicle's tracked points,
        // so the stored order runs opposite to the response order.
        JSONArray jsonArray = jsonObject.getJSONArray("devices").getJSONObject(0).getJSONArray("tracked_points");
        ArrayList<TrackedPoint> trackedPoints = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObjectPoint = jsonArray.getJSONObject(i);
            double lat = jsonObjectPoint.getDouble("latitude");
            double lng = jsonObjectPoint.getDouble("longitude");
            int speed = jsonObjectPoint.getInt("speed");
            int bearing = jsonObjectPoint.getInt("bearing");
            DateTime date = Operations.formatDate(getString(jsonObjectPoint, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
            int numberOfSatellites = jsonObjectPoint.getInt("number_of_satellites");
            trackedPoints.add(new TrackedPoint(new LatLng(lat, lng), speed, bearing, numberOfSatellites, date));
        }
        Collections.reverse(trackedPoints);
        DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().setTrackedPoints(trackedPoints);
    }

    /**
     * Parses the same way as loadHistoricPoints. It reverses the list and replaces the current
     * vehicle's tracked points.
     */
    public static void loadRoutePoints(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("devices").getJSONObject(0).getJSONArray("tracked_points");
        ArrayList<TrackedPoint> trackedPoints = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObjectPoint = jsonArray.getJSONObject(i);
            double lat = jsonObjectPoint.getDouble("latitude");
            double lng = jsonObjectPoint.getDouble("longitude");
            int speed = jsonObjectPoint.getInt("speed");
            int bearing = jsonObjectPoint.getInt("bearing");
            DateTime date = Operations.formatDate(getString(jsonObjectPoint, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID() ));
            int numberOfSatellites = jsonObjectPoint.getInt("number_of_satellites");
            trackedPoints.add(new TrackedPoint(new LatLng(lat, lng), speed, bearing, numberOfSatellites, date));
        }
        Collections.reverse(trackedPoints);
        DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().setTrackedPoints(trackedPoints);
    }

    /**
     * Uses the first point of the first device as the latest position, and its last_status as the
     * latest status. All three writes target the current vehicle's tracking device. The point
     * becomes the last point and is also appended to the existing track, so that the drawn trail
     * grows by one.
     */
    public static void loadLastPoint(JSONObject jsonObject) throws JSONException {
        JSONObject jsonDevice = jsonObject.getJSONArray("devices").getJSONObject(0);
        JSONObject jsonObjectPoint = jsonDevice.getJSONArray("tracked_points").getJSONObject(0);
        double lat = jsonObjectPoint.getDouble("latitude");
        double lng = jsonObjectPoint.getDouble("longitude");
        int speed = jsonObjectPoint.getInt("speed");
        int bearing = jsonObjectPoint.getInt("bearing");
        DateTime date = Operations.formatDate(getString(jsonObjectPoint, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
        int numberOfSatellites = jsonObjectPoint.getInt("number_of_satellites");
        TrackedPoint trackedPoint = new TrackedPoint(new LatLng(lat, lng), speed, bearing, numberOfSatellites, date);
        Status status = new Status();
        JSONObject jsonStatus = jsonDevice.getJSONObject("last_status");
        status.setDate(Operations.formatDate(getString(jsonStatus, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID())));
        status.setGeneral(jsonStatus.getInt("general_status"));
        status.setGps(jsonStatus.getInt("gps"));
        status.setGsm(jsonStatus.getInt("gsm_signal_strength"));
        status.setBattery(jsonStatus.getInt("voltage_level"));
        status.setCharging(jsonStatus.getInt("charging"));
        status.setAcc(jsonStatus.getInt("acc"));
        DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().setLastTrackedPoint(trackedPoint);
        DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().setLastStatus(status);
        DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().addTrackedPoint(trackedPoint);
    }

    /**
     * Returns the first tracked point of each device, keyed by IMEI. The IMEI is read with the raw
     * getString, so a JSON null key would be the text "null". If two devices share an IMEI, the
     * later one overwrites the earlier entry in the map.
     */
    public static Map<String, TrackedPoint> loadLastPoints(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("devices");
        Map<String, TrackedPoint> trackedPoints = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonDevice = jsonArray.getJSONObject(i);
            String imei = jsonDevice.getString("imei");
            JSONObject jsonObjectPoint = jsonDevice.getJSONArray("tracked_points").getJSONObject(0);
            double lat = jsonObjectPoint.getDouble("latitude");
            double lng = jsonObjectPoint.getDouble("longitude");
            int speed = jsonObjectPoint.getInt("speed");
            int bearing = jsonObjectPoint.getInt("bearing");
            DateTime date = Operations.formatDate(getString(jsonObjectPoint, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
            int numberOfSatellites = jsonObjectPoint.getInt("number_of_satellites");
            trackedPoints.put(imei, new TrackedPoint(new LatLng(lat, lng), speed, bearing, numberOfSatellites, date));
        }
        return trackedPoints;
    }

    public static int getAreaId(JSONObject jsonObject) throws JSONException {
        return jsonObject.getInt("id");
    }

    /**
     * Builds the fence message for a device that entered or left an area. The result is the fence
     * flag and the message joined by ":::". If no loaded vehicle has the IMEI, result stays null
     * and string concatenation renders it as "null", which gives, for example, "true:::null".
     */
    public static String getDeviceAreaFencedMessage(JSONObject jsonObject, Context context) throws JSONException {
        String imei = getString(jsonObject, "imei");
        String name = getString(jsonObject, "name");
        boolean fenceIn = jsonObject.getInt("fence_in") == 1;
        String fence = context.getString(fenceIn ? R.string.area_fence_in : R.string.area_fence_out);
        Vehicle vehicle = OnTrackManager.getInstance().getUser().getVehicleByTrackingDeviceImei(imei);
        String result = null;
        if (vehicle != null) {
            result = context.getString(R.string.main_activity_device_area_fenced, fence, vehicle.getPlate(), name);
        }
        return fenceIn + ":::" + result;
    }

    /**
     * Returns null unless the user has a notification with the payload's abbreviation. A match
     * always produces a ShowableNotification with the final flag set to true.
     */
    public static ShowableNotification newAnnouncement(JSONObject jsonObject) throws JSONException {
        String abbreviation = getString(jsonObject, "abbreviation");
        Notification normalNotification = OnTrackManager.getInstance().getUser().getNotificationByAbbreviation(abbreviation);
        if (normalNotification != null) {
            String title = getString(jsonObject, "title");
            String message = getString(jsonObject, "message");
            return new ShowableNotification(normalNotification, title, message, true);
        }
        return null;
    }

    /**
     * A notification is produced only when three things hold: the plate matches a loaded vehicle,
     * the user has the "PP-VA" notification, and the user also has a notification with the event's
     * own abbreviation. Otherwise the method returns null. The message combines the alias and the
     * plate in parentheses, for example "Car (ABC123)", with the area name.
     */
    public static ShowableNotification peakAndPlateEvent(JSONObject jsonObject, Context context) throws JSONException {
        String abbreviation = getString(jsonObject, "abbreviation");
        DateTime date = Operations.formatDate(getString(jsonObject, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
        double latitude = jsonObject.getDouble("latitude");
        double longitude = jsonObject.getDouble("longitude");
        String plate = getString(jsonObject, "plate");
        String globalAreaName = getString(jsonObject, "global_area_name");
        User user = OnTrackManager.getInstance().getUser();
        Vehicle vehicle = user.getVehicleByPlate(plate);
        if (vehicle != null && user.hasNotificationByAbbreviation("PP-VA")) {
            Notification normalNotification = user.getNotificationByAbbreviation(abbreviation);
            if (normalNotification != null) {
                String title = context.getString(R.string.peak_and_plate_title);
                String message = context.getString(R.string.peak_and_plate_message, vehicle.getAlias() + " (" + vehicle.getPlate() + ")", globalAreaName);
                return new ShowableNotification(normalNotification, title, message, true);
            }
        }
        return null;
    }

    /**
     * Rebuilds the user's incident list from four required arrays and one optional one. Entries
     * are added in a fixed sequence: alarms, fenced areas, announcements, peak-and-plate, then
     * validation areas. setIncidents replaces the previous list completely.
     */
    public static void loadIncidents(JSONObject jsonObject) throws JSONException {
        User user = OnTrackManager.getInstance().getUser();
        ArrayList<Incident> incidents = new ArrayList<>();

        //Alarm incident
        JSONArray jsonArrayAlarms = jsonObject.getJSONArray("alarm_incidents");
        // Alarm incidents use the nine-argument Alarm constructor. That constructor carries the
        // incident's icon, unlike parseAlarmEvent.
        for (int i = 0; i < jsonArrayAlarms.length(); i++) {
            JSONObject jsonAlarmIncident = jsonArrayAlarms.getJSONObject(i);
            String abbreviation = getString(jsonAlarmIncident, "abbreviation");
            DateTime date = Operations.formatDate(getString(jsonAlarmIncident, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
            double latitude = jsonAlarmIncident.getDouble("latitude");
            double longitude = jsonAlarmIncident.getDouble("longitude");
            String icon = getString(jsonAlarmIncident, "image");
            String alarmAbbreviation = getString(jsonAlarmIncident, "status_type");
            int value = jsonAlarmIncident.getInt("priority");
            int fromValue = jsonAlarmIncident.getInt("from_value");
            int toValue = jsonAlarmIncident.getInt("to_value");
            Alarm alarm = new Alarm(abbreviation, date, latitude, longitude, icon, alarmAbbreviation, value, fromValue, toValue);
            incidents.add(alarm);
        }

        //Fenced area incident
        JSONArray jsonArrayAreas = jsonObject.getJSONArray("fenced_area_incidents");
        // A fenced-area incident is kept only when fk_area matches one of the user's areas. Areas
        // come from loadExtraInformation, which keeps only entries flagged new, so incidents for
        // other areas are dropped.
        for (int i = 0; i < jsonArrayAreas.length(); i++) {
            JSONObject jsonAreaIncident = jsonArrayAreas.getJSONObject(i);
            String abbreviation = getString(jsonAreaIncident, "abbreviation");
            DateTime date = Operations.formatDate(getString(jsonAreaIncident, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
            double latitude = jsonAreaIncident.getDouble("latitude");
            double longitude = jsonAreaIncident.getDouble("longitude");
            String icon = getString(jsonAreaIncident, "image");
            Area area = user.getAreaById(jsonAreaIncident.getInt("fk_area"));
            if(area != null) {
                FencedArea fencedArea = new FencedArea(abbreviation, date, latitude, longitude, icon, area);
                incidents.add(fencedArea);
            }
        }

        //Announcement incident
        JSONArray jsonArrayAnnouncements = jsonObject.getJSONArray("announcement_incidents");
        for (int i = 0; i < jsonArrayAnnouncements.length(); i++) {
            JSONObject jsonAnnouncementIncident = jsonArrayAnnouncements.getJSONObject(i);
            String abbreviation = getString(jsonAnnouncementIncident, "abbreviation");
            DateTime date = Operations.formatDate(getString(jsonAnnouncementIncident, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
            double latitude = jsonAnnouncementIncident.getDouble("latitude");
            double longitude = jsonAnnouncementIncident.getDouble("longitude");
            String icon = getString(jsonAnnouncementIncident, "image");
            String title = getString(jsonAnnouncementIncident, "title");
            String message = getString(jsonAnnouncementIncident, "message");
            Announcement announcement = new Announcement(abbreviation, date, latitude, longitude, icon, title, message);
            incidents.add(announcement);
        }

        //Peak and Plate incident
        JSONArray jsonArrayPeakAndPlates = jsonObject.getJSONArray("peak_and_plate");
        for (int i = 0; i < jsonArrayPeakAndPlates.length(); i++) {
            JSONObject jsonPeakAndPlate = jsonArrayPeakAndPlates.getJSONObject(i);
            String abbreviation = getString(jsonPeakAndPlate, "abbreviation");
            DateTime date = Operations.formatDate(getString(jsonPeakAndPlate, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
            double latitude = jsonPeakAndPlate.getDouble("latitude");
            double longitude = jsonPeakAndPlate.getDouble("longitude");
            String icon = getString(jsonPeakAndPlate, "image");
            String globalAreaName = getString(jsonPeakAndPlate, "name");
            PeakAndPlate peakAndPlate = new PeakAndPlate(abbreviation, date, latitude, longitude, icon, globalAreaName);
            incidents.add(peakAndPlate);
        }

        // Validation incidents are optional. An absent key adds nothing instead of throwing. Each
        // incident carries plate, alias and area name as plain strings and is not linked to a
        // loaded vehicle.
        if (jsonObject.has("fenced_validation_area_incidents")) {
            JSONArray jsonArrayFencedAreasValidation = jsonObject.getJSONArray("fenced_validation_area_incidents");
            for (int i = 0; i < jsonArrayFencedAreasValidation.length(); i++) {
                JSONObject jsonObjectFencedAreaValidation = jsonArrayFencedAreasValidation.getJSONObject(i);
                String abbreviation = getString(jsonObjectFencedAreaValidation, "abbreviation");
                DateTime date = Operations.formatDate(getString(jsonObjectFencedAreaValidation, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
                double latitude = jsonObjectFencedAreaValidation.getDouble("latitude");
                double longitude = jsonObjectFencedAreaValidation.getDouble("longitude");
                String icon = getString(jsonObjectFencedAreaValidation, "image");
                String plate = getString(jsonObjectFencedAreaValidation, "plate");
                String alias = getString(jsonObjectFencedAreaValidation, "alias");
                String name = getString(jsonObjectFencedAreaValidation, "name");
                ValidationFencedArea validationFencedArea = new ValidationFencedArea(abbreviation, date, latitude, longitude, icon, plate, alias, name);
                incidents.add(validationFencedArea);
            }
        }

        user.setIncidents(incidents);
    }

    public static String getNotificationId(JSONObject jsonObject) throws JSONException {
        return getString(jsonObject, "fk_incident_type");
    }

    public static String getDeviceId(JSONObject jsonObject) throws JSONException {
        return getString(jsonObject, "id");
    }

    /**
     * Reads the last status date of the first device only, with the UTC-to-local shift. An empty
     * "devices" array throws.
     */
    public static DateTime getLastStatusDate(JSONObject jsonObject) throws JSONException {
        return Operations.formatDate(getString(jsonObject.getJSONArray("devices").getJSONObject(0).getJSONObject("last_status"), "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
    }

    /**
     * Builds the current vehicle's history as a list of windows, one for each "tracking" entry.
     * Each window holds its points, reversed after parsing, and its highlights in response order.
     * A type-1 highlight becomes an Alarm only when its abbreviation starts with "AL", a type-0
     * highlight becomes a TrackedPoint, and every other type is ignored. When "tracking" is
     * absent, an empty Historic is still stored, which clears the previous one.
     */
    public static void getHistoricInfo(JSONObject jsonObject) throws JSONException {
        ArrayList<Window> windows = new ArrayList<>();
        if (jsonObject.has("tracking")) {
            JSONArray jsonArrayTrackings = jsonObject.getJSONArray("tracking");
            for (int i = 0; i < jsonArrayTrackings.length(); i++) {
                JSONObject jsonTracking = jsonArrayTrackings.getJSONObject(i);
                DateTime sDate = Operations.formatDate(getString(jsonTracking, "start_date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
                DateTime eDate = Operations.formatDate(getString(jsonTracking, "end_date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
                double distance = jsonTracking.getDouble("distance");
                ArrayList<TrackedPoint> trackedPoints = new ArrayList<>();
                JSONArray jsonArrayTrackedPoints = jsonTracking.getJSONArray("points");
                for (int j = 0; j < jsonArrayTrackedPoints.length(); j++) {
                    JSONObject jsonTrackedPoint = jsonArrayTrackedPoints.getJSONObject(j);
                    double lat = jsonTrackedPoint.getDouble("latitude");
                    double lng = jsonTrackedPoint.getDouble("longitude");
                    int speed = jsonTrackedPoint.getInt("speed");
                    int bearing = jsonTrackedPoint.getInt("bearing");
                    DateTime date = Operations.formatDate(getString(jsonTrackedPoint, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
                    int numberOfSatellites = jsonTrackedPoint.getInt("number_of_satellites");
                    trackedPoints.add(new TrackedPoint(new LatLng(lat, lng), speed, bearing, numberOfSatellites, date));
                }
                ArrayList<Object> objects = new ArrayList<>();
                JSONArray jsonArrayHighlights = jsonTracking.getJSONArray("highlights");
                for (int j = 0; j < jsonArrayHighlights.length(); j++) {
                    JSONObject jsonHighlight = jsonArrayHighlights.getJSONObject(j);
                    int type = jsonHighlight.getInt("type");
                    boolean showable = jsonHighlight.getInt("showable") == 1;
                    if (type == 1) {
                        String abbreviation = getString(jsonHighlight, "abbreviation");
                        if(abbreviation.startsWith("AL")) {
                            DateTime date = Operations.formatDate(getString(jsonHighlight, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
                            double latitude = jsonHighlight.getDouble("latitude");
                            double longitude = jsonHighlight.getDouble("longitude");
                            String alarmStatusType = getString(jsonHighlight, "status_type");
                            int value = jsonHighlight.getInt("value");
                            Alarm alarm = new Alarm(abbreviation, date, latitude, longitude, alarmStatusType, value, showable);
                            objects.add(alarm);
                        }
                    } else if (type == 0) {
                        DateTime date = Operations.formatDate(getString(jsonHighlight, "date")).withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
                        double latitude = jsonHighlight.getDouble("latitude");
                        double longitude = jsonHighlight.getDouble("longitude");
                        TrackedPoint trackedPoint = new TrackedPoint(new LatLng(latitude, longitude), date, showable);
                        objects.add(trackedPoint);
                    }
                }
                Collections.reverse(trackedPoints);
                Window window = new Window(sDate, eDate, objects, trackedPoints, distance);
                windows.add(window);
            }
        }
        Historic historic = new Historic();
        historic.setWindows(windows);
        DeviceSessionManager.getInstance().getCurrentVehicle().setHistoric(historic);
    }

    /**
     * Serialises the stored history for the report request. Windows are walked from last to first,
     * so they come out in the reverse of the order getHistoricInfo stored them in. Points keep
     * their stored order. Every date is converted back to UTC before formatting, which undoes the
     * shift applied during parsing.
     */
    public static String getReportInformation(Context context) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = DeviceSessionManager.getInstance().getCurrentVehicle().getHistoric().getWindows().size() - 1; i >= 0; i--) {
            Window window = DeviceSessionManager.getInstance().getCurrentVehicle().getHistoric().getWindows().get(i);
            JSONObject jsonWindow = new JSONObject();
            jsonWindow.put("start_date", Operations.parseDateFormat(window.getStartDate().withZone(DateTimeZone.UTC)));
            jsonWindow.put("end_date", Operations.parseDateFormat(window.getEndDate().withZone(DateTimeZone.UTC)));
            jsonWindow.put("distance", window.getDistance());
            JSONArray jsonHighlights = new JSONArray();
            // Alarms are written with their abbreviation, value and a looked-up name. name and
            // name_translated receive the same value. Highlights that are not Incidents are cast
            // to TrackedPoint, which matches the two kinds getHistoricInfo creates.
            for(Object highlight : window.getHighlights()) {
                JSONObject jsonHighlight = new JSONObject();
                if (highlight instanceof Incident) {
                    Incident incident = (Incident) highlight;
                    if (incident instanceof Alarm) {
                        Alarm alarm = (Alarm) incident;
                        jsonHighlight.put("abbreviation", alarm.getAbbreviation());
                        jsonHighlight.put("value", alarm.getValue());
                        jsonHighlight.put("name", OnTrackManager.getInstance().getIncidentInformation(incident.getAbbreviation(), alarm.getValue()));
                        jsonHighlight.put("name_translated", OnTrackManager.getInstance().getIncidentInformation(incident.getAbbreviation(), alarm.getValue()));
                        jsonHighlight.put("latitude", incident.getLatitude());
                        jsonHighlight.put("longitude", incident.getLongitude());
                        jsonHighlight.put("date", Operations.parseDateFormat(incident.getDate().withZone(DateTimeZone.UTC)));
                        jsonHighlight.put("showable", incident.isShowable() ? 1 : 0);
                    }
                } else {
                    TrackedPoint point = (TrackedPoint) highlight;
                    // Points that are not showable are skipped through continue, so they never
                    // reach the highlights array. That is why the showable value written below is
                    // always 1.
                    if(point.isShowable()) {
                        jsonHighlight.put("name", context.getString(R.string.location));
                        jsonHighlight.put("name_translated", context.getString(R.string.location));
                        jsonHighlight.put("latitude", point.getPosition().latitude);
                        jsonHighlight.put("longitude", point.getPosition().longitude);
                        jsonHighlight.put("date", Operations.parseDateFormat(point.getDate().withZone(DateTimeZone.UTC)));
                        jsonHighlight.put("address", point.getAddress());
                        jsonHighlight.put("showable", point.isShowable() ? 1 : 0);
                    }
                    else continue;
                }
                jsonHighlights.put(jsonHighlight);
            }
            JSONArray jsonPoints = new JSONArray();
            for (TrackedPoint trackedPoint : window.getTrackedPoints()) {
                JSONObject jsonTrackedPoint = new JSONObject();
                jsonTrackedPoint.put("latitude", trackedPoint.getPosition().latitude);
                jsonTrackedPoint.put("longitude", trackedPoint.getPosition().longitude);
                jsonTrackedPoint.put("speed", trackedPoint.getSpeed());
                jsonTrackedPoint.put("bearing", trackedPoint.getBearing());
                jsonTrackedPoint.put("date", Operations.parseDateFormat(trackedPoint.getDate().withZone(DateTimeZone.UTC)));
                jsonTrackedPoint.put("number_of_satellites", trackedPoint.getNumberOfSatellites());
                jsonPoints.put(jsonTrackedPoint);
            }
            jsonWindow.put("points", jsonPoints);
            jsonWindow.put("highlights", jsonHighlights);
            jsonArray.put(jsonWindow);
        }
        return jsonArray.toString();
    }

    /**
     * Replaces the document types held by OnTrackManager with the list in the array. An empty
     * array stores an empty list.
     */
    public static void getDocumentTypes(JSONArray jsonArray) throws JSONException {
        ArrayList<DocumentType> documentTypes = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            String name = getString(jsonObject, "name");
            String description = getString(jsonObject, "description");
            DocumentType documentType = new DocumentType(id, name, description);
            documentTypes.add(documentType);
        }
        OnTrackManager.getInstance().setDocumentTypes(documentTypes);
    }

    /**
     * Encodes each file of the current document as name, type and a base64 image. Each file's data
     * must be a Bitmap, otherwise the cast throws ClassCastException.
     */
    public static String getDocumentFiles() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (DocumentFile file : OnTrackManager.getInstance().getCurrentDocument().getDocumentFiles()) {
            JSONObject jsonFile = new JSONObject();
            jsonFile.put("name", file.getName());
            jsonFile.put("type", file.getType());
            jsonFile.put("image", ImageOperations.bitmapToBase64((Bitmap) file.getData()));
            jsonArray.put(jsonFile);
        }
        return jsonArray.toString();
    }

    /**
     * Same as getDocumentFiles, applied to the files of the current log entry. The same Bitmap
     * rule holds.
     */
    public static String getBookEntryFiles() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (DocumentFile file : OnTrackManager.getInstance().getCurrentBlogEntry().getDocumentFiles()) {
            JSONObject jsonFile = new JSONObject();
            jsonFile.put("name", file.getName());
            jsonFile.put("type", file.getType());
            jsonFile.put("image", ImageOperations.bitmapToBase64((Bitmap) file.getData()));
            jsonArray.put(jsonFile);
        }
        return jsonArray.toString();
    }

    /**
     * Builds the request body for the current maintenance alarm. The title is looked up by
     * abbreviation, the description is always empty, and the email list is the login saved by
     * setSessionToken. A single condition is written, which matches the one condition kept per
     * alarm when loadExtraInformation parsed it.
     */
    public static String getVehicleMaintenance(Context context) throws JSONException {
        MaintenanceAlarm maintenanceAlarm = OnTrackManager.getInstance().getCurrentMaintenanceAlarm();
        JSONObject jsonMaintenanceAlarm = new JSONObject();
        jsonMaintenanceAlarm.put("abbreviation", maintenanceAlarm.getAbbreviation());
        jsonMaintenanceAlarm.put("name", OnTrackManager.getInstance().getMaintenanceAlarmTitleByAbbreviation(maintenanceAlarm.getAbbreviation(), context));
        jsonMaintenanceAlarm.put("description", "");
        jsonMaintenanceAlarm.put("email_list", OnTrackManager.getInstance().getSharedPreference("USER_LOGIN"));
        JSONArray jsonConditions = new JSONArray();
        JSONObject jsonCondition = new JSONObject();
        jsonCondition.put("value", maintenanceAlarm.getAlarmCondition().getValue());
        jsonCondition.put("operator", maintenanceAlarm.getAlarmCondition().getOperator());
        jsonCondition.put("type", maintenanceAlarm.getAlarmCondition().getType());
        jsonConditions.put(jsonCondition);
        jsonMaintenanceAlarm.put("maintenance_alert_conditions", jsonConditions);
        return jsonMaintenanceAlarm.toString();
    }

    /**
     * Returns the shared trip's code and URL as a Pair, in that order. A JSON null in either field
     * becomes "".
     */
    public static Pair<String, String> getSharedTripURL(JSONObject jsonObject) throws JSONException {
        JSONObject jsonShareTrip = jsonObject.getJSONObject("shared_trip");
        String code = getString(jsonShareTrip, "code");
        String url = getString(jsonShareTrip, "url");
        return new Pair<>(code, url);
    }

    /**
     * Returns null when the response has no turnoff_request. The id and status are required inside
     * that object.
     */
    public static TurnOffRequest getTurnOffRequest(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has("turnoff_request")) {
            JSONObject jTurnOffRequest = jsonObject.getJSONObject("turnoff_request");
            int id = jTurnOffRequest.getInt("id");
            // Each date is optional and stays null when absent or JSON null. Unlike the tracking dates, these
            // are kept as parsed, with no UTC-to-local shift.
            DateTime dateRequestTurnOff = !jTurnOffRequest.isNull("date_request") ? Operations.formatDate(getString(jTurnOffRequest, "date_request")) : null;
            DateTime dateTurnOff = !jTurnOffRequest.isNull("date_turnoff") ? Operations.formatDate(getString(jTurnOffRequest, "date_turnoff")) : null;
            DateTime dateRequestTurnOn = !jTurnOffRequest.isNull("date_request_turnon") ? Operations.formatDate(getString(jTurnOffRequest, "date_request_turnon")) : null;
            DateTime dateTurnOn = !jTurnOffRequest.isNull("date_turnon") ? Operations.formatDate(getString(jTurnOffRequest, "date_turnon")) : null;
            int status = jTurnOffRequest.getInt("status");
            return new TurnOffRequest(id, dateRequestTurnOff, dateTurnOff, dateRequestTurnOn, dateTurnOn, status);
        }
        return null;
    }

    /**
     * Appends the new card to the current user's card list, masked the same way as in
     * loadUserInformation. The user must already be loaded.
     */
    public static void getCreditCard(JSONObject jsonObject) throws JSONException {
        JSONObject objCreditCard = jsonObject.getJSONObject("credit_card");
        int cCardId = objCreditCard.getInt("id");
        String creditCardId = getString(objCreditCard, "credit_card_id");
        String franchise = getString(objCreditCard, "franchise");
        String lastFour = "************" + getString(objCreditCard, "last_four");
        String expires = getString(objCreditCard, "expires");
        boolean defaultCard = objCreditCard.getInt("default") == 1;
        CreditCard creditCard = new CreditCard(cCardId, creditCardId, franchise, lastFour, expires, defaultCard);
        OnTrackManager.getInstance().getUser().getCreditCards().add(creditCard);
    }

    /**
     * Parses bills exactly as loadUserInformation does, but returns them instead of attaching them
     * to a user. An empty array gives an empty list.
     */
    public static ArrayList<Bill> getBills(JSONObject jsonObject) throws JSONException {
        ArrayList<Bill> bills = new ArrayList<>();
        JSONArray jsonBills = jsonObject.getJSONArray("bills");
        for (int i = 0; i < jsonBills.length(); i++) {
            JSONObject jsonBill = jsonBills.getJSONObject(i);
            String billId = getString(jsonBill, "id");
            String description = getString(jsonBill, "description");
            DateTime issuedDate = Operations.formatDate(jsonBill.getString("date"));
            DateTime dueDate = Operations.formatDateServer(jsonBill.getString("due_date"));
            DateTime dateP = jsonBill.getString("date_paid").equals("null") ? null : Operations.formatDate(jsonBill.getString("date_paid"));
            double value = jsonBill.getDouble("value");
            int paid = jsonBill.getInt("paid");
            String url = null;
            if(jsonBill.has("url")) {
                url = getString(jsonBill, "url");
            }
            ArrayList<Item> items = new ArrayList<>();
            JSONArray jsonItems = jsonBill.getJSONArray("items");
            for (int j = 0; j < jsonItems.length(); j++) {
                JSONObject jsonItem = jsonItems.getJSONObject(j);
                int itemId = jsonItem.getInt("id");
                String itemDescription = getString(jsonItem, "description");
                double itemValue = jsonItem.getDouble("value");
                Item item = new Item(itemId, itemDescription, itemValue);
                items.add(item);
            }
            Bill bill = new Bill(billId, description, issuedDate, dueDate, dateP, value, paid, url, items);
            bills.add(bill);
        }
        return bills;
    }

    /**
     * A JSON null path comes back as "" instead of the text "null".
     */
    public static String getImagePath(JSONObject jsonObject) throws JSONException {
        return getString(jsonObject, "image_path");
    }

    // Reads a string value, mapping the literal "null" to an empty string
    private static String getString(JSONObject object, String key) throws JSONException {
        // JSONObject.getString throws JSONException when the key is missing. For a JSON null it
        // returns the text "null".
        String value = object.getString(key);
        // The check ignores case, so a real string value "null" or "NULL" also becomes "". Callers
        // can therefore test for emptiness alone.
        return value.equalsIgnoreCase("null") ? "" : value;
    }
}
