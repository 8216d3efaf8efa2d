/*
 * TrackedPoint is one position report on a route, a Google Maps LatLng with a date. The first
 * constructor records speed, bearing and satellite count and leaves showable false; the second
 * records only the showable flag and leaves those three at 0.
 */
package global.ontrack.ontrackpersonal.entities;

import com.google.android.gms.maps.model.LatLng;

import org.joda.time.DateTime;

public class TrackedPoint {

    private LatLng position;
    private int speed;
    private int bearing;
    private int numberOfSatellites;
    private DateTime date;
    private String address;
    private boolean showable;

    public TrackedPoint(LatLng position, int speed, int bearing, int numberOfSatellites, DateTime date) {
        this.position = position;
        this.speed = speed;
        this.bearing = bearing;
        this.numberOfSatellites = numberOfSatellites;
        this.date = date;
    }

    public TrackedPoint(LatLng position, DateTime date, boolean showable) {
        this.position = position;
        this.date = date;
        this.showable = showable;
    }

    public LatLng getPosition() {
        return position;
    }

    public int getSpeed() {
        return speed;
    }

    public int getBearing() {
        return bearing;
    }

    public int getNumberOfSatellites() {
        return numberOfSatellites;
    }

    public DateTime getDate() {
        return date;
    }

    public String getAddress() {
        return address;
    }

    /**
     * address starts null in both constructors and is filled in afterwards through this setter.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isShowable() { return showable; }
}
