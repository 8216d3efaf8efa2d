package global.ontrack.ontrackpersonal;

import android.app.Activity;
import android.content.Context;

import global.ontrack.ontrackpersonal.managers.DeviceManager;
import global.ontrack.ontrackpersonal.managers.DeviceSessionManager;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.PusherManager;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import com.pusher.client.Pusher;
import com.pusher.client.connection.ConnectionState;

import java.lang.reflect.Field;

import stubhost.Host;
import stubserver.StubServer;

/** What the job tests share: a fresh app, the replacement server at its seed, a signed-in start. */
public final class Jobs {
    public static final String EMAIL = "ana@ejemplo.co";
    public static final String TOKEN = "sesion-ana-1";

    private Jobs() {
    }

    /** Forgets the app's singletons that an earlier test left in this JVM and resets the server. */
    public static StubServer fresh() throws Exception {
        // Each manager keeps its single instance in a private static "instance" field, read here
        // by reflection.
        PusherManager old = (PusherManager) field(PusherManager.class, "instance").get(null);
        if (old != null) {
            // The old screen's socket closes for good (the manager would reconnect it).
            Pusher pusher = (Pusher) field(PusherManager.class, "pusher").get(old);
            // Unbinding first keeps the old manager from seeing the disconnect.
            pusher.getConnection().unbind(ConnectionState.ALL, old);
            pusher.disconnect();
        }
        // Nulling each instance makes the next getInstance build a new one. This runs after the
        // socket is closed, because that step reads the old instance.
        for (Class<?> c : new Class<?>[]{OnTrackManager.class, PusherManager.class, DeviceManager.class, DeviceSessionManager.class, Dialogs.class}) {
            field(c, "instance").set(null, null);
        }
        StubServer server = StubServer.start();
        server.reset();
        return server;
    }

    /** Starts the app with the seed user's saved session; it ends on the main map. */
    public static Activity signedIn() throws Exception {
        fresh();
        // commit writes synchronously, so the saved session is in place before the app starts and
        // reads it.
        Host.app().getSharedPreferences("OnTrack", Context.MODE_PRIVATE).edit()
                .putString("USER_LOGIN", EMAIL).putString("SESSION_TOKEN", TOKEN).commit();
        // Up to 10 s for the app to reach the main map.
        Activity main = Host.launch(10000);
        // Live events reach the app once its socket has subscribed to the user's channel.
        for (int i = 0; i < 100 && !StubServer.start().subscribed(OnTrackManager.getInstance().getUser().getId()); i++) Host.settle(100);
        return main;
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
