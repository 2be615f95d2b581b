/* Stand-in for PictureSelector's LocalMedia (see PictureSelector): one picked file, by its path. */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
