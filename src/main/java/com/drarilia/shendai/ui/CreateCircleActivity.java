/*
 * Screen for creating a circle or, when a CircleModel arrives in the intent extra "model", editing
 * one. initData reads that model and starts keeping the newest location fix. initViews builds the
 * form, caps input lengths, requests base info and, in edit mode, pre-fills the fields. Tags and
 * system avatars arrive later through resultBaseInfoModel, which builds one clickable label per
 * tag. The avatar comes from camera, gallery or a system list after a permission check, and submit
 * validates four fields before create() posts to a create or update endpoint chosen by whether
 * model is set.
 */
package com.drarilia.shendai.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.hutool.json.JSONUtil;

import com.baidu.location.BDLocation;
import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.SelectDialog;
import com.drarilia.shendai.dialog.SystemAvatarDialog;
import com.drarilia.shendai.location.BaiduLocationManager;
import com.drarilia.shendai.model.BaseInfoModel;
import com.drarilia.shendai.model.CircleModel;
import com.drarilia.shendai.request.HttpUtil;
import com.drarilia.shendai.view.FlowLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreateCircleActivity extends BaseSelectPicActivity {

    ImageView backImg;
    TextView titleText;
    FlowLayout flowLayout;
    TextView createText;
    private ImageView imageView;
    private EditText nameEdit, descEdit;
    /**
     * Tag names kept in the same order as the labels added to flowLayout, so index i here and
     * child i of the layout describe the same tag.
     */
    private List<String> tabs = new ArrayList<>();
    /**
     * System avatar image URLs filled by resultBaseInfoModel; empty until base info has arrived,
     * so the system-avatar dialog opened before then gets an empty list.
     */
    private List<String> avatarList = new ArrayList<>();

    /**
     * headUrl holds the chosen avatar URL from any of the three sources and selectTag the single
     * chosen tag name; both must be non-empty before create() runs.
     */
    private String headUrl, selectTag;
    /**
     * Non-null only in edit mode; it drives the title, the button text, the update URL and the id
     * parameter.
     */
    private CircleModel model;
    private String tags;

    /**
     * Latest fix from the location listener; stays null until the first update, in which case
     * create() sends 0 for both coordinates.
     */
    private BDLocation bdLocation;
    @Override
    protected void initData() {
        super.initData();
         // A missing extra leaves model null, which means create mode.
         model = (CircleModel) getIntent().getSerializableExtra("model");

        // The listener overwrites bdLocation on every update, so create() sends the most recent
        // fix received before submit.
        BaiduLocationManager.getInstance(this).setLocationUpdateListener(new BaiduLocationManager.LocationUpdateListener() {
            @Override
            public void onLocationUpdated(BDLocation location) {
                bdLocation = location;
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_create_circle);
        backImg = findViewById(R.id.back_img);
        titleText = findViewById(R.id.title_text);
        flowLayout = findViewById(R.id.flow);
        createText = findViewById(R.id.create_text);
        imageView = findViewById(R.id.image);
        nameEdit = findViewById(R.id.circle_name_edit);
        descEdit = findViewById(R.id.circle_desc_edit);
        // LengthFilter truncates pasted text rather than rejecting it, and it also applies to
        // setText in fillDataToViews, so a longer stored name or description is cut to fit.
        InputFilter[] nameFilters = {new InputFilter.LengthFilter(6)}; // 这里设置字符数为6
        nameEdit.setFilters(nameFilters);
        InputFilter[] descFilters = {new InputFilter.LengthFilter(40)}; // 这里设置字符数为40
        descEdit.setFilters(descFilters);
        // Base info is requested before the edit-mode fill, but tag highlighting waits for
        // resultBaseInfoModel because the tag labels do not exist yet at this point.
        getBaseInfo();

        titleText.setText(model == null ? "创建圈子" : "编辑圈子资料");
        // 编辑模式
        checkEditMode();
    }
    private void checkEditMode() {
        if (model != null) {
            fillDataToViews();
        }
    }
    /**
     * Copies each non-empty model field into the form; null or empty fields leave the view as laid
     * out. The tag is only stored in selectTag here, because its label can be highlighted only
     * once the tags are built.
     */
    private void fillDataToViews() {
        if (model == null) return;

        // 填充文本字段
        if (model.getName() != null && !model.getName().isEmpty()) {
            nameEdit.setText(model.getName());
        }

        if (model.getDescription() != null && !model.getDescription().isEmpty()) {
            descEdit.setText(model.getDescription());
        }


        // 加载头像
        if (model.getAvatar() != null && !model.getAvatar().isEmpty()) {
            headUrl = model.getAvatar();
            Picasso.get().load(headUrl).into(imageView);
        }
        if (model.getTags() != null && !model.getTags().isEmpty()) {
            selectTag = model.getTags();


        }
        // Relabels the submit button; create() switches to the update endpoint separately, based
        // on model.
        createText.setText("保存修改");

    }
    /**
     * Highlights the label whose text equals selectedTag and greys all others, walking tabs and
     * flowLayout children by the same index. A name that matches no tag leaves every label grey
     * while selectTag still holds it.
     */
    private void setSelectedTag(String selectedTag) {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tagView = (TextView) flowLayout.getChildAt(i);
            if (tabs.get(i).equals(selectedTag)) {
                tagView.setBackgroundResource(R.drawable.btn_blue);
                tagView.setTextColor(getResources().getColor(R.color.white));
            } else {
                tagView.setBackgroundResource(R.drawable.bg_gray);
                tagView.setTextColor(getResources().getColor(R.color.text_hint));
            }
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
        // Enlarges the back arrow's touch area by 10 on each side through the base class helper.
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);

        createText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure, so only one toast shows;
                // with an empty avatar and an empty name, only the avatar message appears.
                if(headUrl == null || headUrl.isEmpty()) {
                    Toast.makeText(getApplicationContext(),"圈子头像不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(nameEdit.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(),"圈子名称不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(descEdit.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(),"圈子描述不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(selectTag == null || selectTag.isEmpty()) {
                    Toast.makeText(getApplicationContext(),"圈子标签不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                create();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar never opens the picker directly; permissions are checked
                // first.
                checkCameraAndStoragePermissions();
            }
        });
    }

    /**
     * Picks the permission set by API level: from 33 up (both branches) camera plus
     * READ_MEDIA_IMAGES, below 33 camera plus read and write external storage. Every permission in
     * the set must be granted to go straight to the picker; otherwise an explanation dialog comes
     * first.
     */
    private void checkCameraAndStoragePermissions() {
        boolean hasPermissions = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14+ 权限检查
            hasPermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED;

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Android 13 权限检查
            hasPermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            // Android 13 以下权限检查
            hasPermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }

        if (hasPermissions) {
            showSelectDialog();
        } else {
            // 显示权限申请说明对话框
            showCameraPermissionDialog();
        }
    }

    /**
     * Not cancelable, so the user must choose agree, which triggers the system request, or cancel,
     * which only shows a toast and leaves permissions unchanged.
     */
    private void showCameraPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");

        // 根据系统版本显示不同的说明文本
        String message;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            message = "为了正常使用拍照和选择图片功能，需要获取以下权限：\n\n" +
                    "• 相机权限：用于拍摄照片\n" +
                    "• 图片访问权限：用于选择和保存图片";
        } else {
            message = "为了正常使用拍照和选择图片功能，需要获取以下权限：\n\n" +
                    "• 相机权限：用于拍摄照片\n" +
                    "• 存储权限：用于读取和保存图片文件";
        }

        builder.setMessage(message);
        builder.setPositiveButton("同意", (dialog, which) -> {
            dialog.dismiss();
            requestCameraAndStoragePermissions();
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
            Toast.makeText(this, "需要权限才能使用拍照和选择图片功能", Toast.LENGTH_SHORT).show();
        });
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * Requests the same set that checkCameraAndStoragePermissions tests for this API level; the
     * answer comes back in onRequestPermissionsResult under REQUEST_PERMISSION_CODE.
     */
    private void requestCameraAndStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14+ 需要同时请求拍照和图片读取权限
            ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.READ_MEDIA_IMAGES},
                    REQUEST_PERMISSION_CODE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 使用新权限
            ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.READ_MEDIA_IMAGES},
                    REQUEST_PERMISSION_CODE);
        } else {
            // Android 13 以下使用传统权限
            ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_CODE);
        }
    }

    /**
     * Offers three avatar sources whose positions are the indexes handled below: 0 camera, 1
     * gallery, 2 system avatars.
     */
    private void showSelectDialog() {
        List<String> options = new ArrayList<>();
        options.add("拍照");
        options.add("从相册中选择");
        options.add("选择系统头像");
        SelectDialog selectDialog = new SelectDialog(this, R.style.dialog, options);
        selectDialog.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        selectDialog.setListener(new SelectDialog.DialogClickLisener() {
            @Override
            public void positive(int index) {
                if(index == 0){
                    // 拍照
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // If no app can handle image capture, the tap does nothing and no message is
                    // shown.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }else if (index == 1) {
                    // 从相册中选择
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                    pickPhoto.setType("image/*");
                    startActivityForResult(pickPhoto, REQUEST_CHOOSE_PICTURE);
                } else if (index == 2) {
                    // A system avatar sets headUrl directly from the chosen URL without going
                    // through imageResult.
                    SystemAvatarDialog dialog = new SystemAvatarDialog(CreateCircleActivity.this, R.style.dialog, avatarList);
                    dialog.setOnAvatarSelectedListener(new SystemAvatarDialog.OnAvatarSelectedListener() {
                        @Override
                        public void onAvatarSelected(String avatarUrl) {
                            headUrl = avatarUrl;
                            Picasso.get().load(headUrl).into(imageView);
                        }
                    });
                    dialog.show();
                }
            }
        });
        selectDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location manager is a singleton: it must not keep this screen through its listener.
        BaiduLocationManager.getInstance(this).removeLocationUpdateListener();
        super.onDestroy();
    }

    /**
     * Receives a value from the base class, stores it as the avatar URL and loads it into the
     * image; create() later sends it unchanged as the avatar parameter.
     */
    @Override
    protected void imageResult(String value) {
        super.imageResult(value);
        headUrl = value;
        Picasso.get().load(headUrl).into(imageView);
    }

    /**
     * Builds one parameter map for both modes; edit mode only adds id and swaps the endpoint and
     * the default success text. With no location fix, longitude and latitude are both sent as 0.
     */
    private void create() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", nameEdit.getText().toString());
        params.put("description", descEdit.getText().toString());
        params.put("avatar", headUrl);
        params.put("longitude",bdLocation !=null?bdLocation.getLongitude():0);
        params.put("latitude",bdLocation !=null?bdLocation.getLatitude():0);
        params.put("tag", selectTag);
       String  toastMessage = "圈子创建成功";
       String  url = "api/circle/create";

        if (model != null) {
            params.put("id", model.getId());
            toastMessage = "圈子信息更新成功";
            url = "api/circle/updateCircle";
        }

        // Copied into an effectively final local so the anonymous callback can read it.
        String finalToastMessage = toastMessage;


        new HttpUtil()
                .req(url)
                .res(params, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String value) {
                        // Status 1 means success: the server message is preferred over the local
                        // default, then the screen closes. Any other status keeps the screen open
                        // and shows the server message.
                        if(cn.hutool.json.JSONUtil.parseObj(value).getInt("status")==1){
                            String message = JSONUtil.parseObj(value).getStr("message") != null ?
                                    JSONUtil.parseObj(value).getStr("message") : finalToastMessage;
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            finish();}else{
                            Toast.makeText(getApplicationContext(),JSONUtil.parseObj(value).getStr("message"),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Errors go to the default CallBackImpl handling; finish() is not called,
                        // so the form stays open with its input.
                        super.onError(message);
                    }
                });
    }

    /**
     * Fills avatarList and tabs from base info and inflates one label per tag into flowLayout,
     * keeping list order and child order aligned.
     */
    @Override
    protected void resultBaseInfoModel(BaseInfoModel baseInfoModel) {
        super.resultBaseInfoModel(baseInfoModel);
        for (int i = 0; i < baseInfoModel.requirements.circle_avatar.size(); i++) {
            avatarList.add(baseInfoModel.requirements.circle_avatar.get(i).image);
        }
        for (int i = 0; i < baseInfoModel.circle_tags.size(); i++) {
            tabs.add(baseInfoModel.circle_tags.get(i).name);

            TextView text = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.flow_label_tv, flowLayout, false);
            text.setText(tabs.get(i));

            // Captured so each click handler reads the tag at its own label's index.
            int finalI = i;
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Greys every label before highlighting the tapped one, so one label is
                    // highlighted and selectTag holds its name.
                    for(int j = 0;j<tabs.size();j++){
                        TextView tv = (TextView) flowLayout.getChildAt(j);
                        tv.setBackgroundResource(R.drawable.bg_gray);
                        tv.setTextColor(getResources().getColor(R.color.text_hint));
                    }
                    selectTag = tabs.get(finalI);
                    text.setBackgroundResource(R.drawable.btn_blue);
                    text.setTextColor(getResources().getColor(R.color.white));
                }
            });

            flowLayout.addView(text);
        }
        // 标签创建完成后，再设置编辑模式下的选中状态
        if (model != null && selectTag != null && !selectTag.isEmpty()) {
            setSelectedTag(selectTag);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any single denial counts as failure; a grantResults array with no entries passes the
        // loop untouched and opens the picker.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            boolean allGranted = true;

            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            if (allGranted) {
                showSelectDialog();
            } else {
                // 根据系统版本显示不同的错误提示
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    Toast.makeText(this, "请授予相机和媒体权限，以便选择或拍摄圈子头像", Toast.LENGTH_SHORT).show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Toast.makeText(this, "请授予相机和媒体权限，以便选择或拍摄圈子头像", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "请授予相机和存储权限，以便选择或拍摄圈子头像", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
