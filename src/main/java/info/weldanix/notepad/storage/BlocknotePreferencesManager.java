/*
 * Static getters and setters over the default SharedPreferences. Each setting lives under its own
 * key and has a default that is returned while the key is unset. Every setter goes through put,
 * which picks the typed editor call from the value's runtime type. apply updates the in-memory
 * copy at once, so a read right after a write already sees the new value.
 */
package info.weldanix.notepad.storage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import info.weldanix.notepad.App;

/**
 * The app's settings, kept in the default SharedPreferences.
 */
public class BlocknotePreferencesManager {

    /**
     * The intent extra key that carries a folder id, used for example when the calendar opens a
     * note.
     */
    public static final String RUBRIC_BUNDLE_KEY = "com.deen812.bloknot.storage.RUBRIC_BUNDLE_KEY";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    private static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // null removes the key so the getter falls back to its default; for example, setPro(null)
        // makes getPro return null again.
        if (value == null) editor.remove(key);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, value.toString());
        // apply writes to disk in the background and reports no failure.
        editor.apply();
    }

    public static int getTheme() {
        return prefs().getInt("theme", 0);
    }

    public static void setTheme(int theme) {
        put("theme", theme);
    }

    public static int getTitleSize() {
        // Default text sizes are 18 for titles and 16 for content (getContentSize).
        return prefs().getInt("title_size", 18);
    }

    public static void setTitleSize(int size) {
        put("title_size", size);
    }

    public static int getContentSize() {
        return prefs().getInt("content_size", 16);
    }

    public static void setContentSize(int size) {
        put("content_size", size);
    }

    /**
     * The lines of content a note shows in the list.
     */
    public static int getSizeLineNote() {
        // When unset, three lines are shown.
        return prefs().getInt("size_line_note", 3);
    }

    public static void setSizeLineNote(int lines) {
        put("size_line_note", lines);
    }

    public static int getSortNotes() {
        return prefs().getInt("sort_notes", 0);
    }

    public static int getShowDetail() {
        return prefs().getInt("show_detail", 0);
    }

    public static void setShowDetail(int state) {
        put("show_detail", state);
    }

    public static int getStrategyLock() {
        return prefs().getInt("strategy_lock", 0);
    }

    public static void setStrategyLock(int strategy) {
        put("strategy_lock", strategy);
    }

    public static int getActionAfterStart() {
        return prefs().getInt("action_after_start", 0);
    }

    public static void setActionAfterStart(int action) {
        put("action_after_start", action);
    }

    public static boolean getShowLockTitle() {
        return prefs().getBoolean("show_lock_title", false);
    }

    public static void setShowLockTitle(boolean show) {
        put("show_lock_title", show);
    }

    public static boolean getSaveToFile() {
        return prefs().getBoolean("save_to_file", false);
    }

    public static void setSaveToFile(boolean save) {
        put("save_to_file", save);
    }

    public static boolean getSaveToFileHistory() {
        return prefs().getBoolean("save_to_file_history", false);
    }

    public static void setSaveToFileHistory(boolean save) {
        put("save_to_file_history", save);
    }

    public static boolean getShowInfoEditRubrics() {
        return prefs().getBoolean("show_info_edit_rubrics", true);
    }

    public static void setShowInfoEditRubrics(boolean show) {
        put("show_info_edit_rubrics", show);
    }

    public static boolean getColorExperiens() {
        return prefs().getBoolean("color_experiens", false);
    }

    public static void setColorExperiens(boolean experiens) {
        put("color_experiens", experiens);
    }

    public static int getCustomColor() {
        return prefs().getInt("custom_color", 0xFFFFC107);
    }

    public static void setCustomColor(int color) {
        put("custom_color", color);
    }

    /**
     * The sku of the bought pro version, or null without pro.
     */
    public static String getPro() {
        return prefs().getString("pro", null);
    }

    public static void setPro(String sku) {
        put("pro", sku);
    }

    /**
     * The app PIN, empty when none is set.
     */
    public static String getLockPassword() {
        // The empty default is what callers test with isEmpty to decide whether a PIN is set.
        return prefs().getString("lock_password", "");
    }

    public static void setLockPassword(String pwd) {
        put("lock_password", pwd);
    }

    public static String getUserHash() {
        // The empty default makes SettingsPresenter treat the user as signed out.
        return prefs().getString("user_hash", "");
    }

    public static void setUserHash(String hash) {
        put("user_hash", hash);
    }

    public static String getUserEmail() {
        return prefs().getString("user_email", "");
    }

    public static void setUserEmail(String email) {
        put("user_email", email);
    }

    /**
     * The sync server's address.
     */
    public static String getServerUrl() {
        // SyncController reads this on every request, so a new address takes effect on the next
        // call. Retrofit's baseUrl rejects an address without a trailing slash.
        return prefs().getString("server_url", "http://127.0.0.1:8080/");
    }

    public static void setServerUrl(String url) {
        put("server_url", url);
    }
}
