/*
 * Shows a modal message with an optional title and confirm and cancel buttons. The constructor
 * builds it in full, so its setters can be used before show. Each button closes the dialog first
 * and then calls the matching DialogClickLisener method, if one is set. Back presses and outside
 * touches do not close it.
 */
package com.drarilia.shendai.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarilia.shendai.R;

/**
 * 应用常规提示框
 */
public class HintDialog extends Dialog {
    private TextView titleText,contentText;
    private Button sureBtn,cancleBtn;
    private String title,content,sure;
    private DialogClickLisener listener;

    /**
     * Only a non-empty title replaces the text; null or empty leaves the current title. Because
     * this takes a String, it is chosen over Dialog's CharSequence setTitle for String arguments.
     */
    public void setTitle(String title) {
        this.title = title;
        if (!TextUtils.isEmpty(title)){
            titleText.setText(title);
        }
    }
    /**
     * Unlike setTitle, this sets the text even when the value is empty or null.
     */
    public void setSureText(String sure) {
        this.sure = sure;
        sureBtn.setText(sure);
    }
    public void setCancleText(String cancle) {
        cancleBtn.setText(cancle);

    }
    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    public HintDialog(Activity activity, int theme,String content) {
        super(activity, theme);
        this.content = content;
        init();
    }
    /**
     * Same as the three-argument form but also sets a title. When the title is null or empty, the
     * layout's own title is kept.
     */
    public HintDialog(Activity activity, int theme,String title ,String content) {
        super(activity, theme);
        this.content = content;
        this.title = title;
        init();
    }


    private void init() {
        // The views must exist before the setters run, which is why inflation happens in the
        // constructor rather than in onCreate.
        setContentView(R.layout.dialog_normal1);
        titleText = findViewById(R.id.title_text);
        contentText = findViewById(R.id.content_text);
        sureBtn = findViewById(R.id.sure_btn);
        cancleBtn = findViewById(R.id.cancle_btn);
        contentText.setText(content);
        if (!TextUtils.isEmpty(title)){
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(sure)){
            sureBtn.setText(sure);
        }
        setCancelable(false);

        initActions();

    }

    private void initActions() {
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss happens before the callback, so a callback that opens another dialog or
                // screen does so after this one has closed.
                dismiss();
                if (listener != null)listener.positive();
            }
        });
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)listener.negative();
            }
        });
    }



    /**
     * 回调
     */
    public interface DialogClickLisener{
        void positive();
        void negative();

    }


}
