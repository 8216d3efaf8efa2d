/*
 * Mutable record of one logbook entry and its attached files. The no-argument constructor gives id
 * 0 and an empty file list; the full constructor takes every value as given and keeps the caller's
 * file list object.
 */
package global.ontrack.ontrackpersonal.entities;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * An entry of a vehicle's logbook. A new entry has mileage -1 (not given) until the user types
 * one. Entries sort newest first.
 */
public class BlogEntry implements Comparable<BlogEntry> {

    private int id;
    private String title;
    private double mileage = -1;
    private String person;
    private String text;
    private DateTime date;
    private ArrayList<DocumentFile> documentFiles = new ArrayList<>();

    public BlogEntry() {}

    public BlogEntry(int id, String title, double mileage, String person, String text, DateTime date, ArrayList<DocumentFile> documentFiles) {
        this.id = id;
        this.title = title;
        this.mileage = mileage;
        this.person = person;
        this.text = text;
        this.date = date;
        this.documentFiles = documentFiles;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    /**
     * The live list, with no setter; files are added through it.
     */
    public ArrayList<DocumentFile> getDocumentFiles() {
        return documentFiles;
    }

    @Override
    public int compareTo(BlogEntry blogEntry) {
        // The arguments are swapped: an entry dated day 2 against one dated day 1 returns a
        // negative value, so day 2 sorts first. A null date on either entry throws.
        return blogEntry.getDate().compareTo(date);
    }
}
