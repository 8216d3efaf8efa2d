package global.ontrack.ontrackpersonal.entities;

/**
 * A kind of vehicle document. Selected marks the row chosen in the type list.
 */
public class DocumentType {

    private int id;
    private String name;
    /**
     * Starts false; nothing here sets it but setSelected.
     */
    private boolean selected;

    public DocumentType(int id, String name, String description) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
