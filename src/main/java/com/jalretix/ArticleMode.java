/*
 * Base for list rows, storing the view mode that each subclass passes to its constructor.
 */
package com.jalretix;

public class ArticleMode {

    public int modeview;

    public ArticleMode(int mode) {
        modeview = mode;
    }
}
