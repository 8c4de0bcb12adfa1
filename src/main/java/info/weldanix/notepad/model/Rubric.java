/*
 * Holds one folder's row: id, list position, title, password and colour, with setters for the id,
 * title and password only.
 */
package info.weldanix.notepad.model;

/**
 * A folder of notes; a non-empty pwd locks it. Ids 1 to 3 are the built-in folders.
 */
public class Rubric {

    private int id;
    private int position;
    private String title;
    private String pwd;
    private int color;

    public Rubric(int id, int position, String title, String pwd, int color) {
        this.id = id;
        this.position = position;
        this.title = title;
        this.pwd = pwd;
        this.color = color;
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

    /**
     * An empty string means unlocked; RubricsAdapter shows the lock mark only for a non-empty
     * value.
     */
    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
