/*
 * Shows the signed-in user's profile as a list of rows and lets each row be edited, sending each
 * change to the server one key at a time. Each time the screen resumes, getData fetches
 * api/user/info, stores the parsed UserModel in model and writes its non-empty fields into the
 * rows. Editors read model to prefill values and baseInfoModel, delivered through
 * resultBaseInfoModel, for their option lists. A row is changed through a bottom dialog, a date
 * picker or a child screen started for a result, and onActivityResult maps the request code back
 * to a server key. Edits end in save, which posts the key and value to api/user/save and calls
 * getData again on success, so the rows are redrawn from the server's copy; a voice signature URL
 * is played through one MediaPlayer that is released on completion, error, replay or destroy.
 */
package com.drarilia.shendai.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.BloodTypeDialog;
import com.drarilia.shendai.dialog.BodyTypeDialog;
import com.drarilia.shendai.dialog.ConstellationDialog;
import com.drarilia.shendai.dialog.NationDialog;
import com.drarilia.shendai.dialog.OccupationOrIndustryDialog;
import com.drarilia.shendai.dialog.PhysicalConditionDialog;
import com.drarilia.shendai.dialog.SelectBaseInfoDialog;
import com.drarilia.shendai.dialog.SelectDialog;
import com.drarilia.shendai.dialog.ZodiacDialog;
import com.drarilia.shendai.location.BaiduLocationManager;
import com.drarilia.shendai.model.BaseInfoModel;
import com.drarilia.shendai.model.UserModel;
import com.drarilia.shendai.request.HttpUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Builds on the BaseSelectPicActivity hooks initData, initViews, initActions, resultBaseInfoModel
 * and imageResult, and each override here calls super before adding its own work.
 */
public class PersonalInfoActivity extends BaseSelectPicActivity {

    /**
     * Request codes for child screens. startEdit uses the code both as the request code and as the
     * type extra, so each value must stay distinct and match a branch in onActivityResult. The
     * values 11 to 15 equal what startTagListActivity derives from REQUEST_DISPOSITION, and the
     * switch in onActivityResult matches those values as literals.
     */
    public static int REQUEST_NAME = 1, REQUEST_HEIGHT = 2, REQUEST_INCOME = 3, REQUEST_SIGN = 4, REQUEST_LOCATION = 5, REQUEST_HOMETOWN = 6, REQUEST_LABEL = 7, REQUEST_WEIGHT = 8, REQUEST_CAR = 9,
            REQUEST_INTEREST = 11, REQUEST_SPECIALITY = 12, REQUEST_DRESSING_STYLE = 13, REQUEST_MUSIC = 14, REQUEST_MOVIE = 15;

    /**
     * Base of the six tag-list request codes: startTagListActivity adds index minus one, giving 10
     * to 15. Its value must not collide with the static codes above, which run from 1 to 9 before
     * the tag range.
     */
    public int REQUEST_DISPOSITION = 10;

    ImageView backImg, avatarImage;
    private TextView nickNameText, birthdayText, hangyeText, houseText, carText, sexText, educationText, heightText, incomeText, signText, locationText, hometownText, voiceSignText;
    private TextView dispositionText,speciality_text;
    private TextView shengxiaoText,constellationText,xuexingText,nationText,bodyText,shengtizhuangkuangText;
    private TextView interest_text,dressing_style_text,music_text,movie_text;
    private TextView weight_text,qingganText,zhiye_text;
    ImageView voicePlayIcon;
    /**
     * Server option lists for sex, education, industry and occupation; null until
     * resultBaseInfoModel stores them, which is why those row handlers return early.
     */
    private BaseInfoModel baseInfoModel;
    /**
     * Fixed choices for the house row; showDialog shows these strings and saves the picked one
     * unchanged as house_status.
     */
    private List<String> houseList = new ArrayList<>();

    /**
     * Latest profile from api/user/info, replaced on every successful getData; null until the
     * first reply, so handlers that prefill edits or play the voice signature check it first.
     */
    private UserModel model;

    // 语音签名播放相关
    private MediaPlayer mediaPlayer;
    /**
     * The only request code onRequestPermissionsResult reacts to; a grant under it replays
     * model.voice_sign.
     */
    private static final int REQUEST_AUDIO_PERMISSION = 100;

    /**
     * Fills the house options once, before any dialog can read them, so the house row needs no
     * null guard.
     */
    @Override
    protected void initData() {
        super.initData();
        houseList.add("已购房");
        houseList.add("未购房");
    }

