package info.weldanix.notepad.model;

/**
 * An image of a note: the file's path, joined to the note by its dateCreateAt.
 */
public class Image {

    private int id;
    /**
     * In Utils.getDateFormat() format, matching the note's dateCreateAt exactly.
     */
    private String idNoteDateCreate;
    /**
     * The path as the picker gave it, shown by zoomImage.
     */
    private String filename;

    public Image(int id, String idNoteDateCreate, String filename) {
        this.id = id;
        this.idNoteDateCreate = idNoteDateCreate;
        this.filename = filename;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdNoteDateCreate() {
        return idNoteDateCreate;
    }

    public String getFilename() {
        return filename;
    }
}
