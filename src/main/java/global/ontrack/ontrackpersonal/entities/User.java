/*
 * Holds a user's profile along with the vehicles, areas, notifications, incidents, shared trips,
 * cards and bills loaded for them, and answers lookups over those lists. Each lookup scans its
 * list in order and returns the first match, or null or false when nothing matches. Vehicles,
 * areas, incidents and shared trips start as empty lists. Groups, both notification lists and the
 * two selections stay null until their setters run, so notification queries need setNotifications
 * first. Alarm checks map an alarm type to a notification abbreviation, and the bill total sums
 * only the bills counted as pending.
 */
package global.ontrack.ontrackpersonal.entities;

import java.util.ArrayList;

public class User {

    private String id;
    private String firstName;
    private String lastName;
    private String mobilePhone;
    private String imageURL;
    private int idOrganization;
    private ArrayList<Vehicle> vehicles;
    private ArrayList<Group> groups;
    private ArrayList<Area> areas;
    private ArrayList<Incident> incidents;
    private ArrayList<Notification> availableNotifications;
    private ArrayList<Notification> notifications;
    private Vehicle selectedVehicle;
    private Group selectedGroup;
    private ArrayList<SharedTrip> sharedTrips;
    private boolean hasService;
    private String role;
    private int fkPersonRole;
    private int subscriptionStatus;
    private ArrayList<CreditCard> creditCards;
    private ArrayList<Bill> bills;
    private boolean freemium;
    private String country;

    /**
     * The card and bill lists are stored as passed, not copied; getPendingBills and getBillsTotal
     * need bills to be non-null.
     */
    public User(String id, String firstName, String lastName, String mobilePhone, String imageURL, int idOrganization, boolean hasService, String role, int fkPersonRole, int subscriptionStatus, ArrayList<CreditCard> creditCards, ArrayList<Bill> bills, boolean freemium, String country) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.mobilePhone = mobilePhone;
        this.imageURL = imageURL;
        this.idOrganization = idOrganization;
        this.vehicles = new ArrayList<>();
        this.areas = new ArrayList<>();
        this.incidents = new ArrayList<>();
        this.sharedTrips = new ArrayList<>();
        this.hasService = hasService;
        this.role = role;
        this.fkPersonRole = fkPersonRole;
        this.subscriptionStatus = subscriptionStatus;
        this.creditCards = creditCards;
        this.bills = bills;
        this.freemium = freemium;
        this.country = country;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public int getIdOrganization() {
        return idOrganization;
    }

    public ArrayList<Vehicle> getVehicles() {
        return vehicles;
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<Group> groups) {
        this.groups = groups;
    }

    public Vehicle getSelectedVehicle() {
        return selectedVehicle;
    }

    public void setSelectedVehicle(Vehicle selectedVehicle) {
        this.selectedVehicle = selectedVehicle;
    }

    public Group getSelectedGroup() {
        return selectedGroup;
    }

