/*
 * A comment record that can be serialized and cloned; modeview is its own field starting at 0,
 * since the class does not extend ArticleMode.
 */
package com.jalretix;

import java.io.Serializable;

public class CommentItemMode implements Serializable, Cloneable {

    public String cid;
    public String tid;
    public int type;
    public String date;
    public String status;
    public String uname;
    public String avatar;
    public String detail;
    public CommentQuot quot;
    public String uid;
    public int modeview = 0;

    private static final long serialVersionUID = 1L;

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
