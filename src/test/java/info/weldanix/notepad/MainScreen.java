/*
 * Runs on demand rather than in the test suite. It seeds notes from the notes system property,
 * launches the app through StartTest.launch, and dumps the main screen as text and as an image.
 * The sync server is started with port 0, and the port it reports goes into the stored server URL
 * before the app starts. The finally block stops the server even when launching or writing fails.
 */
package info.weldanix.notepad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.syncserver.SyncServer;

/**
 * The README's start command (not part of the test run):
 * mvn -B test -Dtest=MainScreen -Dnotes="Buy milk|Call Anna"
 * starts the stand-in sync server, stores a note for each text given, starts the app as the launcher
 * does and writes what the main screen shows to target/main-screen.txt and target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreen {

    @Test
    public void show() throws Exception {
        SyncServer server = new SyncServer().start(0);
        try {
            BlocknotePreferencesManager.setServerUrl("http://127.0.0.1:" + server.port() + "/");
            // Texts are split on the pipe character. Blank pieces are skipped, including the
            // single empty piece an unset property gives, so with no property no note is stored.
            for (String text : System.getProperty("notes", "").split("\\|")) {
                if (text.trim().isEmpty()) continue;
                Note note = new Note();
                note.setTitle(text.trim());
                // Each note gets only its trimmed text as the title.
                DbHandler.getInstance(App.getContext()).addNote(note);
            }
            Activity activity = StartTest.launch();
            View screen = activity.getWindow().getDecorView();
            // Both output files go under target/, relative to the working directory of the run.
            try (PrintWriter texts = new PrintWriter("target/main-screen.txt", "UTF-8")) {
                writeTexts(screen, texts);
            }
            // With native graphics mode, the decor view is drawn at its laid-out size into an ARGB
            // bitmap and saved as PNG.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Depth first, writes the text of each non-empty TextView that is shown. isShown is false when
     * the view or any ancestor is not visible, so hidden branches are skipped whole.
     */
    private static void writeTexts(View view, PrintWriter out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
