// Stands in for the app's web back end (ws/api/web/v1): its data in memory from the seed, and the trackers' reports.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Backend {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Map<String, String> ALARMS = Map.of("general_status", "AL-GS", "gps", "AL-GPS", "gsm_signal_strength", "AL-GSM",
            "voltage_level", "AL-V", "charging", "AL-CH", "acc", "AL-ACC", "exceeded_speed", "AL-ES");
    private static final String[] STATUS = {"general_status", "gps", "gsm_signal_strength", "voltage_level", "charging", "acc"};
    private static final String[] INCIDENTS = {"alarm_incidents", "fenced_area_incidents", "announcement_incidents", "peak_and_plate", "fenced_validation_area_incidents"};

    final JSONObject db;
    final Map<String, byte[]> images = new HashMap<>();
    private final StubServer server;
    private int next = 1000;

    Backend(JSONObject seed, StubServer server) throws JSONException {
        this.db = seed;
        this.server = server;
        if (seed.has("as_of")) shift(seed, Duration.between(LocalDateTime.parse(seed.getString("as_of"), DATE), LocalDateTime.now(ZoneOffset.UTC)));
        for (String k : new String[]{"analytics", "histograms", "report_mails", "device_tokens"}) if (!db.has(k)) db.put(k, new JSONArray());
    }

    static final class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, Object json) {
            this(code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    static final class Fail extends RuntimeException {
        final Reply reply;

        Fail(int code, String error) {
            super(error);
            reply = new Reply(code, "{\"service_id\":\"" + code + "\",\"error_code\":\"" + error + "\",\"user_friendly\":true}");
        }
    }

    /** Moves every seed date by the time passed since the seed's as_of, so the newest data is as recent as the seed says. */
    private static void shift(Object o, Duration d) throws JSONException {
        if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.length(); i++) if (a.get(i) instanceof String) a.put(i, shifted(a.getString(i), d)); else shift(a.get(i), d);
        } else if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            for (String k : keys(j)) if (j.get(k) instanceof String) j.put(k, shifted(j.getString(k), d)); else shift(j.get(k), d);
        }
    }

    private static String shifted(String s, Duration d) {
        if (s.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) return LocalDateTime.parse(s, DATE).plus(d).format(DATE);
        if (s.matches("\\d{4}-\\d\\d-\\d\\d")) return LocalDateTime.parse(s + " 00:00:00", DATE).plus(d).toLocalDate().toString();
        return s;
    }

    static List<String> keys(JSONObject j) {
        List<String> keys = new ArrayList<>();
        j.keys().forEachRemaining(keys::add);
        return keys;
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DATE);
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (JSONObject o : list(a)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private static boolean remove(JSONArray a, String key, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(key).equals(value)) { a.remove(i); return true; }
        return false;
    }

    private static <T> T found(T o) {
        if (o == null) throw new Fail(422, "server_error_not_found");
        return o;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(422, "server_error_missing_parameters");
        return v.trim();
    }

    private static int number(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(need(p, key));
        } catch (NumberFormatException e) {
            throw new Fail(422, "server_error_invalid_value");
        }
    }

    private static double real(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(need(p, key));
        } catch (NumberFormatException e) {
            throw new Fail(422, "server_error_invalid_value");
        }
    }

    private static String date(Map<String, String> p, String key) {
        try {
            return LocalDateTime.parse(need(p, key), DATE).format(DATE);
        } catch (RuntimeException e) {
            throw new Fail(422, "server_error_invalid_dates");
        }
    }

    private static boolean email(String s) {
        return s.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private int id() {
        return next++;
    }

    private JSONObject user() throws JSONException {
        return db.getJSONObject("user");
    }

    private JSONObject person() throws JSONException {
        return db.getJSONObject("person");
    }

    private JSONObject vehicle(String plate) throws JSONException {
        return found(find(db.getJSONArray("vehicles"), "plate", plate));
    }

    JSONObject device(String imei) throws JSONException {
        for (JSONObject v : list(db.getJSONArray("vehicles"))) if (v.getJSONObject("device").getString("imei").equals(imei)) return v.getJSONObject("device");
        throw new Fail(422, "server_error_not_found");
    }

    private JSONObject session(String auth) throws JSONException {
        if (auth != null && auth.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            JSONObject s = find(db.getJSONArray("sessions"), "token", pair.length == 2 ? pair[1] : "");
            if (s != null && pair[0].equalsIgnoreCase(user().getString("email"))) return s;
        }
        throw new Fail(401, "server_error_session");
    }

    /** Files of a document or logbook entry: the images are kept and served, the answer holds their URLs. */
    private JSONArray files(String json) throws JSONException {
        JSONArray files = new JSONArray();
        for (JSONObject f : list(new JSONArray(json))) {
            files.put(new JSONObject().put("id", id()).put("name", f.optString("name")).put("url", image(f.getString("image"))).put("type", f.optString("type")));
        }
        return files;
    }

    private String image(String base64) {
        String name = "images/" + id();
        images.put(name, Base64.getMimeDecoder().decode(base64));
        return server.base + name;
    }

    /** The unpaid ones of the bills named in bills (a JSON array of ids). */
    private List<JSONObject> pendingBills(Map<String, String> p) throws JSONException {
        List<JSONObject> pending = new ArrayList<>();
        String ids = new JSONArray(need(p, "bills")).toString();
        for (JSONObject b : list(db.getJSONArray("bills"))) if (b.getInt("paid") != 1 && ids.contains("\"" + b.getString("id") + "\"")) pending.add(b);
        if (pending.isEmpty()) throw new Fail(418, "server_error_no_pending_bills");
        return pending;
    }

    private JSONObject turnOff(String id) throws JSONException {
        return found(find(db.getJSONArray("turnoff_requests"), "id", id));
    }

    private static String local() {
        return LocalDateTime.now().format(DATE);
    }

    Reply api(String method, String path, Map<String, String> p, String auth) throws JSONException {
        if (db.optBoolean("maintenance")) return new Reply(203, "{}");
        try {
            return call(method, path, p, auth);
        } catch (Fail f) {
            return f.reply.code == 401 && path.equals("document-type") ? new Reply(401, "[]") : f.reply;
        }
    }

    private Reply call(String method, String path, Map<String, String> p, String auth) throws JSONException {
        JSONObject user = user();
        JSONObject person = person();
        JSONObject session = path.startsWith("w-s-authentication/") ? null : session(auth);
        String route = method + " " + path;
        String id = path.substring(path.indexOf('/') + 1);
        if (method.equals("PUT") && path.matches("(person|vehicle|device)/[^/]+")) route = "PUT " + path.substring(0, path.indexOf('/') + 1);
        switch (route) {
            case "POST w-s-authentication/dual-login": {
                if (!need(p, "email").equalsIgnoreCase(user.getString("email")) || !need(p, "password").equals(user.getString("password"))) {
                    throw new Fail(401, "server_error_wrong_credentials");
                }
                JSONObject d = p.containsKey("device") ? new JSONObject(p.get("device")) : new JSONObject();
                String deviceId = String.valueOf(id());
                db.getJSONArray("devices").put(new JSONObject().put("id", deviceId).put("name", d.optString("name", "Android")).put("imei", d.optString("imei"))
                        .put("brand", d.optString("brand")).put("model", d.optString("model")));
                String token = UUID.randomUUID().toString();
                db.getJSONArray("sessions").put(new JSONObject().put("token", token).put("device", deviceId));
                return new Reply(201, new JSONObject().put("token", token).put("email", user.getString("email")).put("mpass", user.optBoolean("mpass"))
                        .put("is_public", user.optInt("is_public")));
            }
            case "DELETE w-s-authentication/logout": {
                session(auth);
                JSONObject s = find(db.getJSONArray("sessions"), "token", p.getOrDefault("token", ""));
                if (s != null) {
                    remove(db.getJSONArray("sessions"), "token", s.getString("token"));
                    remove(db.getJSONArray("devices"), "id", s.getString("device"));
                }
                return new Reply(200, "{}");
            }
            case "DELETE w-s-authentication/logout-device": {
                session(auth);
                String device = need(p, "id");
                if (!remove(db.getJSONArray("devices"), "id", device)) throw new Fail(422, "server_error_not_found");
                while (remove(db.getJSONArray("sessions"), "device", device)) ;
                return new Reply(200, new JSONObject().put("id", device));
            }
            case "GET w-s-authentication/forgot-password-email":
                return new Reply(200, new JSONObject().put("validation", String.valueOf(need(p, "email").equalsIgnoreCase(user.getString("email")))));
            case "GET personal-driver/profile":
                return new Reply(200, profile());
            case "PUT w-s-profile/firebase-token": {
                String token = need(p, "token");
                found(find(db.getJSONArray("devices"), "id", session.getString("device"))).put("device_token", token);
                db.getJSONArray("device_tokens").put(token);
                return new Reply(204, "{}");
            }
            case "POST histogram/add-histogram":
                db.getJSONArray("histograms").put(new JSONObject(p));
                return new Reply(201, "{}");
            case "GET w-s-profile/check-correct-password":
                if (!need(p, "password").equals(user.getString("password"))) throw new Fail(401, "server_error_wrong_password");
                return new Reply(200, "{}");
            case "PUT w-s-profile/change-user-password": {
                if (!need(p, "old_password").equals(user.getString("password"))) throw new Fail(422, "server_error_wrong_password");
                if (need(p, "password").length() < 6) throw new Fail(422, "server_error_invalid_value");
                user.put("password", p.get("password"));
                return new Reply(200, "{}");
            }
            case "PUT personal-driver/change-email":
                if (!email(need(p, "new_email"))) throw new Fail(422, "server_error_invalid_email");
                user.put("email", p.get("new_email").trim());
                return new Reply(200, "{}");
            case "PUT person/":
                if (!id.equals(person.getString("id"))) throw new Fail(422, "server_error_not_found");
                if (!need(p, "mobile_phone").matches("\\+?\\d{7,15}")) throw new Fail(422, "server_error_invalid_value");
                person.put("mobile_phone", p.get("mobile_phone"));
                return new Reply(200, "{}");
            case "POST w-s-profile/upload-image": {
                JSONObject target = need(p, "target").equals("vehicle") ? vehicle(need(p, "plate")) : person;
                if (target == person && !need(p, "id_person").equals(person.getString("id"))) throw new Fail(422, "server_error_not_found");
                String url = image(need(p, "image"));
                target.put("image", url);
                return new Reply(201, new JSONObject().put("image_path", url));
            }
            case "POST terms-and-conditions-user/accept-terms-and-conditions": {
                JSONObject terms = db.getJSONObject("terms");
                if (!need(p, "id_terms_and_conditions").equals(terms.getString("id"))) throw new Fail(422, "server_error_not_found");
                if (terms.optBoolean("accepted")) throw new Fail(409, "server_error_duplicate");
                terms.put("accepted", true);
                return new Reply(201, "{}");
            }
            case "PUT w-s-user-rating/change-user-rating": {
                int status = number(p, "status");
                user.put("rating", status);
                if (status != 2) user.put("rate_app", 0);
                return new Reply(200, "{}");
            }
            case "GET w-s-location/last-points": {
                int quantity = p.containsKey("quantity") ? number(p, "quantity") : 1;
                JSONArray devices = new JSONArray();
                for (JSONObject d : list(new JSONArray(need(p, "devices")))) {
                    JSONObject device = device(d.getString("imei"));
                    JSONArray points = device.getJSONArray("points");
                    JSONArray newest = new JSONArray();
                    for (int i = points.length() - 1; i >= 0 && newest.length() < quantity; i--) newest.put(points.get(i));
                    devices.put(new JSONObject().put("imei", device.getString("imei")).put("tracked_points", newest).put("last_status", device.get("status")));
                }
                return new Reply(200, new JSONObject().put("devices", devices));
            }
            case "GET w-s-historic/get-historical-tracking":
                return new Reply(200, new JSONObject().put("tracking", history(device(need(p, "id_device")), p)));
            case "POST w-s-historic/send-historic-report-mail": {
                vehicle(need(p, "plate"));
                for (String mail : need(p, "list").split(",")) if (!email(mail)) throw new Fail(422, "server_error_invalid_email");
                JSONArray tracking = new JSONArray(need(p, "tracking_info"));
                if (tracking.length() == 0) throw new Fail(409, "server_error_empty_report");
                db.getJSONArray("report_mails").put(new JSONObject().put("plate", p.get("plate")).put("list", p.get("list")).put("tracking_info", tracking).put("date", now()));
                return new Reply(201, "{}");
            }
            case "GET turnoff-request/current-turnoff-request": {
                String plate = vehicle(need(p, "plate")).getString("plate");
                JSONObject current = null;
                for (JSONObject t : list(db.getJSONArray("turnoff_requests"))) if (t.getString("plate").equals(plate) && !t.has("date_turnon")) current = t;
                return new Reply(200, current == null ? new JSONObject() : new JSONObject().put("turnoff_request", current));
            }
            case "POST turnoff-request/create-turnoff-request": {
                JSONObject v = vehicle(need(p, "plate"));
                if (v.optInt("remote_off") != 1) throw new Fail(418, "server_error_remote_off_unavailable");
                for (JSONObject t : list(db.getJSONArray("turnoff_requests"))) {
                    if (t.getString("plate").equals(v.getString("plate")) && !t.has("date_turnon")) return new Reply(201, new JSONObject().put("answer_code", 0));
                }
                JSONObject t = new JSONObject().put("id", id()).put("plate", v.getString("plate")).put("status", 0).put("date_request", local());
                JSONArray points = v.getJSONObject("device").getJSONArray("points");
                boolean moving = points.length() > 0 && points.getJSONObject(points.length() - 1).getInt("speed") > 0;
                if (v.optInt("sms_remote_off") != 1 && !moving) t.put("date_turnoff", local()).put("status", 1);
                db.getJSONArray("turnoff_requests").put(t);
                return new Reply(201, new JSONObject().put("answer_code", moving ? 3 : 1));
            }
            case "PUT turnoff-request/request-for-turnon": {
                JSONObject t = turnOff(need(p, "id"));
                if (t.has("date_request_turnon")) return new Reply(200, new JSONObject().put("answer_code", 0));
                t.put("date_request_turnon", local()).put("status", 2);
                if (vehicle(t.getString("plate")).optInt("sms_remote_off") != 1) t.put("date_turnon", local()).put("status", 3);
                return new Reply(200, new JSONObject().put("answer_code", 1));
            }
            case "PUT turnoff-request/confirm-turnoff-request":
                turnOff(need(p, "id")).put("date_turnoff", local()).put("status", 1);
                return new Reply(200, "{}");
            case "PUT turnoff-request/confirm-turnon-request":
                turnOff(need(p, "id")).put("date_turnon", local()).put("status", 3);
                return new Reply(200, "{}");
            case "PUT vehicle/": {
                JSONObject v = vehicle(id);
                if (p.containsKey("alias")) v.put("alias", p.get("alias").trim());
                else v.put("mileage", number(p, "mileage"));
                return new Reply(200, "{}");
            }
            case "PUT device/": {
                int max = number(p, "max_speed");
                if (max <= 0) throw new Fail(422, "server_error_invalid_value");
                device(id).put("max_speed", max);
                return new Reply(200, "{}");
            }
            case "POST w-s-fence/new-circular-area-association":
            case "PUT w-s-fence/update-circular-area-association": {
                JSONObject area = method.equals("POST") ? new JSONObject().put("new", 1).put("id", id()) : found(find(db.getJSONArray("areas"), "id", need(p, "id_area")));
                for (JSONObject a : list(db.getJSONArray("areas"))) {
                    if (a != area && a.getString("name").equalsIgnoreCase(need(p, "area_name"))) throw new Fail(409, "server_error_duplicate");
                }
                JSONArray devices = new JSONArray();
                for (JSONObject d : list(new JSONArray(need(p, "devices")))) devices.put(new JSONObject().put("imei", device(d.getString("imei")).getString("imei")));
                area.put("name", p.get("area_name").trim()).put("fence_in", number(p, "fence_in")).put("radius", number(p, "radius"))
                        .put("latitude", real(p, "latitude")).put("longitude", real(p, "longitude")).put("area_devices", devices);
                if (method.equals("POST")) db.getJSONArray("areas").put(area);
                return new Reply(method.equals("POST") ? 201 : 200, new JSONObject().put("id", area.getInt("id")));
            }
            case "DELETE w-s-fence/delete-area":
                if (!remove(db.getJSONArray("areas"), "id", need(p, "id_area"))) throw new Fail(422, "server_error_not_found");
                return new Reply(204, "{}");
            case "POST w-s-notifications/associate-person-notification": {
                String type = found(find(db.getJSONArray("available_notifications"), "id", need(p, "fk_incident_type"))).getString("id");
                JSONArray mine = db.getJSONArray("person_notifications");
                if (!mine.toString().contains("\"" + type + "\"")) mine.put(type);
                return new Reply(201, new JSONObject().put("fk_incident_type", type));
            }
            case "DELETE w-s-notifications/disassociate-person-notification": {
                JSONArray mine = db.getJSONArray("person_notifications");
                for (int i = 0; i < mine.length(); i++) {
                    if (mine.getString(i).equals(need(p, "fk_incident_type"))) {
                        mine.remove(i);
                        return new Reply(200, new JSONObject().put("fk_incident_type", p.get("fk_incident_type")));
                    }
                }
                throw new Fail(422, "server_error_not_found");
            }
            case "POST shared-trip": {
                String plate = vehicle(need(p, "plate")).getString("plate");
                String start = date(p, "start_time");
                String end = date(p, "end_time");
                if (end.compareTo(start) <= 0) throw new Fail(422, "server_error_invalid_dates");
                String code = Long.toString(id() * 7919L + 36L * 36 * 36 * 36, 36).toUpperCase();
                JSONObject trip = new JSONObject().put("code", code).put("fk_vehicle", plate).put("start_time", start).put("end_time", end).put("url", server.base + "trip/" + code);
                db.getJSONArray("shared_trips").put(trip);
                return new Reply(201, new JSONObject().put("shared_trip", trip));
            }
            case "DELETE shared-trip/delete-shared-trip-mobile":
                if (!remove(db.getJSONArray("shared_trips"), "code", need(p, "code"))) throw new Fail(422, "server_error_not_found");
                return new Reply(204, "{}");
            case "GET document-type":
                return new Reply(200, db.getJSONArray("document_types"));
            case "POST vehicle/create-document-with-files": {
                JSONObject type = found(find(db.getJSONArray("document_types"), "id", need(p, "fk_document_type")));
                JSONObject document = new JSONObject().put("id", id()).put("number", need(p, "number")).put("expiration_date", date(p, "expiration_date"))
                        .put("day_quantity_alert", number(p, "day_quantity_alert")).put("document_type", type).put("files", files(p.getOrDefault("files", "[]")));
                vehicle(need(p, "fk_vehicle")).getJSONArray("documents").put(document);
                return new Reply(201, new JSONObject().put("id", document.getInt("id")));
            }
            case "POST vehicle/create-vehicle-book-with-files": {
                if (!p.getOrDefault("current_mileage", "").trim().isEmpty()) real(p, "current_mileage");
                JSONObject entry = new JSONObject().put("id", id()).put("name_entry", need(p, "name_entry")).put("current_mileage", p.getOrDefault("current_mileage", "0"))
                        .put("person_in_charge", p.getOrDefault("person_in_charge", "")).put("comment", p.getOrDefault("comment", "")).put("date", date(p, "date"))
                        .put("files", files(p.getOrDefault("files", "[]")));
                vehicle(need(p, "fk_vehicle")).getJSONArray("book").put(entry);
                return new Reply(201, new JSONObject().put("id", entry.getInt("id")));
            }
            case "POST vehicle-maintenance/create-vehicle-maintenance": {
                JSONObject v = vehicle(need(p, "plate"));
                JSONObject request = new JSONObject(need(p, "vehicle_maintenance"));
                JSONArray conditions = new JSONArray();
                for (JSONObject c : list(request.getJSONArray("maintenance_alert_conditions"))) {
                    if (c.getInt("type") == 1) date(Map.of("value", c.getString("value")), "value");
                    conditions.put(new JSONObject().put("id", id()).put("value", c.getString("value")).put("type", c.getInt("type")).put("operator", c.getInt("operator")));
                }
                if (conditions.length() == 0) throw new Fail(422, "server_error_missing_parameters");
                JSONObject alarm = new JSONObject().put("id", id()).put("abbreviation", request.getString("abbreviation"))
                        .put("vehicle_maintenance_alert", new JSONObject().put("maintenance_alert_conditions", conditions));
                v.getJSONArray("vehicle_maintenances").put(alarm);
                return new Reply(201, new JSONObject().put("id", alarm.getInt("id")));
            }
            case "DELETE document/delete-document-mobile":
                return removeFromVehicles("documents", need(p, "id"));
            case "DELETE vehicle-book/delete-vehicle-book-mobile":
                return removeFromVehicles("book", need(p, "id"));
            case "DELETE vehicle-maintenance-alert/delete-vehicle-maintenance-mobile":
                return removeFromVehicles("vehicle_maintenances", need(p, "id"));
            case "GET payment/get-last-transactions":
                if (!need(p, "fk_person_role").equals(person.getString("fk_person_role"))) throw new Fail(422, "server_error_not_found");
                return new Reply(200, new JSONObject().put("bills", db.getJSONArray("bills")));
            case "POST payment/add-credit-card": {
                String number = need(p, "number_credit_card").replaceAll("\\s", "");
                if (!need(p, "date_credit_card").matches("(0[1-9]|1[0-2])/\\d\\d") || need(p, "name_credit_card").isEmpty()) throw new Fail(422, "server_error_invalid_value");
                int sum = 0;
                for (int i = 0; i < number.length(); i++) {
                    int digit = (number.charAt(number.length() - 1 - i) - '0') * (i % 2 + 1);
                    sum += digit > 9 ? digit - 9 : digit;
                }
                if (!number.matches("\\d{13,19}") || sum % 10 != 0) throw new Fail(418, "server_error_card_rejected");
                JSONArray cards = db.getJSONArray("credit_cards");
                int cardId = id();
                JSONObject card = new JSONObject().put("id", cardId).put("credit_card_id", "tok_" + cardId).put("franchise", need(p, "franchise_credit_card"))
                        .put("last_four", number.substring(number.length() - 4)).put("expires", p.get("date_credit_card")).put("default", cards.length() == 0 ? 1 : 0);
                cards.put(card);
                return new Reply(201, new JSONObject().put("credit_card", card));
            }
            case "DELETE payment/delete-credit-card": {
                JSONArray cards = db.getJSONArray("credit_cards");
                boolean wasDefault = found(find(cards, "id", need(p, "fk_credit_card"))).getInt("default") == 1;
                remove(cards, "id", p.get("fk_credit_card"));
                if (wasDefault && cards.length() > 0) cards.getJSONObject(0).put("default", 1);
                return new Reply(204, "{}");
            }
            case "PUT payment/set-default-credit-card": {
                JSONObject card = found(find(db.getJSONArray("credit_cards"), "id", need(p, "fk_credit_card")));
                for (JSONObject c : list(db.getJSONArray("credit_cards"))) c.put("default", c == card ? 1 : 0);
                return new Reply(200, "{}");
            }
            case "POST payment/generate-cash-payu-invoice-multiple-vehicle-bill": {
                if (!need(p, "franchise_cash").matches("EFECTY|BALOTO")) throw new Fail(422, "server_error_invalid_value");
                String url = server.base + "payments/cash/" + p.get("franchise_cash") + "/" + id();
                for (JSONObject b : pendingBills(p)) b.put("paid", 6).put("url", url);
                return new Reply(201, new JSONObject().put("paid", 6).put("url_cash_bill", url));
            }
            case "POST payment/pay-multiple-vehicle-bill-credit-card": {
                if (found(find(db.getJSONArray("credit_cards"), "id", need(p, "fk_credit_card"))).optBoolean("declined")) throw new Fail(418, "server_error_card_rejected");
                for (JSONObject b : pendingBills(p)) b.put("paid", 1).put("date_paid", now());
                person.put("subscription_status", 0).put("without_service", 0);
                for (JSONObject v : list(db.getJSONArray("vehicles"))) v.put("bill_monthly_service", "");
                return new Reply(201, new JSONObject().put("paid", 1));
            }
            case "POST payment/web-checkout": {
                String url = server.base + "payments/checkout/" + id();
                for (JSONObject b : pendingBills(p)) b.put("paid", 7).put("url", url);
                return new Reply(201, new JSONObject().put("url", url));
            }
            case "GET w-s-events/get-incidents-mobile":
                return new Reply(200, incidents(p));
            default:
                return new Reply(404, "{}");
        }
    }

    private Reply removeFromVehicles(String key, String id) throws JSONException {
        for (JSONObject v : list(db.getJSONArray("vehicles"))) if (remove(v.getJSONArray(key), "id", id)) return new Reply(204, "{}");
        throw new Fail(422, "server_error_not_found");
    }

    private JSONObject profile() throws JSONException {
        JSONObject person = copy(person());
        for (String k : new String[]{"credit_cards", "bills", "vehicle_groups", "areas", "available_notifications", "shared_trips"}) person.put(k, db.getJSONArray(k));
        JSONArray vehicles = new JSONArray();
        for (JSONObject v : list(db.getJSONArray("vehicles"))) {
            JSONObject vehicle = copy(v);
            JSONObject device = vehicle.getJSONObject("device");
            JSONArray points = (JSONArray) device.remove("points");
            if (points.length() > 0) device.put("last_point", points.get(points.length() - 1));
            device.put("last_status", device.remove("status"));
            vehicles.put(vehicle);
        }
        person.put("vehicles", vehicles);
        JSONArray mine = new JSONArray();
        JSONArray ids = db.getJSONArray("person_notifications");
        for (int i = 0; i < ids.length(); i++) mine.put(found(find(db.getJSONArray("available_notifications"), "id", ids.getString(i))));
        person.put("person_notifications", mine);
        JSONArray devices = new JSONArray();
        for (JSONObject d : list(db.getJSONArray("devices"))) {
            devices.put(new JSONObject().put("id", d.get("id")).put("name", d.get("name")).put("imei", d.get("imei")).put("brand", d.get("brand")).put("model", d.get("model")));
        }
        JSONObject user = user();
        JSONObject profile = new JSONObject().put("rate_app", user.optInt("rate_app")).put("versions", db.getJSONArray("versions")).put("devices", devices)
                .put("permissions", db.getJSONArray("permissions")).put("person", person).put("mpass", user.optBoolean("mpass"));
        JSONObject terms = db.getJSONObject("terms");
        if (!terms.optBoolean("accepted")) profile.put("terms_and_conditions", new JSONObject().put("id", terms.getInt("id")).put("text", terms.getString("text")));
        return profile;
    }

    /** Whether a UTC date falls on the asked day (yyyy-MM-dd), seen from timezone_offset minutes east of UTC when given. */
    private static boolean onDay(String date, Map<String, String> p) {
        if (!p.containsKey("date")) return true;
        return shifted(date, Duration.ofMinutes(p.containsKey("timezone_offset") ? number(p, "timezone_offset") : 0)).startsWith(p.get("date"));
    }

    private static double km(JSONObject a, JSONObject b) throws JSONException {
        return StubServer.km(a.getDouble("latitude"), a.getDouble("longitude"), b.getDouble("latitude"), b.getDouble("longitude"));
    }

    /** The day's points cut into trips where the tracker was silent for more than ten minutes. */
    private JSONArray history(JSONObject device, Map<String, String> p) throws JSONException {
        need(p, "date");
        List<List<JSONObject>> trips = new ArrayList<>();
        JSONObject last = null;
        for (JSONObject point : list(device.getJSONArray("points"))) {
            if (!onDay(point.getString("date"), p)) continue;
            if (last == null || Duration.between(LocalDateTime.parse(last.getString("date"), DATE), LocalDateTime.parse(point.getString("date"), DATE)).toMinutes() > 10) {
                trips.add(new ArrayList<>());
            }
            trips.get(trips.size() - 1).add(point);
            last = point;
        }
        JSONArray windows = new JSONArray();
        for (List<JSONObject> trip : trips) {
            JSONObject first = trip.get(0);
            JSONObject end = trip.get(trip.size() - 1);
            double distance = 0;
            JSONArray points = new JSONArray();
            for (int i = trip.size() - 1; i >= 0; i--) {
                points.put(trip.get(i));
                if (i > 0) distance += km(trip.get(i - 1), trip.get(i));
            }
            JSONArray highlights = new JSONArray().put(highlight(first));
            for (JSONObject a : list(db.getJSONObject("incidents").getJSONArray("alarm_incidents"))) {
                String date = a.getString("date");
                if (a.optString("imei").equals(device.getString("imei")) && date.compareTo(first.getString("date")) >= 0 && date.compareTo(end.getString("date")) <= 0) {
                    highlights.put(highlight(a).put("type", 1).put("abbreviation", a.getString("abbreviation")).put("status_type", a.getString("status_type")).put("value", a.getInt("to_value")));
                }
            }
            highlights.put(highlight(end));
            windows.put(new JSONObject().put("start_date", first.getString("date")).put("end_date", end.getString("date"))
                    .put("distance", Math.round(distance * 100) / 100.0).put("points", points).put("highlights", highlights));
        }
        return windows;
    }

    private static JSONObject highlight(JSONObject o) throws JSONException {
        return new JSONObject().put("type", 0).put("showable", 1).put("date", o.getString("date")).put("latitude", o.getDouble("latitude")).put("longitude", o.getDouble("longitude"));
    }

    /** Incidents newest first, of one tracker (filter = IMEI) between start_date and end_date (UTC) when given, at most pageSize of each kind. */
    private JSONObject incidents(Map<String, String> p) throws JSONException {
        String imei = device(need(p, "filter")).getString("imei");
        String start = p.containsKey("start_date") ? date(p, "start_date") : "";
        String end = p.containsKey("end_date") ? date(p, "end_date") : "~";
        int size = p.containsKey("pageSize") ? number(p, "pageSize") : Integer.MAX_VALUE;
        JSONObject answer = new JSONObject();
        for (String kind : INCIDENTS) {
            List<JSONObject> all = list(db.getJSONObject("incidents").getJSONArray(kind));
            all.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
            JSONArray chosen = new JSONArray();
            for (JSONObject i : all) {
                String d = i.getString("date");
                if ((!i.has("imei") || imei.equals(i.getString("imei"))) && d.compareTo(start) >= 0 && d.compareTo(end) <= 0 && chosen.length() < size) chosen.put(i);
            }
            answer.put(kind, chosen);
        }
        return answer;
    }

    private String notificationImage(String abbreviation) throws JSONException {
        JSONObject n = find(db.getJSONArray("available_notifications"), "abbreviation", abbreviation);
        return n == null ? "" : n.getString("image");
    }

    private JSONObject incident(String kind, String abbreviation, String date, JSONObject at) throws JSONException {
        JSONObject i = new JSONObject().put("abbreviation", abbreviation).put("date", date).put("latitude", at == null ? 0 : at.getDouble("latitude"))
                .put("longitude", at == null ? 0 : at.getDouble("longitude")).put("image", notificationImage(abbreviation));
        db.getJSONObject("incidents").getJSONArray(kind).put(i);
        return i;
    }

    /** A tracker's report: point, status, alarm, fence, peak-and-plate. Stored, and pushed on the channels the app binds. */
    JSONObject report(String imei, String kind, Map<String, String> p) throws JSONException {
        JSONObject device = device(imei);
        JSONArray points = device.getJSONArray("points");
        JSONObject last = points.length() > 0 ? points.getJSONObject(points.length() - 1) : null;
        String date = p.containsKey("date") ? date(p, "date") : now();
        JSONObject at = last;
        if (p.containsKey("latitude")) at = new JSONObject().put("latitude", real(p, "latitude")).put("longitude", real(p, "longitude"));
        switch (kind) {
            case "point": {
                JSONObject point = new JSONObject().put("latitude", real(p, "latitude")).put("longitude", real(p, "longitude"));
                int speed = 0;
                int bearing = 0;
                if (last != null) {
                    double hours = Duration.between(LocalDateTime.parse(last.getString("date"), DATE), LocalDateTime.parse(date, DATE)).getSeconds() / 3600.0;
                    speed = hours > 0 ? (int) Math.round(km(last, point) / hours) : 0;
                    double la1 = Math.toRadians(last.getDouble("latitude"));
                    double la2 = Math.toRadians(point.getDouble("latitude"));
                    double dl = Math.toRadians(point.getDouble("longitude") - last.getDouble("longitude"));
                    bearing = (int) ((Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(la2), Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dl))) + 360) % 360);
                }
                point.put("speed", p.containsKey("speed") ? number(p, "speed") : speed).put("bearing", p.containsKey("bearing") ? number(p, "bearing") : bearing)
                        .put("number_of_satellites", p.containsKey("number_of_satellites") ? number(p, "number_of_satellites") : 9).put("date", date);
                points.put(point);
                for (JSONObject t : list(db.getJSONArray("turnoff_requests"))) {
                    JSONObject v = vehicle(t.getString("plate"));
                    if (point.getInt("speed") == 0 && v.getJSONObject("device") == device && v.optInt("sms_remote_off") != 1 && !t.has("date_turnoff")) t.put("date_turnoff", local()).put("status", 1);
                }
                server.socket.push(imei, "location_event", point);
                return point;
            }
            case "status": {
                JSONObject status = copy(device.getJSONObject("status"));
                for (String k : STATUS) if (p.containsKey(k)) status.put(k, number(p, k));
                device.put("status", status.put("date", date));
                server.socket.push(imei, "status_event", status);
                return status;
            }
            case "alarm": {
                String type = need(p, "status_type");
                JSONObject alarm = incident("alarm_incidents", found(ALARMS.get(type)), date, at).put("status_type", type).put("priority", p.containsKey("priority") ? number(p, "priority") : 1)
                        .put("from_value", number(p, "from_value")).put("to_value", number(p, "to_value")).put("imei", imei);
                JSONObject event = new JSONObject().put("status_type", type).put("priority", alarm.getInt("priority")).put("from_value", alarm.getInt("from_value")).put("to_value", alarm.getInt("to_value"));
                server.socket.push("incident-" + imei, "alarm_event", new JSONObject().put("date", date).put("latitude", alarm.getDouble("latitude"))
                        .put("longitude", alarm.getDouble("longitude")).put("alarms", new JSONArray().put(event)));
                return alarm;
            }
            case "fence": {
                JSONObject area = found(find(db.getJSONArray("areas"), "id", need(p, "area")));
                int in = p.containsKey("fence_in") ? number(p, "fence_in") : area.getInt("fence_in");
                JSONObject fenced = incident("fenced_area_incidents", in == 1 ? "FA-AFI" : "FA-AFO", date, at).put("fk_area", area.getInt("id")).put("imei", imei);
                server.socket.push(person().getString("id"), "device_area_fenced_event", new JSONObject().put("imei", imei).put("name", area.getString("name")).put("fence_in", in));
                return fenced;
            }
            case "peak-and-plate": {
                JSONObject pp = incident("peak_and_plate", "PP-VA", date, at).put("name", need(p, "name")).put("imei", imei);
                String plate = "";
                for (JSONObject v : list(db.getJSONArray("vehicles"))) if (v.getJSONObject("device") == device) plate = v.getString("plate");
                server.socket.push("incident-" + imei, "peak_and_plate", new JSONObject().put("abbreviation", "PP-VA").put("date", date).put("latitude", pp.getDouble("latitude"))
                        .put("longitude", pp.getDouble("longitude")).put("plate", plate).put("global_area_name", p.get("name")));
                return pp;
            }
            default:
                throw new Fail(404, "server_error_not_found");
        }
    }

    /** An announcement to the user: stored with the incidents and pushed on the user's channel. */
    JSONObject announcement(Map<String, String> p) throws JSONException {
        String abbreviation = p.getOrDefault("abbreviation", "AN-GA");
        JSONObject a = incident("announcement_incidents", abbreviation, now(), null).put("title", need(p, "title")).put("message", need(p, "message"));
        server.socket.push(person().getString("id"), "new_announcement", new JSONObject().put("abbreviation", abbreviation).put("title", p.get("title")).put("message", p.get("message")));
        return a;
    }
}
