/*
 * Holds one comment row; the constructor passes view mode 2 to ArticleMode.
 */
package com.jalretix;

public class ArticleCommentItemMode extends ArticleMode implements Cloneable {

    public String cid;
    public String tid;
    public String uid;
    public String date;
    public String status;
    public String uname;
    public String avatar;
    public String detail;
    public CommentQuot quot;
    public int type;

    public int position;

    public ArticleCommentItemMode() {
        super(2);
    }//已评论item加载

    /**
     * Object.clone copies fields only, so a clone shares the same quot object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
