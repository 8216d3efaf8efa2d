/*
 * ShowableNotification wraps a Notification with the title and message to display and a flag for
 * whether to play a sound. All four values are fixed at construction and exposed only through
 * getters.
 */
package global.ontrack.ontrackpersonal.entities;

public class ShowableNotification {

    private Notification notification;
    private String title;
    private String message;
    private boolean sound;

    public ShowableNotification(Notification notification, String title, String message, boolean sound) {
        this.notification = notification;
        this.title = title;
        this.message = message;
        this.sound = sound;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean getSound() {
        return sound;
    }

}
