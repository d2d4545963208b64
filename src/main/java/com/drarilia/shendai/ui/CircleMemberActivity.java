/*
 * Lists the members of a circle that arrives in the launching intent under "model". initData reads
 * the circle. initViews copies each member into a FollowerModel row, which MessageUserAdapter can
 * display. initActions wires the back button, which simply closes the screen.
 */
package com.drarilia.shendai.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.MessageUserAdapter;
import com.drarilia.shendai.model.CircleModel;
import com.drarilia.shendai.model.FollowerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子成员
 */
public class CircleMemberActivity extends BaseActivity {
    ImageView backImg;
    ListView listView;
    private TextView titleText;
    private MessageUserAdapter adapter;
    private CircleModel circleModel;

    @Override
    protected void initData() {
        super.initData();
        adapter = new MessageUserAdapter(getApplicationContext());
        // initViews reads this circle's members without a check, so the activity needs the "model"
        // extra to be present.
        circleModel = (CircleModel) getIntent().getSerializableExtra("model");
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Reuses the audit layout; its title is then set to the member heading.
        setContentView(R.layout.activity_circle_member_audit);
        backImg = findViewById(R.id.back_img);
        listView = findViewById(R.id.listview);
        titleText = findViewById(R.id.title_text);

        titleText.setText("圈子成员");

        List<FollowerModel> list = new ArrayList<>();
        // Builds one row per member, in member order, copying user id, nickname, avatar, sex, age
        // and signature; an empty member list gives an empty screen.
        for (int i = 0; i < circleModel.getMembers().size(); i++) {
            FollowerModel model = new FollowerModel();

            model.id = circleModel.getMembers().get(i).getUser_id();
            model.nickname = circleModel.getMembers().get(i).getNickname();
            model.avatar = circleModel.getMembers().get(i).getAvatar();
            model.sex = circleModel.getMembers().get(i).sex;
            model.age = circleModel.getMembers().get(i).age;
            model.signature = circleModel.getMembers().get(i).signature;
            list.add(model);
        }

        adapter.setType(-1);
        adapter.setList(list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initActions() {
        super.initActions();
        // Same 10-per-side touch enlargement as the circle list's back button.
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleMemberActivity.this.finish();
            }
        });
    }
}
