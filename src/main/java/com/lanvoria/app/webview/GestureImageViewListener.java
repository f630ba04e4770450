/*
 * Callbacks for a touch point, a position and a zoom value, each given as floats.
 */
package com.lanvoria.app.webview;

public interface GestureImageViewListener {

    void onTouch(float x, float y);

    void onPosition(float x, float y);

    void onScale(float zoom);

}
