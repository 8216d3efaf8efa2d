/*
 * Robolectric tests of the history screen. A day of tracker points played into the stub server is
 * split into windows, and the tests check the route, events, replay slider, map controls and the
 * emailed report. openDay seeds five points three days back, three from 14:00 to 14:05 and two at
 * 16:00 and 16:03, plus a speed alarm at the second point, then opens that day. Dialogs are found
 * by their fragment tag, and every tap is followed by a fixed settle so server and geocoding
 * answers arrive before assertions.
 */
package global.ontrack.ontrackpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import global.ontrack.ontrackpersonal.activities.HistoricActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private static final String IMEI = "865000000000001";
    private final LocalDate day = LocalDate.now().minusDays(3);
    private HistoricActivity h;

    /** Signs in, plays two trips of ABC123's tracker on the day (an alarm in the first) and opens that day's history. */
    private void openDay() throws Exception {
        Jobs.signedIn();
        StubServer server = StubServer.start();
        String[] at = {"4.6766", "-74.0483", "14:00:00", "4.6835", "-74.056", "14:02:00", "4.6949", "-74.0309", "14:05:00",
                "4.6486", "-74.0628", "16:00:00", "4.6561", "-74.0566", "16:03:00"};
        // Each group of three entries in at is latitude, longitude and time. The screen turns
        // these five points into two windows.
        for (int i = 0; i < at.length; i += 3) server.report(IMEI, "point", "latitude", at[i], "longitude", at[i + 1], "date", day + " " + at[i + 2]);
        // An exceeded_speed alarm with to_value 97 shows as the title "Exceso de velocidad: 97
        // km/h".
        server.db().getJSONObject("incidents").getJSONArray("alarm_incidents").put(new JSONObject().put("imei", IMEI).put("abbreviation", "AL-ES")
                .put("status_type", "exceeded_speed").put("to_value", 97).put("latitude", 4.6835).put("longitude", -74.056).put("date", day + " 14:02:00"));
        tap(Host.current().findViewById(R.id.ll_historic));
        h = (HistoricActivity) Host.current();
        pickDay(day);
    }

    private void pickDay(LocalDate d) {
        tap(h.findViewById(R.id.tv_date));
        ((DatePicker) inDialog("selectDateTimeDialogFragment", R.id.dp_date)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        tap(inDialog("selectDateTimeDialogFragment", R.id.tv_accept));
        Host.settle(2000);
    }

    private void pickWindow(int i) {
        tap(h.findViewById(R.id.tv_window));
        ListView windows = (ListView) inDialog("windowsDialogFragment", R.id.lv_windows);
        windows.performItemClick(windows.getChildAt(i), i, i);
        Host.settle(1500);
    }

    private static View inDialog(String tag, int id) {
        DialogFragment f = (DialogFragment) ((FragmentActivity) Host.current()).getSupportFragmentManager().findFragmentByTag(tag);
        // Null when the dialog is not added or has no Dialog, which lets the tests assert that a
        // dialog has closed.
        return f == null || f.getDialog() == null ? null : f.getDialog().findViewById(id);
    }

    private static void tap(View v) {
        v.performClick();
        Host.settle(1500);
    }

    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) h.findViewById(R.id.mv_map)).getMapAsync(m -> map[0] = m);
        Host.settle(100);
        return map[0];
    }

    private String text(int id) {
        return ((TextView) h.findViewById(id)).getText().toString();
    }

    private void startReport() {
        tap(h.findViewById(R.id.tv_window));
        tap(inDialog("windowsDialogFragment", R.id.b_send_report));
        Host.settle(3000);
    }

    private EditText send(String emails) {
        EditText field = (EditText) inDialog("reportEmailsDialogFragment", R.id.et_emails);
        field.setText(emails);
        tap(inDialog("reportEmailsDialogFragment", R.id.b_contact));
        return field;
    }

    @Test
    public void pickADayAndAWindowThenTheSliderReplaysTheRoute() throws Exception {
        openDay();
        assertEquals("Elige un periodo", text(R.id.tv_window));
        tap(h.findViewById(R.id.tv_window));
        // The list shows both trips with their distances.
        assertEquals(2, ((ListView) inDialog("windowsDialogFragment", R.id.lv_windows)).getCount());
        assertTrue(Host.texts().containsAll(java.util.List.of("4.2 Km", "1.08 Km")));
        // The list is closed because pickWindow opens it again itself.
        Host.dialogs().get(0).cancel();
        pickWindow(0);

        GoogleMap map = map();
        // The first window's polyline holds its three points, and the slider has one step per
        // point, so its max is 2.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals("Exceso de velocidad: 97 km/h", map.getMarkers().get(0).getTitle());
        assertEquals(View.VISIBLE, h.findViewById(R.id.tv_events).getVisibility());
        SeekBar slider = h.findViewById(R.id.sb_historic);
        assertEquals(2, slider.getMax());
        // Marker 0 is the alarm and marker 1 the vehicle, which starts at the window's last point
        // showing speed 61.
        Marker vehicle = map.getMarkers().get(1);
        assertEquals(4.6949, vehicle.getPosition().latitude, 1e-6);
        assertEquals("61", text(R.id.tv_speed));
        String end = text(R.id.tv_time);

        // With the slider at 0 the vehicle moves to the first point, where the speed reads 0 and
        // the time differs from the end's.
        slider.setProgress(0);
        Host.settle(500);
        assertEquals(4.6766, vehicle.getPosition().latitude, 1e-6);
        assertEquals("0", text(R.id.tv_speed));
        assertNotEquals(end, text(R.id.tv_time));
    }

    @Test
    public void theEventsShowTheirAddressesAndTheMapControlsWork() throws Exception {
        // Granted location permissions and a last known GPS fix give the my-location button a
        // place to move to.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(4.6);
        here.setLongitude(-74.08);
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        openDay();
        pickWindow(0);
        GoogleMap map = map();

        tap(h.findViewById(R.id.tv_events));
        Host.settle(1500);
        // The events list the trip's start address, the alarm and the end address, with addresses
        // from geocoding.
        assertTrue(Host.texts().containsAll(java.util.List.of("Cl. 93a #13-01, Bogotá, Colombia", "Exceso de velocidad: 97 km/h", "Cra. 6a #119-24, Bogotá, Colombia")));
        ListView events = (ListView) inDialog("highlightsDialogFragment", R.id.lv_events);
        events.performItemClick(events.getChildAt(0), 0, 0);
        Host.settle(500);
        // Tapping the first event centres the camera on the first point.
        assertEquals(4.6766, map.getCameraPosition().target.latitude, 1e-6);

        Marker vehicle = map.getMarkers().get(1);
        // The first focus tap makes the vehicle a flat marker rotated to bearing 65 with no tilt.
        // The second makes it upright under a 60° tilt.
        tap(h.findViewById(R.id.rl_focus_vehicle));
        assertTrue(vehicle.isFlat());
        assertEquals(65, vehicle.getRotation(), 0);
        assertEquals(0, map.getCameraPosition().tilt, 0);
        tap(h.findViewById(R.id.rl_focus_vehicle));
        assertFalse(vehicle.isFlat());
        assertEquals(60, map.getCameraPosition().tilt, 0);

        tap(h.findViewById(R.id.rl_show_areas));
        // Each seeded area is drawn as a 90-point polygon, and a second tap removes them all.
        assertEquals(2, map.getPolygons().size());
        assertEquals(90, map.getPolygons().get(0).getPoints().size());
        tap(h.findViewById(R.id.rl_show_areas));
        assertEquals(0, map.getPolygons().size());

        tap(h.findViewById(R.id.iv_my_location));
        // My location centres on the seeded fix and hides its button. Moving the slider afterwards
        // does not pull the camera back to the vehicle.
        assertEquals(4.6, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(View.GONE, h.findViewById(R.id.iv_my_location).getVisibility());
        ((SeekBar) h.findViewById(R.id.sb_historic)).setProgress(1);
        Host.settle(500);
        assertEquals(4.6, map.getCameraPosition().target.latitude, 1e-6);

        map.clickMap(new LatLng(4.6, -74.0));
        Host.settle(1000);
        // A tap on the map shifts the areas button 100 px sideways.
        assertEquals(100, h.findViewById(R.id.rl_show_areas).getTranslationX(), 0);
    }

    @Test
    public void theReportGoesToTwoAddressesAndABadAddressIsRefused() throws Exception {
        openDay();
        pickWindow(0);
        startReport();
        // One invalid address in the list sets the field's error, and nothing reaches the server.
        assertEquals("Hay un correo no válido", send("ana@ejemplo.co,luis").getError().toString());
        JSONArray mails = StubServer.start().db().getJSONArray("report_mails");
        assertEquals(0, mails.length());

        // A valid list is sent. The report carries both windows, with each highlight's address and
        // name.
        send("ana@ejemplo.co,luis@ejemplo.co");
        assertTrue(Host.texts().contains("El reporte se envió"));
        assertEquals("ana@ejemplo.co,luis@ejemplo.co", mails.getJSONObject(0).getString("list"));
        JSONArray windows = mails.getJSONObject(0).getJSONArray("tracking_info");
        assertEquals(2, windows.length());
        assertEquals("Cl. 57 #9-20, Bogotá, Colombia", windows.getJSONObject(0).getJSONArray("highlights").getJSONObject(0).getString("address"));
        // The speed alarm of the first trip is in window 1, so the report lists the later trip
        // first.
        assertEquals("Exceso de velocidad: 97 km/h", windows.getJSONObject(1).getJSONArray("highlights").getJSONObject(1).getString("name"));
    }

    @Test
    public void aReportGoesOnWhenNoAddressCanBeFoundAndNamesAStrongSignal() throws Exception {
        openDay();
        StubServer server = StubServer.start();
        // A gsm_signal_strength alarm with to_value 4 is named "Señal celular fuerte" in the
        // report.
        server.db().getJSONObject("incidents").getJSONArray("alarm_incidents").put(new JSONObject().put("imei", IMEI).put("abbreviation", "AL-GSM")
                .put("status_type", "gsm_signal_strength").put("to_value", 4).put("latitude", 4.6561).put("longitude", -74.0566).put("date", day + " 16:03:00"));
        // Picking the day again reloads the incidents, so the new alarm is included.
        pickDay(day);
        // The geocoding answers each point with a server error.
        server.db().getJSONArray("places").put(new JSONObject());
        pickWindow(0);
        startReport();
        send("ana@ejemplo.co");
        // The report is still sent even though every geocoding request failed.
        assertTrue(Host.texts().contains("El reporte se envió"));
        JSONArray windows = server.db().getJSONArray("report_mails").getJSONObject(0).getJSONArray("tracking_info");
        assertEquals("Señal celular fuerte", windows.getJSONObject(0).getJSONArray("highlights").getJSONObject(1).getString("name"));
    }

    @Test
    public void anEventTappedBeforeItsAddressArrivesEndsTheListQuietly() throws Exception {
        openDay();
        pickWindow(0);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on any thread are collected here instead of crashing the run, and the finally
        // block restores the old handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            h.findViewById(R.id.tv_events).performClick();
            // After only 50 ms the addresses have not arrived yet. The row view comes from the
            // adapter because the list may not be laid out.
            Host.settle(50);
            ListView events = (ListView) inDialog("highlightsDialogFragment", R.id.lv_events);
            events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
            Host.settle(3000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // No crash occurred, and the events dialog has closed.
        assertEquals(List.of(), crashes);
        assertNull(inDialog("highlightsDialogFragment", R.id.lv_events));
    }

    @Test
    public void aReportWithEveryAddressKnownGoesOnAnEmptyListIsRefusedAndADayWithoutTripsHasNoWindows() throws Exception {
        openDay();
        // Opening each window's events fetches all their addresses, so the report that follows
        // needs none.
        for (int i = 0; i < 2; i++) {
            pickWindow(i);
            tap(h.findViewById(R.id.tv_events));
            Host.settle(1500);
            Host.dialogs().get(0).cancel();
        }
        startReport();
        // An empty address field is refused with its own error.
        assertEquals("Escribe al menos un correo", send("").getError().toString());

        tap(inDialog("reportEmailsDialogFragment", R.id.b_cancel));
        // The day before has no points, so the label reads "No hay periodos", events are hidden
        // and the window list does not open.
        pickDay(day.minusDays(1));
        assertEquals("No hay periodos", text(R.id.tv_window));
        assertEquals(View.GONE, h.findViewById(R.id.tv_events).getVisibility());
        tap(h.findViewById(R.id.tv_window));
        assertNull(inDialog("windowsDialogFragment", R.id.lv_windows));
    }
}
