/*
 * Robolectric tests of the work done at launch and in the background. This covers the weekly usage
 * histogram built from counters in the "OnTrack" preferences, sending the push token, push
 * messages shown as a banner, and the analytics entry sent at sign-in. Each test seeds the
 * preferences with a session, launches through Host, then reads back the stub server's stored
 * arrays and the preferences.
 */
package global.ontrack.ontrackpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import global.ontrack.ontrackpersonal.services.OnTrackFireBaseService;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * The day prefixes of the "<DAY>_SECONDS" preference keys, in the order the first test fills
     * them.
     */
    private static final String[] DAYS = {"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};

    private static SharedPreferences prefs() {
        return Host.app().getSharedPreferences("OnTrack", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor session() {
        // The login and session token the app reads, so a launch starts with a session already in
        // place.
        return prefs().edit().putString("USER_LOGIN", Jobs.EMAIL).putString("SESSION_TOKEN", Jobs.TOKEN);
    }

    @Test
    public void histogramOfTheStoredWeekGoesInMinutesAndTheCountersReset() throws Exception {
        StubServer server = Jobs.fresh();
        int week = DateTime.now().getWeekOfWeekyear();
        // The stored week always differs from the current one: it is the previous week, or week 2
        // when the current week is 1. That way the launch always sees a week change.
        int stored = week == 1 ? 2 : week - 1;
        SharedPreferences.Editor e = session().putInt("WEEK_OF_YEAR", stored);
        // Day i gets 3600·(i+1)+59 seconds: Monday 3659 and Sunday 25259. The extra 59 seconds
        // fall away in whole minutes, giving 60 and 420.
        for (int i = 0; i < 7; i++) e.putInt(DAYS[i] + "_SECONDS", 3600 * (i + 1) + 59);
        e.commit();
        Host.launch(10000);
        JSONObject sent = server.db().getJSONArray("histograms").getJSONObject(0);
        assertEquals(String.valueOf(stored), sent.getString("week_of_year"));
        assertEquals("60", sent.getString("monday_minutes"));
        assertEquals("420", sent.getString("sunday_minutes"));
        // After the send the stored week becomes the current one. Each counter is reset, and below
        // 60 allows for seconds counted since launch.
        assertEquals(week, prefs().getInt("WEEK_OF_YEAR", 0));
        for (String day : DAYS) assertTrue(prefs().getInt(day + "_SECONDS", 0) < 60);
    }

    @Test
    public void sameWeekSendsNoHistogram() throws Exception {
        StubServer server = Jobs.fresh();
        // A full hour on Monday within the same week still sends nothing.
        session().putInt("WEEK_OF_YEAR", DateTime.now().getWeekOfWeekyear()).putInt("MONDAY_SECONDS", 3600).commit();
        Host.launch(10000);
        assertEquals(0, server.db().getJSONArray("histograms").length());
    }

    @Test
    public void pushTokenIsStoredByTheServerOnce() throws Exception {
        StubServer server = Jobs.fresh();
        // The token the app will read is fetched up front, to compare it with what the server
        // stores.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        session().commit();
        Host.launch(10000);
        assertEquals(token, server.db().getJSONArray("device_tokens").getString(0));
        assertEquals(token, prefs().getString("DEVICE_TOKEN", ""));
        Host.launch(10000);
        // A second launch with the token already saved in DEVICE_TOKEN does not send it again.
        assertEquals(1, server.db().getJSONArray("device_tokens").length());
        // A token handed to the service by onNewToken is sent anyway and stored as the second
        // entry.
        Robolectric.setupService(OnTrackFireBaseService.class).onNewToken("token-nuevo");
        Host.settle(3000);
        assertEquals("token-nuevo", server.db().getJSONArray("device_tokens").getString(1));
    }

    @Test
    public void pushMessageShowsAsABannerOnTheResumedScreen() throws Exception {
        Jobs.signedIn();
        Bundle b = new Bundle();
        // Keys of the form "gcm.notification.*" give the RemoteMessage a notification payload,
        // rather than data.
        b.putString("gcm.notification.title", "Revisión técnica");
        b.putString("gcm.notification.body", "Tu vehículo ABC123 vence mañana");
        Robolectric.setupService(OnTrackFireBaseService.class).onMessageReceived(new RemoteMessage(b));
        Host.settle(500);
        assertTrue(Host.texts().contains("Revisión técnica"));
        assertTrue(Host.texts().contains("Tu vehículo ABC123 vence mañana"));
        // Eleven seconds later the banner has gone by itself.
        Host.settle(11000);
        assertTrue(!Host.texts().contains("Revisión técnica"));

        // A message with data only carries its title and body there.
        Bundle data = new Bundle();
        data.putString("title", "Pago recibido");
        data.putString("body", "Gracias por tu pago");
        Robolectric.setupService(OnTrackFireBaseService.class).onMessageReceived(new RemoteMessage(data));
        Host.settle(500);
        assertTrue(Host.texts().containsAll(List.of("Pago recibido", "Gracias por tu pago")));
    }

    @Test
    public void analyticsEntryIsReceivedOnlyWhenMpassIsFalse() throws Exception {
        Jobs.signedIn();
        StubServer server = StubServer.start();
        // Signing in as a user whose mpass is false leaves one entry for the map action, with the
        // user's email and organization 4.
        JSONObject entry = server.db().getJSONArray("analytics").getJSONObject(0);
        assertEquals(Jobs.EMAIL, entry.getString("fk_user"));
        assertEquals("vh-map", entry.getString("action"));
        assertEquals(4, entry.getInt("fk_organization"));
        // Jobs.fresh resets the server before mpass is set to true, so the relaunch signs in as a
        // user who sends no entry.
        Jobs.fresh().db().getJSONObject("user").put("mpass", true);
        session().commit();
        Host.launch(10000);
        assertEquals(0, server.db().getJSONArray("analytics").length());
    }
}
