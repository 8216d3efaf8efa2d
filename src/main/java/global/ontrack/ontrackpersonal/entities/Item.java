/*
 * Read-only bill line holding a description and an amount set at construction.
 */
package global.ontrack.ontrackpersonal.entities;

/**
 * A line of a bill.
 */
public class Item {

    private String description;
    private double value;

    public Item(int id, String description, double value) {
        this.description = description;
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public double getValue() {
        return value;
    }
}
