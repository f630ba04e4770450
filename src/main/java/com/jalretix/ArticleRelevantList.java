/*
 * Paging counters from ListMode plus a list of related-article rows that starts empty.
 */
package com.jalretix;

import java.util.ArrayList;

public class ArticleRelevantList extends ListMode {
    public ArrayList<ArticleRelevantItemMode> wsm = new ArrayList<ArticleRelevantItemMode>();//新闻活动集合

    public ArticleRelevantList() {

    }
}
