/*
 * Robolectric tests for the vehicle maintenance screen, where documents, alarms and logbook
 * entries are created through step-by-step wizard dialogs, then shown and deleted. Results are
 * checked against the StubServer's stored first vehicle. open signs in and enters the screen, and
 * create also taps add and a kind. The wizard helpers act on the topmost dialog and wait after
 * each click, so the steps must be called in the order the wizard shows its pages. shoot and
 * photoOverARotation fake the camera by writing a JPEG to the Uri the app passed.
 */
package global.ontrack.ontrackpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    /**
     * Both fields are set by open, so each test must call open or create before any helper that
     * uses them.
     */
    private StubServer server;
    private Activity screen;

    /** Signed in, the drawer's maintenance item for the current vehicle (ABC123). */
    private void open() throws Exception {
        Activity main = Jobs.signedIn();
        server = StubServer.start();
        // Camera and storage are granted up front, so photo steps start the camera without a
        // prompt; the logbook permission test denies the camera again to reach the prompt.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.rl_maintenance).performClick();
        // screen is the maintenance activity reached after the click; starting and receiving
        // activity results goes through it.
        screen = Host.settle(1000);
    }

    private void create(int choice) throws Exception {
        open();
        screen.findViewById(R.id.b_add).performClick();
        Host.settle(1000);
        tap(choice);
    }

    /**
     * Newer dialogs sit at the end of Host.dialogs, so the last one is the wizard page or message
     * currently on top.
     */
    private static Dialog top() {
        return Host.dialogs().get(Host.dialogs().size() - 1);
    }

    private static void tap(int id) {
        top().findViewById(id).performClick();
        Host.settle(1500);
    }

    private static void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
        // Typing always ends with Continue, so a field with a validation error leaves the same
        // page on top, which is what the error checks rely on.
        tap(R.id.b_continue);
    }

    private static void row(ListView list, int row) {
        // A fresh row view from the adapter is passed because performItemClick needs one; the row
        // number serves as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Host.settle(1500);
    }

    private static void pick(int list, int row) {
        row(top().findViewById(list), row);
        tap(R.id.b_continue);
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 by 30 bitmap compressed at quality 90 gives real JPEG bytes for the app to load as
        // a photo.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Takes a photo: the camera writes its picture where the app asked; returns what the app started. */
    private ShadowActivity.IntentForResult shoot() throws Exception {
        // Each test has its own storage folder, while the provider keeps the first one it saw.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        tap(R.id.b_take_photo);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The camera intent carries its output Uri in EXTRA_OUTPUT; writing the bytes there
        // through the content resolver is what a camera app does before returning.
        try (OutputStream f = Host.app().getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            f.write(jpeg());
        }
        return camera;
    }

    /** Takes a photo and makes the screen again before the camera answers; returns the photos then shown. */
    private int photoOverARotation() throws Exception {
        ShadowActivity.IntentForResult camera = shoot();
        // The recreated activity replaces screen, and the result reaches it with null data, as
        // from a camera that saved to EXTRA_OUTPUT; the child count shows whether the pending
        // photo survived.
        screen = Host.recreate();
        shadowOf(screen).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        Host.settle(500);
        return ((ViewGroup) top().findViewById(R.id.ll_files)).getChildCount();
    }

    private JSONArray stored(String list) throws Exception {
        // Only the first vehicle is read, the ABC123 one that open works on.
        return server.db().getJSONArray("vehicles").getJSONObject(0).getJSONArray(list);
    }

    @Test
    public void documentWithCameraPhotoIsCreatedShownAndDeleted() throws Exception {
        create(R.id.b_document);
        pick(R.id.lv_document_types, 0);
        type(R.id.et_number, "XY-42");
        tap(R.id.b_continue);
        type(R.id.et_days, "7");
        shadowOf(screen).receiveResult(shoot().intent, Activity.RESULT_OK, null);
        Host.settle(500);
        assertEquals(1, ((ViewGroup) top().findViewById(R.id.ll_files)).getChildCount());
        tap(R.id.b_continue);
        // The summary page must show the chosen type, the number, and the alert text built from
        // the 7 days typed earlier.
        assertTrue(Host.texts().containsAll(List.of("SOAT", "XY-42", "Avisar 7 días antes del vencimiento")));
        tap(R.id.b_create);
        assertTrue(Host.texts().contains("El documento se creó"));
        tap(R.id.tv_positive);
        // Index 2: the stored vehicle already holds two documents, so the new one is third, and
        // deleting it brings the count back to 2.
        assertEquals("XY-42", stored("documents").getJSONObject(2).getString("number"));
        assertEquals(7, stored("documents").getJSONObject(2).getInt("day_quantity_alert"));
        assertEquals(1, stored("documents").getJSONObject(2).getJSONArray("files").length());

        row(screen.findViewById(R.id.lv_documents), 2);
        assertEquals(1, ((ViewGroup) top().findViewById(R.id.ll_files)).getChildCount());
        assertTrue(Host.texts().containsAll(List.of("SOAT", "XY-42")));
        tap(R.id.b_delete);
        assertEquals(2, stored("documents").length());
        // After deletion every dialog is closed and the list no longer shows the number.
        assertEquals(0, Host.dialogs().size());
        assertFalse(Host.texts().contains("XY-42"));
    }

    @Test
    public void theDocumentWizardKeepsItsDateEastOfUtcRefusesAHugeDayCountAndKeepsAPhotoOverARotation() throws Exception {
        create(R.id.b_document);
        TimeZone zone = TimeZone.getDefault();
        // With the default zone east of UTC, the date chosen ten days ahead must read back
        // unchanged after Continue and then Back.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            pick(R.id.lv_document_types, 0);
            type(R.id.et_number, "XY-43");
            LocalDate day = LocalDate.now().plusDays(10);
            ((DatePicker) top().findViewById(R.id.dp_date)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            tap(R.id.b_continue);
            // 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647); the days field must refuse
            // it and keep its error on the same page.
            type(R.id.et_days, "3000000000");
            assertEquals("Escribe los días", ((EditText) top().findViewById(R.id.et_days)).getError().toString());
            tap(R.id.b_back);
            DatePicker picker = top().findViewById(R.id.dp_date);
            assertEquals(day, LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
        } finally {
            // Restoring the zone in finally keeps later tests in the same JVM off Tokyo time, even
            // when an assertion fails.
            TimeZone.setDefault(zone);
        }
        tap(R.id.b_continue);
        type(R.id.et_days, "7");
        assertEquals(1, photoOverARotation());
    }

    @Test
    public void aLogbookPhotoAsksForTheCameraOnceAndIsKeptOverARotation() throws Exception {
        create(R.id.b_book_entry);
        // The camera is denied only after the wizard opens, so the photo step meets the permission
        // prompt.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.CAMERA);
        type(R.id.et_title, "Frenos");
        // Four Continue taps lead through the title, mileage, person and comment pages to where
        // the camera explanation appears.
        for (int step = 0; step < 4; step++) tap(R.id.b_continue);
        assertTrue(Host.texts().contains("Permite usar la cámara para tomar fotos"));
        tap(R.id.tv_positive);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Takes whatever activity was started here off the queue, so the later shoot reads the
        // camera intent it starts itself.
        shadowOf(screen).getNextStartedActivityForResult();
        // The denial is delivered by hand with the request code and permissions the app asked for;
        // the app must then remember it in the ACCESS_DEVICE_CAMERA_DENIED preference.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(Host.app().getSharedPreferences("OnTrack", Context.MODE_PRIVATE).getBoolean("ACCESS_DEVICE_CAMERA_DENIED", false));

        // Granting afterwards and taking a photo over a rotation checks that the camera still
        // works after the earlier refusal.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(1, photoOverARotation());
    }

    @Test
    public void alarmByDateIsCreatedShownAndDeleted() throws Exception {
        create(R.id.b_alarm);
        pick(R.id.lv_alarm_types, 0);
        pick(R.id.lv_alarm_modes, 1);
        tap(R.id.b_continue);
        tap(R.id.b_create);
        assertTrue(Host.texts().contains("La alarma se creó"));
        tap(R.id.tv_positive);
        // Index 1 is the new alarm after the one already stored; deleting it brings the count back
        // to 1.
        JSONObject alarm = stored("vehicle_maintenances").getJSONObject(1);
        JSONObject condition = alarm.getJSONObject("vehicle_maintenance_alert").getJSONArray("maintenance_alert_conditions").getJSONObject(0);
        assertEquals("VM-TC", alarm.getString("abbreviation"));
        assertEquals(1, condition.getInt("type"));
        // The stored condition value must end with a midnight time, so only the day counts for a
        // by-date alarm.
        assertTrue(condition.getString("value").endsWith(" 00:00:00"));

        row(screen.findViewById(R.id.lv_alarms), 1);
        assertTrue(Host.texts().contains("Cambio de llantas"));
        tap(R.id.b_delete);
        assertEquals(1, stored("vehicle_maintenances").length());
        assertFalse(Host.texts().contains("Cambio de llantas"));
    }

    @Test
    public void logbookEntryWithGalleryPhotoIsWrittenShownAndDeleted() throws Exception {
        create(R.id.b_book_entry);
        type(R.id.et_title, "Frenos");
        type(R.id.et_mileage, "41250");
        type(R.id.et_person, "Taller Sur");
        tap(R.id.b_continue);
        type(R.id.et_comments, "Pastillas nuevas");
        tap(R.id.b_select_photo);
        // The gallery answers with a content Uri of its own.
        Uri photo = Uri.parse("content://media/external/images/media/42");
        byte[] bytes = jpeg();
        // The content resolver shadow serves the JPEG bytes for that Uri, so the app can read the
        // picked photo as if from the media store.
        shadowOf(Host.app().getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(bytes));
        // Unlike the camera, the gallery's answer carries the photo Uri in the result intent's
        // data.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        Host.settle(500);
        assertEquals(1, ((ViewGroup) top().findViewById(R.id.ll_files)).getChildCount());
        tap(R.id.b_continue);
        tap(R.id.b_create);
        assertTrue(Host.texts().contains("La entrada se creó"));
        tap(R.id.tv_positive);
        JSONObject entry = stored("book").getJSONObject(1);
        // Joining the fields in one string checks all four typed values and the file count in a
        // single assertion.
        assertEquals("Frenos 41250 Taller Sur Pastillas nuevas 1", entry.getString("name_entry") + " " + entry.getString("current_mileage") + " "
                + entry.getString("person_in_charge") + " " + entry.getString("comment") + " " + entry.getJSONArray("files").length());

        // The new entry is at row 0 of the list although it is second in the stored array.
        row(screen.findViewById(R.id.lv_blog), 0);
        assertTrue(Host.texts().containsAll(List.of("Frenos", "Taller Sur", "Pastillas nuevas")));
        assertEquals(1, ((ViewGroup) top().findViewById(R.id.ll_files)).getChildCount());
        tap(R.id.b_delete);
        assertEquals(1, stored("book").length());
        assertFalse(Host.texts().contains("Frenos"));
    }

    @Test
    public void documentWizardGoesNoFurtherWithoutAType() throws Exception {
        create(R.id.b_document);
        // Continue without a chosen type shows a message; after accepting it, the type page is
        // still the only dialog.
        tap(R.id.b_continue);
        assertTrue(Host.texts().contains("Elige un tipo de documento"));
        tap(R.id.tv_positive);
        assertTrue(Host.texts().contains("Tipo de documento"));
        assertEquals(1, Host.dialogs().size());
    }

    @Test
    public void deletingADocumentTheServerNoLongerHasShowsItsRefusalAndKeepsTheRow() throws Exception {
        open();
        // The first document is removed only on the server while the app still lists it, so the
        // delete gets a not-found answer and the app's vehicle keeps both documents.
        stored("documents").remove(0);
        row(screen.findViewById(R.id.lv_documents), 0);
        tap(R.id.b_delete);
        assertTrue(Host.texts().contains("No encontramos lo que buscas. Actualiza e intenta de nuevo."));
        tap(R.id.tv_positive);
        assertEquals(2, DeviceSessionManager.getInstance().getCurrentVehicle().getDocuments().size());
    }

    @Test
    public void logbookNeedsOnlyATitleAndShowsTheEmptyFieldsAsNoInformation() throws Exception {
        create(R.id.b_book_entry);
        // An empty title is refused, and so is a mileage of ".", yet an emptied mileage field
        // passes, so only the title is required.
        type(R.id.et_title, "");
        assertEquals("Escribe un título", ((EditText) top().findViewById(R.id.et_title)).getError().toString());
        type(R.id.et_title, "Lavado");
        type(R.id.et_mileage, ".");
        assertEquals("Escribe el kilometraje", ((EditText) top().findViewById(R.id.et_mileage)).getError().toString());
        ((EditText) top().findViewById(R.id.et_mileage)).setText("");
        for (int step = 0; step < 5; step++) tap(R.id.b_continue);
        tap(R.id.b_create);
        tap(R.id.tv_positive);
        JSONObject entry = stored("book").getJSONObject(1);
        // The empty mileage is stored as "0" and the empty person and comment as empty strings, so
        // the joined text is exactly "Lavado 0".
        assertEquals("Lavado 0", entry.getString("name_entry") + " " + entry.getString("current_mileage") + entry.getString("person_in_charge") + entry.getString("comment"));

        row(screen.findViewById(R.id.lv_blog), 0);
        // The detail view must show the placeholder three times for the fields left empty.
        assertEquals(3, Collections.frequency(Host.texts(), "Sin información"));
    }
}
