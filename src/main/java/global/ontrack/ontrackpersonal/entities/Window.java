/*
 * Groups one stretch of tracked movement: a start and end time, the tracked points, an untyped
 * highlights list and a distance, all fixed at construction. The lists are returned as stored, so
 * changes made by callers show up in the window.
 */
package global.ontrack.ontrackpersonal.entities;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Window {

    /**
     * Two highlight type codes, 0 for point and 1 for incident; the highlights list itself holds
     * plain Objects.
     */
    public final static int HIGHLIGHT_TYPE_POINT = 0;
    public final static int HIGHLIGHT_TYPE_INCIDENT = 1;

    private DateTime startDate;
    private DateTime endDate;
    private ArrayList<Object> highlights;
    private ArrayList<TrackedPoint> trackedPoints;
    private double distance;

    public Window(DateTime startDate, DateTime endDate, ArrayList<Object> highlights, ArrayList<TrackedPoint> trackedPoints, double distance) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.highlights = highlights;
        this.trackedPoints = trackedPoints;
        this.distance = distance;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public ArrayList<Object> getHighlights() {
        return highlights;
    }

    public ArrayList<TrackedPoint> getTrackedPoints() {
        return trackedPoints;
    }

    public double getDistance() {
        return distance;
    }
}
