/*
 * Robolectric tests for editing the user profile and a vehicle profile through input dialogs and
 * photo pickers, checked against the StubServer's user, person and vehicle records. openProfile
 * signs in, keeps the server and grants the camera before entering the profile; openVehicle must
 * follow it, since it taps the vehicles tab on that screen. input types into the top dialog and
 * confirms, returning the field so its error can be checked. photo picks a source from the chooser
 * and feeds the picture back. Native graphics mode makes bitmap compression work on real pixels.
 */
package global.ontrack.ontrackpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import global.ontrack.ontrackpersonal.activities.ProfileActivity;
import global.ontrack.ontrackpersonal.activities.VehicleProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * Set by openProfile; db reads through it, so openProfile must run first.
     */
    private StubServer server;

    static Activity tap(int id) {
        Host.current().findViewById(id).performClick();
        return Host.settle(3000);
    }

    static Dialog dialog() {
        return Host.dialogs().get(Host.dialogs().size() - 1);
    }

    /** Types into the open input dialog and confirms; returns the field. */
    private static EditText input(String text) {
        Dialog d = dialog();
        EditText field = d.findViewById(R.id.et_input);
        field.setText(text);
        d.findViewById(R.id.b_confirm).performClick();
        Host.settle(3000);
        return field;
    }

    /** Picks the photo source in the chooser, then answers the picture app's result. */
    private void photo(int id, int item, Intent result) {
        tap(id);
        ((AlertDialog) dialog()).getListView().performItemClick(null, item, item);
        Host.settle(500);
        // The result goes to the last intent sent outside the app, which is the one the chooser
        // just started.
        shadowOf(Host.current()).receiveResult(Host.outside.get(Host.outside.size() - 1), Activity.RESULT_OK, result);
        Host.settle(5000);
    }

    private static Bitmap square() {
        // A 40 by 40 solid blue image gives the upload real picture data.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        return b;
    }

    private JSONObject db(String key) throws Exception {
        return server.db().getJSONObject(key);
    }

    private void openProfile() throws Exception {
        Jobs.signedIn();
        server = StubServer.start();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(ProfileActivity.class, tap(R.id.ll_profile).getClass());
    }

    private void openVehicle() {
        tap(R.id.ll_tab_vehicles);
        ListView list = Host.current().findViewById(R.id.lv_vehicles);
        list.performItemClick(null, 0, 0);
        assertEquals(VehicleProfileActivity.class, Host.settle(3000).getClass());
    }

    @Test
    public void profileChangesLoginMailThenPhoneAndTakesPhoto() throws Exception {
        openProfile();
        tap(R.id.tv_user_name_label);
        input("ana.nueva@ejemplo.co");
        assertEquals("ana.nueva@ejemplo.co", db("user").getString("email"));
        // the next request signs in with the new mail
        tap(R.id.tv_mobile_phone_label);
        input("3109876543");
        assertEquals("3109876543", db("person").getString("mobile_phone"));
        assertTrue(Host.texts().containsAll(List.of("ana.nueva@ejemplo.co", "3109876543")));

        // The camera answers with a bitmap in the "data" extra rather than a file.
        photo(R.id.civ_user_image, 0, new Intent().putExtra("data", square()));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Host.outside.get(0).getAction());
        assertTrue(Host.texts().contains("La foto se actualizó"));
        // The stored image becomes a URL under the server's images path, showing the upload
        // reached the server.
        assertTrue(db("person").getString("image").startsWith(server.base + "images/"));
    }

    @Test
    public void vehicleProfileChangesAliasSpeedAndPicksPhoto() throws Exception {
        openProfile();
        openVehicle();
        tap(R.id.tv_alias_label);
        input("Carro de Ana");
        tap(R.id.tv_speed_limit_label);
        input("95");
        assertTrue(Host.texts().containsAll(List.of("ABC123", "Carro de Ana", "95 km/h")));
        JSONObject vehicle = server.db().getJSONArray("vehicles").getJSONObject(0);
        assertEquals("Carro de Ana", vehicle.getString("alias"));
        assertEquals(95, vehicle.getJSONObject("device").getInt("max_speed"));

        // A temporary PNG on disk stands as the picked file, reached through a file Uri.
        File file = File.createTempFile("foto", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            square().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo(R.id.civ_edit_vehicle_image, 1, new Intent().setData(Uri.fromFile(file)));
        assertTrue(Host.texts().contains("La foto se actualizó"));
        assertTrue(vehicle.getString("image").startsWith(server.base + "images/"));
    }

    @Test
    public void wrongMailAndSpeedAreRefused() throws Exception {
        openProfile();
        tap(R.id.tv_user_name_label);
        // A mail without "@" is refused before anything is sent.
        assertEquals("Correo no válido", input("ana.ejemplo.co").getError().toString());
        // The dialog made again with the screen still checks the mail, and stays.
        Host.recreate();
        input("ana.ejemplo.co");
        // The field still being there means the dialog stayed open, and the server keeps the
        // signed-in mail.
        assertNotNull(dialog().findViewById(R.id.et_input));
        assertEquals(Jobs.EMAIL, db("user").getString("email"));
        // Dismissed by hand so openVehicle can tap the screen behind it.
        dialog().dismiss();

        openVehicle();
        tap(R.id.tv_speed_limit_label);
        assertEquals("Número no válido", input("ochenta").getError().toString());
        // a form the app lets through, refused by the server
        input("0");
        assertTrue(Host.texts().contains("Uno de los datos no es válido."));
        // After the refusal the shown limit and the server's stored limit both stay at 80.
        assertTrue(Host.texts().contains("80 km/h"));
        assertEquals(80, server.db().getJSONArray("vehicles").getJSONObject(0).getJSONObject("device").getInt("max_speed"));
    }
}
