package com.kwad.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the animated view half a turn about its vertical axis, like a card, in 700 ms. The first
 * half turns fromView away (0 to 90 degrees), the second brings toView in (-90 to 0 degrees); the
 * caller swaps the two views' visibility at the half-way point (350 ms). reverse() makes it turn
 * the other way, from toView back to fromView.
 */
public class FlipAnimation extends Animation {

    private static final long DURATION = 700;

    private Camera camera;

    private View fromView;
    private View toView;

    private float centerX;
    private float centerY;

    private boolean forward = true;

    /**
     * Creates a 3D flip animation between two views.
     *
     * @param fromView first view in the transition
     * @param toView   second view in the transition
     */
    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;

        setDuration(DURATION);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Flips the other way: the views trade roles and the turn runs in the opposite direction.
     */
    public void reverse() {
        forward = false;
        View switchView = toView;
        toView = fromView;
        fromView = switchView;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Angle for rotation: 0..180 over the animation
        final double radians = Math.PI * interpolatedTime;
        float degrees = (float) (180.0 * radians / Math.PI);

        // Past half way the other side is showing, so it is drawn turned back by 180 degrees
        // (-90 to 0) instead of appearing mirrored.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;
        }

        if (!forward) {
            degrees = -degrees;
        }

        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
