/*
 * Adds a title and message to an incident. The search filter matches announcements on these two
 * joined by a space, e.g. "Road closed" and "Use detour" give "Road closed Use detour", in place
 * of Incident's own values.
 */
package global.ontrack.ontrackpersonal.entities;

import android.content.Context;

import org.joda.time.DateTime;

/**
 * An incident that carries an announcement's title and message.
 */
public class Announcement extends Incident {

    private String title;
    private String message;

    public Announcement(String abbreviation, DateTime date, double latitude, double longitude, String imageURL, String title, String message) {
        super(abbreviation, date, latitude, longitude, imageURL);
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String getFilteringValues(Context context) {
        return title + " " + message;
    }
}
