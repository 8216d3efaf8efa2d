/*
 * CreditCard holds a saved card: an id, a token, a brand string, the card number and expiry as
 * text, and whether it is the preferred card. Only the preferred flag can change after
 * construction.
 */
package global.ontrack.ontrackpersonal.entities;

public class CreditCard {

    /**
     * Brand strings that type can be compared with; the constructor stores any string without
     * checking it against them.
     */
    public static final String VISA = "VISA";
    public static final String MASTER_CARD = "MASTERCARD";
    public static final String DINERS = "DINERS";
    public static final String AMEX = "AMEX";
    public static final String CODENSA = "CODENSA";

    private int id;
    private String token;
    private String type;
    private String number;
    private String expirationDate;
    private boolean preferred;

    public CreditCard(int id, String token, String type, String number, String expirationDate, boolean preferred) {
        this.id = id;
        this.token = token;
        this.type = type;
        this.number = number;
        this.expirationDate = expirationDate;
        this.preferred = preferred;
    }

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }
}
