/*
 * Holds a geofence's id, name, centre, radius, direction and the vehicles it covers, each with a
 * setter. setVehicles copies too, but getVehicles hands out the stored list, so edits through it
 * change the area. hasVehicle answers by plate.
 */
package global.ontrack.ontrackpersonal.entities;

import java.util.ArrayList;

/**
 * A circular area watched for vehicles entering (fence in) or leaving (fence out). It keeps its
 * own copy of the vehicle list it is given.
 */
public class Area {

    private int id;
    private String name;
    private boolean fenceIn;
    private int radius;
    private double latitude;
    private double longitude;
    private ArrayList<Vehicle> vehicles;

    public Area(int id, String name, boolean fenceIn, int radius, double latitude, double longitude, ArrayList<Vehicle> vehicles) {
        this.id = id;
        this.name = name;
        this.fenceIn = fenceIn;
        this.radius = radius;
        this.latitude = latitude;
        this.longitude = longitude;
        this.vehicles = new ArrayList<>(vehicles);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFenceIn() {
        return fenceIn;
    }

    public void setIsFenceIn(boolean fenceIn) {
        this.fenceIn = fenceIn;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The stored list itself, not a copy; callers that change it change this area.
     */
    public ArrayList<Vehicle> getVehicles() {
        return vehicles;
    }

    public void setVehicles(ArrayList<Vehicle> vehicles) {
        this.vehicles = new ArrayList<>(vehicles);
    }

    /**
     * Linear scan with case-sensitive equals on plates; true at the first match, false for an
     * empty list.
     */
    public boolean hasVehicle(String plate) {
        for (Vehicle vehicle : vehicles) {
            if (vehicle.getPlate().equals(plate)) {
                return true;
            }
        }
        return false;
    }
}
