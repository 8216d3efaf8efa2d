package global.ontrack.ontrackpersonal.entities;

import android.graphics.Bitmap;

/**
 * A file of a document or logbook entry. Data is the file's URL for a stored file, or the Bitmap
 * of a new one, which gets a negative id of its own until the server stores it.
 */
public class DocumentFile {

    /**
     * Shared by all new files and never reset, so new ids run -1, -2, … and do not repeat.
     */
    private static int lastNewId;

    private int id;
    private String name;
    private String type;
    private Object data;

    public DocumentFile(int id, String name, String url, String type) {
        this.id = id;
        this.name = name;
        this.data = url;
        this.type = type;
    }

    public DocumentFile(Bitmap bitmap) {
        // Decremented first, so the first new file gets id -1 and the name "image1.jpg".
        this.id = --lastNewId;
        this.name = "image" + (-id) + ".jpg";
        this.type = "jpg";
        this.data = bitmap;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * A String URL or a Bitmap; callers must check which.
     */
    public Object getData() {
        return data;
    }
}
