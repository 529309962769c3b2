// Stand-in for the Android support library's DrawerLayout: a FrameLayout whose children with a left/right layout_gravity are drawers, shown when open and hidden when closed.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {

        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public static final int STATE_IDLE = 0;

    private static final int DEFAULT_SCRIM_COLOR = 0x99000000;

    private final List<DrawerListener> listeners = new ArrayList<>();
    private final List<View> openDrawers = new ArrayList<>();
    private final Paint scrimPaint = new Paint();
    private boolean closeOnRelease;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrimPaint.setColor(DEFAULT_SCRIM_COLOR);
    }

    public void setScrimColor(int color) {
        scrimPaint.setColor(color);
        invalidate();
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    /**
     * With no drawer of that gravity the lookup gives null, and the view overload then throws a
     * NullPointerException; the support library throws IllegalArgumentException instead.
     */
    public void openDrawer(int gravity) {
        openDrawer(findDrawerWithGravity(gravity));
    }

    /**
     * Opens at once with no slide animation, firing onDrawerSlide with 1, onDrawerOpened and an
     * idle state together; the support library animates and reports offsets as the drawer moves.
     */
    public void openDrawer(View drawerView) {
        if (openDrawers.contains(drawerView)) {
            return;
        }
        openDrawers.add(drawerView);
        drawerView.setVisibility(VISIBLE);
        invalidate();
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawerView, 1f);
            listener.onDrawerOpened(drawerView);
            listener.onDrawerStateChanged(STATE_IDLE);
        }
    }

    /**
     * With no drawer of that gravity this returns silently, where the support library throws
     * IllegalArgumentException.
     */
    public void closeDrawer(int gravity) {
        closeDrawer(findDrawerWithGravity(gravity));
    }

    public void closeDrawer(View drawerView) {
        if (!openDrawers.remove(drawerView)) {
            return;
        }
        drawerView.setVisibility(INVISIBLE);
        invalidate();
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawerView, 0f);
            listener.onDrawerClosed(drawerView);
            listener.onDrawerStateChanged(STATE_IDLE);
        }
    }

    public void closeDrawers() {
        for (View drawer : new ArrayList<>(openDrawers)) {
            closeDrawer(drawer);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        return drawer != null && isDrawerOpen(drawer);
    }

    public boolean isDrawerOpen(View drawerView) {
        return openDrawers.contains(drawerView);
    }

    private int horizontalGravity(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawerView(View child) {
        if (child == null || child.getParent() != this) {
            return false;
        }
        int gravity = horizontalGravity(((LayoutParams) child.getLayoutParams()).gravity);
        return gravity == Gravity.LEFT || gravity == Gravity.RIGHT;
    }

    private View findDrawerWithGravity(int gravity) {
        int wanted = horizontalGravity(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && horizontalGravity(((LayoutParams) child.getLayoutParams()).gravity) == wanted) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A closed drawer stays hidden; an open one shows over the content.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                int visibility = openDrawers.contains(child) ? VISIBLE : INVISIBLE;
                if (child.getVisibility() != visibility) {
                    child.setVisibility(visibility);
                }
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (!openDrawers.isEmpty() && !isDrawerView(child) && scrimPaint.getAlpha() != 0) {
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), scrimPaint);
        }
        return result;
    }

    private boolean isOverOpenDrawer(MotionEvent event) {
        for (View drawer : openDrawers) {
            if (event.getX() >= drawer.getLeft() && event.getX() < drawer.getRight()
                    && event.getY() >= drawer.getTop() && event.getY() < drawer.getBottom()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a tap on the content closes drawers here; the support library also lets an edge swipe
     * or a drag open and close them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A touch on the content beside an open drawer closes the drawers.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            closeOnRelease = !openDrawers.isEmpty() && !isOverOpenDrawer(event);
        }
        return closeOnRelease || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!closeOnRelease) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            closeOnRelease = false;
            closeDrawers();
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            closeOnRelease = false;
        }
        return true;
    }
}
