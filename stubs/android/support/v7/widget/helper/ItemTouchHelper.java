// Stand-in for the Android support library's ItemTouchHelper: a long press on a row starts a drag, moving over another row asks the Callback to move it, release ends the drag; the dragged row is drawn through ItemTouchUIUtil.
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rows are dragged only; the stand-in has no swipe gesture, so onSwiped is never called.
 */
public class ItemTouchHelper extends RecyclerView.ItemDecoration {

    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int START = LEFT << 2;
    public static final int END = RIGHT << 2;

    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    public static final int ACTION_STATE_DRAG = 2;

    private static final int DIRECTION_FLAG_COUNT = 8;
    private static final int ACTION_MODE_DRAG_MASK = 0xff << (DIRECTION_FLAG_COUNT * ACTION_STATE_DRAG);

    private final Callback callback;
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    private RecyclerView.ViewHolder selected;
    private int actionState = ACTION_STATE_IDLE;
    private int selectedFlags;
    private float initialTouchX;
    private float initialTouchY;
    private float dX;
    private float dY;
    private int selectedStartX;
    private int selectedStartY;

    private final RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            int action = event.getActionMasked();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && selected != null) {
                select(null, ACTION_STATE_IDLE);
            }
            return selected != null;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            if (selected == null) {
                return;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    updateDxDy(event);
                    moveIfNecessary();
                    recyclerView.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    select(null, ACTION_STATE_IDLE);
                    break;
            }
        }
    };

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        this.recyclerView = recyclerView;
        if (recyclerView == null) {
            return;
        }
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(onItemTouchListener);
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                startDragUnder(event);
            }
        });
    }

    private void startDragUnder(MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (child == null || selected != null || !callback.isLongPressDragEnabled()) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        int flags = callback.getMovementFlags(recyclerView, holder);
        if ((flags & ACTION_MODE_DRAG_MASK) == 0) {
            return;
        }
        selectedFlags = (flags & ACTION_MODE_DRAG_MASK) >> (DIRECTION_FLAG_COUNT * ACTION_STATE_DRAG);
        initialTouchX = event.getX();
        initialTouchY = event.getY();
        dX = 0;
        dY = 0;
        select(holder, ACTION_STATE_DRAG);
    }

    private void select(RecyclerView.ViewHolder holder, int newActionState) {
        RecyclerView.ViewHolder previous = selected;
        selected = holder;
        actionState = newActionState;
        if (holder != null) {
            selectedStartX = holder.itemView.getLeft();
            selectedStartY = holder.itemView.getTop();
            if (recyclerView.getParent() != null) {
                recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        callback.onSelectedChanged(selected, actionState);
        if (previous != null) {
            callback.clearView(recyclerView, previous);
        }
        recyclerView.invalidate();
    }

    private void updateDxDy(MotionEvent event) {
        dX = (selectedFlags & (LEFT | RIGHT | START | END)) == 0 ? 0 : event.getX() - initialTouchX;
        dY = (selectedFlags & (UP | DOWN)) == 0 ? 0 : event.getY() - initialTouchY;
    }

    /**
     * Asks the callback to move the dragged row onto the row its centre is now over.
     */
    private void moveIfNecessary() {
        View dragged = selected.itemView;
        float centerX = selectedStartX + dX + dragged.getWidth() / 2f;
        float centerY = selectedStartY + dY + dragged.getHeight() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != dragged && centerX >= child.getLeft() && centerX < child.getRight()
                    && centerY >= child.getTop() && centerY < child.getBottom()) {
                callback.onMove(recyclerView, selected, recyclerView.getChildViewHolder(child));
                return;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (selected != null) {
            int count = c.save();
            callback.onChildDraw(c, parent, selected, selectedStartX + dX - selected.itemView.getLeft(),
                    selectedStartY + dY - selected.itemView.getTop(), actionState, true);
            c.restoreToCount(count);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (selected != null) {
            int count = c.save();
            callback.onChildDrawOver(c, parent, selected, selectedStartX + dX - selected.itemView.getLeft(),
                    selectedStartY + dY - selected.itemView.getTop(), actionState, true);
            c.restoreToCount(count);
        }
    }

    public abstract static class Callback {

        private static final ItemTouchUIUtil UI_UTIL = new ItemTouchUIUtilImpl.Lollipop();

        /**
         * Packs drag and swipe directions the way getMovementFlags returns them.
         */
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return (swipeFlags | dragFlags) << (DIRECTION_FLAG_COUNT * ACTION_STATE_IDLE)
                    | swipeFlags << (DIRECTION_FLAG_COUNT * ACTION_STATE_SWIPE)
                    | dragFlags << (DIRECTION_FLAG_COUNT * ACTION_STATE_DRAG);
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (viewHolder != null) {
                UI_UTIL.onSelected(viewHolder.itemView);
            }
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            UI_UTIL.clearView(viewHolder.itemView);
        }

        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            UI_UTIL.onDraw(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
        }

        public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            UI_UTIL.onDrawOver(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
