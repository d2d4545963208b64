/*
 * Handles phone-number registration and, when launched with the "wechat" extra, binding a phone
 * number to a WeChat openid. initData reads the extras, and initViews adapts labels and visibility
 * to the mode and restricts what can be typed as a password. The submit button validates the
 * fields in a fixed order before register posts them. On success the returned token, user id and
 * phone are saved through the inherited sharedPreferencesDB, and the user moves on to
 * RegisterPersonalActivity.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.shendai.R;
import com.drarilia.shendai.request.HttpUtil;

import java.util.HashMap;

public class RegisterActivity extends BaseLoginActivity {

    TextView registerText, loginText;

    TextView titleText;

    /**
     * Taken from the "wechat" intent extra; it switches the labels, hides the login and skip
     * links, skips the agreement check and adds openid to the request.
     */
    private boolean wechat = false;

    private String openid;

    private EditText codeEdit;

    TextView agreementText;
    TextView privacyText;

    @Override
    protected void initData() {
        super.initData();

        wechat = getIntent().getBooleanExtra("wechat", false);
        // Only sent to the server when wechat is true; it is null if the extra is absent.
        openid = getIntent().getStringExtra("openid");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_register);
        super.initViews();
        pwdShowImg = findViewById(R.id.pwd_show_img);
        titleText = findViewById(R.id.title);
        registerText = findViewById(R.id.register_text);
        loginText = findViewById(R.id.login_text);
        checkImg = findViewById(R.id.login_check);
        skipText = findViewById(R.id.skip_text);

        phoneEdit = findViewById(R.id.phone_edit);
        codeEdit = findViewById(R.id.code_edit);
        passwordEdit = findViewById(R.id.pwd_edit);

        // The length filter caps input at 12 characters. The second filter drops a whole insertion
        // if any character in it is not a letter or digit, so pasting "ab-1" inserts nothing,
        // while returning null accepts the input unchanged.
        passwordEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(12),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (!Character.isLetterOrDigit(source.charAt(i))) {
                                return "";
                            }
                        }
                        return null;
                    }
                }
        });

        sendMsgText = findViewById(R.id.send_msg);
        type = 1;

        // The button text follows the mode read from the intent in initData.
        registerText.setText(wechat ? "确认绑定" : "注册/登录");

        if (wechat) {
            loginText.setVisibility(View.GONE);
            findViewById(R.id.login_tip).setVisibility(View.GONE);
            titleText.setText("绑定手机号");

            skipText.setVisibility(View.GONE);

        }
        agreementText = findViewById(R.id.login_protocol);
        privacyText = findViewById(R.id.login_yin);
    }

    @Override
    protected void initActions() {
        super.initActions();
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                // Both links open WebViewActivity with a title and a URL taken from string
                // resources.
                intent.putExtra("url", getString(R.string.app_user));
                startActivity(intent);
            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", getString(R.string.app_agreement));
                startActivity(intent);
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure: phone present, password
                // present, password length 6 to 12, code present, then agreement consent.
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The input filter already caps the length at 12, so in practice this check
                // rejects passwords shorter than 6.
                if (passwordEdit.getText().toString().length() < 6 || passwordEdit.getText().toString().length() > 12) {
                    Toast.makeText(getApplicationContext(), "密码为6-12位数字或字母", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Consent is only required in normal registration and is skipped in WeChat binding
                // mode.
                if (!wechat && !isCheck) {
                    Toast.makeText(getApplicationContext(), "请阅读用户协议和隐私政策", Toast.LENGTH_SHORT).show();
                    return;
                }


                //注册
                register();

            }
        });
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen.
                finish();
            }
        });
    }


    public void register() {
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("telephone", phoneEdit.getText().toString());
        paramMap.put("password", passwordEdit.getText().toString());
        paramMap.put("code", codeEdit.getText().toString());
        if (wechat) {
            paramMap.put("openid", openid);
        }

        // Sends telephone, password and code, plus openid in WeChat mode.
        new HttpUtil().req("api/user/register").res(paramMap, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String data) {
                // 数据请求成功执行的方法
                JSONObject json = JSONUtil.parseObj(data);
                if (JSONUtil.parseObj(data).getInt("status") == 1) {
                    Toast.makeText(getApplicationContext(),"注册成功", Toast.LENGTH_SHORT).show();

                    // Reads result.token and result.user.id and result.user.telephone, so all
                    // three must be present whenever status is 1.
                    sharedPreferencesDB.setToken(json.getJSONObject("result").getStr("token"));
                    sharedPreferencesDB.setUserId(json.getJSONObject("result").getJSONObject("user").getStr("id"));
                    sharedPreferencesDB.setPhone(json.getJSONObject("result").getJSONObject("user").getStr("telephone"));



                    Intent intent = new Intent(getApplicationContext(), RegisterPersonalActivity.class);
                    startActivity(intent);

                    // Finishing removes this form, so going back from the profile step does not
                    // return to it.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), JSONUtil.parseObj(data).getStr("message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(String msg) {
                // 数据请求失败执行的方法
                super.onError(msg);
            }
        });
    }


}
