/*
 * Lets the user turn teenager mode on by setting a password and turn it off by entering that
 * password, storing both the flag and the password through sharedPreferencesDB. updateUI redraws
 * the enable and close buttons from the stored flag after each change. Turning the mode off sends
 * the user to MainActivity.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.PasswordDialog;

public class TeenagerModeActivity extends BaseActivity {

    private ImageView backBtn;
    private TextView enabledTip;
    private TextView enableBtn;
    private TextView closeBtn;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_teenager_mode);
        backBtn = findViewById(R.id.back_btn);
        enabledTip = findViewById(R.id.enabled_tip);
        enableBtn = findViewById(R.id.enable_btn);
        closeBtn = findViewById(R.id.close_btn);

        // Sets the buttons from the stored flag as soon as the views are bound.
        updateUI();
    }

    @Override
    protected void initActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the mode is on, back finishes every activity in the task and then exits
                // the process; with it off, only this screen closes.
                if (sharedPreferencesDB.isTeenagerModeEnabled()) {
                    finishAffinity();
                    System.exit(0);
                } else {
                    finish();
                }
            }
        });

        enableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the mode is already on, when the button only shows the
                // enabled label.
                if (!sharedPreferencesDB.isTeenagerModeEnabled()) {
                    showEnableConfirmDialog();
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no flag check here because updateUI makes this button visible only
                // while the mode is on.
                showDisableConfirmDialog();
            }
        });
    }

    /**
     * 更新界面显示状态
     */
    private void updateUI() {
        if (isTeenagerModeEnabled()) {
            enableBtn.setText("已开启青少年模式");
            enableBtn.setBackgroundResource(R.drawable.bg_blue);
            enableBtn.setTextColor(getResources().getColor(R.color.blue));
            closeBtn.setVisibility(View.VISIBLE);
        } else {
            enableBtn.setText("开启青少年模式");
            enableBtn.setBackgroundResource(R.drawable.btn_gradient);
            enableBtn.setTextColor(getResources().getColor(R.color.white));
            closeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 显示开启确认对话框
     */
    private void showEnableConfirmDialog() {
        PasswordDialog passwordDialog = new PasswordDialog(this, R.style.dialog,
                "请设置密码", "请设置6位数字密码", true);
        passwordDialog.setListener(new PasswordDialog.DialogClickListener() {
            @Override
            public void onConfirm(String password) {
                // The password is saved before the flag is set, so verifyTeenagerModePassword has
                // a value to check once the mode is on.
                sharedPreferencesDB.setTeenagerModePassword(password);
                enableTeenagerMode();
            }

            @Override
            public void onCancel() {

            }
        });
        passwordDialog.show();
    }

    /**
     * 显示关闭确认对话框
     */
    private void showDisableConfirmDialog() {
        PasswordDialog passwordDialog = new PasswordDialog(this, R.style.dialog,
                "请输入密码", "请输入6位数字密码", false);
        passwordDialog.setListener(new PasswordDialog.DialogClickListener() {
            @Override
            public void onConfirm(String password) {
                // A wrong password only shows a toast, and the mode stays on.
                if (sharedPreferencesDB.verifyTeenagerModePassword(password)) {
                    disableTeenagerMode();
                } else {
                    Toast.makeText(TeenagerModeActivity.this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {

            }
        });

        passwordDialog.show();
    }

    /**
     * 开启青少年模式
     */
    private void enableTeenagerMode() {
        sharedPreferencesDB.setTeenagerModeEnabled(true);
        Toast.makeText(this, "青少年模式已开启", Toast.LENGTH_SHORT).show();
        updateUI();
    }

    /**
     * 关闭青少年模式
     */
    private void disableTeenagerMode() {
        sharedPreferencesDB.setTeenagerModeEnabled(false);
        Toast.makeText(this, "青少年模式已关闭", Toast.LENGTH_SHORT).show();
        updateUI();

        // 跳转到主界面
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity in the task, and
        // finish() then closes this screen too.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 检查是否启用青少年模式
     *
     * @return 是否启用了青少年模式
     */
    private boolean isTeenagerModeEnabled() {
        // Reads the stored flag on every call, so updateUI reflects the latest write.
        return sharedPreferencesDB.isTeenagerModeEnabled();
    }
}
