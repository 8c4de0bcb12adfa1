/*
 * Round-trip tests of the DbHandler singleton. They check that a new database holds the built-in
 * folders, that a note with its folder, checklist item, image and alarm reads back field by field,
 * and that deleteNote removes all of them. They also check that lookups by an unknown, non-numeric
 * or null id return null instead of failing. Checklist items and images are linked to a note
 * through its creation date, while alarms use the note id.
 */
package info.weldanix.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import info.weldanix.notepad.model.Alarm;
import info.weldanix.notepad.model.ChecklistItem;
import info.weldanix.notepad.model.Image;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.storage.DbHandler;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Each test gets the database through the shared getInstance, so the rows it writes are what
     * its reads see.
     */
    private final DbHandler db = DbHandler.getInstance(App.getContext());

    @Test
    public void newDatabaseHasTheBuiltInFolders() {
        // A fresh database already holds exactly three folders.
        assertEquals(3, db.readRubrics().size());
        assertEquals(App.getContext().getString(R.string.rubric_recycle), db.readRubric(DbHandler.RUBRIC_RECYCLE).getTitle());
        // getMapNamesOfRubrics maps folder id to title; id 3 is expected to be the default folder,
        // named from resources.
        assertEquals(App.getContext().getString(R.string.rubric_default), db.getMapNamesOfRubrics().get(3));
    }

    @Test
    public void noteWithWhatHangsOnItSurvivesRoundTripAndIsDeletedWithIt() {
        // The folder's password field is stored with it and checked later through readRubric.
        int folder = db.addRubric(new Rubric(-1, 0, "Work", "secret", 0));
        Note note = new Note();
        note.setTitle("Plan");
        note.setContentText("text");
        note.setIdRubric(folder);
        note.setFavorite(true);
        // Tags are stored as a plain string and must come back unchanged.
        note.setTags("-65536");
        int id = db.addNote(note);
        // Checklist items and images are keyed by the note's creation date, not by its id, so they
        // are read back through getDateCreateAt.
        db.addChecklistItem(new ChecklistItem(0, note.getDateCreateAt(), "milk", 1));
        db.addImage(new Image(0, note.getDateCreateAt(), "/sdcard/a.png"));
        Date when = new Date(System.currentTimeMillis() + 60_000);
        db.addAlarm(new Alarm(0, id, when, "call"));

        Note read = db.getNote(id);
        assertEquals("Plan", read.getTitle());
        assertEquals("text", read.getContentText());
        assertEquals(folder, read.getIdRubric());
        assertTrue(read.isFavorite());
        assertEquals("-65536", read.getTags());
        assertEquals(note.getDateCreateAt(), read.getDateCreateAt());
        assertEquals(note.getDateEdit(), read.getDateEdit());
        assertEquals("secret", db.readRubric(folder).getPwd());
        // getCountNotesInRubrics maps folder id to the number of notes in it; the new folder holds
        // one.
        assertEquals(Integer.valueOf(1), db.getCountNotesInRubrics().get(folder));
        ChecklistItem item = db.readChecklistItemsFromNote(read.getDateCreateAt()).get(0);
        assertEquals("milk", item.getText());
        assertEquals(1, item.getCheck());
        assertEquals("/sdcard/a.png", db.readImagesFromNote(read.getDateCreateAt()).get(0).getFilename());
        assertEquals(when, db.readAlarmsFromNote(id).get(0).getDateOfAlarm());
        // With false, the note cache returns the one stored note.
        assertEquals(1, db.getCacheNotes(false).size());

        // Deleting the note must also delete its checklist items, images and alarms and drop it
        // from the cache.
        db.deleteNote(id);
        assertNull(db.getNote(id));
        assertTrue(db.readAllChecklistItems().isEmpty());
        assertTrue(db.readAllImages().isEmpty());
        assertTrue(db.readAllAlarms().isEmpty());
        assertTrue(db.getCacheNotes(false).isEmpty());
    }

    @Test
    public void unknownOrNullIdGivesNoNote() {
        int id = db.addNote(new Note());
        // The string overload parses the id and finds the same row as the int overload.
        assertEquals(id, db.getNote(String.valueOf(id)).getId());
        // id + 1 was never inserted, so the lookup finds no row.
        assertNull(db.getNote(id + 1));
        // A non-numeric id yields null instead of a parse exception.
        assertNull(db.getNote("nothing"));
        assertNull(db.getNote((String) null));
    }
}
