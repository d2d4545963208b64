/*
 * Feedback screen: the user types text and taps the subject label to send it to
 * api/user/submitFeedback. Empty text is rejected locally with a toast before any request is made.
 * When a reply arrives, status 1 closes the screen, and the server message is shown as a toast for
 * every reply, whether or not it succeeded.
 */
package com.drarilia.shendai.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.json.JSONUtil;

import com.drarilia.shendai.R;
import com.drarilia.shendai.request.HttpUtil;

import java.util.HashMap;

public class FeedActivity extends BaseActivity {

    ImageView backImg;
    EditText contentEdit;
    TextView subjectText;


    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.activity_feed);
        backImg = findViewById(R.id.back_img);
        contentEdit = findViewById(R.id.content_edit);
        subjectText = findViewById(R.id.subject_text);

        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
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
        subjectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; whitespace-only content passes and is
                // sent.
                if(contentEdit.getText().toString().isEmpty()){
                    Toast.makeText(getApplicationContext(),"内容不能为空!",Toast.LENGTH_SHORT).show();
                    return;
                }
                submit();
            }
        });

        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
    }

    private void submit() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", contentEdit.getText().toString());
        new HttpUtil()
                .req("api/user/submitFeedback")
                .res(params, new HttpUtil.CallBackImpl() {
                    @Override
                    public void onSuccess(String value) {
                        // The toast after finish() still shows because it uses the application
                        // context rather than this activity.
                        if(JSONUtil.parseObj(value).getInt("status")==1){
                            finish();
                        }
                        Toast.makeText(getApplicationContext(),JSONUtil.parseObj(value).getStr("message"),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String message) {
                        // Failure is left to the base callback; finish() is not called, so the
                        // text stays in the field for another attempt.
                        super.onError(message);
                    }
                });
    }

}
