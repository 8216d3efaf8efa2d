/*
 * Robolectric tests of the incidents screen for vehicle ABC123, run against the stub server's
 * database. open() signs in and shifts every seeded incident onto DAY, then moves one alarm and
 * adds a copied peak-and-plate entry on the day before. It then picks the vehicle and opens the
 * screen. pick drives the date dialog, search types into the filter, rows renders each list row,
 * and empty checks the no-incidents message. The tests check that nothing loads before a date is
 * chosen, that the filter is kept across days, and that a double-tapped accept still lists a newly
 * added alarm.
 */
package global.ontrack.ontrackpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import global.ontrack.ontrackpersonal.entities.Vehicle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IncidentsTest {
    /**
     * Two days before today, so DAY.plusDays(1) is yesterday, a past day with no seeded incidents
     * rather than a future one.
     */
    private static final LocalDate DAY = LocalDate.now().minusDays(2);

    /**
     * The stub's date format, used both to parse incident dates and to write them back, so the
     * shifted strings keep the same shape.
     */
    private static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Signed in; the seed's incidents moved back to their seed times on DAY, but ABC123's second alarm and a second peak and plate on the day before; ABC123 chosen; incidents opened. */
    private static Activity open() throws Exception {
        Activity main = Jobs.signedIn();
        JSONObject db = StubServer.start().db();
        // Adding this gap keeps each incident's offset from as_of: one dated 3 h 30 min before
        // as_of lands at 08:30 on DAY.
        Duration back = Duration.between(LocalDateTime.parse(db.getString("as_of"), F), DAY.atTime(12, 0));
        JSONObject incidents = db.getJSONObject("incidents");
        // Walks every array under incidents by key, so each kind of incident is shifted, not just
        // the ones named below.
        for (int k = 0; k < incidents.names().length(); k++) {
            JSONArray a = incidents.getJSONArray(incidents.names().getString(k));
            for (int i = 0; i < a.length(); i++) a.getJSONObject(i).put("date", LocalDateTime.parse(a.getJSONObject(i).getString("date"), F).plus(back).format(F));
        }
        // Runs after the shift so this absolute date is not shifted again, which takes the second
        // alarm off DAY.
        incidents.getJSONArray("alarm_incidents").getJSONObject(1).put("date", DAY.minusDays(1) + " 09:00:00");
        JSONObject pp = incidents.getJSONArray("peak_and_plate").getJSONObject(0);
        // The toString round trip gives a separate copy, so changing its date and name leaves
        // entry 0 on DAY with its own name; the copy is appended at the end.
        incidents.getJSONArray("peak_and_plate").put(new JSONObject(pp.toString()).put("date", DAY.minusDays(1) + " 10:00:00").put("name", "Pico y placa Medellín"));
        main.findViewById(R.id.rl_select_vehicle).performClick();
        Host.settle(1000);
        ListView lv = top().findViewById(R.id.lv_vehicles);
        for (int i = 0; i < lv.getCount(); i++) {
            // Clicks every row whose item is a Vehicle with that plate; rows holding any other
            // item are skipped.
            if (lv.getItemAtPosition(i) instanceof Vehicle && ((Vehicle) lv.getItemAtPosition(i)).getPlate().equals("ABC123")) lv.performItemClick(null, i, i);
        }
        // settle returns the activity showing once the picker is gone, and the incidents button is
        // clicked on it.
        Host.settle(1000).findViewById(R.id.rl_incidents).performClick();
        return Host.settle(2000);
    }

    private static View top() {
        // The last dialog in Host.dialogs() is taken as the top one; with no dialog open, get(-1)
        // throws.
        return Host.dialogs().get(Host.dialogs().size() - 1).getWindow().getDecorView();
    }

    /** Each row's title and description, drawn into one recycled row view as the list does. */
    private static List<String> rows(Activity a) {
        ListView lv = a.findViewById(R.id.lv_incidents);
        List<String> rows = new ArrayList<>();
        View row = null;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Passing the previous row back in as convertView reuses one view, as a scrolling list
            // does, so text an adapter fails to reset on reuse would show up here.
            row = lv.getAdapter().getView(i, row, lv);
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " | " + ((TextView) row.findViewById(R.id.tv_description)).getText());
        }
        return rows;
    }

    private static void pick(Activity a, LocalDate day) {
        a.findViewById(R.id.tv_date).performClick();
        Host.settle(500);
        ((DatePicker) top().findViewById(R.id.dp_date)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        top().findViewById(R.id.tv_accept).performClick();
        Host.settle(2000);
    }

    private static void search(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_search)).setText(text);
        Host.settle(500);
    }

    private static boolean empty(Activity a) {
        return a.findViewById(R.id.tv_no_incidents).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aDayListsTheVehiclesIncidentsOfEachKindAndTheSearchNarrowsThem() throws Exception {
        Activity a = open();
        // Before any date is accepted the message shows and the adapter is empty.
        assertTrue(empty(a));
        assertEquals(0, rows(a).size());

        pick(a, DAY);
        assertFalse(empty(a));
        // The moved alarm and the Medellín copy are missing here because both now sit on the day
        // before.
        assertEquals(Arrays.asList(
                "Vehículo apagado | El vehículo se apagó",
                "Exceso de velocidad | El vehículo iba a 98 km/h, con límite de 80 km/h",
                "Salida de área de validación | Mi carro (ABC123) salió del área Zona de parqueo autorizada",
                "Vehículo encendido | El vehículo se encendió",
                "Entrada a zona | Mi carro (ABC123) entró a la zona Oficina",
                "Pico y placa | Vehículo con pico y placa en Pico y placa Bogotá",
                "Salida de zona | Mi carro (ABC123) salió de la zona Casa",
                "Vehículo encendido | El vehículo se encendió",
                "Nuevo horario de atención | Nuestra línea de soporte atiende de lunes a sábado de 7:00 a 19:00."), rows(a));

        search(a, "zona");
        // Three rows hold "zona" once case is ignored, one of them only through "Zona" in its
        // description.
        assertEquals(3, rows(a).size());
        // Upper case still matches the lower-case row, so the filter ignores case.
        search(a, "HORARIO");
        assertEquals(Arrays.asList("Nuevo horario de atención | Nuestra línea de soporte atiende de lunes a sábado de 7:00 a 19:00."), rows(a));
    }

    @Test
    public void aDayAcceptedWithADoubleTapListsAChargingAlarmAsItsStates() throws Exception {
        Activity a = open();
        // Added after the screen opened, so it can only appear through the next load for DAY.
        StubServer.start().db().getJSONObject("incidents").getJSONArray("alarm_incidents").put(new JSONObject().put("abbreviation", "AL-CH")
                .put("date", DAY + " 18:00:00").put("latitude", 4.65).put("longitude", -74.06).put("image", "").put("status_type", "charging")
                .put("priority", 0).put("from_value", 0).put("to_value", 1).put("imei", MainMapTest.IMEI1));
        a.findViewById(R.id.tv_date).performClick();
        Host.settle(500);
        ((DatePicker) top().findViewById(R.id.dp_date)).updateDate(DAY.getYear(), DAY.getMonthValue() - 1, DAY.getDayOfMonth());
        View accept = top().findViewById(R.id.tv_accept);
        accept.performClick();
        Host.settle(200);
        // A second tap 200 ms after the first; the check below still expects the new alarm at the
        // top of the list.
        accept.performClick();
        Host.settle(2000);
        // The stored from_value 0 and to_value 1 are shown as two charging states rather than as
        // numbers.
        assertEquals("Carga: | Sin cargar -> Cargando", rows(a).get(0));
    }

    @Test
    public void anotherDayLoadsThatDaysIncidentsUnderTheSearchAndADayWithoutShowsTheMessage() throws Exception {
        Activity a = open();
        pick(a, DAY);
        search(a, "pico");
        // Only the DAY entry is shown, not the Medellín copy, since that copy is dated the day
        // before.
        assertEquals(Arrays.asList("Pico y placa | Vehículo con pico y placa en Pico y placa Bogotá"), rows(a));

        pick(a, DAY.minusDays(1));
        // Changing the day keeps the "pico" filter, so only the copy shows.
        assertEquals(Arrays.asList("Pico y placa | Vehículo con pico y placa en Pico y placa Medellín"), rows(a));
        search(a, "");
        // Clearing the filter shows both entries of the day before: the copy and ABC123's moved
        // second alarm.
        assertEquals(Arrays.asList("Pico y placa | Vehículo con pico y placa en Pico y placa Medellín", "Vehículo apagado | El vehículo se apagó"), rows(a));

        pick(a, DAY.plusDays(1));
        // Yesterday has no incidents, so the message comes back and the list is empty.
        assertTrue(empty(a));
        assertEquals(0, rows(a).size());
    }
}
