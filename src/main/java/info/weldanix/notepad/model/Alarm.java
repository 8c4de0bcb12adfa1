package info.weldanix.notepad.model;

import java.util.Date;

/**
 * A reminder of a note, planned with AlarmManager at dateOfAlarm; the id is its request code.
 */
public class Alarm {

    /**
     * 0 until stored: NoteDetailPresenter creates it with 0 before db.addAlarm.
     */
    private int id;
    private int noteId;
    private Date dateOfAlarm;
    /**
     * The note's title when the reminder was made; later title changes don't reach it.
     */
    private String text;

    public Alarm(int id, int noteId, Date dateOfAlarm, String text) {
        this.id = id;
        this.noteId = noteId;
        this.dateOfAlarm = dateOfAlarm;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNoteId() {
        return noteId;
    }

    public Date getDateOfAlarm() {
        return dateOfAlarm;
    }

    public void setDateOfAlarm(Date dateOfAlarm) {
        this.dateOfAlarm = dateOfAlarm;
    }

    public String getText() {
        return text;
    }
}
