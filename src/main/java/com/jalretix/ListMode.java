/*
 * Paging counters shared by the list classes, each starting at 0.
 */
package com.jalretix;

public class ListMode {
    public int total = 0;
    public int limit = 0;
    public int page_count = 0;
    public int page = 0;

}
