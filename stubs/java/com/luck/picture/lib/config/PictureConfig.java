// Stand-in for PictureSelector's PictureConfig (com.github.LuckSiege:PictureSelector), which no Maven
// registry serves: only the members this app calls.
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** selectionMode value that allows picking one item only. */
    public static final int SINGLE = 1;

    /** selectionMode value that allows picking more than one item. */
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
