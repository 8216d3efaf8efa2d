/*
 * Robolectric tests of the main map. They cover following one vehicle, the group view of every
 * vehicle, channel subscriptions, the route trail, drawn areas and live notice banners. The stub
 * server pushes live events with report, point and announcement, and each is followed by a settle
 * so the app can react. map() reads the MapView's private map field by reflection. view() looks an
 * id up in the top dialog before the current activity. tap clicks and settles, and at() compares
 * coordinates within 1e-6. IMEI1 and IMEI2 are the trackers of ABC123 and XYZ789 here and are
 * reused by IncidentsTest.
 */
package global.ontrack.ontrackpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import global.ontrack.ontrackpersonal.entities.Vehicle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainMapTest {
    static final String IMEI1 = "865000000000001", IMEI2 = "865000000000002";

    static GoogleMap map() throws Exception {
        // Reads the field directly, so this is null until the map has been set on the view.
        Field f = MapView.class.getDeclaredField("map");
        f.setAccessible(true);
        return (GoogleMap) f.get(Host.current().findViewById(R.id.mv_map));
    }

    static View view(int id) {
        List<Dialog> d = Host.dialogs();
        // A view in the top dialog wins over one with the same id in the activity; with no dialog,
        // or no such id in it, the activity is searched.
        View v = d.isEmpty() ? null : d.get(d.size() - 1).findViewById(id);
        return v != null ? v : Host.current().findViewById(id);
    }

    static void tap(int id) {
        view(id).performClick();
        Host.settle(2500);
    }

    /** Opens the vehicle picker and taps the vehicle's row. */
    static void pick(String plate) {
        tap(R.id.civ_selected_vehicle);
        ListView list = (ListView) view(R.id.lv_vehicles);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Each row holding a Vehicle with that plate is clicked.
            if (item instanceof Vehicle && ((Vehicle) item).getPlate().equals(plate)) list.performItemClick(null, i, i);
        }
        Host.settle(3000);
    }

    static void at(LatLng p, double lat, double lng) {
        assertEquals(lat, p.latitude, 1e-6);
        assertEquals(lng, p.longitude, 1e-6);
    }

    static boolean shows(int id, int drawable) {
        // Compares constant states by identity, which succeeds only when the image view holds the
        // same drawable resource.
        return ((ImageView) view(id)).getDrawable().getConstantState() == ContextCompat.getDrawable(Host.current(), drawable).getConstantState();
    }

    @Test
    public void aVehicleFollowsItsTrackerOnTheMap() throws Exception {
        // The permissions and the last known location are set before sign-in, so the map enables
        // its location layer and the my-location button can later center on 4.70, -74.04.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(4.70);
        here.setLongitude(-74.04);
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Jobs.signedIn();
        StubServer server = StubServer.start();
        pick("ABC123");
        GoogleMap map = map();
        assertTrue(Host.texts().containsAll(List.of("Mi carro", "Placa: ABC123")));
        // With one vehicle selected, only its marker remains.
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        at(marker.getPosition(), 4.6949, -74.0309);
        assertEquals(18, map.getCameraPosition().zoom, 0);
        assertTrue(shows(R.id.iv_acc, R.drawable.vehicle_off));

        // Each point report moves the marker and updates the speed; after the second one the
        // camera target follows too.
        server.report(IMEI1, "point", "latitude", "4.6960", "longitude", "-74.0300", "speed", "42");
        Host.settle(3000);
        at(marker.getPosition(), 4.696, -74.03);
        assertEquals("42", ((TextView) view(R.id.tv_speed)).getText().toString());
        server.report(IMEI1, "point", "latitude", "4.6975", "longitude", "-74.0290", "speed", "37");
        Host.settle(3000);
        at(marker.getPosition(), 4.6975, -74.029);
        at(map.getCameraPosition().target, 4.6975, -74.029);
        assertEquals("37", ((TextView) view(R.id.tv_speed)).getText().toString());

        // acc 1 and gps 0 switch the two status icons to engine on and GPS off.
        server.report(IMEI1, "status", "acc", "1", "gps", "0");
        Host.settle(3000);
        assertTrue(shows(R.id.iv_acc, R.drawable.vehicle_on));
        assertTrue(shows(R.id.iv_gps, R.drawable.gps_off));

        tap(R.id.ll_update);
        assertTrue(Host.texts().contains("Actualizado"));

        tap(R.id.rl_focus_vehicle);
        // The first focus tap gives zoom 15 and a flat camera; the second tilts it to 60.
        assertEquals(15, map.getCameraPosition().zoom, 0);
        assertEquals(0, map.getCameraPosition().tilt, 0);
        tap(R.id.rl_focus_vehicle);
        assertEquals(60, map.getCameraPosition().tilt, 0);

        tap(R.id.rl_traffic);
        tap(R.id.rl_map_type);
        assertTrue(map.isTrafficEnabled());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        assertTrue(map.isMyLocationEnabled());
        tap(R.id.iv_my_location);
        at(map.getCameraPosition().target, 4.70, -74.04);
        assertEquals(15, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void theGroupShowsEveryVehicleAndGoesToOne() throws Exception {
        Jobs.signedIn();
        StubServer server = StubServer.start();
        GoogleMap map = map();
        assertTrue(Host.texts().containsAll(List.of("Todos", "2 vehículos")));
        assertEquals(2, map.getMarkers().size());
        // Markers are taken in list order: ABC123 first, XYZ789 second.
        Marker abc = map.getMarkers().get(0), xyz = map.getMarkers().get(1);
        at(xyz.getPosition(), 4.649, -74.064);

        server.point(IMEI2, 4.6500, -74.0600);
        Host.settle(3000);
        at(xyz.getPosition(), 4.65, -74.06);
        server.point(IMEI2, 4.6510, -74.0590);
        Host.settle(3000);
        at(xyz.getPosition(), 4.651, -74.059);

        EditText search = (EditText) view(R.id.et_search);
        search.setText("ZZZ999");
        Host.settle(1500);
        // A plate matching no vehicle opens no info window.
        assertNull(map.getInfoWindowMarker());
        // The lower-case plate still finds XYZ789, opens its info window and moves the camera to
        // it.
        search.setText("xyz789");
        Host.settle(1500);
        assertSame(xyz, map.getInfoWindowMarker());
        assertEquals("XYZ789 (Moto)", ((TextView) map.getInfoWindowView().findViewById(R.id.tv_plate)).getText().toString());
        at(map.getCameraPosition().target, 4.651, -74.059);

        tap(R.id.iv_center);
        // The camera is centered on the midpoint of the two markers: -74.0309 and -74.059 would
        // give -74.04495.
        assertEquals((abc.getPosition().longitude + xyz.getPosition().longitude) / 2, map.getCameraPosition().target.longitude, 1e-6);

        map.clickMarker(abc);
        Host.settle(500);
        // Going to one vehicle from its info window leaves a single marker and hides the search
        // card.
        tap(R.id.b_go_to);
        assertTrue(Host.texts().containsAll(List.of("Mi carro", "Placa: ABC123")));
        assertEquals(1, map.getMarkers().size());
        assertEquals(View.GONE, view(R.id.cv_search).getVisibility());
    }

    @Test
    public void aGroupNamedWithExtraSpacesShowsItsInitialsAndLeavingTheMapDropsItsChannels() throws Exception {
        StubServer server = Jobs.fresh();
        // The rename happens after the reset in Jobs.fresh and before launch; Jobs.signedIn would
        // reset the database again.
        server.db().getJSONArray("vehicle_groups").getJSONObject(0).put("name", " Flota  Norte ");
        Host.app().getSharedPreferences("OnTrack", Context.MODE_PRIVATE).edit()
                .putString("USER_LOGIN", Jobs.EMAIL).putString("SESSION_TOKEN", Jobs.TOKEN).commit();
        Host.launch(10000);
        // Extra spaces at both ends and in the middle still give two initials, so empty pieces are
        // skipped.
        assertEquals("FN", ((TextView) view(R.id.tv_selected_group)).getText().toString());
        // Waits up to 100 × 100 ms for the subscription before asserting it.
        for (int i = 0; i < 100 && !server.subscribed(IMEI2); i++) Host.settle(100);
        assertTrue(server.subscribed(IMEI2));
        Host.current().onBackPressed();
        Host.settle(2000);
        // Leaving the map must drop both trackers' channels.
        assertFalse(server.subscribed(IMEI1) || server.subscribed(IMEI2));
    }

    @Test
    public void theRouteTrailHoldsTheLast150Points() throws Exception {
        Jobs.signedIn();
        StubServer server = StubServer.start();
        JSONArray points = server.db().getJSONArray("vehicles").getJSONObject(0).getJSONObject("device").getJSONArray("points");
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        // There are 160 points 0.0005 apart in latitude, dated 200 s to 41 s ago in order. Keeping
        // the last 150 drops indices 0–9, so the trail runs from 4.60 + 10 × 0.0005 = 4.605 to
        // 4.60 + 159 × 0.0005 = 4.6795.
        for (int i = 0; i < 160; i++) {
            points.put(new JSONObject().put("latitude", 4.60 + i * 0.0005).put("longitude", -74.05).put("speed", 30).put("bearing", 0)
                    .put("number_of_satellites", 9).put("date", now.minusSeconds(200 - i).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        }
        pick("ABC123");
        tap(R.id.rl_show_polylines);
        GoogleMap map = map();
        assertEquals(1, map.getPolylines().size());
        List<LatLng> trail = map.getPolylines().get(0).getPoints();
        assertEquals(150, trail.size());
        at(trail.get(0), 4.605, -74.05);
        at(trail.get(149), 4.6795, -74.05);

        // A live point joins the trail as its last entry while the length stays 150.
        server.point(IMEI1, 4.6800, -74.0500);
        Host.settle(3000);
        trail = map.getPolylines().get(0).getPoints();
        assertEquals(150, trail.size());
        at(trail.get(149), 4.68, -74.05);

        // A second tap on the trail button removes the polyline.
        tap(R.id.rl_show_polylines);
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void theVehiclesAreasAreDrawnAndHidden() throws Exception {
        Jobs.signedIn();
        pick("XYZ789");
        // Clicked with a short settle instead of tap(), so the "areas shown" text is still there
        // to be read.
        view(R.id.rl_show_areas).performClick();
        Host.settle(300);
        GoogleMap map = map();
        assertEquals(1, map.getPolygons().size());
        Polygon casa = map.getPolygons().get(0);
        // XYZ789 has one area, drawn as a 90-point polygon in the highlight color.
        assertEquals(90, casa.getPoints().size());
        assertEquals(ContextCompat.getColor(Host.current(), R.color.colorHighlight), casa.getStrokeColor());
        assertTrue(Host.texts().contains("Las zonas se muestran en el mapa"));

        pick("ABC123");
        tap(R.id.rl_show_areas);
        // After switching to ABC123, its two areas are drawn.
        assertEquals(2, map.getPolygons().size());
        view(R.id.rl_show_areas).performClick();
        Host.settle(300);
        assertTrue(map.getPolygons().isEmpty());
        assertTrue(Host.texts().contains("Las zonas se ocultaron del mapa"));
    }

    private static void notice(String title, String message) {
        // Waits for the banner to appear, checks both texts, then waits 8 s more before the next
        // event is sent.
        Host.settle(3000);
        assertTrue(Host.texts().containsAll(List.of(title, message)));
        Host.settle(8000);
    }

    @Test
    public void liveNoticesShowAsBanners() throws Exception {
        Jobs.signedIn();
        StubServer server = StubServer.start();
        // A fence report with fence_in 1 is shown as an entry into area 22; fence_in 0 is shown as
        // an exit from it.
        server.report(IMEI1, "fence", "area", "22", "fence_in", "1");
        notice("Entrada a zona", "Entrada en la zona Oficina: ABC123");
        server.report(IMEI1, "fence", "area", "22", "fence_in", "0");
        notice("Salida de zona", "Salida en la zona Oficina: ABC123");
        server.announcement("Mantenimiento programado", "El domingo no habrá servicio de 2 a 4 a. m.");
        notice("Mantenimiento programado", "El domingo no habrá servicio de 2 a 4 a. m.");
        server.report(IMEI1, "alarm", "status_type", "exceeded_speed", "from_value", "80", "to_value", "95");
        notice("Exceso de velocidad", "Mi carro (ABC123) iba a 95 km/h, con límite de 80 km/h");
        // An acc alarm from 0 to 1 reads as the vehicle turning on.
        server.report(IMEI2, "alarm", "status_type", "acc", "from_value", "0", "to_value", "1");
        notice("Encendido y apagado", "Moto (XYZ789) se encendió");
        server.report(IMEI2, "peak-and-plate", "name", "Bogotá");
        notice("Pico y placa", "Moto (XYZ789) circula con pico y placa en Bogotá");
    }

    @Test
    public void liveNoticesWithTheMapPausedDoNotEndTheApp() throws Exception {
        Activity main = Jobs.signedIn();
        StubServer server = StubServer.start();
        // Pauses the map activity; the events sent afterwards must neither change the current
        // activity nor show the speed banner.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        server.report(IMEI1, "alarm", "status_type", "exceeded_speed", "from_value", "80", "to_value", "95");
        server.announcement("Mantenimiento programado", "El domingo no habrá servicio de 2 a 4 a. m.");
        Host.settle(3000);
        assertSame(main, Host.current());
        assertFalse(Host.texts().contains("Exceso de velocidad"));
    }
}
