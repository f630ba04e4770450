/*
 * Decays a fling: each update turns velocity into a distance for the elapsed time, reports it to
 * the listener, then scales velocity by factor until an axis falls to threshold.
 */
package com.lanvoria.app.webview;

public class FlingAnimation implements Animation {

    private float velocityX;
    private float velocityY;

    private float factor = 0.95f;
    private float threshold = 10f;

    private FlingAnimationListener listener;

    public FlingAnimation() {}

    public boolean update(GestureImageView view, long deltaTimeMillis) {
        float deltaMoveX = velocityX * (deltaTimeMillis / 1000f);
        float deltaMoveY = velocityY * (deltaTimeMillis / 1000f);

        velocityX *= factor;
        velocityY *= factor;

        // Both axes must stay above threshold, so a fling of 1000 and 20 units per second ends on
        // the 14th call, when Y reaches 20 × 0.95^14 ≈ 9.75.
        boolean inMotion = (Math.abs(velocityX) > threshold) && (Math.abs(velocityY) > threshold);

        if (listener != null) {
            listener.onMove(deltaMoveX, deltaMoveY);
            if (!inMotion) listener.onComplete();
        }

        return inMotion;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }

}
