/*
 * Lets a user report a party and a user, whose ids arrive as the intent extras partyId and
 * reported_user_id and default to 0 when absent. Reasons come from the base info model and are
 * chosen in a bottom SelectDialog, which stores both the shown name and its numeric id. Up to
 * three picked images are joined into a comma-separated string and previewed in a row.
 * submitReport checks the form, posts it, and on status 1 shows a success dialog whose home action
 * closes the screen.
 */
package com.drarilia.shendai.ui;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.PublishSucceedDialog;
import com.drarilia.shendai.dialog.SelectDialog;
import com.drarilia.shendai.model.BaseInfoModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.utils.PhoneUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportActivity extends BaseSelectPicActivity {

    private ImageView backImg;
    private TextView helpText;
    private EditText nameEdit;
    private EditText phoneEdit;
    private RelativeLayout reasonBox;
    private TextView reasonText;
    private EditText descEdit;
    private TextView submitText;
    private ImageView addImg;
    private LinearLayout addImageBox;

    private int partyId;
    private int reportedUserId;

    /**
     * Stays empty until resultBaseInfoModel replaces it, so opening the reason picker before then
     * shows no choices.
     */
    private List<BaseInfoModel.InfoModel> reasonList = new ArrayList<>();
    /**
     * submitReport uses an empty selectedReason to mean no reason was chosen; reason holds the
     * matching id, and that id is what gets sent.
     */
    private String selectedReason = "";
    private int reason;
    /**
     * Null until the first pick, then the picked paths joined by commas. It goes into the request
     * map as null when no image was picked.
     */
    private String images;

    @Override
    protected void initData() {
        super.initData();
        partyId = getIntent().getIntExtra("partyId", 0);
        reportedUserId = getIntent().getIntExtra("reported_user_id", 0);

    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_report);

        backImg = findViewById(R.id.back_img);
        helpText = findViewById(R.id.help_text);
        nameEdit = findViewById(R.id.name_edit);
        phoneEdit = findViewById(R.id.phone_edit);
        reasonBox = findViewById(R.id.reason_box);
        reasonText = findViewById(R.id.reason_text);
        descEdit = findViewById(R.id.desc_edit);
        submitText = findViewById(R.id.submit_text);
        addImg = findViewById(R.id.add_img);
        addImageBox = findViewById(R.id.add_image_box);

        // The reason list is filled from the base info in resultBaseInfoModel.
        getBaseInfo();
    }

    @Override
    protected void imageResult(String desPath) {
        super.imageResult(desPath);

        // The first path becomes the whole string and later ones are appended after a comma, so
        // picking "a" and then "b" gives "a,b".
        if (images == null) {
            images = desPath;
        } else {
            images = images + "," + desPath;
        }

        displayImage(desPath);

    }

    private void displayImage(String path) {
        //举报图片显示
        ImageView img = new ImageView(ReportActivity.this);
        // Each preview is a 64dp square with a 10dp gap on its right, cropped to fill the square.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PhoneUtil.dip2px(64), PhoneUtil.dip2px(64));
        params.setMargins(0, 0, PhoneUtil.dip2px(10), 0);
        img.setLayoutParams(params);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get()
                .load(path)
                .into(img);
        // Inserting at index 0 puts the newest preview first in the row.
        addImageBox.addView(img, 0);
    }

    @Override
    protected void initActions() {
        super.initActions();

        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With "a,b" the split gives 2, so another pick is allowed; once a third path is
                // added the split gives 3, and the toast blocks further picks.
                if (images != null) {
                    if (images.split(",").length >= 3) {
                        Toast.makeText(getApplicationContext(), "派对图片最多可以上传3张", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        selectPic();
                    }
                } else {
                    selectPic();
                }
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "举报说明", Toast.LENGTH_SHORT).show();
            }
        });

        reasonBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names are rebuilt from reasonList on each tap, so the position the dialog
                // returns indexes reasonList directly for both name and id.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < reasonList.size(); i++) {
                    list.add(reasonList.get(i).name);
                }

                SelectDialog dialog = new SelectDialog(ReportActivity.this, R.style.dialog , list);
                // The dialog is anchored to the bottom with its padding removed and its width set
                // to MATCH_PARENT, so it spans the full width of the screen.
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().getDecorView().setPadding(0,0,0,0);
                dialog.getWindow().getAttributes().width= WindowManager.LayoutParams.MATCH_PARENT;
                dialog.setListener(new SelectDialog.DialogClickLisener() {
                    @Override
                    public void positive(int position) {
                        selectedReason = reasonList.get(position).name;
                        reasonText.setText(selectedReason);
                        reason = reasonList.get(position).id;
                    }
                });
                dialog.show();
            }
        });

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
    }

    @Override
    protected void resultBaseInfoModel(BaseInfoModel model) {
        super.resultBaseInfoModel(model);

        reasonList = model.reason_type;
    }

    private void submitReport() {

        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String desc = descEdit.getText().toString().trim();

        // All three text fields are trimmed. Checks run in order name, phone, reason, description,
        // and the first empty one stops the submit with its toast. Images are optional, and the
        // phone text is only checked for being empty.
        if (name.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        if (phone.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请输入联系电话", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedReason.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请选择举报原因", Toast.LENGTH_SHORT).show();
            return;
        }

        if (desc.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请输入举报描述", Toast.LENGTH_SHORT).show();
            return;
        }


        HashMap<String,Object> map = new HashMap<>();
        map.put("party_id", partyId);
        map.put("reported_user_id", reportedUserId);
        map.put("real_name", name);
        map.put("telephone", phone);
        map.put("reason", reason);
        map.put("description", desc);
        map.put("image", images);

        new HttpUtil()
                .req("api/party/report")
                .res(map, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String result) {

                        JSONObject jsonObject = JSONUtil.parseObj(result);
                        int status = jsonObject.getInt("status");

                        // Only status 1 counts as success; any other status shows the server's
                        // message and leaves the form as filled in. No onError override is given,
                        // so failures go to the callback's default handling.
                        if (status == 1) {
                            showReportSuccessDialog();
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.getStr("message"), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    private void showReportSuccessDialog() {
        PublishSucceedDialog dialog = new PublishSucceedDialog(ReportActivity.this,
                R.style.dialog, "举报提交成功", "您的举报信息已提交，请等待审核结果");
        // The share action does nothing; only goHome closes the report screen.
        dialog.setListener(new PublishSucceedDialog.DialogClickLisener() {
            @Override
            public void goHome() {
                finish();
            }

            @Override
            public void share() {

            }
        });
        dialog.show();
    }
}
