/*
 * User tab of the home screen. initData creates the adapter and three tab labels. BaseFragment
 * then calls initView, which looks up the ListView and FlowLayout and adds one flow_tab_tv label
 * per entry.
 */
package com.drarilia.shendai.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.HomeUserAdapter;
import com.drarilia.shendai.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeUserFragment extends BaseFragment {

    ListView listView;
    FlowLayout mFlowLayout;

    private HomeUserAdapter homeUserAdapter;

    private List<String> userTabs = new ArrayList<>();

    @Override
    protected int initLayout() {
        return R.layout.fragment_home_user;
    }

    @Override
    protected void initView(View view) {
        listView = view.findViewById(R.id.listview);
        mFlowLayout = view.findViewById(R.id.flow);

        for (int i = 0; i < userTabs.size(); i++) {
            // Inflated against the FlowLayout for its layout params but attached by addView, so
            // labels follow the order in userTabs.
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_tab_tv, mFlowLayout, false);
            tv.setText(userTabs.get(i));
            mFlowLayout.addView(tv);
        }

    }

    @Override
    protected void initData(Context context) {
        homeUserAdapter = new HomeUserAdapter(getActivity());
        // These labels exist only because initData runs before initView.
        userTabs.add("全部");
        userTabs.add("女性");
        userTabs.add("男性");
    }

    protected void getData() {

    }

}
