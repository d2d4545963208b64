/*
 * Shared phone and verification-code logic for screens built on BaseActivity. initData creates a
 * 60-second countdown. initActions wires the skip text, the check image, the password visibility
 * toggle and the send-code button, all of which a subclass must have assigned by then. With type
 * 3, the first three are skipped and the code goes to the phone stored in preferences instead of
 * the typed number. A status-1 reply from api/user/sms starts the countdown, which disables the
 * button and shows the remaining seconds until it ends.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONUtil;

import com.drarilia.shendai.R;
import com.drarilia.shendai.request.HttpUtil;

import java.util.HashMap;

public class BaseLoginActivity extends BaseActivity {

    protected TextView skipText;
    protected EditText phoneEdit;
    protected ImageView checkImg;
    protected EditText passwordEdit;
    protected ImageView pwdShowImg;
    protected TextView sendMsgText;
    protected TimeCount time;
    /**
     * Sent with the SMS request, and 3 also switches the behaviour described above. It is read in
     * initActions, so a subclass must set it in initData or initViews, which run first.
     */
    protected int type;

    boolean isShow = false;
    boolean isCheck = false;

    @Override
    protected void initData() {
        super.initData();

        // 60000 ms in total, with a tick every 1000 ms.
        time = new TimeCount(60000, 1000);


    }

    @Override
    protected void initActions() {
        super.initActions();
        if (type != 3){
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(),MainActivity.class));
                }
            });
        }

        if (type != 3){
            checkImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag and swaps the image between select_h and select_n to match.
                    isCheck = !isCheck;
                    if (isCheck){
                        checkImg.setBackgroundResource(R.mipmap.select_h);
                    }else {
                        checkImg.setBackgroundResource(R.mipmap.select_n);
                    }

                }
            });
        }

        if (type != 3){
            pwdShowImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShow = !isShow;

                    // While shown, HideReturnsTransformationMethod displays the plain text; when
                    // hidden, PasswordTransformationMethod masks it again.
                    if (isShow) {

                        pwdShowImg.setBackgroundResource(R.mipmap.pwd_n);
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }else {
                        pwdShowImg.setBackgroundResource(R.mipmap.pwd_h);
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    }
                    // Changing the transformation method moves the cursor, so this puts it back at
                    // the end of the text.
                    passwordEdit.setSelection(passwordEdit.length());

                }
            });
        }

        sendMsgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For type 3 the phone check is skipped entirely, and the phone stored in
                // sharedPreferencesDB is used instead.
                if (type != 3 && (TextUtils.isEmpty(phoneEdit.getText().toString()) || !isMobileNO(phoneEdit.getText().toString()))){
                    Toast.makeText(getApplicationContext(), "手机号不能为空或输入的非手机号", Toast.LENGTH_SHORT).show();
                }else {

                    sendMsg(type != 3?phoneEdit.getText().toString():sharedPreferencesDB.getPhone(),type);

                }

            }
        });
    }

    public void sendMsg(String phone,int type) {

        HashMap<String, Object> map = new HashMap<>();

        map.put("telephone", phone);
        map.put("type",type);

        new HttpUtil().req("api/user/sms").res(map, new HttpUtil.CallBackImpl() {

            @Override
            public void onSuccess(String res) {
                // Only status 1 starts the countdown, but the server's message is shown either
                // way. A refused send therefore leaves the button clickable.
                if (JSONUtil.parseObj(res).getInt("status") == 1) {

                    time.start();
                }
                Toast.makeText(getApplicationContext(), JSONUtil.parseObj(res).getStr("message"), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(String msg) {
                super.onError(msg);

            }
        });
    }

    @Override
    protected void onDestroy() {
        // A running countdown would otherwise keep updating this screen after it is gone.
        time.cancel();
        super.onDestroy();
    }

    /**
     * An inner class, so it reaches the activity's sendMsgText directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            sendMsgText.setText("获取验证码");
            sendMsgText.setClickable(true);
            sendMsgText.setTextColor(getResources().getColorStateList(R.color.main_color));
        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            // While ticking, the button cannot be clicked. onFinish restores the label, the
            // clickability and main_color.
            sendMsgText.setClickable(false);
            // Shows whole seconds by integer division, so 42500 ms left shows "42s".
            sendMsgText.setText(millisUntilFinished /1000+"s");
            sendMsgText.setTextColor(getResources().getColorStateList(R.color.pink));

        }
    }
}
