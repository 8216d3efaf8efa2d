/*
 * Status is a snapshot of a device's condition at one date, with int codes for general state, GPS,
 * GSM, battery, charging and ACC, the same six kinds that Alarm's type constants name. The
 * no-argument constructor leaves every code at 0 and the date null, for callers that fill it
 * through the setters, while the other constructor sets everything at once.
 */
package global.ontrack.ontrackpersonal.entities;

import org.joda.time.DateTime;

public class Status {

    private int general;
    private int gps;
    private int gsm;
    private int battery;
    private int charging;
    private int acc;
    private DateTime date;

    public Status() {
    }

    public Status(int general, int gps, int gsm, int battery, int charging, int acc, DateTime date) {
        this.general = general;
        this.gps = gps;
        this.gsm = gsm;
        this.battery = battery;
        this.charging = charging;
        this.acc = acc;
        this.date = date;
    }

    public int getGeneral() {
        return general;
    }

    public void setGeneral(int general) {
        this.general = general;
    }

    public int getGps() {
        return gps;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }

    public int getGsm() {
        return gsm;
    }

    public void setGsm(int gsm) {
        this.gsm = gsm;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getCharging() {
        return charging;
    }

    public void setCharging(int charging) {
        this.charging = charging;
    }

    public int getAcc() {
        return acc;
    }

    public void setAcc(int acc) {
        this.acc = acc;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }
}
