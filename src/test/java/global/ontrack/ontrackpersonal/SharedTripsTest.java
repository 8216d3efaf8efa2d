/*
 * Robolectric tests of sharing a vehicle's trip. Each picks a vehicle on the main map with
 * MainMapTest's helpers and walks the share wizard. It then checks the new shared_trips record on
 * the StubServer, the ACTION_SEND text Host caught, and the list in SharedTripsActivity with its
 * share and delete buttons. The seeded database already holds one shared trip, so counts reach 2
 * after a share. Other cases cover a chosen later date, a start moved to midnight near the end of
 * the day, and refusal when a permission is off on the server.
 */
package global.ontrack.ontrackpersonal;

import static global.ontrack.ontrackpersonal.MainMapTest.pick;
import static global.ontrack.ontrackpersonal.MainMapTest.tap;
import static global.ontrack.ontrackpersonal.MainMapTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;

import global.ontrack.ontrackpersonal.activities.SharedTripsActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SharedTripsTest {
    /**
     * Builds a fresh row from the adapter instead of reading a laid-out child, so off-screen rows
     * work and the click runs whatever listeners getView attached.
     */
    private static void tapRow(int row, int id) {
        ListView list = (ListView) view(R.id.lv_shared_trips);
        list.getAdapter().getView(row, null, list).findViewById(id).performClick();
        Host.settle(3000);
    }

    private static String text(Intent i) {
        return i.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aTripIsSharedThenListedSharedAgainAndDeleted() throws Exception {
        Jobs.signedIn();
        StubServer server = StubServer.start();
        pick("ABC123");
        tap(R.id.b_share);
        assertTrue(Host.texts().contains("Compartir el recorrido de Mi carro (ABC123)"));
        tap(R.id.b_start);
        tap(R.id.b_first_option);
        tap(R.id.b_first_option);
        // Choosing the first option twice gives a trip from now lasting one hour.
        assertTrue(Host.texts().contains("Compartirás tu recorrido desde ahora durante 1 hora."));
        tap(R.id.b_share);
        JSONArray trips = server.db().getJSONArray("shared_trips");
        assertEquals(2, trips.length());
        JSONObject trip = trips.getJSONObject(1);
        assertEquals("ABC123", trip.getString("fk_vehicle"));
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Both times are parsed with the stored yyyy-MM-dd HH:mm:ss format and must be exactly one
        // hour apart.
        assertEquals(Duration.ofHours(1), Duration.between(LocalDateTime.parse(trip.getString("start_time"), f), LocalDateTime.parse(trip.getString("end_time"), f)));
        // The last outside intent must be the share sheet, so nothing may be started after it.
        Intent sent = Host.outside.get(Host.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(text(sent).contains(trip.getString("url")));

        tap(R.id.ll_shared_trips);
        assertEquals(SharedTripsActivity.class, Host.current().getClass());
        assertEquals(2, ((ListView) view(R.id.lv_shared_trips)).getCount());
        // A trip of today is told without its date.
        assertTrue(Host.texts().stream().anyMatch(t -> t.startsWith("Desde las ") && t.endsWith("durante 1 hora")));
        // Row 1 is the new trip, since sharing it again sends its URL.
        tapRow(1, R.id.tv_share);
        assertTrue(text(Host.outside.get(Host.outside.size() - 1)).contains(trip.getString("url")));

        tapRow(1, R.id.tv_delete);
        assertEquals(1, server.db().getJSONArray("shared_trips").length());
        assertEquals(1, ((ListView) view(R.id.lv_shared_trips)).getCount());

        // Removing the remaining trip on the server behind the app's back makes the next delete
        // fail with the not-found message, and the row stays listed.
        server.db().getJSONArray("shared_trips").remove(0);
        tapRow(0, R.id.tv_delete);
        assertTrue(Host.texts().contains("No encontramos lo que buscas. Actualiza e intenta de nuevo."));
        assertEquals(1, ((ListView) view(R.id.lv_shared_trips)).getCount());
    }

    @Test
    public void aTripOfAnotherDayIsListedAndSharedWithItsDate() throws Exception {
        Jobs.signedIn();
        pick("ABC123");
        tap(R.id.b_share);
        tap(R.id.b_start);
        tap(R.id.b_third_option);
        ((SeekBar) view(R.id.sb_dates)).setProgress(1);
        tap(R.id.b_next);
        ((SeekBar) view(R.id.sb_hours)).setProgress(34);
        tap(R.id.b_next);
        tap(R.id.b_first_option);
        tap(R.id.b_share);
        // Built with the JVM's default locale, so it matches only while the app words the month in
        // that same locale; date progress 1 is expected to mean two days ahead.
        String day = LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("dd 'de' MMMM", Locale.getDefault()));
        // The sent text uses lower-case "desde el", while the list row checked below capitalises
        // it.
        assertTrue(text(Host.outside.get(Host.outside.size() - 1)).contains("desde el " + day + " a las 08:30 AM durante 1 hora"));
        tap(R.id.ll_shared_trips);
        assertTrue(Host.texts().contains("Desde el " + day + " a las 08:30 AM durante 1 hora"));
        tapRow(1, R.id.tv_share);
        assertTrue(text(Host.outside.get(Host.outside.size() - 1)).contains("desde el " + day + " a las 08:30 AM durante 1 hora"));
    }

    @Test
    public void aTripSharedTodayAfterTheLastQuarterBeginsAtMidnight() throws Exception {
        Jobs.signedIn();
        DateTime late = DateTime.now().withTime(23, 50, 0, 0);
        // Fixes only the Joda clock, at 23:50 today; the finally block restores it so a failing
        // tap cannot leak the fixed time into other tests.
        DateTimeUtils.setCurrentMillisFixed(late.getMillis());
        try {
            pick("ABC123");
            tap(R.id.b_share);
            tap(R.id.b_start);
            tap(R.id.b_second_option);
            tap(R.id.b_next);
            tap(R.id.b_first_option);
            tap(R.id.b_share);
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
        // Reads through StubServer.start(), so the check relies on it reaching the same database
        // the app wrote to.
        JSONArray trips = StubServer.start().db().getJSONArray("shared_trips");
        // The expected start is the next local midnight written in UTC: at UTC−5, 23:50 local
        // gives 05:00 UTC on the following day.
        assertEquals(late.plusDays(1).withTimeAtStartOfDay().withZone(DateTimeZone.UTC).toString("yyyy-MM-dd HH:mm:ss"),
                trips.getJSONObject(trips.length() - 1).getString("start_time"));
    }

    @Test
    public void withoutThePermissionSharingIsRefused() throws Exception {
        StubServer server = Jobs.fresh();
        // Turning permission 1 off before launch makes sharing refused and leaves only the seeded
        // trip.
        server.db().getJSONArray("permissions").getJSONObject(1).put("state", 0);
        Host.app().getSharedPreferences("OnTrack", Context.MODE_PRIVATE).edit()
                .putString("USER_LOGIN", Jobs.EMAIL).putString("SESSION_TOKEN", Jobs.TOKEN).commit();
        Host.launch(10000);
        pick("ABC123");
        tap(R.id.b_share);
        assertTrue(Host.texts().contains("No se concedió el permiso"));
        assertEquals(1, server.db().getJSONArray("shared_trips").length());
    }
}
