/*
 * Shows the list of notices for one business type that the server returns. initData reads the type
 * code from the launching intent and creates the adapter, and initViews attaches that adapter and
 * picks the title from the code, so both rely on initData running first. Each resume and each
 * pull-to-refresh calls getData, which posts the type. On success it either shows the empty box or
 * fills the adapter; on failure it shows the server's message.
 */
package com.drarilia.shendai.ui;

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
import com.drarilia.shendai.adapter.MessageAdapter;
import com.drarilia.shendai.model.NoticeMsgModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

public class MessageListActivity extends BaseActivity {
    ImageView backImg;
    PullToRefreshListView listView;
    TextView titleText;

    private MessageAdapter adapter;
    private RelativeLayout emptyBox;
    private int business_type;
    @Override
    protected void initData() {
        super.initData();

        adapter =  new MessageAdapter(getApplicationContext());

        // The default of 0 matches none of the codes in the title mapping, so a missing extra
        // falls through to the last label.
        business_type=getIntent().getIntExtra("business_type", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.activity_message_list);
        emptyBox = findViewById(R.id.empty_box);
        backImg = findViewById(R.id.back_img);
        titleText = findViewById(R.id.title_text);
        listView = findViewById(R.id.listview);

        expandViewTouchDelegate(backImg, 10, 10, 10, 10);

        listView.setAdapter(adapter);


        // Codes 1, 10, 11 and 20 each get their own label, and every other value, 0 included, gets
        // the final label.
        titleText.setText(business_type==1?"官方消息":business_type==10?"受邀通知":business_type==11?"赴约通知":business_type==20?"圈子消息":"被查看消息");
    }

    @Override
    protected void initActions() {
        super.initActions();
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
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
    protected void onResume() {
        super.onResume();
        // Refetching on every resume covers the first load and also refreshes the list when the
        // user comes back to this screen.
        getData();
    }

    private void getData(){
        HashMap<String, Object> param = new HashMap<>();
        param.put("type",business_type);
        new HttpUtil().req("/api/notice/getNoticeList").res(param, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                JSONObject data = JSONUtil.parseObj(result);
                // The spinner stops before the status check, so a non-1 status also ends the
                // refresh.
                listView.onRefreshComplete();
                if(data.getInt("status")==1){
                    Gson gson = new Gson();
                    // The notices sit in result.list inside the response; the response text is
                    // parsed a second time to reach them.
                    List<NoticeMsgModel> list = gson.fromJson(JSONUtil.parseObj(result).getJSONObject("result").getStr("list"),new TypeToken<List<NoticeMsgModel>>(){}.getType());
                    // An empty list hides the list view and leaves the adapter's earlier items in
                    // place. A non-empty list has to restore both visibilities, because an earlier
                    // empty load may have hidden the list.
                    if(list.size() == 0){
                        emptyBox.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }else {
                        emptyBox.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),data.getStr("message"),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // The error path also ends the refresh, so a failed pull does not leave the
                // spinner running.
                listView.onRefreshComplete();
            }
        });
    }
}
