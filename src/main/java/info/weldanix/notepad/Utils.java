/*
 * Static helpers shared across the app: the date format used as a note key, reading a text file
 * opened with the app, turning a note and its checklist into plain text and writing it to external
 * storage, the default-folder lookup, path lookup for picked images, a database copy and toasts.
 * Several reach the app through App.getContext(), so they need App.onCreate to have run. The
 * nested LockManager and Theme hold process-wide state: the set of folders unlocked in this run,
 * and the current theme's colours, which setAttributes caches for the getters.
 */
package info.weldanix.notepad;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import info.weldanix.notepad.model.ChecklistItem;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.utils.Bloknote;

public class Utils {

    /**
     * The format of Note.dateCreateAt (which joins a note's checklist and images, so it goes to
     * the second) and of the backup archive's name.
     */
    public static SimpleDateFormat getDateFormat() {
        // A new formatter on each call, since SimpleDateFormat keeps mutable state; the dots
        // instead of colons keep the text usable in a file name, with two-digit day, month, hour,
        // minute and second fields.
        return new SimpleDateFormat("dd.MM.yyyy HH.mm.ss", Locale.getDefault());
    }

    /**
     * The text of a file opened with the app, or null when it can't be read.
     */
    public static String getTextFromFile(Uri uri) {
        if (uri == null) return null;
        // Any exception, including a stream that can't be opened, is logged and gives null; both
        // reader and stream are closed on every path.
        try (InputStream in = App.getContext().getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline goes only between lines: readLine drops "\n" and "\r\n" endings, so
                // "a\r\nb\n" comes back as "a\nb".
                if (sb.length() > 0) sb.append("\n");
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            Bloknote.simpleLog("getTextFromFile " + e);
            return null;
        }
    }

    /**
     * The note as text: title, content, then a line per checklist item.
     */
    public static String messageForSend(Note note, List<ChecklistItem> items) {
        // A blank title or content is left out entirely, and the final trim drops the last
        // newline. Example: title "Shop", empty content, items milk (check 1) and bread (check 0)
        // give "Shop\n[x] milk\n[ ] bread".
        StringBuilder sb = new StringBuilder();
        if (!note.getTitle().trim().isEmpty()) sb.append(note.getTitle()).append("\n");
        if (!note.getContentText().trim().isEmpty()) sb.append(note.getContentText()).append("\n");
        for (ChecklistItem item : items) {
            // Any check value other than 1 prints as unticked.
            sb.append(item.getCheck() == 1 ? "[x] " : "[ ] ").append(item.getText()).append("\n");
        }
        return sb.toString().trim();
    }

    /**
     * The folder on external storage that notes are saved and exported into as text files.
     */
    public static File getNotesFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Notepad");
    }

    /**
     * Writes the note as text (messageForSend) into the file name.txt in getNotesFolder().
     */
    public static void writeNoteFile(String name, Note note, List<ChecklistItem> items) throws IOException {
        File folder = getNotesFolder();
        // Creates the folder on first use; if it can't be made, an IOException reaches the caller,
        // as do write failures below.
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("mkdirs " + folder);
        // FileOutputStream truncates, so a save under the same name replaces the earlier file.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, name + ".txt")), "UTF-8")) {
            out.write(messageForSend(note, items));
        }
    }

    /**
     * The folder a note falls back to when its own is gone: the default folder.
     */
    public static Rubric searchFuckingRubric(int idRubric) {
        // Reads the default folder from the database and, if its row is absent, builds one in
        // memory with the default name, position 0 and an empty pwd, so callers never get null.
        Rubric rubric = DbHandler.getInstance(App.getContext()).readRubric(DbHandler.RUBRIC_DEFAULT);
        if (rubric == null) {
            rubric = new Rubric(DbHandler.RUBRIC_DEFAULT, 0, App.getContext().getString(R.string.rubric_default), "", 0);
        }
        return rubric;
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        // A URI with no scheme or a file scheme already holds a file path; other URIs, such as
        // content ones, are looked up in MediaStore's DATA column.
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // Null results when the query gives no cursor, no row, or throws.
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            Bloknote.simpleLog("getRealPathFromURI " + e);
        }
        return null;
    }

    /**
     * Copies the database file to the app's external files folder.
     */
    public static void backupDatabase() {
        Context context = App.getContext();
        File db = context.getDatabasePath(DbHandler.DATABASE_NAME);
        File copy = new File(context.getExternalFilesDir(null), DbHandler.DATABASE_NAME);
        // Copied in 4 KB chunks; the copy keeps the database's name, so it replaces any earlier
        // backup, and the toast with its full path shows only when the copy finished.
        try (InputStream in = new FileInputStream(db); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            sendToast(copy.getAbsolutePath());
        } catch (Exception e) {
            Bloknote.simpleLog("backupDatabase " + e);
        }
    }

    public static void sendToast(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static Uri resourceToUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getResources().getResourcePackageName(resId) + "/"
                + context.getResources().getResourceTypeName(resId) + "/"
                + context.getResources().getResourceEntryName(resId));
    }

    /**
     * The folders unlocked with their password in this run.
     */
    public static class LockManager {

        /**
         * Lives for the process only; nothing is saved, so a restart locks every folder again.
         */
        private static final Set<Integer> unlocked = new HashSet<>();

        public static boolean folderIsUnlock(int idRubric) {
            return unlocked.contains(idRubric);
        }

        public static void unlockFolder(int idRubric) {
            unlocked.add(idRubric);
        }

        public static void lockAllFolders() {
            unlocked.clear();
        }
    }

    /**
     * The colours of the current theme, read from its attributes.
     */
    public static class Theme {

        private static int textColor;
        private static int colorDayWithEvent;

        /**
         * Until this has run, the getters return 0, the default of a static int.
         */
        public static void setAttributes(Activity activity) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(
                    new int[]{R.attr.noteTextColor, R.attr.colorDayWithEvent});
            // The second arguments are fallbacks for a theme that doesn't define the attribute;
            // recycle frees the TypedArray after both reads.
            textColor = a.getColor(0, Color.BLACK);
            colorDayWithEvent = a.getColor(1, 0xFFFFC107);
            a.recycle();
        }

        public static int getTextColor() {
            return textColor;
        }

        public static int getColorDayWithEvent() {
            return colorDayWithEvent;
        }
    }
}
