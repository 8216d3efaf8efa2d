package global.ontrack.ontrackpersonal.listeners;

import global.ontrack.ontrackpersonal.entities.ShowableNotification;

/**
 * Receives the notifications that arrive while a screen is in the foreground.
 */
public interface OnTrackListener {

    /**
     * Called once for each notification that arrives.
     */
    void onNewNotification(ShowableNotification notification);
}
