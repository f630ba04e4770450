/*
 * Single callback taking the x and y move deltas of one step.
 */
package com.lanvoria.app.webview;

public interface MoveAnimationListener {

    void onMove(float deltaMoveX, float deltaMoveY);

}
