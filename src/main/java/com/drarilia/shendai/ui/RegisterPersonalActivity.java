/*
 * Collects a new user's profile in two stages on one screen and posts it to the server. The first
 * panel takes an avatar, nickname, sex and birthday, and tapping next hides it and shows a flow of
 * personality tags built from the base info model. The click handlers update fields for sex,
 * selected tags and the avatar URL, and save() reads them once the final button's checks pass. A
 * successful save, or tapping skip, opens MainActivity.
 */
package com.drarilia.shendai.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONUtil;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.BaseInfoModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.FlowLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class RegisterPersonalActivity extends BaseSelectPicActivity {

    /**
     * Starts at 1, so a user who never taps either box is saved as male; only the two sex-box
     * handlers change it.
     */
    private int sex = 1;//性别：1男，2女
    private List<String> list = new ArrayList<>();
    private static final int PICK_IMAGES = 1;

    TextView skipText;
    LinearLayout oneBox;
    ImageView addImg;
    TextView nextText;
    LinearLayout nanBox;
    ImageView nanImg;
    TextView nanText;
    LinearLayout nvBox;
    ImageView nvImg;
    TextView nvText;
    ImageView dateImg;
    TextView birthdayText;
    RelativeLayout flagBox;
    FlowLayout mFlowLayout;
    TextView goText;
    EditText nicknameEdit;


    /**
     * userTags keeps tag names in the order their chips were added, so the index captured by each
     * chip's listener points at its own name; selectTags keeps the currently highlighted names in
     * tap order.
     */
    private List<String> userTags = new ArrayList<>();
    private List<String> selectTags = new ArrayList<>();

    @Override
    protected void initData() {
        super.initData();

        list.add("拍照");
        list.add("从相册中选择");
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must be set before the findViewById calls below, or they would find nothing
        // to bind.
        setContentView(R.layout.activity_register_personal);

        skipText = findViewById(R.id.skip_text);
        oneBox = findViewById(R.id.one_box);
        addImg = findViewById(R.id.add_img);
        nextText = findViewById(R.id.next_text);
        nanBox = findViewById(R.id.nan_box);
        nanImg = findViewById(R.id.nan_img);
        nanText = findViewById(R.id.nan_text);
        nvBox = findViewById(R.id.nv_box);
        nvImg = findViewById(R.id.nv_img);
        nvText = findViewById(R.id.nv_text);
        dateImg = findViewById(R.id.date_img);
        birthdayText = findViewById(R.id.birthday_text);
        flagBox = findViewById(R.id.flag_box);
        mFlowLayout = findViewById(R.id.flow);
        goText = findViewById(R.id.go_text);
        nicknameEdit = findViewById(R.id.nickname_edit);

        // The tag chips built in resultBaseInfoModel are added to mFlowLayout, which is bound just
        // above.
        getBaseInfo();
    }

    @Override
    protected void initActions() {
        super.initActions();

        dateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(RegisterPersonalActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // DatePicker months are zero-based, hence the +1: picking 5 March
                                // 2000 gives month 2 and the text "2000-3-5", with no zero
                                // padding. save() sends this text as the birthday.
                                String birthday = year+"-"+(month+1)+"-"+dayOfMonth;
                                birthdayText.setText(birthday);
                            }
                        },year,month,day);
                dialog.show();
            }
        });

        nanBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets sex to 1 and swaps styles: the male box gets the blue background and white
                // text, and the female box goes back to its unselected pink look. The female
                // handler below mirrors this.
                sex = 1;
                nanBox.setBackgroundResource(R.drawable.btn_blue);
                nanImg.setBackgroundResource(R.mipmap.male_img);
                nanText.setTextColor(getResources().getColorStateList(R.color.white));
                nvBox.setBackgroundResource(R.drawable.btn_f1);
                nvImg.setBackgroundResource(R.mipmap.female_pink_img);
                nvText.setTextColor(getResources().getColorStateList(R.color.pink));
            }
        });

        nvBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = 2;
                nvBox.setBackgroundResource(R.drawable.btn_blue);
                nvImg.setBackgroundResource(R.mipmap.female_img);
                nvText.setTextColor(getResources().getColorStateList(R.color.white));
                nanBox.setBackgroundResource(R.drawable.btn_f1);
                nanImg.setBackgroundResource(R.mipmap.male_blue_img);
                nanText.setTextColor(getResources().getColorStateList(R.color.blue));
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switches panels; nothing on the first panel is checked here, so the checks
                // happen when go is tapped.
                oneBox.setVisibility(View.GONE);
                flagBox.setVisibility(View.VISIBLE);
            }
        });

        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPic();


            }
        });

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity without saving anything; this activity is not finished here,
                // so it stays on the back stack.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });

        goText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order avatar, nickname, birthday, and the first missing field
                // stops the save with its own toast. Sex and tags are not required. The nickname
                // is not trimmed, so a single space counts as filled.
                if (headUrl.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请上传头像", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (nicknameEdit.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请填写昵称", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (birthdayText.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请选择生日", Toast.LENGTH_SHORT).show();
                    return;
                }

                save();

            }
        });

    }


    /**
     * Stays empty until imageResult delivers a URL, and the go handler treats empty as no avatar;
     * each new pick replaces the previous URL.
     */
    String headUrl = "";
    @Override
    protected void imageResult(String url) {
        super.imageResult(url);

        // The image is loaded into the add button itself, so the chosen avatar takes the place of
        // its placeholder.
        Picasso.get()
                .load(url)
                .into(addImg);

        headUrl = url;
    }

    private void save() {

        HashMap<String,Object> map = new HashMap<>();
        map.put("avatar", headUrl);//头像（必填）
        map.put("nickname", nicknameEdit.getText().toString());//昵称（必填）
        map.put("sex", sex);//性别：1男，2女
        map.put("birthday", birthdayText.getText().toString());//出生日期
        // The list's toString for ["a", "b"] is "[a, b]", and dropping the first and last
        // characters sends "a, b"; an empty selection gives "[]" and so sends an empty string.
        map.put("personality_tags", selectTags.toString().substring(1, selectTags.toString().length()-1));

        new HttpUtil()
                .req("api/user/save")
                .res(map, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String result) {
                        // The server's message is shown for every reply, whatever its status.
                        Toast.makeText(getApplicationContext(),
                                JSONUtil.parseObj(result).getStr("message"), Toast.LENGTH_SHORT)
                                .show();

                        // A refused save keeps the setup open, so the user can try again.
                        if (JSONUtil.parseObj(result).getInt("status") == 1) {
                            startActivity(new Intent(getApplicationContext(),
                                    MainActivity.class));
                        }

                    }

                    @Override
                    public void onError(String message) {
                        // Errors are passed to the base callback unchanged.
                        super.onError(message);
                    }
                });
    }

    @Override
    protected void resultBaseInfoModel(BaseInfoModel model) {
        super.resultBaseInfoModel(model);
        // For each tag in the model, its name is appended to userTags and a chip is inflated with
        // attachToRoot false, so it joins the flow only through the addView call at the end of the
        // loop.
        for (int i = 0; i < model.user_tags.size(); i++) {
            userTags.add(model.user_tags.get(i).name);

            View view = LayoutInflater.from(getApplicationContext()).
                    inflate(R.layout.flow_flag_tv, mFlowLayout, false);

            TextView textView = view.findViewById(R.id.text);
            textView.setText(userTags.get(i));

            // finalI copies the loop index so the listener can capture it. Each chip toggles its
            // own name in selectTags, turning blue with white text when selected and gray with
            // black text when cleared.
            int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectTags.contains(userTags.get(finalI))) {
                        selectTags.remove(userTags.get(finalI));
                        textView.setBackgroundResource(R.drawable.btn_gray);
                        textView.setTextColor(getResources().getColor(R.color.text_black));
                    } else {
                        selectTags.add(userTags.get(finalI));
                        textView.setBackgroundResource(R.drawable.btn_blue);
                        textView.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            });


            mFlowLayout.addView(view);
        }
    }
}
