/*
 * Robolectric tests of the login screen against the stub server. They cover signing in with the
 * seed credentials, a wrong password, field checks made before any request, the password reset
 * messages, and logout from settings. type() fills both fields, clicks a button and returns
 * whichever activity is current after settling, so tests assert the screen they land on. The
 * devices array in the server database works as a request counter: a completed login leaves 3
 * entries, while refused input leaves the seed's 2.
 */
package global.ontrack.ontrackpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import global.ontrack.ontrackpersonal.activities.LoginActivity;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static Activity type(String email, String password, int button) {
        Activity a = Host.current();
        ((EditText) a.findViewById(R.id.et_email)).setText(email);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(button).performClick();
        // Returns the current activity after settling, which is MainActivity when the login went
        // through.
        return Host.settle(8000);
    }

    private static String text(int id) {
        // Resolves the string resource, so the assertions follow the app's own texts.
        return Host.app().getString(id);
    }

    @Test
    public void seedUserLogsInToTheMainMapWithVehicles() throws Exception {
        StubServer server = Jobs.fresh();
        Host.launch(5000);
        assertEquals(MainActivity.class, type(Jobs.EMAIL, "clave123", R.id.b_login).getClass());
        assertEquals(2, OnTrackManager.getInstance().getUser().getVehicles().size());
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) Host.current().findViewById(R.id.mv_map)).getMapAsync(m -> map[0] = m);
        Host.settle(100);
        assertEquals(2, map[0].getMarkers().size());
        // One more than the 2 that remain when no login request is made.
        assertEquals(3, server.db().getJSONArray("devices").length());
    }

    @Test
    public void wrongPasswordShowsTheServerErrorAndStays() throws Exception {
        Jobs.fresh();
        Host.launch(5000);
        assertEquals(LoginActivity.class, type(Jobs.EMAIL, "mala", R.id.b_login).getClass());
        assertTrue(Host.texts().contains(text(R.string.server_error_wrong_credentials)));
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedBeforeAnyRequest() throws Exception {
        StubServer server = Jobs.fresh();
        Activity a = Host.launch(5000);
        type("", "clave123", R.id.b_login);
        // The empty email is reported first, before the password is looked at.
        assertEquals(text(R.string.blank_field), ((EditText) a.findViewById(R.id.et_email)).getError());
        type("ana@", "clave123", R.id.b_login);
        assertEquals(text(R.string.input_dialog_fragment_wrong_email_format), ((EditText) a.findViewById(R.id.et_email)).getError());
        type(Jobs.EMAIL, "", R.id.b_login);
        assertEquals(text(R.string.blank_field), ((EditText) a.findViewById(R.id.et_password)).getError());
        // Forgot-password with a blank email must not leave the screen or open a dialog.
        type("", "", R.id.tv_forgot_password);
        assertEquals(a, Host.current());
        assertTrue(Host.dialogs().isEmpty());
        // Still the seed's 2 devices, so none of the refused attempts reached the server.
        assertEquals(2, server.db().getJSONArray("devices").length());
    }

    @Test
    public void forgotPasswordShowsTheResetMessage() throws Exception {
        Jobs.fresh();
        Host.launch(5000);
        type(Jobs.EMAIL, "", R.id.tv_forgot_password);
        assertTrue(Host.texts().contains(text(R.string.login_activity_password_reseted)));
        // A new launch gives the second attempt a fresh login screen.
        Host.launch(5000);
        type("otro@ejemplo.co", "", R.id.tv_forgot_password);
        assertTrue(Host.texts().contains(text(R.string.login_activity_password_not_reseted)));
    }

    @Test
    public void logoutFromSettingsReturnsToLoginAndANewStartGoesThere() throws Exception {
        Jobs.signedIn().findViewById(R.id.ll_settings).performClick();
        StubServer server = StubServer.start();
        int sockets = server.sockets();
        Host.settle(2000).findViewById(R.id.b_logout).performClick();
        Activity login = Host.settle(5000);
        assertEquals(LoginActivity.class, login.getClass());
        // The server ends the session, and the old live connection is closed for the new one.
        assertEquals("[{\"token\":\"sesion-ana-2\",\"device\":\"2\"}]", server.db().getJSONArray("sessions").toString());
        // The count taken before logout is unchanged.
        assertEquals(sockets, server.sockets());
        // After logout the email field is filled with the signed-out user's email.
        assertEquals(Jobs.EMAIL, ((EditText) login.findViewById(R.id.et_email)).getText().toString());
        // With the saved session gone, a new start goes to login and not to the map.
        assertEquals(LoginActivity.class, Host.launch(5000).getClass());
    }
}
