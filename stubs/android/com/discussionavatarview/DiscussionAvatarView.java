// Stand-in for the DiscussionAvatarView widget library: shows avatar URLs left to right, each overlapping the previous by a third.
package com.discussionavatarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarilia.shendai.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DiscussionAvatarView extends ViewGroup {

    public DiscussionAvatarView(Context context) {
        super(context);
    }

    public DiscussionAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the avatars shown; blank URLs are left out. */
    public void initDatas(List<String> urls) {
        removeAllViews();
        if (urls == null) return;
        for (String url : urls) {
            if (url == null || url.trim().isEmpty()) continue;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.get().load(url).placeholder(R.mipmap.head_img).into(imageView);
            addView(imageView);
        }
    }

    /** The side of one avatar: the height given to the view, or 30dp when it is not fixed. */
    private int avatarSize(int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
        }
        return (int) (30 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = avatarSize(heightMeasureSpec);
        int count = getChildCount();
        int childSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        int width = count == 0 ? 0 : size + (count - 1) * (size - size / 3);
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = child.getMeasuredWidth();
            child.layout(left, top, left + size, top + size);
            left += size - size / 3;
        }
    }
}
