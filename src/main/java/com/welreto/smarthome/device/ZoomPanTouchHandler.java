package com.welreto.smarthome.device;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Pinch zoom and one-finger pan of a video surface inside its container. The surface fills the
 * container at 1x; zooming scales it around the pinch point and panning moves it, always keeping
 * the picture (the stream's aspect ratio fitted into the container) covering the area it covered
 * at 1x.
 */
public class ZoomPanTouchHandler implements View.OnTouchListener {

    private static final float MAX_SCALE = 4f;

    private final FrameLayout container;
    private final SurfaceView surface;
    private final float aspect;
    private final ScaleGestureDetector scaleDetector;

    private float scale = 1f;
    private float translationX = 0f;
    private float translationY = 0f;

    private boolean panning = false;
    private float lastX;
    private float lastY;

    public ZoomPanTouchHandler(FrameLayout container, SurfaceView surface, float aspect) {
        this.container = container;
        this.surface = surface;
        this.aspect = aspect > 0 ? aspect : 1f;
        this.scaleDetector = new ScaleGestureDetector(surface.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The focus point is in the surface's own (unscaled) coordinates.
                        float focusX = translationX + detector.getFocusX() * scale;
                        float focusY = translationY + detector.getFocusY() * scale;
                        zoomTo(scale * detector.getScaleFactor(), focusX, focusY);
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                panning = true;
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    if (panning && scale > 1f) {
                        panBy(x - lastX, y - lastY);
                    }
                    panning = true;
                    lastX = x;
                    lastY = y;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger starts a new pan at its next move.
                panning = false;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                panning = false;
                break;
        }
        return true;
    }

    /**
     * Back to 1x with no offset.
     */
    public void reset() {
        scale = 1f;
        translationX = 0f;
        translationY = 0f;
        panning = false;
        apply();
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        // Keeps the container point under the fingers in place.
        translationX = focusX - (focusX - translationX) * newScale / scale;
        translationY = focusY - (focusY - translationY) * newScale / scale;
        scale = newScale;
        apply();
    }

    private void panBy(float dx, float dy) {
        translationX += dx;
        translationY += dy;
        apply();
    }

    private void apply() {
        float width = container.getWidth();
        float height = container.getHeight();

        // The picture at 1x: the stream's aspect ratio fitted into the container, centred.
        float pictureWidth = Math.min(width, height * aspect);
        float pictureHeight = pictureWidth / aspect;
        float pictureLeft = (width - pictureWidth) / 2f;
        float pictureTop = (height - pictureHeight) / 2f;

        translationX = clamp(translationX,
                pictureLeft + pictureWidth - (pictureLeft + pictureWidth) * scale,
                pictureLeft - pictureLeft * scale);
        translationY = clamp(translationY,
                pictureTop + pictureHeight - (pictureTop + pictureHeight) * scale,
                pictureTop - pictureTop * scale);

        surface.setPivotX(0f);
        surface.setPivotY(0f);
        surface.setScaleX(scale);
        surface.setScaleY(scale);
        surface.setTranslationX(translationX);
        surface.setTranslationY(translationY);
    }

    private static float clamp(float value, float min, float max) {
        if (min > max) {
            return (min + max) / 2f;
        }
        return Math.max(min, Math.min(max, value));
    }
}
