/*
 * Robolectric tests for remote shutdown and turn-on of a vehicle, by password or fingerprint
 * through the server, and by SMS for a vehicle that takes commands that way. Each flow taps
 * through screens and message dialogs and checks both the texts shown and the first stored turnoff
 * request on the StubServer. profile signs in and opens a vehicle profile at a list position.
 * Every helper acts on the current screen or top dialog, so the order of taps and accepts in each
 * test follows the order of screens and messages. SMS sending is observed through the Robolectric
 * shadow of SmsManager.
 */
package global.ontrack.ontrackpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.activities.RemoteSMSTurnOffActivity;
import global.ontrack.ontrackpersonal.activities.RemoteSMSTurnOnActivity;
import global.ontrack.ontrackpersonal.activities.RemoteShutdownActivity;
import global.ontrack.ontrackpersonal.activities.RequestTurnOnActivity;
import global.ontrack.ontrackpersonal.activities.VehicleProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadow.api.Shadow;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteShutdownTest {
    private static void tap(int id) {
        Host.current().findViewById(id).performClick();
        Host.settle(3000);
    }

    private static Dialog last() {
        return Host.dialogs().get(Host.dialogs().size() - 1);
    }

    private static void accept() {
        last().findViewById(R.id.tv_positive).performClick();
        Host.settle(3000);
    }

    private static void password(String text) {
        ((EditText) last().findViewById(R.id.et_password)).setText(text);
        last().findViewById(R.id.b_accept).performClick();
        Host.settle(3000);
    }

    private static boolean shows(String text) {
        return Host.texts().contains(text);
    }

    /**
     * Reads the first request again on each call, so later assertions see fields added by the
     * app's later requests.
     */
    private static JSONObject request() throws Exception {
        return StubServer.start().db().getJSONArray("turnoff_requests").getJSONObject(0);
    }

    /** Vehicle profile of the vehicle at the given place of the profile's list. */
    private static void profile(int position) throws Exception {
        // Camera and storage are granted before sign-in; SEND_SMS is not among them, which the SMS
        // test relies on.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Jobs.signedIn();
        tap(R.id.ll_profile);
        ((ListView) Host.current().findViewById(R.id.lv_vehicles)).performItemClick(null, position, 0);
        Host.settle(3000);
    }

    @Test
    public void shutdownOfAMovingVehicleAsksThePasswordAndThenShowsPending() throws Exception {
        Jobs.signedIn();
        // A position report with speed 40 marks the device moving before its vehicle is chosen.
        StubServer.start().report("865000000000001", "point", "latitude", "4.70", "longitude", "-74.03", "speed", "40");
        tap(R.id.ll_change_vehicle);
        ((ListView) last().findViewById(R.id.lv_vehicles)).performItemClick(null, 3, 0);
        Host.settle(2000);
        tap(R.id.ll_remote_shutdown);
        assertEquals(RemoteShutdownActivity.class, Host.current().getClass());
        assertTrue(shows("Vehículo: Mi carro (ABC123)"));

        tap(R.id.b_remote_shutdown);
        // A wrong password shows an error and stores no request; accept closes the error before
        // the retry.
        password("mala");
        assertTrue(shows("La contraseña no es correcta."));
        assertEquals(0, StubServer.start().db().getJSONArray("turnoff_requests").length());
        accept();
        password("clave123");
        assertTrue(shows("Se solicitó el apagado; se hará cuando el vehículo baje la velocidad"));
        accept();
        assertEquals(MainActivity.class, Host.current().getClass());

        // A second visit must report the pending request, which still has no turn-off date.
        tap(R.id.ll_remote_shutdown);
        assertTrue(shows("Hay una solicitud pendiente de confirmación"));
        assertEquals("ABC123", request().getString("plate"));
        assertFalse(request().has("date_turnoff"));
    }

    @Test
    public void fingerprintTurnsAParkedVehicleOffAndAsksForItBackOn() throws Exception {
        profile(0);
        ShadowFingerprintManager sensor = Shadow.extract(Host.app().getSystemService(FingerprintManager.class));
        // The shadow reports a sensor and one enrolled fingerprint, so the app asks for a
        // fingerprint instead of the password.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        assertFalse(shows("Apagar por SMS"));
        tap(R.id.b_remote_shutdown);
        // The first tap opens the shutdown screen from the profile, and the second presses the
        // button there, which has the same id.
        tap(R.id.b_remote_shutdown);
        assertTrue(shows("Pon tu huella para confirmar"));
        sensor.authenticationSucceeds();
        Host.settle(3000);
        assertTrue(shows("Se solicitó el apagado"));
        assertTrue(request().has("date_turnoff"));
        accept();

        // With the vehicle off, the same profile button now leads to the turn-on request screen.
        tap(R.id.b_remote_shutdown);
        assertEquals(RequestTurnOnActivity.class, Host.current().getClass());
        tap(R.id.b_remote_turn_on);
        sensor.authenticationSucceeds();
        Host.settle(3000);
        assertTrue(shows("Se solicitó el encendido"));
        assertTrue(request().has("date_turnon"));
    }

    @Test
    public void aTurnOnNotAskedYetIsAskedFromTheVehicleProfile() throws Exception {
        profile(0);
        // The server sends the dates that have not come yet as nulls.
        StubServer.start().db().getJSONArray("turnoff_requests").put(new JSONObject().put("id", 77).put("plate", "ABC123").put("status", 1)
                .put("date_request", "2026-12-01 08:00:00").put("date_turnoff", "2026-12-01 08:01:00").put("date_request_turnon", JSONObject.NULL));
        // With date_request_turnon null, the profile must lead to the turn-on request rather than
        // to shutdown.
        tap(R.id.b_remote_shutdown);
        assertEquals(RequestTurnOnActivity.class, Host.current().getClass());
    }

    @Test
    public void smsVehicleGetsTheCommandsBySmsAndEachIsConfirmedToTheServer() throws Exception {
        profile(1);
        tap(R.id.b_remote_shutdown);
        tap(R.id.b_remote_shutdown);
        password("clave123");
        accept();
        // For this vehicle the password request alone leaves the turn-off date unset; the command
        // still has to go by SMS.
        assertFalse(request().has("date_turnoff"));

        tap(R.id.b_remote_turn_off_sms);
        assertEquals(RemoteSMSTurnOffActivity.class, Host.current().getClass());
        assertTrue(shows("Vehículo: Moto (XYZ789)"));
        tap(R.id.b_send_sms);
        password("clave123");
        // Without SEND_SMS the app shows the refusal and sends nothing, as the empty last-message
        // record shows.
        assertTrue(shows("No se concedió el permiso"));
        ShadowSmsManager sms = Shadow.extract(SmsManager.getDefault());
        assertEquals(null, sms.getLastSentTextMessageParams());
        accept();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.SEND_SMS);
        tap(R.id.b_send_sms);
        password("clave123");
        // Once granted, the off command goes to the vehicle's phone number.
        assertEquals("3004445566", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("RELAY,1#", sms.getLastSentTextMessageParams().getText());
        assertTrue(shows("Se envió el SMS de apagado al vehículo"));
        accept();
        assertEquals(VehicleProfileActivity.class, Host.current().getClass());
        // Back on the profile, the shutdown button asks to confirm the SMS command; confirming
        // gives the request its turn-off date.
        tap(R.id.b_remote_shutdown);
        assertTrue(shows("¿Confirmas el apagado del vehículo?"));
        accept();
        assertTrue(shows("El apagado se confirmó"));
        assertTrue(request().has("date_turnoff"));
        accept();

        tap(R.id.b_remote_shutdown);
        tap(R.id.b_remote_turn_on);
        password("clave123");
        accept();
        tap(R.id.b_remote_turn_on_sms);
        assertEquals(RemoteSMSTurnOnActivity.class, Host.current().getClass());
        tap(R.id.b_send_sms);
        password("clave123");
        // The turn-on command differs from the off command only in its digit.
        assertEquals("RELAY,0#", sms.getLastSentTextMessageParams().getText());
        accept();
        tap(R.id.b_remote_shutdown);
        // Confirming the turn-on SMS from the profile gives the request its turn-on date.
        assertTrue(shows("¿Confirmas el encendido del vehículo?"));
        accept();
        assertTrue(shows("El encendido se confirmó"));
        assertTrue(request().has("date_turnon"));
    }
}
