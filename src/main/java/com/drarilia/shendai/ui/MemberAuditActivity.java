/*
 * Review screen for a circle's pending members. The circle comes in as a Serializable "model"
 * extra, and its pendingMembers() fill the list. Agree or reject sends verify_status 2 or 3 for
 * that user to api/circle/checkUser. A response with status 1 closes the screen, and the server
 * message is toasted in every successful response.
 */
package com.drarilia.shendai.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.hutool.json.JSONUtil;

import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.MemberAuditAdapter;
import com.drarilia.shendai.model.CircleModel;
import com.drarilia.shendai.request.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class MemberAuditActivity extends BaseActivity {

    ImageView backImg;
    ListView listView;
    private MemberAuditAdapter adapter;
    private CircleModel circleModel;

    @Override
    protected void initData() {
        super.initData();
        adapter = new MemberAuditAdapter(getApplicationContext());
        // The "model" extra is required, because initViews calls pendingMembers() on it directly.
        circleModel = (CircleModel) getIntent().getSerializableExtra("model");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_circle_member_audit);
        backImg = findViewById(R.id.back_img);
        listView = findViewById(R.id.listview);

        // The list and the click listener are set on the adapter before it is attached to the
        // ListView.
        adapter.setList(circleModel.pendingMembers());
        adapter.setOnItemClickListener(new MemberAuditAdapter.OnItemClickListener() {
            @Override
            public void onAgreeClick(CircleModel.Member member) {
                // Agree maps to verify_status 2 and reject to 3.
                checkUser(member.getUser_id(), 2);
            }

            @Override
            public void onRejectClick(CircleModel.Member member) {
                checkUser(member.getUser_id(), 3);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void initActions() {
        super.initActions();
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void checkUser(int userId, int status) {
        Map<String, Object> param = new HashMap<>();
        param.put("circle_id", circleModel.getId());
        param.put("user_id", userId);
        param.put("verify_status", status);

        new HttpUtil().req("api/circle/checkUser").res(param, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                // A successful decision closes the screen instead of removing the row, so each
                // visit handles one member. The response text is parsed twice, once for status and
                // once for message.
                if (JSONUtil.parseObj(result).getInt("status") == 1) {
                    finish();
                }
                Toast.makeText(getApplicationContext(), JSONUtil.parseObj(result).getStr("message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String e) {
                super.onError(e);
            }
        });
    }
}
