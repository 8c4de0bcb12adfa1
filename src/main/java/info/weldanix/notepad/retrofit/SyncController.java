package info.weldanix.notepad.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.model.ChecklistItem;
import info.weldanix.notepad.model.LoginResponse;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.utils.Bloknote;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Talks to the sync server (BlocknotePreferencesManager.getServerUrl()) with Retrofit and Gson.
 * Every answer is delivered on the main thread.
 */
public class SyncController {

    /**
     * Receives the outcome of loadData, deleteDataFromServer and resetPassword (on the main thread).
     */
    public interface ServerCommunicationListener {
        /** A sync has been started: show its process screen. */
        void syncProcess();

        /** The sync is done: sent notes went up, received notes came down and are stored. */
        void syncComplete(int sent, int received);

        /** The sync is done and both sides already held the same notes. */
        void syncNothing();

        /** The server's answer in words: data deleted, reset mail sent, or the request refused. */
        void serverMessage(String message);

        /** The call failed: no connection or no readable answer. */
        void networkError();
    }

    /**
     * The paths are relative to the base URL, which Retrofit requires to end with '/'.
     */
    interface SyncApi {
        @POST("registration")
        Call<LoginResponse> registration(@Body Map<String, String> body);

        @POST("sync")
        Call<SyncData> sync(@Body SyncData body);

        @POST("delete")
        Call<LoginResponse> delete(@Body Map<String, String> body);

        @POST("reset")
        Call<LoginResponse> reset(@Body Map<String, String> body);
    }

    /** What goes up (the account and the local notes) and what comes down (the server's newer notes). */
    static class SyncData {
        String email;
        String hash;
        /**
         * code and sent are filled in only in the server's answer; code 1 means the sync was
         * accepted.
         */
        int code;
        int sent;
        List<NoteData> notes = new ArrayList<>();
    }

    /** A note with its folder and checklist items; dateCreateAt identifies it on every device. */
    static class NoteData {
        /**
         * A text key compared with equals; it is also what the note's checklist rows point at.
         */
        String dateCreateAt;
        /**
         * Milliseconds since the epoch, as given by Date.getTime().
         */
        long dateEdit;
        String title;
        String content;
        String tags;
        boolean favorite;
        int idRubric;
        String rubricTitle;
        String rubricPwd;
        List<ItemData> items = new ArrayList<>();
    }

    static class ItemData {
        String text;
        /**
         * The checked value as DbHandler stores it.
         */
        int check;
    }

    private static SyncApi api() {
        // Built anew for each call, so a changed server URL applies from the next request on.
        // Callbacks are posted to the main looper, which is why listeners can touch views.
        return new Retrofit.Builder()
                .baseUrl(BlocknotePreferencesManager.getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(SyncApi.class);
    }

    /**
     * type 0 signs in (code 1 with the hash, 0 wrong password, 2 unknown user), type 1 registers
     * (code 1 with the hash, 0 the user exists).
     */
    public static void registration(String email, String pwd, int type, Callback<LoginResponse> callback) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("pwd", pwd);
        // Sent as text, since the body is a map of strings.
        body.put("type", String.valueOf(type));
        api().registration(body).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // an error answer has no body and reaches the caller as a failed request
                if (response.body() == null) callback.onFailure(call, new IOException("HTTP " + response.code()));
                else callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * Sends every local note and stores the notes the server holds newer (or only the server has),
     * matched by dateCreateAt; the newest dateEdit wins on both sides.
     */
    public static void loadData(ServerCommunicationListener listener, String hash, String email) {
        DbHandler db = DbHandler.getInstance(App.getContext());
        SyncData data = new SyncData();
        data.email = email;
        data.hash = hash;
        for (Note note : db.readAllNotes()) {
            data.notes.add(toData(db, note));
        }
        api().sync(data).enqueue(new Callback<SyncData>() {
            @Override
            public void onResponse(Call<SyncData> call, Response<SyncData> response) {
                SyncData answer = response.body();
                // An error status leaves the body null, and it is reported like a failed request.
                if (answer == null) {
                    failure(listener, "sync: HTTP " + response.code());
                } else if (answer.code != 1) {
                    message(listener, App.getContext().getString(R.string.sync_refused));
                } else {
                    // Read again when the answer arrives, so notes added while waiting are matched
                    // too.
                    Map<String, Note> local = new HashMap<>();
                    for (Note note : db.readAllNotes()) {
                        local.put(note.getDateCreateAt(), note);
                    }
                    for (NoteData noteData : answer.notes) {
                        // A note unknown on this device gets null here and is added as a new one.
                        store(db, local.get(noteData.dateCreateAt), noteData);
                    }
                    // The notes are stored before the listener is checked, so a sync whose screen
                    // has gone still saves them.
                    if (listener == null) return;
                    // Only when nothing was taken up and nothing came down does it count as
                    // nothing.
                    if (answer.sent == 0 && answer.notes.isEmpty()) listener.syncNothing();
                    else listener.syncComplete(answer.sent, answer.notes.size());
                }
            }

            @Override
            public void onFailure(Call<SyncData> call, Throwable t) {
                failure(listener, "sync: " + t);
            }
        });
    }

    /** Deletes the stored account's notes on the server (the account stays). */
    public static void deleteDataFromServer(ServerCommunicationListener listener) {
        Map<String, String> body = new HashMap<>();
        body.put("email", BlocknotePreferencesManager.getUserEmail());
        body.put("hash", BlocknotePreferencesManager.getUserHash());
        api().delete(body).enqueue(answer(listener, R.string.data_deleted_from_server, R.string.sync_refused));
    }

    /** Asks the server to mail a new password to email. */
    public static void resetPassword(ServerCommunicationListener listener, String email) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        api().reset(body).enqueue(answer(listener, R.string.reset_password_sent, R.string.reset_password_unknown));
    }

