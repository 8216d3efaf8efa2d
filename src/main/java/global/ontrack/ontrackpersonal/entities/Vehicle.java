/*
 * Describes one tracked vehicle: plate, alias, mileage, type code, tracking device, documents,
 * maintenance alarms, blog entries, history, turn-off state and color. The constructor normalises
 * the text fields. The area methods read the current user's areas through the OnTrackManager
 * singleton, so they need that manager to hold a user whose areas are set.
 */
package global.ontrack.ontrackpersonal.entities;

import global.ontrack.ontrackpersonal.managers.OnTrackManager;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Vehicle {

    public final static int SMALL_BUS = 0;
    public final static int VAN = 1;
    public final static int BUS = 2;
    public final static int CAR = 3;
    public final static int TRUCK = 4;
    public final static int SUV = 5;
    public final static int MOTORBIKE = 6;
    public final static int BUGGY = 7;
    public final static int BOAT = 8;

    private String plate;
    private String alias;
    private int mileage;
    private int type;
    private String imageURL;
    private TrackingDevice trackingDevice;
    private ArrayList<Document> documents;
    private ArrayList<MaintenanceAlarm> alarms;
    private ArrayList<BlogEntry> blog;

    private Historic historic;
    private TurnOffRequest turnOffRequest;
    private DateTime serviceDate;
    private boolean turnOffInstalled;

    private String color;
    private boolean smsRemoteOff;

    /**
     * The literal text null for plate or alias becomes an empty string. A null color becomes empty
     * and any other color is upper-cased, for example red to RED. Plate and alias must not be Java
     * null, since equals is called on them. The three lists are kept as passed.
     */
    public Vehicle(String plate, String alias, int mileage, int type, String imageURL, TrackingDevice trackingDevice, ArrayList<Document> documents, ArrayList<MaintenanceAlarm> alarms, ArrayList<BlogEntry> blog, DateTime serviceDate, boolean turnOffInstalled, String color, boolean smsRemoteOff) {
        this.plate = (plate.equals("null")) ? "" : plate;
        this.alias = (alias.equals("null")) ? "" : alias;
        this.mileage = mileage;
        this.type = type;
        this.imageURL = imageURL;
        this.trackingDevice = trackingDevice;
        this.documents = documents;
        this.alarms = alarms;
        this.blog = blog;
        this.serviceDate = serviceDate;
        this.turnOffInstalled = turnOffInstalled;
        this.color = (color != null) ? color.toUpperCase() : "";
        this.smsRemoteOff = smsRemoteOff;
    }

    public String getPlate() {
        return plate;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public int getType() {
        return type;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public boolean isSmsRemoteOff() {
        return smsRemoteOff;
    }

    public TrackingDevice getTrackingDevice() {
        return trackingDevice;
    }

    public ArrayList<Document> getDocuments() {
        return documents;
    }

    public ArrayList<MaintenanceAlarm> getAlarms() {
        return alarms;
    }

    public ArrayList<BlogEntry> getBlog() {
        return blog;
    }

    public Historic getHistoric() {
        return historic;
    }

    public void setHistoric(Historic historic) {
        this.historic = historic;
    }

    public TurnOffRequest getTurnOffRequest() {
        return turnOffRequest;
    }

    public void setTurnOffRequest(TurnOffRequest turnOffRequest) {
        this.turnOffRequest = turnOffRequest;
    }

    public DateTime getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(DateTime serviceDate) {
        this.serviceDate = serviceDate;
    }

    public boolean isTurnOffInstalled() {
        return turnOffInstalled;
    }

    public String getColor() {
        return color;
    }

    /**
     * True when any of the current user's areas reports this plate through Area.hasVehicle; false
     * when the user has no areas.
     */
    public boolean hasAreas() {
        for (Area area : OnTrackManager.getInstance().getUser().getAreas()) {
            if (area.hasVehicle(plate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a comma-separated list of the names of areas whose vehicle list holds this plate; for
     * example, areas Home and Work give Home,Work once the trailing comma is cut off. Returns null
     * rather than an empty string when none match. An area that lists the plate twice repeats its
     * name.
     */
    public String getAreas() {
        String areasName = "";
        for (Area area : OnTrackManager.getInstance().getUser().getAreas()) {
            for (Vehicle vehicle : area.getVehicles()) {
                if (vehicle.getPlate().equals(plate)) {
                    areasName = areasName + area.getName() + ",";
                }
            }
        }
        return areasName.isEmpty() ? null : areasName.substring(0, areasName.length() - 1);
    }
}
