/*
 * Pairs the paging counters of ListMode with a list of comment rows that starts empty.
 */
package com.jalretix;

import java.util.ArrayList;

public class ArticleCommentList extends ListMode {
    public ArrayList<ArticleCommentItemMode> cim = new ArrayList<ArticleCommentItemMode>();
}
