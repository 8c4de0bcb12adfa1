/*
 * Holds one checklist line as the database and NoteDetailPresenter use it: the row id, the owning
 * note's dateCreateAt string as its link, the text and a tick flag. Its setters let the presenter
 * change text and ticks in place before writing the item back.
 */
package info.weldanix.notepad.model;

/**
 * One line of a note's checklist; idNote is the note's dateCreateAt, check is 1 when ticked.
 */
public class ChecklistItem {

    private int id;
    private String idNote;
    private String text;
    /**
     * 1 ticked, 0 not; messageForSend treats any other value as unticked.
     */
    private int check;

    public ChecklistItem(int id, String idNote, String text, int check) {
        this.id = id;
        this.idNote = idNote;
        this.text = text;
        this.check = check;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdNote() {
        return idNote;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }
}
