/*
 * Incident is the base for timed, located events; each subclass supplies getFilteringValues, the
 * text it offers for filtering. Incidents sort by date with the newest first.
 */
package global.ontrack.ontrackpersonal.entities;

import android.content.Context;

import org.joda.time.DateTime;

public abstract class Incident implements Comparable<Incident> {

    protected String abbreviation;
    protected DateTime date;
    protected double latitude;
    protected double longitude;
    protected String imageURL;
    /**
     * Set only by the constructor that takes it; the other constructors leave it false.
     */
    protected boolean showable;

    public Incident() {}

    public Incident(String abbreviation, DateTime date, double latitude, double longitude, String imageURL) {
        this.abbreviation = abbreviation;
        this.date = date;
        this.latitude = latitude;
        this.longitude = longitude;
        this.imageURL = imageURL;
    }

    public Incident(String abbreviation, DateTime date, double latitude, double longitude, boolean showable) {
        this.abbreviation = abbreviation;
        this.date = date;
        this.latitude = latitude;
        this.longitude = longitude;
        this.showable = showable;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public DateTime getDate() {
        return date;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getImageURL() {
        return imageURL;
    }

    public boolean isShowable() {
        return showable;
    }

    /**
     * Compares instants in reverse, so when the other incident is earlier, this one comes first.
     * With this at 10:00 and the other at 09:00 the result is -1, and sorting puts 10:00 ahead;
     * equal instants give 0. Both dates must be non-null.
     */
    @Override
    public int compareTo(Incident incident) {
        if (incident.getDate().toInstant().isBefore(date.toInstant())) {
            return -1;
        } else if (incident.getDate().toInstant().isAfter(date.toInstant())) {
            return 1;
        } else {
            return 0;
        }
    }

    public abstract String getFilteringValues(Context context);
}
