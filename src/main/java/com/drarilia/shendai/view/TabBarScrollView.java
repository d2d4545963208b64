/*
 * Renders a sideways-scrolling bar of text tabs inside one horizontal LinearLayout, tabBox.
 * setTabBoxView must be called before init to affect the tabs, because init reads tabBox,
 * boxHeight and boxWidth. init sizes each tab to the bar width divided by visibleCount. select
 * marks one tab selected, lets the listener restyle all tabs, then scrolls to center the tab in a
 * posted runnable. onSizeChanged recomputes the widths. dispatchDraw draws a triangle under the
 * current tab when containArrow is set.
 */
package com.drarilia.shendai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.shendai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sideways-scrolling row of text tabs. Each tab is a TextView tagged with its Integer index;
 * the listener styles every tab (initTextView) whenever the selection changes and is told of
 * taps (onClickSubNav).
 */
public class TabBarScrollView extends HorizontalScrollView {

    public interface ClickSubNavListener {
        void initTextView(TextView tv);

        void onClickSubNav(View v, int pos, TextView tv);
    }

    private LinearLayout tabBox;
    /**
     * Height given to each tab. The default MATCH_PARENT fills the row.
     */
    private int boxHeight = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * Fallback width for tabWidth when the bar has not been measured yet. Values of 0 or less fall
     * through to the screen width.
     */
    private int boxWidth;
    private boolean containArrow;
    /**
     * How many tabs fit across the bar. init keeps it at least 1, so the division in tabWidth is
     * never by zero.
     */
    private int visibleCount = 1;
    /**
     * Read later by the posted scroll and by dispatchDraw, so the most recent selection wins.
     */
    private int currentTab = 0;
    /**
     * Same order as the tabs, so a list index, a tag and a click's pos all name the same tab.
     */
    private final List<TextView> tabViews = new ArrayList<>();
    private ClickSubNavListener listener;
    /**
     * The paint and path are reused on every draw.
     */
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();

    public TabBarScrollView(Context context) {
        super(context);
        setup(context);
    }

    public TabBarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public TabBarScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        arrowPaint.setColor(context.getResources().getColor(R.color.main_color));
        tabBox = new LinearLayout(context);
        tabBox.setOrientation(LinearLayout.HORIZONTAL);
        tabBox.setGravity(Gravity.CENTER_VERTICAL);
        // A wrap_content width lets the row grow past the bar, which is what makes it scroll.
        addView(tabBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the row holding the tabs (null keeps the bar's own row), the tab height and the box
     * width in px. The width is used for the tab widths until the bar itself has been measured.
     */
    public void setTabBoxView(LinearLayout box, int height, int width) {
        // A box that already has a parent is used where it is. Only a box with no parent is added
        // to this bar.
        if (box != null && box != tabBox) {
            removeView(tabBox);
            if (box.getParent() == null) {
                addView(box);
            }
            tabBox = box;
        }
        boxHeight = height;
        boxWidth = width;
    }

    /**
     * Whether a small arrow is drawn under the selected tab.
     */
    public void setContainArrow(boolean containArrow) {
        this.containArrow = containArrow;
        invalidate();
    }

    public void init(Context activity, List<String> tabs, int visibleCount, ClickSubNavListener listener) {
        this.visibleCount = Math.max(1, visibleCount);
        this.listener = listener;
        // Calling init again replaces any earlier tabs.
        tabBox.removeAllViews();
        tabViews.clear();
        // One width is used for every tab. Example: width 1080 with visibleCount 4 gives 270 each;
        // 6 tabs make a 1620 px row, so the bar scrolls 540 px.
        int tabWidth = tabWidth();
        for (int i = 0; i < tabs.size(); i++) {
            final TextView tv = new TextView(activity);
            final int pos = i;
            tv.setText(tabs.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTag(Integer.valueOf(i));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before select runs, so during onClickSubNav the tabs
                    // still show the previous selection.
                    if (TabBarScrollView.this.listener != null) {
                        TabBarScrollView.this.listener.onClickSubNav(v, pos, tv);
                    }
                    selectCurrentTab(pos);
                }
            });
            tabBox.addView(tv, new LinearLayout.LayoutParams(tabWidth, boxHeight));
            tabViews.add(tv);
            if (listener != null) {
                // Each new tab is styled while still unselected.
                listener.initTextView(tv);
            }
        }
    }

    public void selectCurrentTab(int position) {
        select(position, true);
    }

    public void selectCurrentTabNoAnimation(int position) {
        select(position, false);
    }

    private void select(int position, final boolean smooth) {
        // No range check here. An out-of-range position leaves every tab unselected, draws no
        // arrow, and makes the posted scroll return early.
        currentTab = position;
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tv = tabViews.get(i);
            tv.setSelected(i == position);
            if (listener != null) {
                listener.initTextView(tv);
            }
        }
        invalidate();
        // Posting lets a pending layout give the tabs their positions first, for example right
        // after init when getLeft is still 0.
        post(new Runnable() {
            @Override
            public void run() {
                if (currentTab < 0 || currentTab >= tabViews.size()) {
                    return;
                }
                TextView tv = tabViews.get(currentTab);
                // Example: tab left 540, width 270, bar width 1080 gives x = 540 + 135 - 540 =
                // 135. HorizontalScrollView clamps the scroll, so the first tab's negative x ends
                // up at 0.
                int x = tv.getLeft() + tv.getWidth() / 2 - getWidth() / 2;
                if (smooth) {
                    smoothScrollTo(x, 0);
                } else {
                    scrollTo(x, 0);
                }
            }
        });
    }

    private int tabWidth() {
        int width = getWidth() > 0 ? getWidth() : boxWidth;
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Integer division drops the remainder. Example: 1000 / 3 gives 333 per tab, leaving 1 px
        // unused.
        return width / visibleCount;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change affects tab widths. Widths are set in a posted runnable, so the new
        // params are applied after the current layout pass.
        if (w != oldw && !tabViews.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    int tabWidth = tabWidth();
                    for (TextView tv : tabViews) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
                        lp.width = tabWidth;
                        tv.setLayoutParams(lp);
                    }
                }
            });
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!containArrow || currentTab < 0 || currentTab >= tabViews.size()) {
            return;
        }
        TextView tv = tabViews.get(currentTab);
        float density = getResources().getDisplayMetrics().density;
        // x is in content coordinates, like the children, so the arrow moves with its tab when
        // scrolled.
        float cx = tabBox.getLeft() + tv.getLeft() + tv.getWidth() / 2f;
        float bottom = getHeight() - getPaddingBottom();
        // Example at density 3: half is 15 px, so the triangle has a 30 px base on the bottom edge
        // and its tip 15 px above it.
        float half = 5 * density;
        arrowPath.reset();
        arrowPath.moveTo(cx - half, bottom);
        arrowPath.lineTo(cx + half, bottom);
        arrowPath.lineTo(cx, bottom - half);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);
    }
}
