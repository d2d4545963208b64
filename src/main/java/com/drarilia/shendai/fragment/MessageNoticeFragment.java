/*
 * Shows notice statistics as a pull-to-refresh list, swapping to an empty-state box when the
 * server returns none. The adapter is built in initData and attached in initView, so initData must
 * run first. Data is fetched on every resume while a login token is stored, and again on each
 * pull; a close icon hides the settings box.
 */
package com.drarilia.shendai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.MessageNoticeAdapter;
import com.drarilia.shendai.model.NoticeModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

public class MessageNoticeFragment extends BaseFragment {

    private int position;
    private MessageNoticeAdapter adapter;

    private RelativeLayout emptyBox;
    PullToRefreshListView listView;
    private ImageView emptyImg;
    ImageView deleteImg;
    RelativeLayout settingBox;


    @Override
    protected int initLayout() {
        return R.layout.fragment_message_notice;
    }

    @Override
    protected void initView(View view) {

        emptyBox = view.findViewById(R.id.empty_box);

        emptyImg = view.findViewById(R.id.empty_img);
        emptyImg.setBackgroundResource(R.mipmap.msg_empty);

        listView = view.findViewById(R.id.listview);

        deleteImg = view.findViewById(R.id.delete_img);

        settingBox = view.findViewById(R.id.setting_box);

        listView.setAdapter(adapter);

        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the settings box for the current view only; nothing here stores that
                // choice.
                settingBox.setVisibility(View.GONE);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getData();
            }
        });

    }

    @Override
    protected void initData(Context context) {
        adapter = new MessageNoticeAdapter(getActivity());
        Bundle bundle = getArguments();
        position = bundle.getInt("position");
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty token skips the request and leaves the list as it was.
        if (!sharedPreferencesDB.getToken().isEmpty()) {
            getData();
        }
    }

    /**
     * Posts empty params; each success overwrites the adapter's list rather than appending to it.
     */
    private void getData() {
        HashMap<String, Object> params = new HashMap<>();
        new HttpUtil().req("/api/notice/getNoticeStatistics").res(params, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                JSONObject obj = JSONUtil.parseObj(data);
                // The refresh indicator is stopped before the status check, so it also ends when
                // the server reports a failure.
                listView.onRefreshComplete();
                if (obj.getInt("status") == 1) {

                    // The "result" field holds a JSON array that Gson decodes into NoticeModel
                    // items.
                    List<NoticeModel> list = new Gson().fromJson(JSONUtil.parseObj(data).getStr("result"), new TypeToken<List<NoticeModel>>() {
                    }.getType());
                    // With zero items the list is hidden behind the empty box; the adapter keeps
                    // whatever it held before.
                    if (list.size() == 0) {

                        emptyBox.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyBox.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A status other than 1 shows the server's message as a short toast and leaves
                    // visibility unchanged.
                    Toast.makeText(getActivity(), obj.getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
