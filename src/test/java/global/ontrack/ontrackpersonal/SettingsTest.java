/*
 * Robolectric tests of the settings, devices, police and rate-the-app screens, run through the
 * Host harness against the StubServer's database. Each test reaches its screen signed in, taps
 * views, and lets Host.settle run the main looper so requests finish. It then checks the texts and
 * dialogs Host reads off the screen, the intents sent outside the app, and the JSON in
 * server.db(). The server field is filled by openSettings or Jobs.fresh and must be set before
 * notifications() or any db() read.
 */
package global.ontrack.ontrackpersonal;

import static global.ontrack.ontrackpersonal.ProfileTest.dialog;
import static global.ontrack.ontrackpersonal.ProfileTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import global.ontrack.ontrackpersonal.activities.DevicesActivity;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.activities.PoliceActivity;
import global.ontrack.ontrackpersonal.activities.SettingsActivity;
import global.ontrack.ontrackpersonal.entities.Notification;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StubServer server;

    /**
     * Fails at once unless the tap opened SettingsActivity, so callers start on the settings
     * screen with server already set.
     */
    private void openSettings() throws Exception {
        Jobs.signedIn();
        server = StubServer.start();
        assertEquals(SettingsActivity.class, tap(R.id.ll_settings).getClass());
    }

    /**
     * Callers search this JSON text for a quoted id, so a hit means that id appears as a JSON
     * string somewhere in the array.
     */
    private String notifications() throws Exception {
        return server.db().getJSONArray("person_notifications").toString();
    }

    /** Touches the state icon of the first notification row, as a finger does. */
    private void touchFirstState() {
        // getChildAt reads laid-out rows, so at least one row must already be on screen.
        ListView list = Host.current().findViewById(R.id.lv_notifications);
        View row = list.getChildAt(0), icon = row.findViewById(R.id.iv_notification_state);
        // Coordinates are relative to the list and treat the row as the icon's parent: row top 0
        // and an icon with left 20, top 10 and size 40 × 40 give the point (40, 30).
        float x = icon.getLeft() + icon.getWidth() / 2f, y = row.getTop() + icon.getTop() + icon.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN then UP at one point 50 ms apart is a short tap, which the ListView routes to the
        // child under that point.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle(3000);
    }

    /** Fills the change-password dialog and accepts it; returns the confirmation field. */
    private EditText changePassword(String current, String next, String confirm) {
        tap(R.id.rl_change_password);
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.et_current_password)).setText(current);
        ((EditText) d.findViewById(R.id.et_new_password)).setText(next);
        ((EditText) d.findViewById(R.id.et_confirm_new_password)).setText(confirm);
        d.findViewById(R.id.b_accept).performClick();
        Host.settle(3000);
        return d.findViewById(R.id.et_confirm_new_password);
    }

    @Test
    public void notificationsSwitchOffAndOnFromTheirIcon() throws Exception {
        openSettings();
        Notification first = (Notification) ((ListView) Host.current().findViewById(R.id.lv_notifications)).getItemAtPosition(0);
        // The quotes make the check match a whole JSON string: for id 5 it looks for 5 wrapped in
        // quotes, which the text of 15 does not contain.
        String id = "\"" + first.getId() + "\"";
        assertTrue(notifications().contains(id));
        touchFirstState();
        assertFalse(notifications().contains(id));
        assertFalse(OnTrackManager.getInstance().getUser().hasNotification(first));
        // The second touch brings the notification back both on the server and locally, so the
        // icon toggles rather than only removing.
        touchFirstState();
        assertTrue(notifications().contains(id));
        assertTrue(OnTrackManager.getInstance().getUser().hasNotification(first));
    }

    @Test
    public void passwordChangesOnlyWithMatchingConfirmationAndRightCurrent() throws Exception {
        openSettings();
        // The confirmation ends in 2025, not 2024, so the error is set on the confirmation field.
        EditText confirm = changePassword("clave123", "Nueva#2024", "Nueva#2025");
        assertEquals("Las contraseñas no coinciden", confirm.getError().toString());
        dialog().dismiss();
        // Same as the later accepted password but without the capital and the #, so the
        // wrong-format message shows.
        changePassword("clave123", "nueva2024", "nueva2024");
        assertTrue(Host.texts().contains(Host.app().getString(R.string.settings_activity_change_password_wrong_format)));
        // Closes the message dialog; after settling, dialog() is dismissed too, so the next tap
        // opens a fresh change-password dialog.
        dialog().findViewById(R.id.tv_positive).performClick();
        Host.settle(500);
        dialog().dismiss();
        changePassword("otra123", "Nueva#2024", "Nueva#2024");
        assertTrue(Host.texts().contains("La contraseña no es correcta."));
        assertEquals("clave123", server.db().getJSONObject("user").getString("password"));
        dialog().findViewById(R.id.tv_positive).performClick();
        Host.settle(500);
        dialog().dismiss();
        changePassword("clave123", "Nueva#2024", "Nueva#2024");
        assertTrue(Host.texts().contains("La contraseña se cambió"));
        assertEquals("Nueva#2024", server.db().getJSONObject("user").getString("password"));
        dialog().findViewById(R.id.tv_positive).performClick();
        Host.settle(500);
        assertTrue(Host.dialogs().isEmpty());
    }

    @Test
    public void menuThemeAndSigningOutAnotherPhone() throws Exception {
        openSettings();
        tap(R.id.tv_white);
        // Finishing settings makes Host.settle pop it and restart MainActivity; the plate's text
        // colour then shows the white theme reached the menu.
        Host.current().finish();
        assertEquals(MainActivity.class, Host.settle(1000).getClass());
        assertEquals(0xFF333333, ((TextView) Host.current().findViewById(R.id.tv_menu_vehicle_plate)).getCurrentTextColor());
        tap(R.id.ll_settings);

        assertEquals(DevicesActivity.class, tap(R.id.rl_devices).getClass());
        ListView list = Host.current().findViewById(R.id.lv_devices);
        // Row 1 must be laid out on screen; its logout button ends that other phone's session.
        list.getChildAt(1).findViewById(R.id.b_logout).performClick();
        Host.settle(3000);
        assertEquals(1, list.getCount());
        assertFalse(Host.texts().contains("Xiaomi Redmi Note 9"));
        // Compared as exact JSON text, so the key order and fields of the one remaining session
        // must match as well as the count.
        assertEquals("[{\"token\":\"sesion-ana-1\",\"device\":\"1\"}]", server.db().getJSONArray("sessions").toString());
    }

    @Test
    public void policeCallsOnlyWithPermissionAndOpensTheWebPage() throws Exception {
        Jobs.signedIn();
        assertEquals(PoliceActivity.class, tap(R.id.ll_police).getClass());
        assertTrue(Host.texts().contains("Permite hacer llamadas"));
        dialog().findViewById(R.id.tv_positive).performClick();
        Host.settle(500);
        // No activity of the app answers the permission request, so Host files it first in
        // outside.
        assertTrue(Host.outside.get(0).getAction().endsWith("REQUEST_PERMISSIONS"));
        tap(R.id.tv_phone);
        assertEquals(1, Host.outside.size());
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(R.id.tv_phone);
        tap(R.id.b_more_info);
        // The call is at index 1 and the web page at index 2 because the phone tap came before the
        // more-info tap.
        assertEquals(Intent.ACTION_CALL, Host.outside.get(1).getAction());
        assertEquals("tel:3202457869", Host.outside.get(1).getDataString());
        assertEquals("https://www.policia.gov.co/transito-transporte/ristra", Host.outside.get(2).getDataString());
    }

    @Test
    public void ratingTheAppIsSentAndOpensTheStore() throws Exception {
        // A fresh server lets rate_app be set on the user before the app ever loads it.
        server = Jobs.fresh();
        server.db().getJSONObject("user").put("rate_app", 1);
        // The saved email and token let the launch skip the login screen and reach the rating
        // prompt.
        Host.app().getSharedPreferences("OnTrack", Context.MODE_PRIVATE).edit()
                .putString("USER_LOGIN", Jobs.EMAIL).putString("SESSION_TOKEN", Jobs.TOKEN).commit();
        Host.launch(10000);
        dialog().findViewById(R.id.b_yes).performClick();
        Host.settle(3000);
        assertEquals(1, server.db().getJSONObject("user").getInt("rating"));
        assertTrue(Host.outside.get(0).getDataString().startsWith("market://details?id="));
        assertTrue(Host.dialogs().isEmpty());
    }
}