    /**
     * Binds every row's TextView after setContentView, so the views exist before initActions
     * attaches handlers and before getData writes into them.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_personal);
        backImg = findViewById(R.id.back_img);
        avatarImage = findViewById(R.id.avatarImage);
        nickNameText = findViewById(R.id.nick_name_text);
        birthdayText = findViewById(R.id.birthday_text);
        hangyeText = findViewById(R.id.hangye_text);
        houseText = findViewById(R.id.house_text);
        carText = findViewById(R.id.car_text);
        sexText = findViewById(R.id.sex_text);
        educationText = findViewById(R.id.education_text);
        heightText = findViewById(R.id.height_text);
        incomeText = findViewById(R.id.income_text);
        signText = findViewById(R.id.sign_text);
        locationText = findViewById(R.id.location_text);
        hometownText = findViewById(R.id.hometown_text);
        signText = findViewById(R.id.sign_text);
        voiceSignText = findViewById(R.id.voice_sign_text);
        voicePlayIcon = findViewById(R.id.voice_play_icon);
        dispositionText = findViewById(R.id.disposition_text);
        speciality_text = findViewById(R.id.speciality_text);

        shengxiaoText = findViewById(R.id.zodiac_text);
        constellationText = findViewById(R.id.constellation_text);
        xuexingText = findViewById(R.id.xuexing_text);
        nationText = findViewById(R.id.minzu_text);
        bodyText = findViewById(R.id.body_text);
        shengtizhuangkuangText = findViewById(R.id.shengti_text);

        interest_text = findViewById(R.id.interest_text);
        dressing_style_text = findViewById(R.id.dressing_style_text);
        music_text = findViewById(R.id.music_text);
        movie_text = findViewById(R.id.movie_text);
        weight_text = findViewById(R.id.weight_text);
        qingganText = findViewById(R.id.qinggan_text);
        zhiye_text = findViewById(R.id.zhiye_text);
        // Called once from initViews, unlike getData, which onResume repeats; its lists arrive
        // through resultBaseInfoModel.
        getBaseInfo();

        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
    }

    /**
     * Wires each profile row to its editor. Rows fall into four groups: bottom dialogs whose
     * confirmed value is shown at once and saved, child screens started for a result and handled
     * in onActivityResult, the date picker, and the voice-signature rows.
     */
    @Override
    protected void initActions() {
        super.initActions();
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectPic comes from the base class; imageResult below saves the URL it receives
                // as avatar.
                selectPic();
            }
        });
        // 性别修改
        findViewById(R.id.sex_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // baseInfoModel is filled by resultBaseInfoModel after getBaseInfo runs in
                // initViews. The sex, education, industry and job title pickers read its lists, so
                // a tap does nothing until that result has arrived.
                if (baseInfoModel == null) return;
                // showBaseInfoDialog turns the picked name into the numeric code the server stores
                // for sex; see there.
                showBaseInfoDialog(sexText, baseInfoModel.requirements.sex, "sex");
            }
        });
        // 生日修改
        findViewById(R.id.birthday_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, not on the saved birthday.
                final Calendar calendar = Calendar.getInstance();

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePikerDialog = new DatePickerDialog(PersonalInfoActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based, hence the + 1. Parts are not
                                // zero-padded, so month index 8 and day 7 in year Y give Y-9-7,
                                // which getData later shows as the server returns it.
                                String birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                birthdayText.setText(birthday);
                                save("birthday", birthday);
                            }
                        }, year, month, day);
                datePikerDialog.show();
            }
        });


        // 行业选择
        findViewById(R.id.industry_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only each industry entry's name; the dialog hands back that name, which
                // is shown and saved as is.
                if (baseInfoModel == null) return;
                List<String> industryList = new ArrayList<>();;
                for (int i = 0; i < baseInfoModel.requirements.industry.size(); i++) {
                    industryList.add(baseInfoModel.requirements.industry.get(i).name);
                }
                OccupationOrIndustryDialog dialog = new OccupationOrIndustryDialog(PersonalInfoActivity.this,industryList);
                // getWindow() here is the dialog's own window, so this call docks the dialog to
                // the bottom of the screen.
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.setOnOptionSelectedListener(new OccupationOrIndustryDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(String industry) {
                        hangyeText.setText(industry);
                        save("industry", industry);
                    }
                });
                dialog.show();
            }
        });
        //职位
        zhiye_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attached to the text view itself rather than a surrounding layout, so only taps
                // on the text open this picker. Same flow as industry, but over
                // requirements.occupation and saved under job_title.
                if (baseInfoModel == null) return;
                List<String> occupationList = new ArrayList<>();;
                for (int i = 0; i < baseInfoModel.requirements.occupation.size(); i++) {
                    occupationList.add(baseInfoModel.requirements.occupation.get(i).name);
                }

                OccupationOrIndustryDialog dialog = new OccupationOrIndustryDialog(PersonalInfoActivity.this, occupationList);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.setOnOptionSelectedListener(new OccupationOrIndustryDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(String occupation) {
                        zhiye_text.setText(occupation);
                        save("job_title", occupation);
                    }
                });

                // 显示 dialog
                dialog.show();
            }
        });
        // 房产修改
        findViewById(R.id.house_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // house_status is saved as the displayed string, with no mapping to a code.
                showDialog(houseText, houseList, "house_status");
            }
        });
        // 车辆修改
        findViewById(R.id.car_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The brand screen returns its choice in the brand extra, read under REQUEST_CAR
                // in onActivityResult.
                Intent intent = new Intent(getApplicationContext(), BrandSelectionActivity.class);
                startActivityForResult(intent, REQUEST_CAR);
            }
        });
        // 学历修改
        findViewById(R.id.education_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (baseInfoModel == null) return;
                showBaseInfoDialog(educationText, baseInfoModel.requirements.education, "education");
            }
        });
        // 昵称修改
        findViewById(R.id.nickname_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current value so the edit screen can prefill it. This reads model,
                // which getData fills in; until then a tap does nothing.
                if (model == null) return;
                startEdit(REQUEST_NAME, model.nickname);
            }
        });
        // 体重修改
        findViewById(R.id.weight_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model == null) return;
                // The edit screen answers with the new value in the data extra, and
                // onActivityResult picks the server key from this request code.
                startEdit(REQUEST_WEIGHT, model.weight);
            }
        });
        // 身高修改
        findViewById(R.id.height_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model == null) return;
                startEdit(REQUEST_HEIGHT, model.height);
            }
        });
        // 收入修改
        findViewById(R.id.income_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model == null) return;
                // annual_income is passed as the model's string field; whatever format the edit
                // screen returns is saved unchanged.
                startEdit(REQUEST_INCOME, model.annual_income);
            }
        });
        // 签名修改
        signText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model == null) return;
                // The handler sits on the signature text itself, not on a row layout.
                startEdit(REQUEST_SIGN, model.signature);
            }
        });
        // 位置修改
        findViewById(R.id.location_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model == null) return;
                // Location is edited as text; save adds the last known coordinates to this key's
                // request.
                startEdit(REQUEST_LOCATION, model.location);
            }
        });
        // 家乡修改
        findViewById(R.id.hometown_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model == null) return;
                startEdit(REQUEST_HOMETOWN, model.hometown);
            }
        });
        // 性格选择
        findViewById(R.id.disposition_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 1 maps to request code 10, handled as personality tags in
                // onActivityResult.
                startTagListActivity(1);
            }
        });
        // 语音签名
        findViewById(R.id.voice_sign_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row plays the existing signature when there is one and opens the recording
                // screen only when there is none. Re-recording goes through void_next_img, and the
                // new recording appears after onResume calls getData.
                if (model != null && model.voice_sign != null && !model.voice_sign.isEmpty()) {
                    playVoiceSignature(model.voice_sign);
                } else {
                    startActivity(new Intent(getApplicationContext(), VoiceSignatureActivity.class));
                }

            }
        });
        // 语音签名修改（重新录制）
        findViewById(R.id.void_next_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), VoiceSignatureActivity.class));
            }
        });

        voicePlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no signature a tap on the icon does nothing.
                if (model != null && model.voice_sign != null && !model.voice_sign.isEmpty()) {
                    playVoiceSignature(model.voice_sign);
                }
            }
        });
        //生肖
        findViewById(R.id.zodiac_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // The selection dialogs below share one pattern: dock at the bottom, and on
                 // confirm set the row text directly and save, without waiting for getData.
                 ZodiacDialog dialog = new ZodiacDialog(PersonalInfoActivity.this,R.style.dialog);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                // These three lines act on the activity's window, not the dialog's; only the
                // gravity call above targets the dialog.
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.setListener(new ZodiacDialog.DialogClickListener() {
                    @Override
                    public void onConfirm(String zodiac) {
                        shengxiaoText.setText(zodiac);
                        // The row is updated before the request is sent, so on a failed save it
                        // keeps the picked value until the next getData redraws it.
                        save("birth_zodiac", zodiac);
                    }
                });
                dialog.show();
            }
        });
         //星座
        findViewById(R.id.constellation_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstellationDialog dialog = new ConstellationDialog(PersonalInfoActivity.this,R.style.dialog);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.setListener(new ConstellationDialog.DialogClickListener() {
                    @Override
                    public void onConfirm(String constellation) {
                        constellationText.setText(constellation);
                        save("star_sign", constellation);
                    }
                });
                dialog.show();
            }
        });
        //血型
        findViewById(R.id.blood_type_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BloodTypeDialog dialog = new BloodTypeDialog(PersonalInfoActivity.this,R.style.dialog);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.setListener(new BloodTypeDialog.DialogClickListener() {
                    @Override
                    public void onConfirm(String bloodType) {
                        xuexingText.setText(bloodType);
                        save("blood_type", bloodType);
                    }
                });
                dialog.show();
            }
        });
        //民族
        findViewById(R.id.nation_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NationDialog and BodyTypeDialog are built without a style and report through
                // their own selection listeners instead of DialogClickListener.
                NationDialog dialog = new NationDialog(PersonalInfoActivity.this);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.setOnNationSelectedListener(new NationDialog.OnNationSelectedListener() {
                    @Override
                    public void onNationSelected(String nation) {
                        nationText.setText(nation);
                        save("ethnicity", nation);
                    }
                });
                dialog.show();
            }
        });

        //体型
        findViewById(R.id.body_type_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BodyTypeDialog dialog = new BodyTypeDialog(PersonalInfoActivity.this);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.setOnBodyTypeSelectedListener(bodyType -> {
                    bodyText.setText(bodyType);
                    save("body_type", bodyType);
                });
                dialog.show();
            }
        });

        //身体状况
        findViewById(R.id.body_status_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The same dialog class serves body status here with 1 and relationship status
                 // below with 2; the caller decides which key the confirmed string is saved under.
                 PhysicalConditionDialog dialog = new PhysicalConditionDialog(PersonalInfoActivity.this,R.style.dialog,1);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.setListener(new PhysicalConditionDialog.DialogClickListener() {
                    @Override  
                    public void onConfirm(String bodyStatus) {
                        shengtizhuangkuangText.setText(bodyStatus);
                        save("body_status", bodyStatus);
                    }
                });
                dialog.show();
            }
        });
        //情感状况
        findViewById(R.id.relationship_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhysicalConditionDialog dialog = new PhysicalConditionDialog(PersonalInfoActivity.this,R.style.dialog,2);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.setListener(new PhysicalConditionDialog.DialogClickListener() {
                    @Override  
                    public void onConfirm(String relationshipStatus) {
                        qingganText.setText(relationshipStatus);
                        save("relationship_status", relationshipStatus);
                    }
                });
                dialog.show();
            }
        });
        //兴趣爱好
        findViewById(R.id.interest_layout).setOnClickListener(new View.OnClickListener() {
            @Override  
            public void onClick(View view) {
                // Indices 2 to 6 give request codes 11 to 15: hobbies, skills, clothing style,
                // music and movies.
                startTagListActivity(2);
            }
        });

        //特长技能
        findViewById(R.id.speciality_layout).setOnClickListener(new View.OnClickListener() {
            @Override  
            public void onClick(View view) {
                startTagListActivity(3);
            }
        });
        //穿搭风格
        findViewById(R.id.dressing_style_layout).setOnClickListener(new View.OnClickListener() {
            @Override  
            public void onClick(View view) {
                startTagListActivity(4);
            }
        });
        //音乐喜好
        findViewById(R.id.music_layout).setOnClickListener(new View.OnClickListener() {
            @Override  
            public void onClick(View view) {
                startTagListActivity(5);
            }
        });
        //影视喜好
        findViewById(R.id.movie_layout).setOnClickListener(new View.OnClickListener() {
            @Override  
            public void onClick(View view) {
                startTagListActivity(6);
            }
        });

    }

    /**
     * Opens the tag picker with type set to index and request code REQUEST_DISPOSITION + index -
     * 1, so index 1 to 6 maps to 10 to 15. For example index 4 gives 10 + 4 - 1 = 13, the
     * clothing-style case. The picker must return RESULT_OK with a non-empty selectedTags list for
     * anything to be saved.
     */
    private void startTagListActivity(int index) {
        Intent intent = new Intent(getApplicationContext(), TagListActivity.class);
        intent.putExtra("type",index);
        startActivityForResult(intent, REQUEST_DISPOSITION + index - 1);
    }




    /**
     * Shows a server-supplied option list and saves the entry at the returned position. For sex
     * only, the name is converted: "男" is sent as "1" and any other name as "2", which getData
     * reads back as model.sex. Other types save the name as shown.
     */
    private void showBaseInfoDialog(TextView view, List<BaseInfoModel.InfoModel> list,String type) {
        SelectBaseInfoDialog dialog = new SelectBaseInfoDialog(this, R.style.dialog, list);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setListener(new SelectBaseInfoDialog.DialogClickLisener() {
            @Override
            public void positive(int index) {
                view.setText(list.get(index).name);
                save(type, type.equals("sex") ? list.get(index).name.equals("男") ? "1" : "2" : list.get(index).name);
            }
        });
        dialog.show();
    }

    /**
     * Stores the base class's option lists; a later delivery replaces the earlier one.
     */
    @Override
    protected void resultBaseInfoModel(BaseInfoModel model) {
        super.resultBaseInfoModel(model);
        baseInfoModel = model;
    }

    /**
     * Like showBaseInfoDialog but over plain strings, saving the displayed string unchanged.
     */
    private void showDialog(TextView view, List<String> list,String type) {
        SelectDialog dialog = new SelectDialog(this, R.style.dialog, list);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setListener(new SelectDialog.DialogClickLisener() {
            @Override
            public void positive(int index) {
                view.setText(list.get(index));
                save(type, list.get(index));
            }
        });
        dialog.show();
    }


    /**
     * Refetches the profile each time the screen comes to the foreground. This also picks up
     * changes from child screens that report nothing through onActivityResult, such as the
     * voice-signature recorder started with startActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Maps a returned request code to a server key. Codes 1 to 9 are saved whatever the result
     * code, as long as an Intent came back; codes 10 to 15 reach the last branch and need
     * RESULT_OK. A child that finishes without returning an Intent is ignored by the null check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) return;
        if (requestCode == REQUEST_NAME) {
            // The edited value is not written to the row here; the row updates when save's success
            // triggers getData.
            save("nickname", data.getStringExtra("data"));
        } else if (requestCode == REQUEST_HEIGHT) {
            save("height", data.getStringExtra("data"));
        } else if (requestCode == REQUEST_INCOME) {
            save("annual_income", data.getStringExtra("data"));
        } else if (requestCode == REQUEST_SIGN) {
            save("signature", data.getStringExtra("data"));
        } else if (requestCode == REQUEST_LOCATION) {
            save("location", data.getStringExtra("data"));
        } else if (requestCode == REQUEST_HOMETOWN) {
            save("hometown", data.getStringExtra("data"));
        } else if (requestCode == REQUEST_LABEL) {
            // Saves to the same key as tag case 10, but as the edit screen's single string rather
            // than joined tags.
            save("personality_tags", data.getStringExtra("data"));
        } else if (requestCode == REQUEST_WEIGHT) {
            save("weight", data.getStringExtra("data"));
        } else if (requestCode == REQUEST_CAR) {
            String brandName = data.getStringExtra("brand");
            // Unlike the edit screens, the car row is updated at once, before the save.
            carText.setText(brandName);
            save("car_brand", brandName);
        }else if (resultCode == RESULT_OK) {
            // 获取选中的标签数据
            ArrayList<String> selectedTags = data.getStringArrayListExtra("selectedTags");
            if (selectedTags == null || selectedTags.isEmpty()) {
                return;
            }

            // Tags are joined with a comma and a space, so tags a and b become "a, b"; getData
            // later shows the server's string as is.
            String joinedTags = String.join(", ", selectedTags);
            // The case labels must stay equal to REQUEST_DISPOSITION + index - 1 from
            // startTagListActivity; a code outside 10 to 15 is ignored.
            switch (requestCode) {
                case 10: //性格选择
                    dispositionText.setText(joinedTags);
                    save("personality_tags", joinedTags);
                    break;
                case 11://兴趣爱好
                    interest_text.setText(joinedTags);
                    save("hobbies",joinedTags);
                    break;
                case 12://特长技能
                    speciality_text.setText(joinedTags);
                    save("special_skills",joinedTags);
                    break;
                case 13://穿搭风格
                    dressing_style_text.setText(joinedTags);
                    save("clothing_style",joinedTags);
                    break;
                case 14://音乐喜好
                    music_text.setText(joinedTags);
                    save("music_taste",joinedTags);
                    break;
                case 15://影视喜好
                    movie_text.setText(joinedTags);
                    save("movie_taste",joinedTags);
                    break;
            }
        }
    }

    /**
     * Saves the URL it receives as avatar; the getData refresh that follows loads it into
     * avatarImage through Picasso.
     */
    @Override
    protected void imageResult(String url) {
        super.imageResult(url);

        save("avatar", url);
    }

    /**
     * Sends one field to api/user/save and, on success, reloads the whole profile with getData so
     * every row reflects the server. Each save triggers its own reload; an error goes only to the
     * default handler, with no reload.
     */
    private void save(String key, String val) {
        HashMap<String, Object> params = new HashMap<>();

        // Location requests also carry the last fix from BaiduLocationManager; with no fix both
        // coordinates are sent as 0.00.
        if (key.equals("location")) {
            params.put("longitude", BaiduLocationManager.getLastLocation() != null ? BaiduLocationManager.getLastLocation().getLongitude() : 0.00);
            params.put("latitude", BaiduLocationManager.getLastLocation() != null ? BaiduLocationManager.getLastLocation().getLatitude() : 0.00);
        }
        params.put(key, val);

        new HttpUtil().req("api/user/save").res(params, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                getData();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });
    }

    /**
     * Fetches the profile with no parameters. When status is 1, model is replaced by Gson from the
     * result field and the rows are redrawn; any other status shows the server's message as a
     * toast.
     */
    private void getData() {
        HashMap<String, Object> params = new HashMap<>();
        new HttpUtil().reqGet("api/user/info").resGet(params, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                if (JSONUtil.parseObj(result).getInt("status") == 1) {
                    model = new Gson().fromJson(JSONUtil.parseObj(result).getStr("result"), UserModel.class);

                    // Each text field is written only when non-empty, so a field cleared on the
                    // server keeps its previous text on screen.
                    if (!model.avatar.isEmpty()) {
                        Picasso.get().load(model.avatar).into(avatarImage);
                    }

                    if (!model.nickname.isEmpty()) {
                        nickNameText.setText(model.nickname);
                    }
                    if (!model.signature.isEmpty()) {
                        signText.setText(model.signature);
                    }
                    if (!model.personality_tags.isEmpty()) {
                        dispositionText.setText(model.personality_tags);
                    }


                    // Sex is numeric here: 1 shows 男 and any other value, including 0, shows 女,
                    // matching the 1 or 2 that showBaseInfoDialog sends.
                    sexText.setText(model.sex == 1 ? "男" : "女");
                    if (model.birthday != null && !model.birthday.isEmpty()) {
                        birthdayText.setText(model.birthday);
                    }
                    if (!model.height.isEmpty()) {
                        heightText.setText(model.height+"");
                    }
                    if (!model.industry.isEmpty()) {
                        hangyeText.setText(model.industry);
                    }
                    if (!model.annual_income.isEmpty()) {
                        incomeText.setText(model.annual_income);
                    }
                    if (!model.car_brand.isEmpty()) {
                        carText.setText(model.car_brand);
                    }
                    if (!model.house_status.isEmpty()) {
                        houseText.setText(model.house_status);
                    }
                    if (!model.education.isEmpty()) {
                        educationText.setText(model.education);
                    }
                    if (!model.location.isEmpty()) {
                        locationText.setText(model.location);
                    }
                    if (!model.hometown.isEmpty()) {
                        hometownText.setText(model.hometown);
                    }
                    if (!model.weight.isEmpty()) {
                        weight_text.setText(model.weight);
                    }
                    if (!model.hobbies.isEmpty()) {
                        interest_text.setText(model.hobbies);
                    }
                    if (!model.special_skills.isEmpty()) {
                        speciality_text.setText(model. special_skills);
                    }
                    if (!model.clothing_style.isEmpty()) {
                        dressing_style_text.setText(model.clothing_style);
                    }
                    if (!model.music_taste.isEmpty()) {
                        music_text.setText(model.music_taste);
                    }
                    if (!model.movie_taste.isEmpty()) {
                        movie_text.setText(model.movie_taste);
                    }
                    if (!model.birth_zodiac.isEmpty()) {
                        shengxiaoText.setText(model.birth_zodiac);
                    }
                    if (!model.blood_type.isEmpty()) {
                        xuexingText.setText(model.blood_type);
                    }
                    if (!model.ethnicity.isEmpty()) {
                        nationText.setText(model.ethnicity);
                    }
                    if (!model.star_sign.isEmpty()) {
                        constellationText.setText(model.star_sign);
                    }
                    if (!model.body_type.isEmpty()) {
                        bodyText.setText(model.body_type);
                    }
                    if (!model.body_status.isEmpty()) {
                        shengtizhuangkuangText.setText(model.body_status);
                    }
                    if (!model.relationship_status.isEmpty()) {
                        qingganText.setText(model.relationship_status);
                    }
                    if (!model.job_title.isEmpty()) {
                        zhiye_text.setText(model.job_title);
                    }
                    // 根据是否有语音签名来控制UI显示
                    if (model.voice_sign != null && !model.voice_sign.isEmpty()) {
                        voiceSignText.setVisibility(View.GONE);
                        findViewById(R.id.voice_play_img).setVisibility(View.VISIBLE);
                        voicePlayIcon.setVisibility(View.VISIBLE);
                    } else {
                        voiceSignText.setText("暂无签名");
                        voiceSignText.setTextColor(getResources().getColor(R.color.text_hint));
                        voicePlayIcon.setVisibility(View.GONE);
                    }
                }else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(result).getStr("message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        });
    }

    /**
     * Opens the shared edit screen with the field code and current value; the code also serves as
     * the request code, so onActivityResult knows which key to save.
     */
    private void startEdit(int type, String val) {
        Intent intent = new Intent(getApplicationContext(), PersonalInfoEditActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("value", val);
        startActivityForResult(intent, type);
    }



    /**
     * 播放语音签名
     * 
     * @param voiceUrl 语音签名文件路径
     */
    private void playVoiceSignature(String voiceUrl) {
        // Releases any earlier player first, so mediaPlayer holds at most one instance; a second
        // tap during playback starts the signature again from the beginning.
        try {
            // 释放之前的播放器资源
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // 创建新的播放器
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(voiceUrl);
            // prepareAsync returns at once; playback and the switch to the playing state happen
            // only in onPrepared.
            mediaPlayer.prepareAsync();

            // 设置准备完成监听器
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 音频准备完成，开始播放
                    mp.start();

                    // 更新UI状态
                    voiceSignText.setText("正在播放语音签名...");
                    // Only the image changes; a tap on the icon still goes to playVoiceSignature,
                    // which restarts playback.
                    voicePlayIcon.setImageResource(android.R.drawable.ic_media_pause);
                }
            });

            // 设置播放完成监听器
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 播放完成后恢复UI状态
                    voiceSignText.setText("点击播放语音签名");
                    // Restores the idle text and icon and frees the player; nulling the field
                    // stops onDestroy and the next play from releasing it again.
                    voicePlayIcon.setImageResource(R.mipmap.voice_start);
                    mp.release();
                    mediaPlayer = null;
                }
            });

            // 设置错误监听器
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(getApplicationContext(), "播放语音签名失败", Toast.LENGTH_SHORT).show();
                    voiceSignText.setText("点击播放语音签名");
                    voicePlayIcon.setImageResource(R.mipmap.voice_start);
                    mp.release();
                    mediaPlayer = null;
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });

        } catch (IOException e) {
            // setDataSource can throw IOException; the player created before it stays in
            // mediaPlayer and is released on the next play or in onDestroy.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "播放语音签名失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 权限请求结果处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant plays the current signature if model has one; a denial or an empty result array
        // shows a toast instead.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_AUDIO_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限授予，播放语音签名
                if (model != null && model.voice_sign != null && !model.voice_sign.isEmpty()) {
                    playVoiceSignature(model.voice_sign);
                }
            } else {
                Toast.makeText(this, "需要存储权限才能播放语音签名", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 页面销毁时释放音频资源
     */
    @Override
    protected void onDestroy() {
        // Frees a player still preparing or playing when the screen closes; listeners that already
        // ran have set the field to null, so nothing is released twice.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
