/*
 * Shows four privacy switches for the current user and lets each one be flipped. getData fetches
 * api/user/info, stores the result in model and sets each icon from its field. Each click handler
 * reads model and calls save with the opposite value. save sends that single key to api/user/save
 * and then calls getData again, so model and the icons change only from a fresh server read and
 * are never edited locally.
 */
package com.drarilia.shendai.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.model.UserModel;
import com.drarilia.shendai.request.HttpUtil;

import java.util.HashMap;

public class PrivacyPermissionActivity extends BaseActivity {
    /**
     * There is one icon per switch, and each icon is both the button and the display of that
     * switch's state.
     */
    ImageView backImg, dataPermissionImg, albumPermissionImg, giftPermissionImg, medalPermissionImg;
    /**
     * Holds the last user record read by getData. It stays null until the first successful read,
     * which is why the click handlers check it before toggling.
     */
    UserModel model;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_privacy_permission);
        backImg = findViewById(R.id.back_img);
        dataPermissionImg = findViewById(R.id.data_permission_img);
        albumPermissionImg = findViewById(R.id.album_permission_img);
        giftPermissionImg = findViewById(R.id.gift_permission_img);
        medalPermissionImg = findViewById(R.id.medal_permission_img);

        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        // The first read starts here, so the switches show their saved state once the screen is
        // built; taps are ignored until that read succeeds.
        getData();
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

        dataPermissionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until getData has filled model. The value sent is the opposite of
                // the current one: 1 becomes 0, any other value becomes 1.
                if (model == null) return;
                save("data_permission", model.data_permission == 1 ? 0 : 1);
            }
        });

        albumPermissionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model == null) return;
                save("album_permission", model.album_permission == 1 ? 0 : 1);
            }
        });

        giftPermissionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model == null) return;
                save("gift_permission", model.gift_permission == 1 ? 0 : 1);
            }
        });

        medalPermissionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model == null) return;
                save("medal_permission", model.medal_permission == 1 ? 0 : 1);
            }
        });
    }

    /**
     * Sends one field at a time, so the map holds only the given key and the other permissions are
     * not in the request. On success the response's message is shown whatever its status, and
     * getData reloads the record. The new state appears only after that reload: for example,
     * data_permission 1 is sent as 0, and the icon flips once the reload reports 0.
     */
    private void save(String key, int value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        new HttpUtil().req("api/user/save").res(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
                getData();
            }

            @Override
            public void onError(String data) {
                super.onError(data);
            }
        });
    }

    private void getData() {
        HashMap<String, Object> map = new HashMap<>();
        new HttpUtil().reqGet("api/user/info").resGet(map, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                // Only status 1 replaces model. Any other status keeps the previous model and
                // icons and shows the server message instead.
                if (JSONUtil.parseObj(data).getInt("status") == 1) {
                    model = new Gson().fromJson(JSONUtil.parseObj(data).getStr("result"), UserModel.class);
                    // A field of 1 shows select_off and any other value shows select_on; all four
                    // icons follow this same rule.
                    if (model.data_permission == 1) { //允许查看他的资料
                        dataPermissionImg.setBackgroundResource(R.mipmap.select_off);
                    } else {
                        dataPermissionImg.setBackgroundResource(R.mipmap.select_on);
                    }

                    if (model.album_permission == 1) { //允许查看相册照片
                        albumPermissionImg.setBackgroundResource(R.mipmap.select_off);
                    } else {
                        albumPermissionImg.setBackgroundResource(R.mipmap.select_on);
                    }

                    if (model.gift_permission == 1) { //允许查看我的礼物
                        giftPermissionImg.setBackgroundResource(R.mipmap.select_off);
                    } else {
                        giftPermissionImg.setBackgroundResource(R.mipmap.select_on);
                    }

                    if (model.medal_permission == 1) { //允许查看我的徽章
                        medalPermissionImg.setBackgroundResource(R.mipmap.select_off);
                    } else {
                        medalPermissionImg.setBackgroundResource(R.mipmap.select_on);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String data) {
                super.onError(data);
            }
        });
    }
}
