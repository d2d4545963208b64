/*
 * Activities tab of the home screen. initData fills three tab labels and creates the list adapter.
 * BaseFragment then calls initView, which binds the adapter to the ListView, inflates one
 * flow_tab_tv label per tab into the FlowLayout, and opens a FilterDialog on each tap of the
 * filter box.
 */
package com.drarilia.shendai.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.HomeActivitiesAdapter;
import com.drarilia.shendai.dialog.FilterDialog;
import com.drarilia.shendai.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeActivitiesFragment extends BaseFragment {

    private ListView listView;
    private HomeActivitiesAdapter adapter;
    private FlowLayout mFlowLayout;
    private List<String> tabs = new ArrayList<>();
    private int currentPosition = 0;
    RelativeLayout filterBox;

    @Override
    protected int initLayout() {
        return R.layout.fragment_home_user;
    }

    @Override
    protected void initView(View view) {
        listView = view.findViewById(R.id.listview);
        mFlowLayout = view.findViewById(R.id.tabbar);
        filterBox = view.findViewById(R.id.filter_box);

        // adapter is non-null here only because BaseFragment runs initData before initView.
        listView.setAdapter(adapter);

        for (int i = 0; i < tabs.size(); i++) {
            // Inflated against the FlowLayout for its layout params but attached by addView, so
            // labels appear in list order.
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_tab_tv, mFlowLayout, false);
            tv.setText(tabs.get(i));
            mFlowLayout.addView(tv);
        }
        filterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, and nothing is read back from it.
                FilterDialog filterDialog = new FilterDialog(getActivity());
                filterDialog.show();
            }
        });
    }

    @Override
    protected void initData(Context context) {
        tabs.add("全部");
        tabs.add("推荐");
        tabs.add("附近");
        adapter = new HomeActivitiesAdapter(getActivity());
    }


}
