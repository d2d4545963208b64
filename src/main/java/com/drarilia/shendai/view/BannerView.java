/*
 * Cycles pages with a self-rescheduling Runnable on a main-thread Handler. setAdapter resets the
 * cache, pages and dots and shows page 0; restart arms the timer only while the view is attached;
 * each tick calls showPage for the next position. Views are built once per position through the
 * adapter and cached in pageViews until the next setAdapter.
 */
package com.drarilia.shendai.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarilia.shendai.R;

/**
 * Shows its adapter's views one at a time and moves to the next every switch time, with a row of
 * dots marking the current one. The adapter's count is read again on every switch, so items added
 * to its data later are shown too.
 */
public class BannerView extends FrameLayout {

    public interface Adapter {
        boolean isEmpty();

        View getView(int position);

        int getCount();
    }

    private FrameLayout page;
    private LinearLayout dotBox;
    private Adapter adapter;
    private long switchTime = 3000;
    private int current = 0;
    private final SparseArray<View> pageViews = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && !adapter.isEmpty()) {
                // With no page shown yet it starts at 0; otherwise it wraps, e.g. 3 items with
                // current 2 give (2 + 1) % 3 = 0.
                showPage(page.getChildCount() == 0 ? 0 : (current + 1) % adapter.getCount());
            }
            // The runnable always reposts itself, so with an empty adapter it keeps polling, and
            // items added later appear on the next tick.
            handler.postDelayed(this, switchTime);
        }
    };

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.carousel_layout, this, true);
        page = findViewById(R.id.CarouselLayoutPage);
        dotBox = findViewById(R.id.indicator);
    }

    public void setSwitchTime(long switchTime) {
        this.switchTime = switchTime;
        restart();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        pageViews.clear();
        page.removeAllViews();
        dotBox.removeAllViews();
        current = 0;
        if (adapter != null && !adapter.isEmpty()) {
            showPage(0);
        }
        restart();
    }

    private void showPage(int position) {
        int count = adapter.getCount();
        // Guards against a position past a count that has shrunk since the last tick.
        if (position < 0 || position >= count) {
            return;
        }
        current = position;
        View view = pageViews.get(position);
        if (view == null) {
            view = adapter.getView(position);
            pageViews.put(position, view);
        }
        // Clearing first detaches the shown page. With a single item the cached view is that page,
        // so it gets re-added here instead of addView rejecting a child that still has a parent.
        page.removeAllViews();
        if (view.getParent() == null) {
            page.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        updateDots(count);
    }

    private void updateDots(int count) {
        // Dots are rebuilt only when the count changes; each is 6 dp square with half that as
        // margin on each side, e.g. 18 px with 9 px margins at density 3.
        if (dotBox.getChildCount() != count) {
            dotBox.removeAllViews();
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(getContext());
                dot.setImageResource(R.drawable.carousel_layout_dot);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(size / 2, 0, size / 2, 0);
                dotBox.addView(dot, lp);
            }
        }
        // A single page shows no dots.
        dotBox.setVisibility(count > 1 ? VISIBLE : GONE);
        for (int i = 0; i < dotBox.getChildCount(); i++) {
            dotBox.getChildAt(i).setAlpha(i == current ? 1f : 0.4f);
        }
    }

    private void restart() {
        // Removing first keeps at most one pending tick, so repeated calls never speed up the
        // switching, and the next switch waits a full switchTime.
        handler.removeCallbacks(switchRunnable);
        if (adapter != null && isAttachedToWindow()) {
            handler.postDelayed(switchRunnable, switchTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks once the view leaves the window, so the handler no longer posts for a
        // detached view.
        handler.removeCallbacks(switchRunnable);
        super.onDetachedFromWindow();
    }
}
