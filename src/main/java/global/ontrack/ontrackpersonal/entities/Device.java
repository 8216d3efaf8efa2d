/*
 * Read-only record of one signed-in phone: all five values are set by the constructor, no setter
 * changes them, and the id is kept as a string.
 */
package global.ontrack.ontrackpersonal.entities;

/**
 * A phone signed in to the user's account (not the vehicle's tracker).
 */
public class Device {

    private String id;
    private String name;
    private String imei;
    private String brand;
    private String model;

    public Device(String id, String name, String imei, String brand, String model) {
        this.id = id;
        this.name = name;
        this.imei = imei;
        this.brand = brand;
        this.model = model;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImei() {
        return imei;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }
}
