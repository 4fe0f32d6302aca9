package com.solletix.mango.db;

/**
 * One note as the home list and the editor hold it: its texts, its color as a hex string and the
 * date it was last edited.
 */
public class Note {

    private String title;
    private String content;
    private String color;
    private String date;
    /**
     * Set by HomeFragment while searching: the note's index in the full notes list.
     */
    private int position;

    public Note(String title, String content, String color, String date) {
        this.title = title;
        this.content = content;
        this.color = color;
        this.date = date;
    }

    public Note(Note note) {
        this(note.title, note.content, note.color, note.date);
        position = note.position;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getColor() {
        return color;
    }

    public String getDate() {
        return date;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
