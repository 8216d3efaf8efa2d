/*
 * Permission pairs a PermissionType with an on/off state. PermissionType maps each constant to its
 * dash-separated code string, and getPermissionType turns such a string back into the constant.
 */
package global.ontrack.ontrackpersonal.entities;

public class Permission {

    private PermissionType abbreviation;
    private boolean state;

    public Permission(PermissionType abbreviation, boolean state) {
        this.abbreviation = abbreviation;
        this.state = state;
    }

    public PermissionType getAbbreviation() {
        return abbreviation;
    }

    public boolean isState() {
        return state;
    }

    public enum PermissionType {
        PE_SPD("PE-SPD"),
        PE_SHR("PE-SHR"),
        PE_ARE("PE-ARE"),
        PE_MNTE("PE-MNTE"),
        PE_RESH("PE-RESH");

        private final String value;

        PermissionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /* Returns the permission type whose value matches the given one, or null if none does. */
        public static PermissionType getPermissionType(String value) {
            // Matching is exact and case-sensitive, so "pe-spd" finds nothing; a null value can be
            // passed and gives null as well.
            for (PermissionType permission : values()) {
                if (permission.getValue().equals(value)) {
                    return permission;
                }
            }
            return null;
        }
    }
}
