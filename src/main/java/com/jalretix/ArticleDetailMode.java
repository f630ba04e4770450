/*
 * Holds an article's detail fields and its image list, all filled in by callers, since the
 * constructor sets nothing.
 */
package com.jalretix;

import java.util.ArrayList;

public class ArticleDetailMode implements Cloneable {
    public String tid;
    public int model;
    public String title;
    public String summary;
    public String author;
    public int views;
    public int forward;
    public int reply;
    public String date;
    public String source;
    public String detail;
    public String url;
    public String htmlUrl;
    public int allow_comment;
    public int collect_num;

    public String cover;
    public String avatar;
    public String uname;
    public String uid;
    public int like;
    public String tag;

    /**
     * Null until assigned, because the constructor creates no list.
     */
    public ArrayList<ImageListMode> image;

    public ArticleDetailMode() {

    }
}
