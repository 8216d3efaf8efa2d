package global.ontrack.ontrackpersonal.managers;

import android.app.Activity;

import global.ontrack.ontrackpersonal.entities.Notification;
import global.ontrack.ontrackpersonal.entities.ShowableNotification;
import global.ontrack.ontrackpersonal.listeners.OnTrackListener;

/**
 * Eager singleton, created when the class loads.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();

    private PushManager() {

    }

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * The placeholder Notification is the same for every push. Only icon and data change.
     */
    public void handleData(String icon, String data) {
        Notification notification = new Notification("0", "VFA-VAFO", "Bla", 0);
        ShowableNotification showableNotification = new ShowableNotification(notification, icon, data, true);

        // The cast assumes any registered listener is an Activity, so it throws ClassCastException
        // otherwise. The listener is read once, so the posted call reaches the same one.
        OnTrackListener listener = OnTrackManager.getInstance().getOnTrackListener();
        if (listener != null) {
            ((Activity) listener).runOnUiThread(() -> listener.onNewNotification(showableNotification));
        }
    }
}
