// Stand-in for PictureSelector's PictureMimeType (com.github.LuckSiege:PictureSelector), which no Maven
// registry serves: only the members this app calls.
package com.luck.picture.lib.config;

/** The kinds of media the gallery can be opened for. */
public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
