/*
 * Displays all of an adapter's items as one horizontal strip that scrolls by dragging. setAdapter
 * and the data observer both call populate, which rebuilds the children. onMeasure records
 * contentWidth, which maxScroll and clamp use to bound scrollX in onLayout and during drags.
 * onInterceptTouchEvent and onTouchEvent share downX, lastX and dragging. Once a horizontal move
 * passes the touch slop, the gesture is taken from the children and the parent is told not to
 * intercept.
 */
package com.drarilia.shendai.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows every view of its adapter in one row, left to right, scrolled sideways by dragging.
 * Child i is the adapter's view for position i; the row is rebuilt when the adapter's data
 * changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * The data observer is registered with this adapter only while it is set.
     */
    private ListAdapter adapter;
    /**
     * Sum of the children's measured widths, padding excluded, written by onMeasure. It stays 0
     * before the first measure, so no scrolling is possible until then.
     */
    private int contentWidth;
    private int touchSlop;
    private float lastX;
    /**
     * X where the current gesture went down, used to test the slop. lastX is the previous x used
     * for each scroll delta.
     */
    private float downX;
    private boolean dragging;

    /**
     * Both a change and an invalidation rebuild the whole row.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is removed from the old adapter first, so that adapter's later changes no
        // longer rebuild this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter always starts scrolled to the left edge.
        scrollTo(0, 0);
        populate();
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported: there is no selected view, and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Replaces every child with a fresh view from the adapter.
     */
    private void populate() {
        int count = adapter == null ? 0 : adapter.getCount();
        // The old children are kept so each can be offered to the adapter as the convertView for
        // the same position. Example: with 3 old children and 5 items, positions 0 to 2 get the
        // old views and positions 3 and 4 get null.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        // The InLayout variants skip a layout request on every removal and add. One requestLayout
        // at the end covers them all.
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            // Index -1 appends, so child i is always the view for adapter position i.
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int totalWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Children with a fixed width get exactly that width. Others get an UNSPECIFIED width,
            // including MATCH_PARENT, so their natural width is not limited by this view, which is
            // what makes the row wider than the view and scrollable.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        contentWidth = totalWidth;
        // The reported width is capped by the spec. The part of the content beyond it is the
        // scroll range.
        int width = resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + verticalPadding, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children sit end to end in content coordinates. scrollX shifts all of them together when
        // drawing.
        int x = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // scrollX is clamped again after each layout, because the content or the view may have
        // narrowed. Example: fewer items after a data change.
        scrollTo(clamp(getScrollX()), 0);
    }

    private int maxScroll() {
        // Example: content 900, padding 10 + 10, width 400 gives 520. Content that fits gives 0.
        return Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    /**
     * DOWN only records the start and returns false, so children still receive it and taps on them
     * work. Once a MOVE passes the slop, this returns true: children get a CANCEL and the rest of
     * the gesture goes to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // lastX is reset to where dragging began, so the first scroll step does not
                    // jump by the slop distance.
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    /**
     * Runs for intercepted gestures, and for gestures whose DOWN no child took. Returning true on
     * DOWN keeps the rest of the gesture coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // dx is positive when the finger moves left, which scrolls toward the end.
                    // Example: lastX 200, x 180 gives dx 20. If scrollX is 510 and maxScroll is
                    // 520, clamp gives 520, so scrollBy moves only 10.
                    int dx = (int) (lastX - ev.getX());
                    scrollBy(clamp(getScrollX() + dx) - getScrollX(), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
