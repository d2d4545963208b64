/*
 * Single-field profile editor whose field is picked by the "type" extra: 1 nickname, 2 height, 3
 * annual income, 5 location, 6 hometown, 7 personality tags, 8 weight, and any other value the
 * signature. Save returns the text through setResult, using type as the result code, and closes.
 * For type 7 the tags come from the base-info result, are shown as tappable chips and are returned
 * as one comma-separated string. For type 5 the field is pre-filled with the current location
 * address once location permission is granted, asking for it first if needed.
 */
package com.drarilia.shendai.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drarilia.shendai.R;
import com.drarilia.shendai.location.BaiduLocationManager;
import com.drarilia.shendai.model.BaseInfoModel;
import com.drarilia.shendai.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class PersonalInfoEditActivity extends BaseSelectPicActivity {
    /**
     * Also used as the result code, so the caller tells the fields apart by resultCode. With type
     * 0 that code equals Activity.RESULT_CANCELED.
     */
    private int type;
    /**
     * Only the signature branch shows this incoming value. Every other field opens empty with just
     * a hint.
     */
    private String value = "";

    TextView saveText;
    TextView titleText;
    EditText editText; //昵称、身高、体重、年收入等
    ImageView backImg;
    ImageView rightImg;

    //性格标签
    FlowLayout mFlowLayout;
    private List<String> userTags = new ArrayList<>();
    private List<String> selectTags = new ArrayList<>();

    private RelativeLayout oneBox,labelBox;

    @Override
    protected void initData() {
        super.initData();
        type = getIntent().getIntExtra("type", 0);
        value = getIntent().getStringExtra("value");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_personal_info_edit);

        backImg = findViewById(R.id.back_img);
        rightImg = findViewById(R.id.right_img);
        titleText = findViewById(R.id.title_text);
        editText = findViewById(R.id.edit);
        saveText = findViewById(R.id.save_text);

        oneBox = findViewById(R.id.one_box);
        labelBox = findViewById(R.id.flag_box);
        mFlowLayout = findViewById(R.id.flow);

        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        // The field name and keyboard are set here once. Height, weight and income get a
        // digits-only keyboard, and the other text fields keep the layout's input type.
        if (type == 8){
            titleText.setText("体重");
            editText.setHint("请输入体重（单位kg）");
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if (type == 1){
            titleText.setText("昵称");
            editText.setHint("请输入昵称");
        }else if (type == 2){
            titleText.setText("身高");
            editText.setHint("请输入身高（单位cm）");
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if (type == 3){
            titleText.setText("年收入");
            editText.setHint("请输入年收入（单位k）");
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else if (type == 7){
            titleText.setText("性格标签");
            oneBox.setVisibility(View.GONE);
            labelBox.setVisibility(View.VISIBLE);
            // Only type 7 swaps the text box for the tag area. Its chips are built in
            // resultBaseInfoModel, not here.
            getBaseInfo();
        }else if (type == 6){
            titleText.setText("家乡");
            editText.setHint("请输入您的家乡");
            rightImg.setBackgroundResource(R.mipmap.location_img);
        }else if (type == 5){
            titleText.setText("所在地");
            editText.setHint("请输入所在地");
            rightImg.setBackgroundResource(R.mipmap.location_img);
            //打开时需要获取这个地址并回显
            checkLocationPermissionForAddress();
        }else{
            titleText.setText("个性签名");
            editText.setHint("请输入个性签名");
            editText.setText(value);
        }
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

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // For tags, the list's toString brackets are cut off: ["calm", "kind"] gives
                // "[calm, kind]" and then "calm, kind". An empty selection gives "[]" and then "".
                intent.putExtra("data",type == 7?(selectTags.toString().substring(1,selectTags.toString().length()-1)):editText.getText().toString());
                setResult(type, intent);
                finish();
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right icon clears the text for every type except 5, where tapping it does
                // nothing.
                if (type != 5){
                    editText.setText("");
                }
            }
        });
    }

    @Override
    protected void resultBaseInfoModel(BaseInfoModel baseInfoModel) {
        super.resultBaseInfoModel(baseInfoModel);
        // Chip i takes its label from userTags.get(i). This lines up only if userTags is empty
        // when this runs, since one name is added per loop pass.
        for (int i = 0; i < baseInfoModel.user_tags.size(); i++) {
            userTags.add(baseInfoModel.user_tags.get(i).name);
            View tagView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.flow_flag_tv, mFlowLayout, false);
            TextView textView = tagView.findViewById(R.id.text);
            textView.setText(userTags.get(i));

            // A copy of i that the click listener can capture, so each chip toggles its own tag.
            int finalI = i;
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles the tag in or out of selectTags and changes the chip between
                    // blue with white text and grey with black text. selectTags keeps tap order,
                    // so tapping B and then A returns "B, A".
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

            mFlowLayout.addView(tagView);
        }
    }

    /**
     * Both version branches do the same thing: if fine location is granted, the address is filled
     * in at once, otherwise the explanation dialog is shown first.
     */
    private void checkLocationPermissionForAddress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showLocationPermissionDialog();
            }else{
                editText.setText(BaiduLocationManager.getLocationAddress());
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showLocationPermissionDialog();
            }else{
                editText.setText(BaiduLocationManager.getLocationAddress());
            }
        }
    }

    /**
     * Only the message text depends on the Android version. Cancel shows a toast and leaves the
     * field empty, with no system prompt.
     */
    private void showLocationPermissionDialog() {
        String message;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            message = "为了获取您的位置信息，需要使用精确位置权限。";
        } else {
            message = "为了获取您的位置信息，需要使用位置权限。";
        }

        new AlertDialog.Builder(this)
                .setTitle("权限说明")
                .setMessage(message)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestLocationPermission();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(PersonalInfoEditActivity.this, "需要位置权限才能获取您的位置信息", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Both branches ask for fine and coarse location together, in the same order and with the same
     * request code.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14+ 检查精确位置，但须同时请求精确和大致位置（Android 12 起单独请求精确位置会被忽略）
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        } else {
            // 低版本 同时请求精确和大致位置
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    /**
     * Lets onRequestPermissionsResult pick out the answer to this request from any others the
     * activity receives.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1001;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            boolean permissionGranted = true;

            // Every requested permission must be granted. If the user grants only approximate
            // location, fine location counts as denied and the field stays empty.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }

            if (permissionGranted) {
                editText.setText(BaiduLocationManager.getLocationAddress());
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    Toast.makeText(getApplicationContext(), "请授予精确位置权限，以便获取您的位置信息", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "请授予位置权限，以便获取您的位置信息", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
