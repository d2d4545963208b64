/*
 * Hosts a swipeable message section: a tab bar over a ViewPager with three user-list pages, plus a
 * leading notice page when the ad-power flag reads 1. initData fills the tab titles and arms the
 * first-selection flag, and initView then wires the bar and pager, so tabs must already hold its
 * titles when initView runs. The bar and pager stay in step through currentPosition: a tab click
 * moves the pager, and each page selection moves the bar.
 */
package com.drarilia.shendai.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarilia.shendai.R;
import com.drarilia.shendai.utils.PhoneUtil;
import com.drarilia.shendai.view.TabBarScrollView;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {

    /**
     * Tab titles in display order; an index here is the page index shared by the bar, the pager
     * and the adapter.
     */
    private List<String> tabs = new ArrayList<>();
    private int currentPosition = 0;
    /**
     * Set by initData so the first page selection after setup moves the bar without animation;
     * cleared right after that one use.
     */
    private boolean isInitView = false;
    private SubPageFragmentAdapter subPageFragmentAdapter;

    TabBarScrollView subWidget;
    ViewPager viewPager;

    @Override
    protected int initLayout() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initView(View v) {
        subWidget = v.findViewById(R.id.tabbar);
        viewPager = v.findViewById(R.id.view_pager);

        subWidget.setTabBoxView(null, PhoneUtil.dip2px(35), PhoneUtil.dip2px(220));
        subWidget.setContainArrow(true);
        initActions();
    }

    private void initActions() {


        // The visible tab count, 4 with the notice tab or 3 without, comes from the same flag
        // check that decides whether initData adds the notice title.
        subWidget.init(getActivity(), tabs, sharedPreferencesDB.getAdPower() == 1 ? 4 : 3, new TabBarScrollView.ClickSubNavListener() {
            @Override
            public void initTextView(TextView textView) {
                // The tag carries the tab index, and labels without one are left unstyled. The
                // selected tab gets 20sp bold at full opacity, and every other tab gets 16sp
                // normal at half opacity.
                if (textView != null && textView.getTag() != null) {
                    textView.setTextSize(16);
                    int position = (int) textView.getTag();
                    textView.setTextColor(getResources().getColorStateList(R.color.text_black));
                    if (position == currentPosition) {

                        textView.setAlpha(1f);
                        textView.setTextSize(20);
                        textView.setTypeface(null, Typeface.BOLD);
                    } else {
                        textView.setAlpha(0.5f);
                        textView.setTextSize(16);
                        textView.setTypeface(null, Typeface.NORMAL);
                    }
                }
            }

            @Override
            public void onClickSubNav(View view, int position, TextView textView) {

                // Only the pager is moved here; the bar is restyled when the page change reaches
                // onPageSelected.
                currentPosition = position;
                viewPager.setCurrentItem(position, true);
            }
        });
        subWidget.selectCurrentTab(currentPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // For example, on the first selection of page 0 the bar snaps to tab 0 with no
                // animation; later swipes or clicks animate.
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
        // A limit equal to the tab count keeps every page in memory, so switching tabs never
        // rebuilds a page.
        viewPager.setOffscreenPageLimit(tabs.size());
        subPageFragmentAdapter = new SubPageFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(subPageFragmentAdapter);
        // Opens on the remembered tab, which is 0 on first setup.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void initData(Context context) {

        if (sharedPreferencesDB.getAdPower() == 1) {

            tabs.add("通知");
        }
        tabs.add("好友");
        tabs.add("关注");
        tabs.add("粉丝");
        isInitView = true;
    }

    public class SubPageFragmentAdapter extends FragmentPagerAdapter {


        public SubPageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Bundle bundle = new Bundle();

            // Page 0 is the notice list only when the notice tab exists; every other index builds
            // a user list.
            if (position == 0 && sharedPreferencesDB.getAdPower() == 1) {

                Fragment fragment = new MessageNoticeFragment();
                fragment.setArguments(bundle);
                return fragment;
            } else {

                Fragment fragment = new MessageUserFragment();
                // The list type goes in "position": 1 friends, 2 following, 3 followers, with or
                // without the notice tab in front.
                bundle.putInt("position", sharedPreferencesDB.getAdPower() == 1 ? position : position + 1);
                fragment.setArguments(bundle);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            // Kept equal to tabs.size() so page and tab indices match one to one.
            return tabs.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept alive; nothing is destroyed
        }
    }

}
