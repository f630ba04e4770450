/*
 * Content row whose constructor passes view mode 0 to ArticleMode; clone is a field-by-field copy.
 */
package com.jalretix;

public class ArticleDetailContentMode extends ArticleMode implements Cloneable {
    public String message;
    public int type;
    /**
     * Stays -1 until a caller assigns a position.
     */
    public int position = -1;
    // hides the inherited modeview
    public int modeview = 0;

    public ArticleDetailContentMode() {
        super(0);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
