/*
 * One related-article row; the constructor passes view mode 1 to ArticleMode.
 */
package com.jalretix;

//新闻活动单个对象
public class ArticleRelevantItemMode extends ArticleMode implements
        Cloneable {

    public String tid;
    public int model;
    public int is_special;
    public String uid;
    public String uname;
    public String title;
    public String date;
    public String summary;
    public String tag;
    public String cover;
    public int position;
    public int like;
    public int count;

    public ArticleRelevantItemMode() {
        super(1);
    }

    /**
     * Object.clone copies the fields, and since all are strings or ints, the copy shares only
     * immutable values.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
