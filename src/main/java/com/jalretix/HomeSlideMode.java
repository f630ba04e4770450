/*
 * One slide record holding text fields, an href, a tid and a SlideImageMode.
 */
package com.jalretix;

//轮播接口
public class HomeSlideMode implements Cloneable {

    public String title;
    public String desc;
    public String thumb;
    public String tag;
    public String href;
    public SlideImageMode img;

    public String tid;
}
