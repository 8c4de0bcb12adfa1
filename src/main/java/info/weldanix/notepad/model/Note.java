/*
 * Carries one note between the database and the screens; a fresh instance is already a complete
 * unsaved note in the default folder, with its creation key and edit date taken at construction.
 */
package info.weldanix.notepad.model;

import java.util.Date;

import info.weldanix.notepad.Utils;
import info.weldanix.notepad.storage.DbHandler;

/**
 * A note: its folder (rubric), its texts and its dates. Checklist items and images hang on it by
 * dateCreateAt, alarms by id.
 */
public class Note {

    /**
     * -1 until stored; NoteDetailPresenter tests this to choose between addNote and updateNote and
     * to tell whether the note has a row.
     */
    private int id = -1;
    private String title = "";
    private String content = "";
    private int idRubric = DbHandler.RUBRIC_DEFAULT;
    /**
     * Formatted with Utils.getDateFormat, so the key has one-second resolution; it stays fixed
     * once set, because checklist items and images keep it as their link.
     */
    private String dateCreateAt = Utils.getDateFormat().format(new Date());
    private Date dateEdit = new Date();
    private boolean favorite;
    // the colour tag as a decimal int, or empty
    private String tags = "";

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

    public String getContent() {
        return content;
    }

    /**
     * Reads the same field as getContent.
     */
    public String getContentText() {
        return content;
    }

    public void setContentText(String content) {
        this.content = content;
    }

    public int getIdRubric() {
        return idRubric;
    }

    public void setIdRubric(int idRubric) {
        this.idRubric = idRubric;
    }

    public String getDateCreateAt() {
        return dateCreateAt;
    }

    public void setDateCreateAt(String dateCreateAt) {
        this.dateCreateAt = dateCreateAt;
    }

    public Date getDateEdit() {
        return dateEdit;
    }

    public void setDateEdit(Date dateEdit) {
        this.dateEdit = dateEdit;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
