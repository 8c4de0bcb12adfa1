/*
 * Debug screen that stress-tests the note store. One button adds ten random notes from a
 * background thread, one second apart. The other button deletes the first half of the cached note
 * list. Both handlers share the single DbHandler taken in onCreate and one seeded Random.
 */
package info.weldanix.notepad.test;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.storage.DbHandler;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class TestActivity extends AppCompatActivity {
    private DbHandler dbHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        dbHandler = DbHandler.getInstance(App.getContext());

        // The seed is fixed, so each launch produces the same sequence of random titles and texts.
        Random random = new Random(1_000_000);

        View addNotebtn = findViewById(R.id.add_notes_btn);
        View deleteNotebtn = findViewById(R.id.delete_notes_btn);


        // Each tap starts a new thread, so repeated taps run several insert loops at the same
        // time.
        addNotebtn.setOnClickListener(v -> new Thread(() -> {
            for (int i = 0; i < 10; i++) {
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Note note = new Note();
                note.setTitle(random.nextInt() + " " + i);
                note.setContentText(String.valueOf(random.nextInt()));
                dbHandler.addNote(note);

            }
        }).start());

        deleteNotebtn.setOnClickListener(v -> {
            List<Note> notes = dbHandler.getCacheNotes(false);

            // Integer division: with 5 cached notes, i runs over 0 and 1, so the notes at indexes
            // 0 and 1 are deleted.
            for (int i = 0; i < notes.size() / 2; i++) {
                dbHandler.deleteNote(notes.get(i).getId());
            }
        });


    }
}
