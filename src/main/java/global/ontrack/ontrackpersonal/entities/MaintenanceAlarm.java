/*
 * MaintenanceAlarm links an id and an abbreviation to an AlarmCondition and keeps a mode value
 * beside it.
 */
package global.ontrack.ontrackpersonal.entities;

public class MaintenanceAlarm {

    private int id;
    private String abbreviation;
    private AlarmCondition alarmCondition;
    private int mode;

    /**
     * mode starts at -1 when no condition is given.
     */
    public MaintenanceAlarm() {
        mode = -1;
    }

    public MaintenanceAlarm(int id, String abbreviation, AlarmCondition alarmCondition) {
        this.id = id;
        this.abbreviation = abbreviation;
        this.alarmCondition = alarmCondition;
        // mode is copied from the condition's type, so alarmCondition must be non-null here;
        // setAlarmCondition does not change mode afterwards, and only setMode updates it.
        this.mode = alarmCondition.getType();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public AlarmCondition getAlarmCondition() {
        return alarmCondition;
    }

    public void setAlarmCondition(AlarmCondition alarmCondition) {
        this.alarmCondition = alarmCondition;
    }
}
