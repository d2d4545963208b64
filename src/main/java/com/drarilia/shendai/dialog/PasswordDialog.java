/*
 * Asks for a six-digit numeric password in a dialog that cannot be cancelled by back or outside
 * taps, with an optional title and hint. The constructor calls init directly, so views and
 * handlers are wired as soon as the object exists rather than in onCreate. Confirm trims the input
 * and checks emptiness, length and digits in that order, stopping at the first failure with a
 * toast. On success, and also on cancel, the dialog dismisses first and then notifies the
 * listener.
 */
package com.drarilia.shendai.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.shendai.R;

public class PasswordDialog extends Dialog {


    private String title,hint;
    private DialogClickListener listener;
    private EditText passwordEdit;
    private Button sureBtn, cancleBtn;
    private TextView titleText;
    /**
     * Changes only which toast appears when the length is wrong; the accepted input is the same
     * either way.
     */
    private boolean isSetPassword = false;

    public PasswordDialog(Activity activity, int theme, String title,String hint,boolean isSetPassword) {
        super(activity, theme);
        this.title = title;
        this.hint=hint;
        this.isSetPassword=isSetPassword;
        // Running init here means setContentView and findViewById complete before the caller can
        // call setListener or show.
        init();
    }

    /**
     * 为确认和取消按钮设置监听器
     */
    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化
     */
    private void init() {
        setContentView(R.layout.dialog_password);
        titleText = findViewById(R.id.title_text);
        passwordEdit = findViewById(R.id.password_edit);
        sureBtn = findViewById(R.id.sure_btn);
        cancleBtn = findViewById(R.id.cancle_btn);
        // An empty or null title keeps the text defined in the layout; the hint is treated the
        // same way.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(hint)) {
            passwordEdit.setHint(hint);
        }
        // Back and outside touches do not close the dialog, so only the two buttons end it.
        setCancelable(false);
        initActions();
    }

    /**
     * 初始化操作
     */
    private void initActions() {
        // 确认按钮
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means " 123456 " is accepted as "123456", and surrounding spaces never
                // count toward the length.
                String password = passwordEdit.getText().toString().trim();

                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 验证长度是否为6位
                if (isSetPassword && password.length() != 6) {
                    Toast.makeText(getContext(), "请设置6位数字密码", Toast.LENGTH_SHORT).show();
                    return;
                }else if (!isSetPassword && password.length() != 6) {
                        Toast.makeText(getContext(), "请输入6位数字密码", Toast.LENGTH_SHORT).show();
                        return;
                }

                // 验证是否为数字
                if (!password.matches("\\d{6}")) {
                    Toast.makeText(getContext(), "密码必须为6位数字", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Dismissing before the callback means a listener that shows another dialog does
                // so after this one has closed.
                dismiss();
                if (null != listener)
                    listener.onConfirm(password);
            }
        });
        // 取消按钮
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (null != listener)
                    listener.onCancel();
            }
        });
    }

    /**
     * 为确认和取消按钮定制的监听器接口
     */
    public interface DialogClickListener {
        public void onConfirm(String password);

        public void onCancel();
    }

}