    public void setSelectedGroup(Group selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public String getCountry() {
        return country;
    }

    public void addVehicle(Vehicle vehicle) {
        vehicles.add(vehicle);
    }

    /**
     * Compares plates with equals, so the match is exact and case-sensitive; returns null when no
     * vehicle has the plate.
     */
    public Vehicle getVehicleByPlate(String plate) {
        for (Vehicle vehicle : vehicles) {
            if (vehicle.getPlate().equals(plate)) {
                return vehicle;
            }
        }
        return null;
    }

    /**
     * Vehicles without a tracking device are skipped rather than dereferenced; returns null when
     * no device IMEI matches.
     */
    public Vehicle getVehicleByTrackingDeviceImei(String imei) {
        for (Vehicle vehicle : vehicles) {
            if (vehicle.getTrackingDevice() != null && vehicle.getTrackingDevice().getImei().equals(imei)) {
                return vehicle;
            }
        }
        return null;
    }

    public ArrayList<Area> getAreas() {
        return areas;
    }

    public void setAreas(ArrayList<Area> areas) {
        this.areas = areas;
    }

    public void addArea(Area area) {
        areas.add(area);
    }

    public ArrayList<SharedTrip> getSharedTrips() {
        return sharedTrips;
    }

    public void setSharedTrips(ArrayList<SharedTrip> sharedTrips) {
        this.sharedTrips = sharedTrips;
    }

    /**
     * Counts the areas for which Area.hasVehicle reports the plate; for example, a plate held by
     * two of three areas gives 2.
     */
    public int numberOfAreasForVehicle(String vehiclePlate) {
        int counter = 0;

        for (Area area : areas) {
            if (area.hasVehicle(vehiclePlate)) {
                counter++;
            }
        }

        return counter;
    }

    public ArrayList<Notification> getAvailableNotifications() {
        return availableNotifications;
    }

    public void setAvailableNotifications(ArrayList<Notification> availableNotifications) {

        this.availableNotifications = availableNotifications;
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    /**
     * Must run before hasNotification, the abbreviation lookups or the alarm checks, since they
     * all iterate this list.
     */
    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    /**
     * Matches by notification id using equals, not by object identity, so a separately loaded
     * notification with the same id counts as held.
     */
    public boolean hasNotification(Notification notification) {
        for (Notification n : notifications) {
            if (n.getId().equals(notification.getId())) {
                return true;
            }
        }

        return false;
    }

    public boolean hasNotificationByAbbreviation(String abbreviation) {
        for (Notification n : notifications) {
            if (n.getAbbreviation().equals(abbreviation)) {
                return true;
            }
        }

        return false;
    }

    public Notification getNotificationByAbbreviation(String abbreviation) {
        for (Notification n : notifications) {
            if (n.getAbbreviation().equals(abbreviation)) {
                return n;
            }
        }
        return null;
    }

    /**
     * Collects each vehicle's device once, deduplicated by IMEI through hasTrackingDevice. If two
     * vehicles report devices with the same IMEI, only the first vehicle's device is kept, and the
     * result follows vehicle order.
     */
    public ArrayList<TrackingDevice> getAllTrackingDevices() {
        ArrayList<TrackingDevice> trackingDevices = new ArrayList<>();

        for (Vehicle vehicle : vehicles) {
            if (vehicle.getTrackingDevice() != null && !hasTrackingDevice(trackingDevices, vehicle.getTrackingDevice().getImei())) {
                trackingDevices.add(vehicle.getTrackingDevice());
            }
        }

        return trackingDevices;
    }

    /**
     * Linear scan, so building the list in getAllTrackingDevices takes time proportional to
     * vehicles times devices already found.
     */
    private boolean hasTrackingDevice(ArrayList<TrackingDevice> trackingDevices, String imei) {
        for (TrackingDevice trackingDevice : trackingDevices) {
            if (trackingDevice.getImei().equals(imei)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Recognises only gps, acc and exceeded_speed, mapped to AL-GPS, AL-ACC and AL-ES; any other
     * type returns false without reading the list. A null alarmType throws, because equals is
     * called on it.
     */
    public boolean shouldNotifyAlarm(String alarmType) {
        if (alarmType.equals("gps")) {
            return hasNotificationByAbbreviation("AL-GPS");
        } else if (alarmType.equals("acc")) {
            return hasNotificationByAbbreviation("AL-ACC");
        } else if (alarmType.equals("exceeded_speed")) {
            return hasNotificationByAbbreviation("AL-ES");
        }

        return false;
    }

    /**
     * Uses the same mapping as shouldNotifyAlarm and returns null for an unknown type or when the
     * user lacks that notification.
     */
    public Notification getNotificationByAlarmType(String alarmType) {
        if (alarmType.equals("gps")) {
            return getNotificationByAbbreviation("AL-GPS");
        } else if (alarmType.equals("acc")) {
            return getNotificationByAbbreviation("AL-ACC");
        } else if (alarmType.equals("exceeded_speed")) {
            return getNotificationByAbbreviation("AL-ES");
        }

        return null;
    }

    public ArrayList<Incident> getIncidents() {
        return incidents;
    }

    /**
     * Copies into the existing list instead of replacing it, so a list reference obtained earlier
     * from getIncidents stays current.
     */
    public void setIncidents(ArrayList<Incident> incidents) {
        this.incidents.clear();
        this.incidents.addAll(incidents);
    }

    public Area getAreaById(int id) {
        for (Area area : areas) {
            if (area.getId() == id) {
                return area;
            }
        }
        return null;
    }

    public boolean hasService() {
        return hasService;
    }

    public void setHasService(boolean hasService) {
        this.hasService = hasService;
    }

    /**
     * Removes the first shared trip with the given code. The break right after the removal is
     * needed, because continuing the for-each loop after remove would throw
     * ConcurrentModificationException.
     */
    public void removeSharedTrip(String code) {
        for (SharedTrip sharedTrip : sharedTrips) {
            if (sharedTrip.getCode().equals(code)) {
                sharedTrips.remove(sharedTrip);
                break;
            }
        }
    }

    public String getRole() {
        return role;
    }

    public int getFkPersonRole() {
        return fkPersonRole;
    }

    /**
     * Compares the exact, case-sensitive role text; role must be non-null.
     */
    public boolean isCoordinator() {
        return role.equals("coordinator");
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public ArrayList<CreditCard> getCreditCards() {
        return creditCards;
    }

    public ArrayList<Bill> getBills() {
        return bills;
    }

    public void setBills(ArrayList<Bill> bills) {
        this.bills = bills;
    }

    public boolean isFreemium() {
        return freemium;
    }

    /**
     * Counts a bill as pending when its paid code is 0, 4, 5, 6 or 7; bills with any other code
     * are left out. Returns a new list on each call.
     */
    public ArrayList<Bill> getPendingBills() {
        ArrayList<Bill> pendingBills = new ArrayList<>();
        for (Bill bill : bills) {
            if (bill.getPaid() == 0 || bill.getPaid() == 4 || bill.getPaid() == 5 || bill.getPaid() == 6 || bill.getPaid() == 7) {
                pendingBills.add(bill);
            }
        }
        return pendingBills;
    }

    /**
     * Sums the values of pending bills only. For example, pending bills of 10.5 and 20 plus a bill
     * with paid code 1 give 30.5; no pending bills gives 0.
     */
    public double getBillsTotal() {
        double result = 0;
        for (Bill bill : getPendingBills()) {
            result = result + bill.getValue();
        }
        return result;
    }
}
