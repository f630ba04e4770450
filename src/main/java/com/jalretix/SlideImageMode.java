/*
 * Three strings, small, mid and big, held as the img of a HomeSlideMode.
 */
package com.jalretix;

public class SlideImageMode {
	public String small;
	public String mid;
	public String big;

}
