// Stand-in for the Android support library's RecyclerView: creates and binds one row per adapter item, lays the rows out per its layout manager, scrolls, and re-binds on notify.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ViewGroup {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private final State state = new State();
    private final List<ItemDecoration> itemDecorations = new ArrayList<>();
    private final List<OnChildAttachStateChangeListener> childAttachListeners = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<OnItemTouchListener> itemTouchListeners = new ArrayList<>();
    private final int touchSlop;

    private Adapter adapter;
    private LayoutManager layout;
    // One holder per adapter position, in adapter order.
    private List<ViewHolder> holders = new ArrayList<>();
    private boolean dataChanged;
    private int lastWidthSpec = -1;
    private int lastHeightSpec = -1;
    private int contentLength;

    private int scrollState = SCROLL_STATE_IDLE;
    private OnItemTouchListener activeItemTouchListener;
    private float lastTouchX;
    private float lastTouchY;
    private float downTouchX;
    private float downTouchY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    // ---- adapter and layout manager

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.observers.add(this);
        }
        // A new adapter makes new holders for every row.
        setHolders(new ArrayList<ViewHolder>());
        markDataChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Any layout manager is taken here; the support library throws IllegalArgumentException when
     * the manager is already attached to another RecyclerView.
     */
    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        scrollTo(0, 0);
        markDataChanged();
    }

    public void addItemDecoration(ItemDecoration decor) {
        itemDecorations.add(decor);
        requestLayout();
        invalidate();
    }

    public void addOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        childAttachListeners.add(listener);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        itemTouchListeners.add(listener);
    }

    public ViewHolder getChildViewHolder(View child) {
        return ((LayoutParams) child.getLayoutParams()).viewHolder;
    }

    /**
     * The row under the point (x, y) of this view, or null.
     */
    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float left = child.getLeft() + child.getTranslationX() - getScrollX();
            float top = child.getTop() + child.getTranslationY() - getScrollY();
            if (x >= left && x < left + child.getWidth() && y >= top && y < top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    int positionOf(ViewHolder holder) {
        return holders.indexOf(holder);
    }

    void markDataChanged() {
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    /**
     * Rows change places at once with no animation and no rebinding; the support library animates
     * the move through its item animator. A move reported while a full rebuild is pending is
     * dropped, as that rebuild binds every row by position anyway.
     */
    void onItemMoved(int fromPosition, int toPosition) {
        if (dataChanged) {
            return;
        }
        List<ViewHolder> moved = new ArrayList<>(holders);
        moved.add(toPosition, moved.remove(fromPosition));
        holders = moved;
        detachAllViewsFromParent();
        for (int i = 0; i < holders.size(); i++) {
            View view = holders.get(i).itemView;
            attachViewToParent(view, i, view.getLayoutParams());
        }
        // Rows take their new places at once, so a drag going on sees them there.
        layoutNow();
    }

    // ---- rows

    /**
     * Makes holders match the adapter: one per position, reusing the holder that was at the same
     * position when its view type is the same, and binds every one.
     */
    private void updateHolders() {
        // Every adapter item gets a bound holder and a child view, whether on screen or not; the
        // support library creates and binds only the rows its layout manager shows and recycles
        // the rest through a pool.
        dataChanged = false;
        List<ViewHolder> updated = new ArrayList<>();
        if (adapter != null && layout != null) {
            int count = adapter.getItemCount();
            for (int position = 0; position < count; position++) {
                int viewType = adapter.getItemViewType(position);
                ViewHolder holder = position < holders.size() ? holders.get(position) : null;
                if (holder == null || holder.itemViewType != viewType) {
                    holder = adapter.onCreateViewHolder(this, viewType);
                    holder.itemViewType = viewType;
                }
                updated.add(holder);
            }
        }
        setHolders(updated);
        for (int position = 0; position < updated.size(); position++) {
            adapter.onBindViewHolder(updated.get(position), position);
        }
    }

    private void setHolders(List<ViewHolder> updated) {
        Map<ViewHolder, Boolean> kept = new IdentityHashMap<>();
        for (ViewHolder holder : updated) {
            kept.put(holder, Boolean.TRUE);
        }
        List<ViewHolder> removed = new ArrayList<>();
        for (ViewHolder holder : holders) {
            if (!kept.containsKey(holder)) {
                removed.add(holder);
            }
        }
        Map<ViewHolder, Boolean> old = new IdentityHashMap<>();
        for (ViewHolder holder : holders) {
            old.put(holder, Boolean.TRUE);
        }
        detachAllViewsFromParent();
        for (ViewHolder holder : removed) {
            holder.owner = null;
            removeDetachedView(holder.itemView, false);
            for (OnChildAttachStateChangeListener listener : new ArrayList<>(childAttachListeners)) {
                listener.onChildViewDetachedFromWindow(holder.itemView);
            }
        }
        holders = updated;
        List<View> added = new ArrayList<>();
        for (int i = 0; i < updated.size(); i++) {
            ViewHolder holder = updated.get(i);
            View view = holder.itemView;
            if (old.containsKey(holder)) {
                attachViewToParent(view, i, view.getLayoutParams());
            } else {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                LayoutParams lp = params == null ? generateDefaultLayoutParams()
                        : params instanceof LayoutParams ? (LayoutParams) params : generateLayoutParams(params);
                lp.viewHolder = holder;
                holder.owner = this;
                addViewInLayout(view, i, lp, true);
                added.add(view);
            }
        }
        for (View view : added) {
            for (OnChildAttachStateChangeListener listener : new ArrayList<>(childAttachListeners)) {
                listener.onChildViewAttachedToWindow(view);
            }
        }
    }

    // ---- measuring and layout

    private static int childMeasureSpec(int available, int childDimension, boolean scrollDirection) {
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        }
        if (available < 0 || (scrollDirection && childDimension == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        return MeasureSpec.makeMeasureSpec(Math.max(0, available),
                childDimension == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }

    private static int available(int spec, int padding) {
        return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? -1 : Math.max(0, MeasureSpec.getSize(spec) - padding);
    }

    private static int resolve(int spec, int wanted) {
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return MeasureSpec.getSize(spec);
            case MeasureSpec.AT_MOST:
                return Math.min(wanted, MeasureSpec.getSize(spec));
            default:
                return wanted;
        }
    }

    /**
     * Measures every row and works out its place in the content: rows of span count cells, one after
     * another along the scroll direction. Returns the content size across the scroll direction.
     */
    private int measureRows(int widthSpec, int heightSpec) {
        boolean vertical = layout.getOrientation() == VERTICAL;
        int spanCount = layout.getSpanCount();
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainPadding = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int crossAvailable = available(vertical ? widthSpec : heightSpec, crossPadding);
        int mainAvailable = available(vertical ? heightSpec : widthSpec, mainPadding);
        int cellSize = crossAvailable < 0 ? -1 : crossAvailable / spanCount;

        int mainOffset = 0;
        int crossContent = 0;
        for (int rowStart = 0; rowStart < holders.size(); rowStart += spanCount) {
            int rowLength = 0;
            int crossOffset = 0;
            for (int position = rowStart; position < Math.min(rowStart + spanCount, holders.size()); position++) {
                View child = holders.get(position).itemView;
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                Rect insets = lp.decorInsets;
                insets.setEmpty();
                Rect offsets = new Rect();
                // Every decoration is asked for offsets on each measure; the support library
                // caches each child's insets until they are marked dirty.
                for (ItemDecoration decor : itemDecorations) {
                    offsets.setEmpty();
                    decor.getItemOffsets(offsets, child, this, state);
                    insets.left += offsets.left;
                    insets.top += offsets.top;
                    insets.right += offsets.right;
                    insets.bottom += offsets.bottom;
                }
                int horizontalUsed = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
                int verticalUsed = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
                int crossUsed = vertical ? horizontalUsed : verticalUsed;
                int mainUsed = vertical ? verticalUsed : horizontalUsed;
                int crossSpec = childMeasureSpec(cellSize < 0 ? -1 : cellSize - crossUsed,
                        vertical ? lp.width : lp.height, false);
                int mainSpec = childMeasureSpec(mainAvailable < 0 ? -1 : mainAvailable - mainUsed,
                        vertical ? lp.height : lp.width, true);
                child.measure(vertical ? crossSpec : mainSpec, vertical ? mainSpec : crossSpec);
                int childMain = (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + mainUsed;
                int childCross = (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + crossUsed;
                lp.mainOffset = mainOffset;
                lp.crossOffset = crossOffset;
                crossOffset += cellSize < 0 ? childCross : cellSize;
                rowLength = Math.max(rowLength, childMain);
                crossContent = Math.max(crossContent, cellSize < 0 ? crossOffset : lp.crossOffset + childCross);
            }
            mainOffset += rowLength;
        }
        contentLength = mainOffset;
        return crossContent;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        lastWidthSpec = widthSpec;
        lastHeightSpec = heightSpec;
        if (layout == null) {
            setMeasuredDimension(resolve(widthSpec, getPaddingLeft() + getPaddingRight()),
                    resolve(heightSpec, getPaddingTop() + getPaddingBottom()));
            return;
        }
        if (dataChanged) {
            updateHolders();
        }
        int crossContent = measureRows(widthSpec, heightSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        if (layout.getOrientation() == VERTICAL) {
            setMeasuredDimension(resolve(widthSpec, crossContent + horizontalPadding),
                    resolve(heightSpec, contentLength + verticalPadding));
        } else {
            setMeasuredDimension(resolve(widthSpec, contentLength + horizontalPadding),
                    resolve(heightSpec, crossContent + verticalPadding));
        }
    }

    private void placeRows() {
        boolean vertical = layout.getOrientation() == VERTICAL;
        for (ViewHolder holder : holders) {
            View child = holder.itemView;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.decorInsets.left + lp.leftMargin + (vertical ? lp.crossOffset : lp.mainOffset);
            int top = getPaddingTop() + lp.decorInsets.top + lp.topMargin + (vertical ? lp.mainOffset : lp.crossOffset);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // Content that got shorter pulls the scroll position back into range.
        int maxScroll = maxScroll();
        if (vertical && getScrollY() > maxScroll) {
            scrollTo(0, maxScroll);
        } else if (!vertical && getScrollX() > maxScroll) {
            scrollTo(maxScroll, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout == null) {
            return;
        }
        if (dataChanged) {
            // Changed after the last measure: measure again at the same size.
            updateHolders();
            measureRows(lastWidthSpec, lastHeightSpec);
        }
        placeRows();
    }

    private void layoutNow() {
        if (layout == null || lastWidthSpec == -1) {
            return;
        }
        if (dataChanged) {
            updateHolders();
        }
        measureRows(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        placeRows();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        } else if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    // ---- drawing

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decor : itemDecorations) {
            decor.onDraw(canvas, this, state);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (ItemDecoration decor : itemDecorations) {
            decor.onDrawOver(canvas, this, state);
        }
    }

    // ---- scrolling

    private int maxScroll() {
        if (layout == null) {
            return 0;
        }
        int size = layout.getOrientation() == VERTICAL
                ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentLength - size);
    }

    /**
     * Scrolls along the layout manager's direction, within the content, and tells the scroll
     * listeners how far it went.
     */
    @Override
    public void scrollBy(int x, int y) {
        if (layout == null) {
            return;
        }
        if (dataChanged) {
            layoutNow();
        }
        boolean vertical = layout.getOrientation() == VERTICAL;
        int maxScroll = maxScroll();
        int dx = vertical ? 0 : Math.max(0, Math.min(maxScroll, getScrollX() + x)) - getScrollX();
        int dy = vertical ? Math.max(0, Math.min(maxScroll, getScrollY() + y)) - getScrollY() : 0;
        if (dx == 0 && dy == 0) {
            return;
        }
        // Scrolling moves this view's own scroll position, so getScrollX and getScrollY change;
        // the support library ignores scrollTo with a warning and offsets its children instead,
        // leaving the View scroll at zero.
        scrollTo(getScrollX() + dx, getScrollY() + dy);
        // onScrolled comes only from an actual move here; the support library also calls it with
        // zero distances after a layout pass.
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return layout != null && layout.getOrientation() == HORIZONTAL
                && (direction < 0 ? getScrollX() > 0 : getScrollX() < maxScroll());
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return layout != null && layout.getOrientation() == VERTICAL
                && (direction < 0 ? getScrollY() > 0 : getScrollY() < maxScroll());
    }

    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, newState);
        }
    }

    // ---- touch: item touch listeners first, then drag scrolling

    private boolean dispatchItemTouchIntercept(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_DOWN) {
            activeItemTouchListener = null;
        }
        for (OnItemTouchListener listener : new ArrayList<>(itemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, event) && action != MotionEvent.ACTION_CANCEL) {
                activeItemTouchListener = listener;
                return true;
            }
        }
        return false;
    }

    private boolean dispatchItemTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (activeItemTouchListener != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                activeItemTouchListener = null;
            } else {
                activeItemTouchListener.onTouchEvent(this, event);
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    activeItemTouchListener = null;
                }
                return true;
            }
        }
        if (action != MotionEvent.ACTION_DOWN) {
            for (OnItemTouchListener listener : new ArrayList<>(itemTouchListeners)) {
                if (listener.onInterceptTouchEvent(this, event)) {
                    activeItemTouchListener = listener;
                    return true;
                }
            }
        }
        return false;
    }

    private boolean trackScrollDrag(MotionEvent event) {
        boolean vertical = layout.getOrientation() == VERTICAL;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTouchX = lastTouchX = event.getX();
                downTouchY = lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moved = vertical ? event.getY() - downTouchY : event.getX() - downTouchX;
                if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(moved) > touchSlop) {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else if (scrollState == SCROLL_STATE_DRAGGING) {
                    int dx = Math.round(lastTouchX - event.getX());
                    int dy = Math.round(lastTouchY - event.getY());
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    scrollBy(vertical ? 0 : dx, vertical ? dy : 0);
                }
                break;
            // Lifting the finger stops scrolling at once; there is no fling, so
            // SCROLL_STATE_SETTLING is never entered, unlike the support library, which can fling
            // on release with the finger's velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                break;
        }
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (dispatchItemTouchIntercept(event)) {
            return true;
        }
        if (layout == null) {
            return false;
        }
        return trackScrollDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dispatchItemTouch(event)) {
            return true;
        }
        if (layout == null) {
            return false;
        }
        trackScrollDrag(event);
        return true;
    }

    // ---- inner types

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : new ArrayList<>(observers)) {
                recyclerView.markDataChanged();
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (RecyclerView recyclerView : new ArrayList<>(observers)) {
                recyclerView.onItemMoved(fromPosition, toPosition);
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int itemViewType;
        RecyclerView owner;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            // After notifyDataSetChanged this still gives the holder's old index until the next
            // layout rebuilds the rows; the support library returns NO_POSITION for a holder
            // invalidated that way.
            return owner == null ? NO_POSITION : owner.positionOf(this);
        }
    }

    public abstract static class ItemDecoration {

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static class State {
    }

    public static class LayoutParams extends MarginLayoutParams {

        ViewHolder viewHolder;
        final Rect decorInsets = new Rect();
        int mainOffset;
        int crossOffset;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super((MarginLayoutParams) source);
        }
    }

    public interface OnChildAttachStateChangeListener {

        void onChildViewAttachedToWindow(View view);

        void onChildViewDetachedFromWindow(View view);
    }

    public abstract static class OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public interface OnItemTouchListener {

        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);
    }

    /**
     * Places the rows; the stand-in's managers differ only in direction and number of columns.
     */
    public abstract static class LayoutManager {

        abstract int getOrientation();

        abstract int getSpanCount();
    }
}
