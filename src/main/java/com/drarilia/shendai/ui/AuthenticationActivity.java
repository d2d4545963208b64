/*
 * Lets the user view or submit identity-card verification. BaseActivity runs initData, then
 * initViews, then initActions. initViews calls getData, which fetches api/user/info. If the
 * profile has no ID number, the photo upload area is shown; otherwise a read-only box shows the
 * stored name, sex, number and birthday. Both card images use selectPic(), and isFront decides
 * which one the next imageResult fills. The submit button calls save only once both paths are
 * non-empty, and a save reply with status 1 closes the screen.
 */
package com.drarilia.shendai.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.model.UserModel;
import com.drarilia.shendai.request.HttpUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class AuthenticationActivity extends BaseSelectPicActivity {

    ImageView backImg;
    ImageView idCardFront;
    ImageView idCardBack;
    TextView subjectText;
    ScrollView takePhotoView;
    LinearLayout alreadyBox;
    /**
     * Set by the front or back click just before selectPic(). imageResult reads it to send the
     * chosen path to the matching image and field.
     */
    boolean isFront;
    TextView nameText;
    TextView sexText;
    TextView idCardText;
    TextView birthdayText;
    private int verifyStatus;
    /**
     * Local paths of the chosen pictures. The empty string means "not chosen yet", which is
     * exactly what the submit check tests.
     */
    String front = "";
    String back = "";
    @Override
    protected void initData() {
        super.initData();
        verifyStatus = getIntent().getIntExtra("verifyStatus",0);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Views must be looked up after setContentView and before getData, because the request
        // callback writes into them. initActions, which runs later, also attaches listeners to
        // them.
        setContentView(R.layout.activity_authentication);

        backImg = findViewById(R.id.back_img);
        idCardFront = findViewById(R.id.id_card_front);
        idCardBack = findViewById(R.id.id_card_back);
        subjectText = findViewById(R.id.subject_text);
        takePhotoView = findViewById(R.id.take_photo_view);
        alreadyBox = findViewById(R.id.already_box);

        nameText = findViewById(R.id.name_text);
        sexText = findViewById(R.id.sex_text);
        idCardText = findViewById(R.id.id_card_text);
        birthdayText = findViewById(R.id.birthday_text);

        getData();
    }

    private void getData() {

        HashMap<String,Object> map = new HashMap<>();

        new HttpUtil().reqGet("api/user/info").resGet(map,new HttpUtil.CallBackImpl(){

            @Override
            public void onSuccess(String res) {
                // Only status 1 carries a "result" object to parse. Any other status shows the
                // server's "message" as a toast instead.
                if (JSONUtil.parseObj(res).getInt("status") == 1){
                    UserModel userModel = new Gson().fromJson(JSONUtil.parseObj(res).getStr("result"),UserModel.class);

                    // An empty id_card means no verification is on file, so the upload form is
                    // shown. Otherwise the stored details replace the form.
                    if (userModel.id_card.isEmpty()){
                        takePhotoView.setVisibility(View.VISIBLE);
                        alreadyBox.setVisibility(View.GONE);
                    }else {
                        takePhotoView.setVisibility(View.GONE);
                        alreadyBox.setVisibility(View.VISIBLE);


                        nameText.setText(userModel.nickname);
                        // sex 1 shows 男; any other value, including 0, shows 女.
                        sexText.setText(userModel.sex == 1 ? "男" : "女");
                        idCardText.setText(userModel.id_card);
                        birthdayText.setText(userModel.birthday);
                    }
                }else {

                    Toast.makeText(getApplicationContext(),JSONUtil.parseObj(res).getStr("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }
        });
    }

    @Override
    protected void initActions() {
        super.initActions();

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Widens the back arrow's touch area by 10 pixels on every side through the parent's
        // TouchDelegate.
        expandViewTouchDelegate(backImg,10,10,10,10);

        idCardFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFront = true;
                selectPic();

            }
        });

        idCardBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFront = false;
                selectPic();

            }
        });

        subjectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Front is checked before back, so with neither picture chosen only the front
                // prompt appears.
                if (front.isEmpty()){
                    Toast.makeText(getApplicationContext(),"请上传身份证正面照片", Toast.LENGTH_LONG).show();
                }else if (back.isEmpty()){
                    Toast.makeText(getApplicationContext(),"请上传身份证反面照片", Toast.LENGTH_LONG).show();
                }else {
                    save();
                }
            }
        });

    }

    @Override
    protected void imageResult(String filePath) {
        super.imageResult(filePath);

        // A later pick for the same side overwrites both the stored path and the displayed image.
        if (isFront){
            front = filePath;
            Picasso.get()
                    .load(filePath) // 图片路径或URL
                    .into(idCardFront); // 目标ImageView
        }else {
            back = filePath;
            Picasso.get()
                    .load(filePath) // 图片路径或URL
                    .into(idCardBack); // 目标ImageView
        }

    }

    private void save() {

        HashMap<String,Object> map = new HashMap<>();

        // The two local paths are sent to api/user/save under these keys.
        map.put("id_card_front",front);
        map.put("id_card_back",back);

        new HttpUtil().req("api/user/save").res(map,new HttpUtil.CallBackImpl(){

            @Override
            public void onSuccess(String res) {
                // The message is shown; the screen closes once the save is taken, and stays open
                // for another try when it is refused.
                Toast.makeText(getApplicationContext(),JSONUtil.parseObj(res).getStr("message"), Toast.LENGTH_SHORT).show();
                if (JSONUtil.parseObj(res).getInt("status") == 1) {
                    finish();
                }



            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }
        });
    }
}
