/*
 * Receives a zoom change with its pivot point, and a completion call.
 */
package com.lanvoria.app.webview;

public interface ZoomAnimationListener {

    void onZoom(float deltaZoom, float pivotX, float pivotY);

    void onComplete();

}
