/*
 * Provides a ListView whose hidden first header is revealed by pulling down at the top of the
 * list. A four-value state drives it: onTouchEvent moves between DONE, PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH while recording. onRefresh enters REFRESHING, and onRefreshComplete returns
 * to DONE. updateHeader maps each state to the arrow, spinner and text. The header is shown,
 * partly shown or hidden only by changing its top padding, relative to headerHeight, which
 * hideHeader measures.
 */
package com.drarilia.shendai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilia.shendai.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-down header. Pulling the list down past the header's height and letting
 * go calls onRefresh(); the caller ends the refresh with onRefreshComplete().
 */
public class PullToRefreshListView extends ListView {

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    /** The pull distance is this many times the finger's travel. */
    private static final float RATIO = 0.5f;

    private LinearLayout headerView;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView tipsText;
    private TextView noteText;

    /**
     * Natural height of the header, set by hideHeader. A pull at least this long reaches
     * RELEASE_TO_REFRESH.
     */
    private int headerHeight;
    /**
     * Top padding from the layout file. It is read before any change, so every offset is taken
     * from it rather than from the current padding.
     */
    private int headerPaddingTop;
    private int state = DONE;
    /**
     * True while the current gesture has been seen with the list at its top. startY is the y at
     * which recording began.
     */
    private boolean recording = false;
    private float startY;

    private OnRefreshListener refreshListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as root with attachToRoot false gives the header layout params from its XML
        // without adding it yet.
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        arrowImage = headerView.findViewById(R.id.mc_forum_pull_to_refresh_image);
        progressBar = headerView.findViewById(R.id.mc_forum_pull_to_refresh_progress);
        tipsText = headerView.findViewById(R.id.mc_forum_pull_to_refresh_text);
        noteText = headerView.findViewById(R.id.mc_forum_pull_to_refresh_note);

        // Must be read before hideHeader overwrites the top padding.
        headerPaddingTop = headerView.getPaddingTop();
        hideHeader();
        // The header is added with no data and as not selectable.
        addHeaderView(headerView, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Shows the refreshing header and asks the listener for new data.
     */
    public void onRefresh() {
        // REFRESHING is set before the listener runs. Touch moves then leave the header alone
        // until onRefreshComplete.
        state = REFRESHING;
        updateHeader();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Hides the header again and notes the time of this update.
     */
    public void onRefreshComplete() {
        state = DONE;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        // The note is made visible before updateHeader, whose DONE branch calls hideHeader.
        // headerHeight is then measured with the note line included.
        noteText.setText(getContext().getString(R.string.mc_forum_update_time) + time);
        noteText.setVisibility(View.VISIBLE);
        updateHeader();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The header is position 0, so a first visible position of 0 means the list is at
                // its top. If the list only reaches the top during the gesture, recording starts
                // there, with startY from that point.
                if (getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!recording && getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = ev.getY();
                }
                if (recording && state != REFRESHING) {
                    // Example: the finger is 300 px below startY, so pull is 150. With
                    // headerHeight 120 the state is RELEASE_TO_REFRESH, and the top padding
                    // becomes headerPaddingTop + 30: the whole header shows with 30 px extra. At
                    // pull 60 the padding is headerPaddingTop - 60, so the upper half of the
                    // header is still hidden.
                    int pull = (int) ((ev.getY() - startY) * RATIO);
                    if (pull > 0) {
                        state = pull >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                        updateHeader();
                        setHeaderTop(headerPaddingTop - headerHeight + pull);
                        // Keeps position 0 at the top while the header padding grows.
                        setSelection(0);
                    } else if (state != DONE) {
                        state = DONE;
                        updateHeader();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recording = false;
                // Only a real UP in RELEASE_TO_REFRESH starts a refresh. A CANCEL or a short pull
                // just hides the header. REFRESHING is left as it is, so the header stays during a
                // refresh.
                if (state == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
                    onRefresh();
                } else if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                    state = DONE;
                    updateHeader();
                }
                break;
        }
        // Every event still reaches ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    private void updateHeader() {
        switch (state) {
            case PULL_TO_REFRESH:
                arrowImage.setVisibility(View.VISIBLE);
                arrowImage.setRotation(0);
                progressBar.setVisibility(View.GONE);
                tipsText.setText(R.string.mc_forum_drop_dowm);
                break;
            case RELEASE_TO_REFRESH:
                arrowImage.setVisibility(View.VISIBLE);
                // The arrow is turned over to show that letting go will refresh.
                arrowImage.setRotation(180);
                progressBar.setVisibility(View.GONE);
                tipsText.setText(R.string.mc_forum_release_update);
                break;
            case REFRESHING:
                arrowImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.mc_forum_doing_update);
                // The header is shown at exactly its natural size while refreshing.
                setHeaderTop(headerPaddingTop);
                break;
            default:
                arrowImage.setVisibility(View.VISIBLE);
                arrowImage.setRotation(0);
                progressBar.setVisibility(View.GONE);
                tipsText.setText(R.string.mc_forum_drop_dowm);
                hideHeader();
                break;
        }
    }

    /**
     * Measures the header at full size (the note line may have appeared) and pulls it up by that
     * height, so nothing of it shows.
     */
    private void hideHeader() {
        // The layout's padding is restored before measuring. Measuring with the negative padding
        // would give a smaller height.
        setHeaderTop(headerPaddingTop);
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        setHeaderTop(headerPaddingTop - headerHeight);
    }

    private void setHeaderTop(int top) {
        // Only the top padding changes; the other three are kept.
        headerView.setPadding(headerView.getPaddingLeft(), top,
                headerView.getPaddingRight(), headerView.getPaddingBottom());
    }
}
