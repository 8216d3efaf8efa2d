/*
 * Bill is a plain holder for one invoice: its identifiers, its issue, due and payment dates, an
 * amount, a payment-state code, a link and its line items. Only paymentDate, paid and url have
 * setters, so those are the parts that can change after the bill is built.
 */
package global.ontrack.ontrackpersonal.entities;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Bill {

    /**
     * Codes for the paid field; paid is an int so that the pending states 4 to 7 can sit alongside
     * unpaid and paid.
     */
    public static final int NOT_PAYED = 0;
    public static final int PAYED = 1;

    public static final int PENDING_CREDIT_CARD = 4;
    public static final int PENDING_PSE = 5;
    public static final int PENDING_OTHER = 6;
    public static final int PENDING_WEB_CHECKOUT = 7;

    private String id;
    private String description;
    private DateTime date;
    private DateTime dueDate;
    private DateTime paymentDate;
    private double value;
    private int paid;
    private String url;
    private ArrayList<Item> items;

    public Bill(String id, String description, DateTime date, DateTime dueDate, DateTime paymentDate, double value, int paid, String url, ArrayList<Item> items) {
        this.id = id;
        this.description = description;
        this.date = date;
        this.dueDate = dueDate;
        this.paymentDate = paymentDate;
        this.value = value;
        this.paid = paid;
        this.url = url;
        this.items = items;
    }

    public String getId() { return id; }

    public String getDescription() { return description; }

    public DateTime getDate() {
        return date;
    }

    public DateTime getDueDate() {
        return dueDate;
    }

    public DateTime getPaymentDate() { return paymentDate; }

    public void setPaymentDate(DateTime paymentDate) {
        this.paymentDate = paymentDate;
    }

    public double getValue() { return value; }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) { this.url = url; }

    /**
     * Returns the stored list itself, so changes made through it show in this bill.
     */
    public ArrayList<Item> getItems() {
        return items;
    }
}
