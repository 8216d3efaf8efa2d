/*
 * Notification is a small record of one notification: an id, an abbreviation code, an image link
 * and an int type. The type has no getter and is read only by compareTo, which orders
 * notifications by ascending type, so sorting a list of them groups equal types together.
 */
package global.ontrack.ontrackpersonal.entities;

public class Notification implements Comparable<Notification> {

    /**
     * Notification codes, each a prefix and a suffix joined by a dash; each constant's name is its
     * code with the dash replaced by an underscore. The constructor stores any abbreviation
     * without checking it against these.
     */
    public static final String FA_AFI = "FA-AFI";
    public static final String FA_AFO = "FA-AFO";
    public static final String AN_GA = "AN-GA";
    public static final String AL_ES = "AL-ES";
    public static final String AL_CH = "AL-CH";
    public static final String AL_ACC = "AL-ACC";
    public static final String CH_M = "CH-M";
    public static final String AL_V = "AL-V";
    public static final String AL_GPS = "AL-GPS";
    public static final String AL_GSM = "AL-GSM";
    public static final String AL_GS = "AL-GS";
    public static final String VFA_VAFO = "VFA-VAFO";
    public static final String PP_VA = "PP-VA";
    public static final String EV_RS = "EV-RS";
    public static final String EV_EC = "EV-EC";
    public static final String EV_TP = "EV-TP";
    public static final String EV_TD = "EV-TD";
    public static final String EV_RF = "EV-RF";
    public static final String EV_TLV = "EV-TLV";
    public static final String EV_TNV = "EV-TNV";
    public static final String EV_TNP = "EV-TNP";
    public static final String EV_TND = "EV-TND";
    public static final String RE_HEA = "RE-HEA";
    public static final String RE_TR = "RE-TR";
    public static final String RE_WR = "RE-WR";
    public static final String RE_ACC = "RE-ACC";
    public static final String RE_BEH = "RE-BEH";
    public static final String RE_MF = "RE-MF";
    public static final String VM_DE = "VM-DE";
    public static final String VM_PR = "VM-PR";
    public static final String VM_OC = "VM-OC";

    public static final String VM_TMR = "VM-TMR";
    public static final String VM_TR = "VM-TR";
    public static final String VM_TC = "VM-TC";

    private String id;
    private String abbreviation;
    private String imageURL;
    private int type;

    public Notification(String id, String abbreviation, String imageURL, int type) {
        this.id = id;
        this.abbreviation = abbreviation;
        this.imageURL = imageURL;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getImageURL() {
        return imageURL;
    }

    /**
     * The image link is the only field that can change after construction.
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Orders by type only: type 1 sorts before type 3, and two notifications of equal type compare
     * as 0 whatever their ids, so a stable sort such as Collections.sort keeps their existing
     * order.
     */
    @Override
    public int compareTo(Notification notification) {
        if (type < notification.type) {
            return -1;
        } else if (type > notification.type) {
            return 1;
        } else {
            return 0;
        }
    }
}
