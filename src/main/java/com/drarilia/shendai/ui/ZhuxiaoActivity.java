/*
 * Provides an account-deletion screen. The button opens a confirmation dialog, and only its
 * positive choice calls zhuxiao. zhuxiao posts an empty request to api/user/deleteAccount. When
 * the response status is 1, it clears the stored phone, token and user id and opens LoginActivity.
 * Otherwise it shows the server's "info" text.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.HintDialog;
import com.drarilia.shendai.request.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ZhuxiaoActivity extends BaseActivity {
    ImageView backImg;
    TextView titleText;

    Button zhuxiaoBtn;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_zhuxiao);
        backImg=findViewById(R.id.back_img);
        titleText=findViewById(R.id.title_text);
        zhuxiaoBtn=findViewById(R.id.zhuxiao_btn);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText.setText("注销账号");

        zhuxiaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative callback is empty, so declining leaves the account and stored data
                // untouched.
                HintDialog hintDialog = new HintDialog(ZhuxiaoActivity.this, R.style.dialog, "请再次确定是否注销账号账号注销后，将会删除账号的全部数据，无法找回，请谨慎操作");
                hintDialog.setListener(new HintDialog.DialogClickLisener() {
                    @Override
                    public void negative() {

                    }

                    @Override
                    public void positive() {
                        zhuxiao();
                    }
                });
                hintDialog.setSureText("确认注销");
                hintDialog.show();
            }
        });

        // 增大返回按钮的点击区域
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
    }

    public void zhuxiao(){
        Map<String, Object> hsMap=new HashMap<String, Object>();
        // The request map is empty, so the call carries no fields of its own.
        new HttpUtil().req("api/user/deleteAccount").res(hsMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String resp) {
                JSONObject jsonObject = JSONUtil.parseObj(resp);
                if(jsonObject.getInt("status") == 1){
                    Toast.makeText(getApplicationContext(), "注销成功", Toast.LENGTH_SHORT).show();
                    // The phone, token and user id are cleared before LoginActivity opens, so the
                    // login screen starts without the deleted account's saved values.
                    sharedPreferencesDB.setPhone("");
                    sharedPreferencesDB.setToken("");
                    sharedPreferencesDB.setUserId("");

                    startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                }else{
                    // On failure the message is read from "info", not "message", and nothing
                    // stored is changed.
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(resp).getStr("info"), Toast.LENGTH_SHORT).show();
                }

            }
            @Override
            public void onError(String message) {
                super.onError(message);
            }
        });
    }
}