    private static Callback<LoginResponse> answer(ServerCommunicationListener listener, int done, int refused) {
        return new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.body() == null) {
                    failure(listener, "HTTP " + response.code());
                } else {
                    // The code is compared as text; only "1" counts as done, and anything else,
                    // null included, as refused.
                    boolean ok = "1".equals(response.body().getCode());
                    message(listener, App.getContext().getString(ok ? done : refused));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                failure(listener, t.toString());
            }
        };
    }

    private static void message(ServerCommunicationListener listener, String message) {
        if (listener != null) listener.serverMessage(message);
    }

    private static void failure(ServerCommunicationListener listener, String log) {
        // Always logged; the listener hears only networkError, without the reason.
        Bloknote.simpleLog("SyncController " + log);
        if (listener != null) listener.networkError();
    }

    private static NoteData toData(DbHandler db, Note note) {
        NoteData data = new NoteData();
        data.dateCreateAt = note.getDateCreateAt();
        data.dateEdit = note.getDateEdit().getTime();
        data.title = note.getTitle();
        data.content = note.getContentText();
        data.tags = note.getTags();
        data.favorite = note.isFavorite();
        data.idRubric = note.getIdRubric();
        // The folder's title and password go along so another device can find or make the same
        // folder; a missing folder sends them as null.
        Rubric rubric = db.readRubric(note.getIdRubric());
        if (rubric != null) {
            data.rubricTitle = rubric.getTitle();
            data.rubricPwd = rubric.getPwd();
        }
        for (ChecklistItem item : db.readChecklistItemsFromNote(note.getDateCreateAt())) {
            ItemData itemData = new ItemData();
            itemData.text = item.getText();
            itemData.check = item.getCheck();
            data.items.add(itemData);
        }
        return data;
    }

    /** Stores a note from the server over note, the local one with the same dateCreateAt, or as a new one. */
    private static void store(DbHandler db, Note note, NoteData data) {
        // The note is added when its id is -1 and otherwise updated by its id.
        if (note == null) note = new Note();
        note.setDateCreateAt(data.dateCreateAt);
        note.setDateEdit(new Date(data.dateEdit));
        note.setTitle(data.title);
        note.setContentText(data.content);
        note.setTags(data.tags);
        note.setFavorite(data.favorite);
        note.setIdRubric(rubricId(db, data));
        if (note.getId() == -1) db.addNote(note);
        else db.updateNote(note);
        // The server's checklist replaces the local one: the old rows of this dateCreateAt go
        // first, then the received items are added.
        for (ChecklistItem item : db.readChecklistItemsFromNote(data.dateCreateAt)) {
            db.deleteChecklistItem(item.getId());
        }
        for (ItemData item : data.items) {
            // -1 as the id; addChecklistItem sets the real one.
            db.addChecklistItem(new ChecklistItem(-1, data.dateCreateAt, item.text, item.check));
        }
    }

    /** Built-in folders keep their ids; other folders are found by title or made (a note without one goes to 3). */
    private static int rubricId(DbHandler db, NoteData data) {
        // Ids up to 3 are the built-in folders, the same on every device, so a note in the bin (2)
        // stays in the bin.
        if (data.idRubric <= DbHandler.RUBRIC_DEFAULT) return data.idRubric;
        if (data.rubricTitle == null) return DbHandler.RUBRIC_DEFAULT;
        List<Rubric> rubrics = db.readRubrics();
        for (Rubric rubric : rubrics) {
            // The first folder with exactly this title wins; passwords are not compared.
            if (data.rubricTitle.equals(rubric.getTitle())) return rubric.getId();
        }
        // When no title matches, a folder is made with the sent title and password.
        return db.addRubric(new Rubric(0, rubrics.size(), data.rubricTitle, data.rubricPwd, 0));
    }
}
