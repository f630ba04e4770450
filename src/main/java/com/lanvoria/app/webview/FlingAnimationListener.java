/*
 * Receives FlingAnimation's per-step distances in onMove, then onComplete on the step that stops.
 */
package com.lanvoria.app.webview;

public interface FlingAnimationListener {

    void onMove(float deltaMoveX, float deltaMoveY);

    void onComplete();

}
