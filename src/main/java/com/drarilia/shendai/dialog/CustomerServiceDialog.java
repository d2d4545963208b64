/*
 * Offers a cancel button and a call button that dials the customer service number passed in.
 * Calling goes straight through when CALL_PHONE is already granted. Otherwise a HintDialog
 * explains why the permission is needed, and agreeing asks the given Fragment for it with request
 * code 102. The host must route its permission result to onRequestPermissionsResult, which places
 * the call on a grant or shows a toast on a denial.
 */
package com.drarilia.shendai.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.drarilia.shendai.R;

/**
 * 客服弹窗
 */
public class CustomerServiceDialog extends Dialog {

    private Context context;
    /**
     * When this is null, agreeing in the explanation dialog requests nothing and no call follows.
     */
    private Fragment fragment; // Fragment引用，用于权限请求
    private TextView tvCancel, tvCall;
    private String customerServicePhone; // 客服电话号码
    
    /**
     * Exposed through getRequestCallPermission so the host can match its permission result before
     * forwarding it here.
     */
    private static final int REQUEST_CALL_PERMISSION = 102; // 电话权限请求码
    
    public CustomerServiceDialog(Context context, Fragment fragment, String phone) {
        super(context, R.style.dialog);
        this.context = context;
        this.fragment = fragment; // 保存Fragment引用
        this.customerServicePhone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customer_service);
        
        initViews();
        setListeners();
    }

    private void initViews() {
        tvCancel = findViewById(R.id.tv_cancel);
        tvCall = findViewById(R.id.tv_call);
    }

    private void setListeners() {
        // 取消按钮
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 拨打电话按钮
        tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查权限并拨打电话
                checkCallPermissionAndCall();
            }
        });
    }
    
    /**
     * 检查电话权限并拨打电话
     */
    private void checkCallPermissionAndCall() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            // 已有权限，直接拨打电话
            makePhoneCall();
        } else {
            // 权限未授予，显示权限说明对话框
            showCallPermissionDialog();
        }
    }
    
    /**
     * 显示电话权限说明对话框
     */
    private void showCallPermissionDialog() {
        // The context is cast to Activity, so the dialog must be built with an Activity context
        // whenever the permission is missing.
        HintDialog hintDialog = new HintDialog((Activity) context, R.style.dialog, 
                "权限说明", "为了拨打客服电话，需要使用拨打电话权限。");
        hintDialog.setSureText("同意");
        hintDialog.setCancleText("取消");
        hintDialog.setListener(new HintDialog.DialogClickLisener() {
            @Override
            public void positive() {
                // 用户同意，发起权限申请
                requestCallPermission();
            }

            @Override
            public void negative() {
                // 用户取消
                Toast.makeText(context, "需要拨打电话权限才能联系客服", Toast.LENGTH_SHORT).show();
            }
        });
        hintDialog.show();
    }
    
    /**
     * 请求电话权限
     */
    private void requestCallPermission() {
        if (fragment != null) {
            // The result is delivered to the fragment, not here; it reaches this dialog only when
            // the host forwards it to onRequestPermissionsResult.
            fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
        }
    }
    
    /**
     * 拨打电话
     */
    private void makePhoneCall() {
        try {
            // ACTION_CALL with a tel: URI dials at once instead of opening the dialer, which is
            // why CALL_PHONE is required.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + customerServicePhone));
            context.startActivity(intent);
            // The dialog closes only after the call starts. If starting fails, the toast shows and
            // the dialog stays open.
            dismiss();
        } catch (Exception e) {
            Toast.makeText(context, "拨打电话失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 权限请求回调方法
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored. An empty result array, as when the request is
        // interrupted, counts as a denial.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予，拨打电话
                makePhoneCall();
            } else {
                // 权限被拒绝
                Toast.makeText(context, "需要拨打电话权限才能联系客服", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * 获取权限请求码
     */
    public static int getRequestCallPermission() {
        return REQUEST_CALL_PERMISSION;
    }
}
