/*
 * Lets a signed-in user set a new password using a verification code. The "type" extra chooses the
 * mode: "pwd" reveals the code field, the password field and the submit text, and any other value
 * only changes the title. Submit checks that the code and password are present and that the
 * password has 6–12 characters, then changePassword posts the stored phone, the code and the new
 * password. On success the stored credentials are cleared and the login screen opens.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONUtil;

import com.drarilia.shendai.R;
import com.drarilia.shendai.request.HttpUtil;

import java.util.HashMap;

public class ModifyPasswordActivity extends BaseLoginActivity {
    ImageView backImg;
    TextView titleText;
    TextView phoneText;
    RelativeLayout codeBox;
    RelativeLayout pwdBox;
    EditText codeEdit;
    EditText pwdEdit;
    TextView subjectText;

    /**
     * initData overwrites this default with the intent's "type" extra before initViews reads it.
     */
    private String typeState = "pwd";
    @Override
    protected void initData() {
        super.initData();

        typeState = getIntent().getStringExtra("type");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_modify_password);

        backImg = findViewById(R.id.back_img);
        titleText = findViewById(R.id.title_text);
        phoneText = findViewById(R.id.phone_text);
        codeBox = findViewById(R.id.code_box);
        pwdBox = findViewById(R.id.pwd_box);
        codeEdit = findViewById(R.id.code_edit);
        pwdEdit = findViewById(R.id.pwd_edit);
        subjectText = findViewById(R.id.subject_text);
        // sendMsgText is not declared here, so it is an inherited field that this layout's send
        // view is bound to.
        sendMsgText = findViewById(R.id.send_msg);


        phoneText.setText(sharedPreferencesDB.getPhone());

        // Two filters apply. The length filter caps the text at 12 characters, and the custom
        // filter rejects any insertion that contains a character that is not a letter or digit.
        // Returning "" drops the whole inserted chunk and null accepts it, so pasting "ab#1"
        // inserts nothing.
        pwdEdit.setFilters(new InputFilter[] { new  InputFilter.LengthFilter(12), new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) { // 判断输入的是否为字母/数字/汉字
                    return "";
                }
            }
            return null;
        }
    }
});

        // Only the "pwd" mode reveals the code box, the password box and the submit text; in other
        // modes they keep their layout visibility.
        if(typeState.equals("pwd")){
            titleText.setText("登录密码");
            codeBox.setVisibility(View.VISIBLE);
            pwdBox.setVisibility(View.VISIBLE);
            subjectText.setVisibility(View.VISIBLE);

        }else{
            titleText.setText("绑定手机");
        }

        type=3;

    }

    @Override
    protected void initActions() {
        super.initActions();

        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        subjectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(codeEdit.getText().toString().isEmpty()){
                    Toast.makeText(getApplicationContext(),"请输入验证码",Toast.LENGTH_LONG).show();
                    return;
                }

                if(pwdEdit.getText().toString().isEmpty()){
                    Toast.makeText(getApplicationContext(),"请输入新密码",Toast.LENGTH_LONG).show();
                    return;
                }

                // Because the length filter already stops input at 12, only the lower bound can
                // fail when typing. For example, "abc12" has 5 characters and is rejected.
                if(pwdEdit.getText().toString().length()<6 || pwdEdit.getText().toString().length()>12 ){
                    Toast.makeText(getApplicationContext(),"密码为6-12位数字或字母",Toast.LENGTH_SHORT).show();
                    return;
                }

                // In any mode other than "pwd", input that passes validation is still never sent.
                if(typeState.equals("pwd")){
                    changePassword();
                }
            }
        });
    }

    public void changePassword(){
        HashMap<String, Object> param = new HashMap<>();
        param.put("telephone",sharedPreferencesDB.getPhone());
        param.put("code",codeEdit.getText().toString());
        param.put("new_password",pwdEdit.getText().toString());
        new HttpUtil().req("api/user/changePassword").res(param, new HttpUtil.CallBackImpl() {
            @Override
            public void onSuccess(String result) {
                // Clearing the stored phone, token and user id before opening LoginActivity means
                // the user has to sign in again with the new password.
                if(JSONUtil.parseObj(result).getInt("status") == 1 )
                {
                    sharedPreferencesDB.setPhone("");
                    sharedPreferencesDB.setToken("");
                    sharedPreferencesDB.setUserId("");

                    finish();
                    startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                }
                // The server's message is shown as a toast on success and on failure alike.
                Toast.makeText(getApplicationContext(),JSONUtil.parseObj(result).getStr("message"),Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
            }
        });
    }
}
