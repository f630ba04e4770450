/*
 * One step of a view animation; FlingAnimation's update returns false once it stops.
 */
package com.lanvoria.app.webview;

public interface Animation {

    boolean update(GestureImageView view, long deltaTimeMillis);

}
