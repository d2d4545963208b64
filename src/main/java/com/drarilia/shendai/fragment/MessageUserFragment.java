/*
 * Shows one kind of follow list (friends, following or followers, chosen by the "position"
 * argument) as a pull-to-refresh list with an empty state. initData builds the adapter and reads
 * the arguments, and initView configures that adapter, so initData must come first. The list is
 * fetched on each resume while a token is stored and on each pull. A follow tap in a row posts a
 * follow request, and the list reloads when that request succeeds.
 */
package com.drarilia.shendai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.MessageUserAdapter;
import com.drarilia.shendai.model.FollowerModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageUserFragment extends BaseFragment {

    private List<FollowerModel> list = new ArrayList<>();
    private MessageUserAdapter adapter;
    /**
     * List type sent to the server and handed to the adapter; 0 when the argument is absent.
     */
    private int position;


    private RelativeLayout emptyBox;
    PullToRefreshListView listView;
    private ImageView emptyImg;


    @Override
    protected int initLayout() {
        return R.layout.fragment_plaza_circle;
    }

    @Override
    protected void initView(View v) {
        listView = v.findViewById(R.id.listview);

        emptyBox = v.findViewById(R.id.empty_box);

        emptyImg = v.findViewById(R.id.empty_img);
        emptyImg.setBackgroundResource(R.mipmap.msg_empty);

        TextView emptyText = v.findViewById(R.id.empty_text);
        emptyText.setText("暂无消息");


        // The adapter renders rows by the same list type that the request uses.
        adapter.setType(position);
        adapter.setOnFollowListener(new MessageUserAdapter.onFollowListener() {
            @Override
            public void onFollow(int id) {
                follow(id);
            }
        });
        listView.setAdapter(adapter);


        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    @Override
    protected void initData(Context context) {
        // A list passed in the arguments is only a starting value; the next successful getData
        // replaces it.
        list = (List<FollowerModel>) getArguments().getSerializable("list");
        adapter = new MessageUserAdapter(getActivity());
        Bundle bundle = getArguments();
        position = bundle.getInt("position", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!sharedPreferencesDB.getToken().isEmpty()) {
            getData();
        }
    }

    /**
     * Sends the tapped row's id as user_id.
     */
    private void follow(int id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", id);
        new HttpUtil().req("api/user/follow").res(params, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                JSONObject obj = JSONUtil.parseObj(data);
                if (obj.getInt("status") == 1) {
                    // On success the whole list is fetched again so the row shows its new follow
                    // state; the server message is toasted whether or not the request succeeded.
                    getData();
                }
                Toast.makeText(getActivity(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }
        });
    }

    private void getData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", sharedPreferencesDB.getUserId());
        params.put("type", position);
        // Only page 1 with up to 200 entries is requested, and no further pages are fetched, so a
        // longer list is cut at 200.
        params.put("page", 1);
        params.put("size", 200);
        new HttpUtil().req("api/user/getUserFollowList").res(params, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                JSONObject obj = JSONUtil.parseObj(data);
                // The spinner stops before the status check, so failed responses end the refresh
                // too.
                listView.onRefreshComplete();
                if (obj.getInt("status") == 1) {

                    // The users sit under result.list; they are decoded into FollowerModel items
                    // and stored over the list field.
                    list = new Gson().fromJson(JSONUtil.parseObj(data).getJSONObject("result").getStr("list"), new TypeToken<List<FollowerModel>>() {
                    }.getType());
                    // Zero entries show the empty box and hide the list without clearing the
                    // adapter.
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
                    Toast.makeText(getActivity(), obj.getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }
        });
    }
}
