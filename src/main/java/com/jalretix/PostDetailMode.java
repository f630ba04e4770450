/*
 * Holds a post's detail fields and image list; it matches ArticleDetailMode minus url, htmlUrl and
 * collect_num.
 */
package com.jalretix;

import java.util.ArrayList;

public class PostDetailMode implements Cloneable {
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
    public int allow_comment;

    public String cover;
    public String avatar;
    public String uname;
    public String uid;
    public int like;
    public String tag;

    /**
     * Null until assigned, since the constructor leaves it unset.
     */
    public ArrayList<ImageListMode> image;

    public PostDetailMode() {

    }
}
