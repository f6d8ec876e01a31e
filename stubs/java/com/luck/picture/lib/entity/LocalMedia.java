// Stand-in for PictureSelector's LocalMedia (com.github.LuckSiege:PictureSelector), which no Maven
// registry serves: only the members this app calls.
package com.luck.picture.lib.entity;

/**
 * One picked item. The app tells videos from images by the duration: 0 is an image. Plain fields,
 * so Gson can carry a list of these between screens.
 */
public class LocalMedia {
    private String path;
    private String cutPath;
    private String mimeType;
    private long duration;

    public LocalMedia() {
    }

    public LocalMedia(String path, String mimeType, long duration) {
        this.path = path;
        this.cutPath = path;
        this.mimeType = mimeType;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Nothing is cropped here, so the cut path is the picked file itself. */
    public String getCutPath() {
        return cutPath != null ? cutPath : path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
