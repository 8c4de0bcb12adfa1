/*
 * Screen shown when a scheduled note alarm fires. It loads the note and its checklist items by the
 * id in the intent and shows them as text. It plays a ring from raw resources and closes when the
 * text is tapped. The MediaPlayer created in playMusic is released on completion and in onDestroy.
 */
package info.weldanix.notepad.view;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.Utils;
import info.weldanix.notepad.model.ChecklistItem;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.storage.DbHandler;

import java.io.IOException;
import java.util.List;

public class AlarmActivity extends CustomizationThemeActivity {

    TextView mTextNote;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        mTextNote = findViewById(R.id.text_note_et);
        // The id is -1 when the extra is missing. This key is the one SignalManager puts on the
        // alarm intent.
        int noteId = getIntent().getIntExtra("com.exampledev.bloknot.storage.NOTE_BUNDLE_KEY", -1);
        Note note = DbHandler.getInstance(App.getContext()).getNote(noteId);
        // Checklist items are looked up by the note's creation date, not by its id.
        List<ChecklistItem> items = DbHandler.getInstance(App.getContext()).readChecklistItemsFromNote(note.getDateCreateAt());
        mTextNote.setText(Utils.messageForSend(note, items));

        mTextNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        playMusic();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }




    private void playMusic(){

        player = new MediaPlayer();
        // Releases the player once the ring has finished playing.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (mediaPlayer != null)
                mediaPlayer.release();

            }
        });
        // reset puts the new player in the idle state that setDataSource requires.
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Uri track = Utils.resourceToUri(this, R.raw.ring);

        try {
            player.setDataSource(getApplicationContext(), track);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // prepare is synchronous, so the sound is loaded on the UI thread before playback starts.
        try {
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }



}
