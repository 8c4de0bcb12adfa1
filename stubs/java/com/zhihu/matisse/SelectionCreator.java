// Stand-in for the Matisse image picker (com.zhihu.matisse), not served by any registry: the options chain, which opens the system image chooser.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

/**
 * Collects the picker options. Only the mime types reach the system chooser; the other options
 * (count badges, theme, thumbnails, engine, preview) belong to a picker UI this stand-in does not
 * have, so they are accepted and ignored.
 */
public final class SelectionCreator {

    private final Activity activity;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        this.activity = activity;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public SelectionCreator showPreview(boolean showPreview) {
        return this;
    }

    /** Opens the system chooser; the picked images arrive in onActivityResult(requestCode). */
    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.getMimeType();
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No app on the device can pick images; nothing is returned.
        }
    }
}
