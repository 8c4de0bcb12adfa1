// Stand-in for the StorageChooser folder picker (com.codekidlabs.storagechooser), not served by any registry: an AlertDialog that walks folders from external storage.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only the directory chooser exists: show() lists the subfolders of the current folder plus ".."
 * to go up, and "Select" hands the current folder's absolute path to the listener.
 */
public class StorageChooser {

    public static final String DIRECTORY_CHOOSER = "dir";

    private final Activity activity;
    private OnSelectListener onSelectListener;

    private StorageChooser(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        showFolder(Environment.getExternalStorageDirectory());
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private void showFolder(File folder) {
        File parent = folder.getParentFile();
        List<String> names = new ArrayList<>();
        File[] children = folder.listFiles(File::isDirectory);
        if (children != null) {
            for (File child : children) {
                names.add(child.getName());
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        if (parent != null) names.add(0, "..");
        new AlertDialog.Builder(activity)
                .setTitle(folder.getAbsolutePath())
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    String name = names.get(which);
                    showFolder("..".equals(name) ? parent : new File(folder, name));
                })
                .setPositiveButton("Select", (dialog, which) -> {
                    if (onSelectListener != null) onSelectListener.onSelect(folder.getAbsolutePath());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface OnSelectListener {
        void onSelect(String path);
    }

    /** Accepts a color scheme; this stand-in draws the dialog in the activity's own theme. */
    public static class Theme {

        public Theme(Context context) {
        }

        public void setScheme(int[] scheme) {
        }
    }

    /** Only the activity is used; the other options are accepted for the caller's chain. */
    public static class Builder {

        private Activity activity;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder setTheme(Theme theme) {
            return this;
        }

        public Builder withMemoryBar(boolean memoryBar) {
            return this;
        }

        public Builder hideFreeSpaceLabel(boolean hide) {
            return this;
        }

        public Builder disableMultiSelect() {
            return this;
        }

        public Builder allowCustomPath(boolean allowCustomPath) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(activity);
        }
    }
}
