/*
 * Hosts the plaza: a scrollable tab bar and a ViewPager of four PlazaCircleFragment pages, kept in
 * step through currentPosition, plus a box that opens circle creation. A tab click sets
 * currentPosition and moves the pager. A page change reselects the tab, and the first page change
 * after initData does so without animation. Each page receives its pager index as its "position"
 * argument.
 */
package com.drarilia.shendai.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarilia.shendai.R;
import com.drarilia.shendai.ui.CreateCircleActivity;
import com.drarilia.shendai.utils.PhoneUtil;
import com.drarilia.shendai.view.TabBarScrollView;

import java.util.ArrayList;
import java.util.List;

public class PlazaFragment extends BaseFragment {
    TabBarScrollView subWidget;
    ViewPager viewPager;
    RelativeLayout createCircleBox;
    private List<String> tabs = new ArrayList<>();
    private SubPageFragmentAdapter subPageFragmentAdapter;
    private int currentPosition = 0;
    private boolean isInitView = false;

    @Override
    protected void initData(Context context) {
        tabs.add("官方");
        tabs.add("圈子");
        tabs.add("参与");
        tabs.add("最近");
        // Consumed by the first onPageSelected, which then clears it.
        isInitView = true;
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_plaza;
    }

    @Override
    protected void initView(View view) {
        subWidget = view.findViewById(R.id.tabbar);
        viewPager = view.findViewById(R.id.view_pager);
        createCircleBox = view.findViewById(R.id.create_circle_box);
        subWidget.setTabBoxView(null, PhoneUtil.dip2px(35),
                PhoneUtil.dip2px(220));
        subWidget.setContainArrow(true);
        initActions();
    }

    private void initActions() {
        createCircleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty token means no login, so a prompt is shown instead of opening creation.
                if (sharedPreferencesDB.getToken().isEmpty()){
                    showLoginTipDialog();
                }else {
                    startActivity(new Intent(getActivity(), CreateCircleActivity.class));
                }
            }
        });
        subWidget.init(getActivity(), tabs, 4, new TabBarScrollView.ClickSubNavListener() {

            @Override
            public void initTextView(TextView textView) {
                // Only views whose tag is set are styled, and the tag holds the tab's integer
                // index.
                if (textView == null
                        || textView.getTag() == null) {
                    return;
                }
                textView.setTextSize(16);
                int pos = (int) textView.getTag();
                textView.setTextColor(getResources().getColorStateList(R.color.text_black));
                // The tab matching currentPosition is shown opaque at 20sp; all others are shown
                // at half alpha and 16sp.
                if (pos == currentPosition) {
                    textView.setAlpha(1.0f);
                    // 点中的字体变大和颜色变深
                    textView.setTextSize(20);
                    textView.setTypeface(null, Typeface.BOLD);

                } else {
                    textView.setAlpha(0.5f);
                    // 未点中的 字体变小和颜色变淡
                    textView.setTextSize(16);
                    textView.setTypeface(null, Typeface.NORMAL);
                }
            }

            @Override
            public void onClickSubNav(View view, final int pos, TextView textView) {
                // currentPosition is updated before the pager moves, so the onPageSelected it
                // triggers sees the same index.
                currentPosition = pos;
                viewPager.setCurrentItem(pos, true);
            }
        });
        subWidget.selectCurrentTab(currentPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {
                currentPosition = pos;

                if (isInitView) {
                    subWidget.selectCurrentTabNoAnimation(currentPosition);
                    isInitView = false;
                } else {
                    subWidget.selectCurrentTab(currentPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A limit equal to the tab count keeps all four pages alive, so switching tabs does not
        // rebuild them or repeat their first load.
        viewPager.setOffscreenPageLimit(tabs.size());
        subPageFragmentAdapter =
                new SubPageFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(subPageFragmentAdapter);
        // Sets the starting page from currentPosition, which is 0 on first creation.
        viewPager.setCurrentItem(currentPosition);
    }

    public class SubPageFragmentAdapter extends FragmentPagerAdapter {

        public SubPageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a new page whose "position" argument is its index, which fixes the request flags
         * it uses.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = new PlazaCircleFragment();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        /**
         * Overrides destroyItem without calling super, so the adapter does not detach pages that
         * leave the window.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
