/*
 * Serializable article summary whose fields are all strings, ints or a boolean.
 */
package com.jalretix;

import java.io.Serializable;

//新闻资讯接口json参数集合
public class ArticleSummaryItem implements Serializable {

    public String tid;
    public int model;
    public boolean is_read;
    public String summary;
    public int repay;
    public int collect_num;
    public String category_name;
    public String title;
    public String date;
    public String cover;
    public int is_special;
    public int like;
    public String tag;
    public String uid;
    public String uname;


    /**
     * An explicit id means serialized data is checked against this number instead of one computed
     * from the class shape.
     */
    private static final long serialVersionUID = 1L;
}
