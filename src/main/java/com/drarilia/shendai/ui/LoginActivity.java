/*
 * Login screen with two modes, SMS code and password, plus a WeChat authorization entry. Tapping a
 * tab title swaps the visible input box and sets loginState, which then decides both what the
 * login button checks and which endpoint login() posts to. Every login path is gated on the
 * inherited isCheck agreement flag. On a response with status 1 the token, user id and phone go
 * into sharedPreferencesDB and MainActivity is started. The server message is toasted after every
 * successful response.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.shendai.R;
import com.drarilia.shendai.request.HttpUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseLoginActivity {
    /** 默认验证码登录 */
    int loginState = 1;
    LinearLayout wechatBox;
    RelativeLayout codeBox;
    RelativeLayout passwordBox;
    TextView registerText;
    TextView codeTitleText;
    TextView passwordTitleText;
    TextView loginText;
    EditText codeEdit;
    /**
     * Created lazily on the first WeChat tap and reused on later taps.
     */
    private IWXAPI mWeixinAPI;

    TextView agreementText;
    TextView privacyText;

    @Override
    protected void initData() {
        super.initData();

        // Assigned after super.initData() so that it replaces any value the base class sets for
        // this inherited field.
        type = 2;
    }

    @Override
    protected void initViews() {
        // The layout is set first because the findViewById calls below return null until a content
        // view exists.
        setContentView(R.layout.activity_login);
        super.initViews();
        wechatBox = findViewById(R.id.wechat_box);
        codeBox = findViewById(R.id.code_box);
        passwordBox = findViewById(R.id.password_box);
        registerText = findViewById(R.id.register_text);
        // pwdShowImg, skipText, checkImg, phoneEdit, sendMsgText and passwordEdit are inherited
        // fields; they are bound here to this layout's views.
        pwdShowImg = findViewById(R.id.pwd_show_img);
        skipText = findViewById(R.id.skip_text);
        checkImg = findViewById(R.id.login_check);
        loginText = findViewById(R.id.login_text);
        codeTitleText = findViewById(R.id.code_title);
        passwordTitleText = findViewById(R.id.password_title);
        phoneEdit = findViewById(R.id.phone_edit);
        sendMsgText = findViewById(R.id.send_msg);
        // codeEdit is bound to R.id.pwd_edit, but login() sends its text as the SMS "code"
        // parameter, never as the password.
        codeEdit = findViewById(R.id.pwd_edit);
        passwordEdit = findViewById(R.id.password_edit);

        // 为EditText设置输入过滤器
        passwordEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(12), // 设置最大长度为12
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // 设置输入内容必须是数字和字母
                        boolean result = true;
                        // Any rejected character drops the whole inserted chunk: pasting "ab1!"
                        // hits '!' and returns "", so none of the four characters go in. Returning
                        // null keeps the input as typed. Character.isLetterOrDigit also accepts
                        // non-ASCII letters and digits.
                        for (int i = start; i < end; i++) {
                            char c = source.charAt(i);
                            if (!Character.isLetterOrDigit(c)) {
                                result = false;
                                break;
                            }
                        }
                        return result ? null : "";
                    }
                }
        });
        agreementText = findViewById(R.id.login_protocol);
        privacyText = findViewById(R.id.login_yin);
    }

    @Override
    protected void initActions() {
        super.initActions();
        // 微信登录
        wechatBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat login is blocked by the same agreement check as the login button.
                if (!isCheck) {
                    Toast.makeText(getApplicationContext(), "请阅读用户协议和隐私政策", Toast.LENGTH_SHORT).show();
                    return;
                }
                toWxLogin();
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both link handlers open WebViewActivity with "title" and "url" extras. This one
                // uses R.string.app_user for the user agreement, and the privacy link below uses
                // R.string.app_agreement.
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", getString(R.string.app_user));

                startActivity(intent);
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", getString(R.string.app_agreement));

                startActivity(intent);
            }
        });

        // 去注册
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            }
        });
        // 切换tab
        codeTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectTab only restyles the titles. Visibility and loginState must also be
                // switched here so the next login sends the code field to smsLogin.
                selectTab(codeTitleText);
                passwordBox.setVisibility(View.GONE);
                codeBox.setVisibility(View.VISIBLE);
                loginState = 1;
            }
        });
        passwordTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(passwordTitleText);
                codeBox.setVisibility(View.GONE);
                passwordBox.setVisibility(View.VISIBLE);
                loginState = 2;
            }
        });
        // 登录
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: phone, then the fields for the current mode, then the
                // agreement. The first failure toasts and returns, so only one message ever shows.
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (loginState == 2) {
                    if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For example, "abc12" has 5 characters and fails here with the 6-12 rule
                    // message before any request is made.
                    if (passwordEdit.getText().toString().length() < 6 || passwordEdit.getText().toString().length() > 12) {
                        Toast.makeText(getApplicationContext(), "密码为6-12位数字或字母", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (!isCheck) {
                    Toast.makeText(getApplicationContext(), "请阅读用户协议和隐私政策", Toast.LENGTH_SHORT).show();
                    return;
                }

                login();
            }
        });
    }

    /**
     * The request always carries "telephone", plus either "password" when loginState is 2 or
     * "code" otherwise. The endpoint is chosen the same way: api/user/login for password and
     * api/user/smsLogin for code.
     */
    public void login() {
        Map<String, Object> param = new HashMap<>();
        param.put("telephone", phoneEdit.getText().toString());
        if (loginState == 2) {
            param.put("password", passwordEdit.getText().toString());
        } else {
            param.put("code", codeEdit.getText().toString());
        }

        new HttpUtil().req(loginState == 2 ? "api/user/login" : "api/user/smsLogin").res(param, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                // The handler expects an integer "status", and on success a "result" object
                // holding "token" and a "user" object with "id" and "telephone".
                JSONObject json = JSONUtil.parseObj(result);

                if (json.getInt("status") == 1) {
                    sharedPreferencesDB.setToken(json.getJSONObject("result").getStr("token"));
                    sharedPreferencesDB.setUserId(json.getJSONObject("result").getJSONObject("user").getStr("id"));
                    sharedPreferencesDB.setPhone(json.getJSONObject("result").getJSONObject("user").getStr("telephone"));

                    // This activity is not finished, so it stays below MainActivity in the back
                    // stack.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
                // Runs for both successful and failed statuses, so the user always sees the
                // server's "message".
                Toast.makeText(getApplicationContext(), json.getStr("message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String e) {
                super.onError(e);
            }
        });
    }

    /**
     * Both titles are first reset to 16, normal weight and the hint color, and then the given tab
     * is set to 23, bold and black. This gives the same result whichever tab was selected before.
     */
    private void selectTab(TextView tab) {
        codeTitleText.setTextSize(16);
        codeTitleText.setTypeface(null, Typeface.NORMAL);
        codeTitleText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        passwordTitleText.setTextSize(16);
        passwordTitleText.setTypeface(null, Typeface.NORMAL);
        passwordTitleText.setTextColor(getResources().getColorStateList(R.color.text_hint));
        tab.setTextSize(23);
        tab.setTypeface(null, Typeface.BOLD);
        tab.setTextColor(getResources().getColorStateList(R.color.text_black));
    }

    private void toWxLogin() {
        if (mWeixinAPI == null) {
            // The third argument to createWXAPI is false, which turns off the SDK's signature
            // check. The app id comes from R.string.wechat_id.
            mWeixinAPI = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.wechat_id), false);
        }

        // Asks the WeChat client for authorization with scope "snsapi_userinfo" and the fixed
        // state "wechat_sdk_login". sendReq only hands the request to the client; the result does
        // not return through this method.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_login";
        mWeixinAPI.sendReq(req);
    }
}
