/*
 * A single SQLiteOpenHelper over five tables, with add, update, delete and read methods for each.
 * onCreate builds the schema and seeds three folders, whose auto-assigned ids 1, 2 and 3 are the
 * RUBRIC_ constants. Each read builds new model objects from a cursor ordered by id and closed by
 * try-with-resources. Deleting a note cascades by hand: checklist and image rows go by the note's
 * date_create text, and alarm rows by its numeric id once their scheduling has been cancelled.
 * Every note write clears the notes cache, so getCacheNotes reads again.
 */
package info.weldanix.notepad.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import info.weldanix.notepad.R;
import info.weldanix.notepad.model.Alarm;
import info.weldanix.notepad.model.ChecklistItem;
import info.weldanix.notepad.model.Image;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.utils.SignalManager;

/**
 * The app's SQLite database: notes, folders (rubrics), checklist items, images and alarms.
 * Checklist items and images hang on a note by its dateCreateAt, alarms by its id.
 */
public class DbHandler extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "notepad.db";
    /**
     * onUpgrade runs only when this number is raised above the version stored in an existing
     * database.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * These ids match the ones SQLite's AUTOINCREMENT gives the three inserts in onCreate on a
     * fresh table: 1, 2 and 3 in insertion order.
     */
    public static final int RUBRIC_IMPORTANT = 1;
    public static final int RUBRIC_RECYCLE = 2;
    public static final int RUBRIC_DEFAULT = 3;

    private static DbHandler instance;
    private final Context context;
    /**
     * Null means stale: the next getCacheNotes call reads the table again.
     */
    private List<Note> cacheNotes;

    /**
     * One handler per application (a new application, as in each test run, gets its own).
     */
    public static synchronized DbHandler getInstance(Context context) {
        // Compared by identity: a different application context replaces the handler with a new
        // one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DbHandler(context.getApplicationContext());
        }
        return instance;
    }

    private DbHandler(Context context) {
        // Nothing is opened here. The file is created and onCreate runs at the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date_create is TEXT and acts as the key that checklist and images refer to, so it must
        // stay the same for a note's whole life.
        db.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT,"
                + " id_rubric INTEGER, date_create TEXT, date_edit INTEGER, favorite INTEGER, tags TEXT)");
        db.execSQL("CREATE TABLE rubrics (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, pwd TEXT)");
        // id_note is TEXT in checklist and images because it holds the note's date_create; in
        // alarms it is an INTEGER holding notes.id.
        db.execSQL("CREATE TABLE checklist (id INTEGER PRIMARY KEY AUTOINCREMENT, id_note TEXT, text TEXT, checked INTEGER)");
        db.execSQL("CREATE TABLE images (id INTEGER PRIMARY KEY AUTOINCREMENT, id_note TEXT, filename TEXT)");
        db.execSQL("CREATE TABLE alarms (id INTEGER PRIMARY KEY AUTOINCREMENT, id_note INTEGER, date INTEGER, text TEXT)");
        // The order of this array sets which title gets id 1, 2 or 3.
        int[] builtIn = {R.string.rubric_important, R.string.rubric_recycle, R.string.rubric_default};
        for (int title : builtIn) {
            ContentValues values = new ContentValues();
            values.put("title", context.getString(title));
            // An empty pwd means the folder is unlocked; RubricActivityPresenter tests it with
            // isEmpty.
            values.put("pwd", "");
            db.insert("rubrics", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // notes

    public int addNote(Note note) {
        // insert returns the new row id, or -1 on failure, and that value is cast to int and
        // written back into the note.
        note.setId((int) getWritableDatabase().insert("notes", null, noteValues(note)));
        cacheNotes = null;
        return note.getId();
    }

    public void updateNote(Note note) {
        // Every column is overwritten from the note, including date_create, which items and images
        // are keyed on.
        getWritableDatabase().update("notes", noteValues(note), "id = ?", args(note.getId()));
        cacheNotes = null;
    }

    public Note getNote(int id) {
        List<Note> notes = readNotes("id = ?", args(id));
        return notes.isEmpty() ? null : notes.get(0);
    }

    /**
     * Trims and parses, so " 12 " finds note 12, while null or "abc" returns null instead of
     * throwing.
     */
    public Note getNote(String id) {
        if (id == null) return null;
        try {
            return getNote(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Deletes the note with its checklist items, images and alarms (whose planning is cancelled).
     */
    public void deleteNote(int id) {
        Note note = getNote(id);
        // An unknown id is a no-op.
        if (note == null) return;
        // Alarms are read and cancelled before their rows are deleted, because afterwards
        // readAlarmsFromNote would find none.
        for (Alarm alarm : readAlarmsFromNote(id)) SignalManager.cancelAlarm(alarm, note);
        SQLiteDatabase db = getWritableDatabase();
        // Checklist and image rows are matched by the note's date_create text, not its id.
        db.delete("checklist", "id_note = ?", new String[]{note.getDateCreateAt()});
        db.delete("images", "id_note = ?", new String[]{note.getDateCreateAt()});
        db.delete("alarms", "id_note = ?", args(id));
        db.delete("notes", "id = ?", args(id));
        cacheNotes = null;
    }

    /**
     * Moves the note into the recycle bin, or deletes it for good when it is there already.
     */
    public void recycleNote(Note note) {
        // A note in folder 3 moves to 2; recycling it again calls deleteNote, which removes it
        // together with its checklist, images and alarms.
        if (note.getIdRubric() == RUBRIC_RECYCLE) {
            deleteNote(note.getId());
        } else {
            note.setIdRubric(RUBRIC_RECYCLE);
            updateNote(note);
        }
    }

    /**
     * All notes, read again from the database when update is true or nothing is cached.
     */
    public List<Note> getCacheNotes(boolean update) {
        if (update || cacheNotes == null) cacheNotes = readAllNotes();
        // Returns a copy, so callers can sort or remove entries without changing the cache.
        return new ArrayList<>(cacheNotes);
    }

    public List<Note> readAllNotes() {
        return readNotes(null, null);
    }

    public List<Note> readNotesFromRubric(int idRubric) {
        return readNotes("id_rubric = ?", args(idRubric));
    }

    private List<Note> readNotes(String where, String[] whereArgs) {
        List<Note> notes = new ArrayList<>();
        // A null where reads every row. Rows come back ordered by id, so the oldest insert comes
        // first.
        try (Cursor c = getReadableDatabase().query("notes", null, where, whereArgs, null, null, "id")) {
            while (c.moveToNext()) {
                Note note = new Note();
                note.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                note.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                note.setContentText(c.getString(c.getColumnIndexOrThrow("content")));
                note.setIdRubric(c.getInt(c.getColumnIndexOrThrow("id_rubric")));
                note.setDateCreateAt(c.getString(c.getColumnIndexOrThrow("date_create")));
                note.setDateEdit(new Date(c.getLong(c.getColumnIndexOrThrow("date_edit"))));
                // favorite is stored as 1 or 0, and any other stored value reads as false.
                note.setFavorite(c.getInt(c.getColumnIndexOrThrow("favorite")) == 1);
                note.setTags(c.getString(c.getColumnIndexOrThrow("tags")));
                notes.add(note);
            }
        }
        return notes;
    }

    private ContentValues noteValues(Note note) {
        ContentValues values = new ContentValues();
        values.put("title", note.getTitle());
        values.put("content", note.getContentText());
        values.put("id_rubric", note.getIdRubric());
        values.put("date_create", note.getDateCreateAt());
        // Stored as epoch milliseconds, so the note must have a non-null edit date.
        values.put("date_edit", note.getDateEdit().getTime());
        values.put("favorite", note.isFavorite() ? 1 : 0);
        values.put("tags", note.getTags());
        return values;
    }

    // rubrics

    public int addRubric(Rubric rubric) {
        // As with notes, the row id or -1 is written back into the rubric.
        rubric.setId((int) getWritableDatabase().insert("rubrics", null, rubricValues(rubric)));
        return rubric.getId();
    }

    public void updateRubric(Rubric rubric) {
        getWritableDatabase().update("rubrics", rubricValues(rubric), "id = ?", args(rubric.getId()));
    }

    public void deleteRubric(int id) {
        // Notes in the folder are not touched here; RubricActivityPresenter recycles them first.
        getWritableDatabase().delete("rubrics", "id = ?", args(id));
    }

    public Rubric readRubric(int id) {
        List<Rubric> rubrics = readRubrics("id = ?", args(id));
        return rubrics.isEmpty() ? null : rubrics.get(0);
    }

    public List<Rubric> readRubrics() {
        return readRubrics(null, null);
    }

    private List<Rubric> readRubrics(String where, String[] whereArgs) {
        List<Rubric> rubrics = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("rubrics", null, where, whereArgs, null, null, "id")) {
            while (c.moveToNext()) {
                // Column indexes follow the CREATE order (id, title, pwd). The second and fifth
                // constructor arguments are always 0, since the table has no columns for them.
                rubrics.add(new Rubric(c.getInt(0), 0, c.getString(1), c.getString(2), 0));
            }
        }
        return rubrics;
    }

    private ContentValues rubricValues(Rubric rubric) {
        ContentValues values = new ContentValues();
        values.put("title", rubric.getTitle());
        values.put("pwd", rubric.getPwd());
        return values;
    }

    public HashMap<Integer, String> getMapNamesOfRubrics() {
        HashMap<Integer, String> names = new HashMap<>();
        for (Rubric rubric : readRubrics()) names.put(rubric.getId(), rubric.getTitle());
        return names;
    }

    /**
     * The number of notes in each folder, by folder id.
     */
    public HashMap<Integer, Integer> getCountNotesInRubrics() {
        HashMap<Integer, Integer> counts = new HashMap<>();
        // Folders without notes are absent from the map, so a missing key means a count of 0.
        // Notes in the recycle bin count under id 2.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id_rubric, COUNT(*) FROM notes GROUP BY id_rubric", null)) {
            while (c.moveToNext()) counts.put(c.getInt(0), c.getInt(1));
        }
        return counts;
    }

    // checklist items

    public int addChecklistItem(ChecklistItem item) {
        item.setId((int) getWritableDatabase().insert("checklist", null, checklistValues(item)));
        return item.getId();
    }

    public void updateChecklistItem(ChecklistItem item) {
        getWritableDatabase().update("checklist", checklistValues(item), "id = ?", args(item.getId()));
    }

    public void deleteChecklistItem(int id) {
        getWritableDatabase().delete("checklist", "id = ?", args(id));
    }

    public List<ChecklistItem> readAllChecklistItems() {
        return readChecklistItems(null, null);
    }

    public List<ChecklistItem> readChecklistItemsFromNote(String dateCreateAt) {
        // Takes the note's date_create, not its id.
        return readChecklistItems("id_note = ?", new String[]{dateCreateAt});
    }

    private List<ChecklistItem> readChecklistItems(String where, String[] whereArgs) {
        List<ChecklistItem> items = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("checklist", null, where, whereArgs, null, null, "id")) {
            while (c.moveToNext()) {
                // Indexes follow the CREATE order: id, id_note, text, checked.
                items.add(new ChecklistItem(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3)));
            }
        }
        return items;
    }

    private ContentValues checklistValues(ChecklistItem item) {
        ContentValues values = new ContentValues();
        values.put("id_note", item.getIdNote());
        values.put("text", item.getText());
        values.put("checked", item.getCheck());
        return values;
    }

    // images

    public int addImage(Image image) {
        ContentValues values = new ContentValues();
        // Images hang on the note's date_create text.
        values.put("id_note", image.getIdNoteDateCreate());
        values.put("filename", image.getFilename());
        image.setId((int) getWritableDatabase().insert("images", null, values));
        return image.getId();
    }

    public void deleteImage(int id) {
        getWritableDatabase().delete("images", "id = ?", args(id));
    }

    public List<Image> readAllImages() {
        return readImages(null, null);
    }

    public List<Image> readImagesFromNote(String dateCreateAt) {
        return readImages("id_note = ?", new String[]{dateCreateAt});
    }

    private List<Image> readImages(String where, String[] whereArgs) {
        List<Image> images = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("images", null, where, whereArgs, null, null, "id")) {
            while (c.moveToNext()) images.add(new Image(c.getInt(0), c.getString(1), c.getString(2)));
        }
        return images;
    }

    // alarms

    public int addAlarm(Alarm alarm) {
        alarm.setId((int) getWritableDatabase().insert("alarms", null, alarmValues(alarm)));
        return alarm.getId();
    }

    public void updateAlarm(Alarm alarm) {
        getWritableDatabase().update("alarms", alarmValues(alarm), "id = ?", args(alarm.getId()));
    }

    public void deleteAlarm(int id) {
        getWritableDatabase().delete("alarms", "id = ?", args(id));
    }

    public List<Alarm> readAllAlarms() {
        return readAlarms(null, null);
    }

    public List<Alarm> readAlarmsFromNote(int noteId) {
        return readAlarms("id_note = ?", args(noteId));
    }

    private List<Alarm> readAlarms(String where, String[] whereArgs) {
        List<Alarm> alarms = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("alarms", null, where, whereArgs, null, null, "id")) {
            while (c.moveToNext()) {
                // Indexes follow the CREATE order: id, id_note, date in milliseconds, text.
                alarms.add(new Alarm(c.getInt(0), c.getInt(1), new Date(c.getLong(2)), c.getString(3)));
            }
        }
        return alarms;
    }

    private ContentValues alarmValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("id_note", alarm.getNoteId());
        // The alarm time is stored as epoch milliseconds and read back with new Date.
        values.put("date", alarm.getDateOfAlarm().getTime());
        values.put("text", alarm.getText());
        return values;
    }

    /**
     * Wraps an int id as the String[] that SQLite's selection arguments take, bound to the "?" in
     * each where clause.
     */
    private static String[] args(int id) {
        return new String[]{String.valueOf(id)};
    }
}
