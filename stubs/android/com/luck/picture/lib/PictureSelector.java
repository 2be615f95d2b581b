/*
 * Stand-in for PictureSelector (com.luck.picture.lib), which this machine's registry does not
 * serve. Only the members the app calls: a gallery pick goes to the system's document picker
 * through the activity's result registry; each picked file is copied into the app's cache and
 * handed back by its path.
 */
package com.luck.picture.lib;

import androidx.fragment.app.FragmentActivity;

public final class PictureSelector {
    private final FragmentActivity activity;

    private PictureSelector(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(FragmentActivity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }
}
