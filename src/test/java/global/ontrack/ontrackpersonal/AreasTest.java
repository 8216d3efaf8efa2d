/*
 * Robolectric tests that drive the area wizard's dialogs against a stub server, then check both
 * the server's stored areas and the list the screen shows. The helpers find the topmost showing
 * dialog, click its views and let the host settle for fixed times so server answers arrive before
 * assertions. create goes from the list through the name and type steps to the map step. finish
 * sets the radius, toggles vehicles and submits. Each test starts from Jobs.signedIn, whose seeded
 * data the assertions rely on: areas Casa and Oficina in that order, and two vehicles.
 */
package global.ontrack.ontrackpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import global.ontrack.ontrackpersonal.fragments.AddAreaSelectVehiclesDialogFragment;
import global.ontrack.ontrackpersonal.fragments.AddAreaSetRadiusAndAreaDialogFragment;
import global.ontrack.ontrackpersonal.managers.CreateAreaManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.tasks.GetCityLatLngBoundsTask;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AreasTest {
    /**
     * The map step's refusal text for Next or street view with no centre chosen.
     */
    private static final String CENTER = "Elige el centro de la zona en el mapa";

    /** The wizard's draft outlives a test (Jobs.fresh does not forget it). */
    @Before
    public void forgetDraft() {
        CreateAreaManager.getInstance().reset();
    }

    private static void open() {
        // The two-second settle lets the area list load from the stub server before any row is
        // read.
        Host.current().findViewById(R.id.ll_areas).performClick();
        Host.settle(2000);
    }

    private static DialogFragment top() {
        // Keeps the last showing dialog in the fragment manager's list, so an alert opened over a
        // wizard step wins over the step. It is null when none is showing, and then find throws.
        DialogFragment top = null;
        for (Fragment f : ((FragmentActivity) Host.current()).getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) top = (DialogFragment) f;
        return top;
    }

    private static View find(int id) {
        return top().getDialog().findViewById(id);
    }

    private static void tap(int id) {
        find(id).performClick();
        Host.settle(1500);
    }

    private static GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) find(R.id.mv_map)).getMapAsync(m -> map[0] = m);
        Host.settle(100);
        return map[0];
    }

    private static Fragment search() {
        // The autocomplete fragment sits in the activity's fragment manager, not in the dialog.
        // Its presence shows whether the map step currently has it attached.
        return ((FragmentActivity) Host.current()).getSupportFragmentManager().findFragmentById(R.id.f_place_autocomplete);
    }

    /** From the list through the name and type steps to the map step. */
    private static void create(String name, int type) {
        Host.current().findViewById(R.id.iv_create_area).performClick();
        Host.settle(1500);
        ((EditText) find(R.id.et_area_name)).setText(name);
        tap(R.id.b_next);
        // type is b_fence_in or b_fence_out, the two kinds the tests use.
        tap(type);
        tap(R.id.b_next);
    }

    /** From the map step: the radius, the vehicles toggled, then the review's button. */
    private static void finish(int radius, int... rows) {
        ((SeekBar) find(R.id.sb_slider)).setProgress(radius - 200);
        tap(R.id.b_next);
        ListView list = (ListView) find(R.id.lv_routes);
        // Each click toggles a row rather than selecting it. In the edit test, toggling rows 0 and
        // 1 leaves only the second vehicle, so Oficina had only the first.
        for (int row : rows) list.performItemClick(null, row, row);
        tap(R.id.b_next);
        // After the vehicle step, the second Next reaches the review, where b_create sends the
        // request. The longer settle then waits for the answer and the list refresh.
        tap(R.id.b_create);
        Host.settle(2000);
    }

    private static void row(int row, int button) {
        ListView list = Host.current().findViewById(R.id.lv_areas);
        // Clicking a row shows its actions. tv_positive opens the area in the wizard to edit it,
        // and tv_negative asks to delete it.
        list.performItemClick(list.getChildAt(row), row, row);
        Host.settle(500);
        tap(button);
    }

    /** The visible texts once the list is scrolled to its last row. */
    private static List<String> end() {
        ListView list = Host.current().findViewById(R.id.lv_areas);
        // Scrolling to the last row makes a newly added area's views exist, since only visible
        // rows hold text views.
        list.setSelection(list.getCount() - 1);
        Host.settle(200);
        return Host.texts();
    }

    private static JSONObject stored(String name) throws Exception {
        // Reads the stub server's areas array directly, so the assertions see exactly what the
        // requests stored. It gives null when no area has the name.
        JSONArray areas = StubServer.start().db().getJSONArray("areas");
        for (int i = 0; i < areas.length(); i++) if (areas.getJSONObject(i).getString("name").equals(name)) return areas.getJSONObject(i);
        return null;
    }

    @Test
    public void areaCreatedByMapTapIsListedAndKeptByTheNextProfileLoad() throws Exception {
        Jobs.signedIn();
        open();
        create("Colegio", R.id.b_fence_out);
        // clickMap sets the centre as a user's tap would. A fence-out area is then stored with
        // fence_in 0.
        map().clickMap(new LatLng(4.70, -74.05));
        finish(500, 0, 1);
        JSONObject area = stored("Colegio");
        assertEquals(0, area.getInt("fence_in"));
        assertEquals(500, area.getInt("radius"));
        assertEquals(4.70, area.getDouble("latitude"), 1e-6);
        assertEquals(2, area.getJSONArray("area_devices").length());
        // The relaunch reloads everything from the server, so the listed row proves the area was
        // kept there, not only drawn locally.
        Host.launch(10000);
        open();
        assertTrue(end().containsAll(Arrays.asList("Nombre: Colegio", "Tipo: Salida", "Radio: 500 m", "Vehículos: Mi carro (ABC123),Moto (XYZ789)")));
    }

    @Test
    public void placeSearchSetsTheCentreWithinTheCityAndBackToTheMapStepWorks() throws Exception {
        Jobs.signedIn();
        OnTrackManager.getInstance().setSharedPreference("country_code", "CO");
        // The country code and the city bounds task limit the place search before the wizard
        // opens.
        new GetCityLatLngBoundsTask().execute("Bogotá", "CO");
        open();
        create("Parque", R.id.b_fence_in);
        // The search fragment's view holds the text box as child 0 and the search button as child
        // 1.
        ViewGroup box = (ViewGroup) search().getView();
        ((EditText) box.getChildAt(0)).setText("Parque Lleras");
        box.getChildAt(1).performClick();
        Host.settle(2000);
        // The first query places no centre, so no circle is drawn. The second sets latitude
        // 4.6766.
        assertTrue(map().getCircles().isEmpty());
        ((EditText) box.getChildAt(0)).setText("Parque de la 93");
        box.getChildAt(1).performClick();
        Host.settle(2000);
        assertEquals(4.6766, map().getCircles().get(0).getCenter().latitude, 1e-6);
        // Moving on to vehicles detaches the search fragment, and Back to the map step attaches it
        // again.
        tap(R.id.b_next);
        assertTrue(top() instanceof AddAreaSelectVehiclesDialogFragment);
        assertNull(search());
        tap(R.id.b_back);
        assertTrue(top() instanceof AddAreaSetRadiusAndAreaDialogFragment);
        assertNotNull(search());
        // Only row 1 is toggled, so the only device stored is the second vehicle's tracker.
        finish(300, 1);
        JSONObject area = stored("Parque");
        assertEquals(-74.0483, area.getDouble("longitude"), 1e-6);
        assertEquals("865000000000002", area.getJSONArray("area_devices").getJSONObject(0).getString("imei"));
        assertTrue(end().contains("Vehículos: Moto (XYZ789)"));
    }

    @Test
    public void editChangesRadiusAndVehicles() throws Exception {
        Jobs.signedIn();
        open();
        row(1, R.id.tv_positive);
        // The name and type steps pass unchanged, and the map step keeps the stored centre.
        tap(R.id.b_next);
        tap(R.id.b_next);
        finish(800, 0, 1);
        JSONObject area = stored("Oficina");
        assertEquals(800, area.getInt("radius"));
        assertEquals("865000000000002", area.getJSONArray("area_devices").getJSONObject(0).getString("imei"));
        assertEquals(1, area.getJSONArray("area_devices").length());
        assertTrue(Host.texts().containsAll(Arrays.asList("Radio: 800 m", "Vehículos: Moto (XYZ789)")));
    }

    @Test
    public void deleteRemovesTheArea() throws Exception {
        Jobs.signedIn();
        open();
        // tv_negative on the first row opens the confirmation, and its tv_positive confirms the
        // delete.
        row(0, R.id.tv_negative);
        tap(R.id.tv_positive);
        Host.settle(1000);
        assertNull(stored("Casa"));
        assertTrue(!Host.texts().contains("Nombre: Casa") && Host.texts().contains("Nombre: Oficina"));
    }

    @Test
    public void refusedStepsKeepTheDialogAndADuplicateNameIsRefusedByTheServer() throws Exception {
        Jobs.signedIn();
        open();
        create("Casa", R.id.b_fence_in);
        // Next with no centre is refused with the CENTER alert, and dismissing it leaves the map
        // step open.
        tap(R.id.b_next);
        assertTrue(Host.texts().contains(CENTER));
        tap(R.id.tv_positive);
        tap(R.id.rl_street_view);
        assertTrue(Host.texts().contains(CENTER));
        tap(R.id.tv_positive);
        assertTrue(top() instanceof AddAreaSetRadiusAndAreaDialogFragment);
        assertNotNull(search());
        map().clickMap(new LatLng(4.66, -74.06));
        // With a centre set, street view shows the panorama, and the search fragment stays
        // attached.
        tap(R.id.rl_street_view);
        assertEquals(View.VISIBLE, find(R.id.pv_panorama).getVisibility());
        assertNotNull(search());
        tap(R.id.b_next);
        // Leaving the vehicle step with none toggled is refused, and Back then returns to the map
        // step, where finish can work.
        tap(R.id.b_next);
        assertTrue(Host.texts().contains("Elige al menos un vehículo"));
        tap(R.id.tv_positive);
        tap(R.id.b_back);
        // Casa already exists, so the server answers with its duplicate message and the count
        // stays at the two seeded areas.
        finish(200, 0);
        assertTrue(Host.texts().contains("Ya existe un registro igual."));
        assertEquals(2, StubServer.start().db().getJSONArray("areas").length());
    }
}
