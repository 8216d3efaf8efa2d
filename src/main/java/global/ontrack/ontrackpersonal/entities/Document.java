/*
 * Document is an editable record of one document with its type, number, expiry, a day count and a
 * list of attached files. The lookup and remove helpers scan that list in order and act on the
 * first file whose id or name matches.
 */
package global.ontrack.ontrackpersonal.entities;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Document {

    private int id;
    private String number;
    private DateTime expirationDate;
    private int days;
    private DocumentType documentType;
    private ArrayList<DocumentFile> documentFiles;

    /**
     * Starts with an empty file list, so the lookup and remove helpers can run before
     * setDocumentFiles is called, and with days at -1 instead of 0.
     */
    public Document() {
        this.documentFiles = new ArrayList<>();
        this.days = -1;
    }

    public Document(int id, String number, DateTime expirationDate, int days, DocumentType documentType, ArrayList<DocumentFile> documentFiles) {
        this.id = id;
        this.number = number;
        this.expirationDate = expirationDate;
        this.days = days;
        this.documentType = documentType;
        this.documentFiles = documentFiles;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public DateTime getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(DateTime expirationDate) {
        this.expirationDate = expirationDate;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public ArrayList<DocumentFile> getDocumentFiles() {
        return documentFiles;
    }

    public void setDocumentFiles(ArrayList<DocumentFile> documentFiles) {
        this.documentFiles = documentFiles;
    }

    /**
     * Linear scan that returns the first file with the given id, or null when none matches or the
     * list is empty.
     */
    public DocumentFile getDocumentFileById(int id) {
        for (DocumentFile documentFile : documentFiles) {
            if (documentFile.getId() == id) {
                return documentFile;
            }
        }
        return null;
    }

    /**
     * Each file's getName() must be non-null, since equals is called on it; returns null when no
     * name matches.
     */
    public DocumentFile getDocumentFileByName(String name) {
        for (int i = 0 ; i < documentFiles.size() ; i++) {
            DocumentFile file = documentFiles.get(i);
            if (file.getName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Removes only the first file with the given name and returns the index it had: for files [a,
     * b, c] and name b the list becomes [a, c] and 1 is returned, while -1 means nothing was
     * removed.
     */
    public int removeFileByName(String name) {
        for (int i = 0 ; i < documentFiles.size() ; i++) {
            DocumentFile file = documentFiles.get(i);
            if (file.getName().equals(name)) {
                // Returning right after the removal keeps the index loop from going on over a list
                // whose elements have just shifted.
                documentFiles.remove(file);
                return i;
            }
        }
        return -1;
    }
}
