package global.ontrack.ontrackpersonal.entities;

/**
 * The condition of a maintenance alarm. Type 0 is mileage, 1 a date ("yyyy-MM-dd HH:mm:ss") and
 * 2 recurrent; operator 0 to 4 is <, <=, =, >=, >.
 */
public class AlarmCondition {

    private String value;
    private int type;
    /**
     * Index into <, <=, =, >=, >; 2 means =, 4 means >.
     */
    private int operator;

    public AlarmCondition(int id, String value, int type, int operator) {
        this.value = value;
        this.type = type;
        this.operator = operator;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public int getOperator() {
        return operator;
    }
}
