/*
 * TrackingDevice holds a tracker's identity, speed limit and SIM number together with its route
 * points, its last point, its last Status and a state code from the constants below. The last
 * point is kept in its own field; it is neither taken from the route list nor added to it.
 */
package global.ontrack.ontrackpersonal.entities;

import java.util.ArrayList;

public class TrackingDevice {

    /** The statuses of the tracking device. */
    public static final int UNDEFINED = 0;
    /**
     * status starts at UNDEFINED, and setStatus accepts any int.
     */
    public static final int GPS_OK = 1;
    public static final int GPS_NOT_WORKING = 2;

    private String imei;
    private int maxSpeed;
    private String simNumber;
    private ArrayList<TrackedPoint> trackedPoints;
    private TrackedPoint lastTrackedPoint;
    private Status lastStatus;
    private int status;

    public TrackingDevice(String imei, int maxSpeed, String simNumber) {
        this.imei = imei;
        this.maxSpeed = maxSpeed;
        this.simNumber = simNumber;
        // The route list starts empty, so addTrackedPoint works right away; lastTrackedPoint and
        // lastStatus stay null until they are set.
        this.trackedPoints = new ArrayList<>();
        this.status = UNDEFINED;
    }

    public String getImei() {
        return imei;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public ArrayList<TrackedPoint> getTrackedPoints() {
        return trackedPoints;
    }

    /**
     * Replaces the list outright, and a later addTrackedPoint appends to whatever list was passed
     * here, so it must be non-null.
     */
    public void setTrackedPoints(ArrayList<TrackedPoint> trackedPoints) {
        this.trackedPoints = trackedPoints;
    }

    public void addTrackedPoint(TrackedPoint trackedPoint) {
        trackedPoints.add(trackedPoint);
    }

    public TrackedPoint getLastTrackedPoint() {
        return lastTrackedPoint;
    }

    public void setLastTrackedPoint(TrackedPoint lastTrackedPoint) {
        this.lastTrackedPoint = lastTrackedPoint;
    }

    public Status getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(Status lastStatus) {
        this.lastStatus = lastStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
