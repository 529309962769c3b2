package com.welreto.smarthome.device;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Pinch zoom and one-finger pan of a video surface inside its container. The callers size the
 * container to the stream's aspect ratio and the surface fills it, so the aspect ratio is not
 * needed here. Zoomed in, the surface is kept covering the whole container.
 */
public class ZoomPanTouchHandler implements View.OnTouchListener {

    private static final float MAX_SCALE = 4f;

    private final FrameLayout container;
    private final SurfaceView surface;
    private final ScaleGestureDetector scaleDetector;

    private boolean panning = false;
    private float lastX;
    private float lastY;

    public ZoomPanTouchHandler(FrameLayout container, final SurfaceView surface, float aspect) {
        this.container = container;
        this.surface = surface;
        surface.setPivotX(0f);
        surface.setPivotY(0f);
        this.scaleDetector = new ScaleGestureDetector(surface.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = surface.getScaleX();
                        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                        surface.setScaleX(newScale);
                        surface.setScaleY(newScale);
                        // The focus is in the surface's own (unscaled) coordinates: that point
                        // stays under the fingers.
                        moveTo(surface.getTranslationX() + detector.getFocusX() * (scale - newScale),
                                surface.getTranslationY() + detector.getFocusY() * (scale - newScale));
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        boolean oneFingerMove = action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress();
        if (oneFingerMove && panning) {
            moveTo(surface.getTranslationX() + event.getRawX() - lastX,
                    surface.getTranslationY() + event.getRawY() - lastY);
        }
        // A finger going down or up starts a new pan at the next one-finger move.
        panning = action == MotionEvent.ACTION_DOWN || oneFingerMove;
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    /**
     * Back to 1x with no offset.
     */
    public void reset() {
        surface.setScaleX(1f);
        surface.setScaleY(1f);
        surface.setTranslationX(0f);
        surface.setTranslationY(0f);
    }

    private void moveTo(float x, float y) {
        float scale = surface.getScaleX();
        surface.setTranslationX(Math.max(container.getWidth() * (1 - scale), Math.min(0f, x)));
        surface.setTranslationY(Math.max(container.getHeight() * (1 - scale), Math.min(0f, y)));
    }
}
