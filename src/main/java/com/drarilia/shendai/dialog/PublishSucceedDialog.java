/*
 * Confirms a publish action with a title, a message and two buttons, and reports which button was
 * tapped through DialogClickLisener. The layout is built in the constructor, not in onCreate, so
 * setText can be called right after construction and before the dialog is shown.
 */
package com.drarilia.shendai.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarilia.shendai.R;

public class PublishSucceedDialog extends Dialog{
    private Button sureBtn,shareBtn;
    private DialogClickLisener listener;

    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    public PublishSucceedDialog(Activity context, int theme,String title, String content) {
        super(context, theme);
        init(title,content);
    }


    private void init(String tip,String content) {
        setContentView(R.layout.dialog_publish_succeed);
        sureBtn=findViewById(R.id.home_btn);
        shareBtn=findViewById(R.id.share_btn);
        TextView titleText=findViewById(R.id.title_text);
        TextView contentText=findViewById(R.id.content_text);
        titleText.setText(tip);
        // Share is offered only for the party-publish title; any other title hides it until
        // setText makes it visible again.
        if(!tip.equals("派对发布成功")){
            shareBtn.setVisibility(View.GONE);
        }
        contentText.setText(content);
        // The back key cannot close the dialog, so the two buttons are the only way out.
        setCancelable(false);
        initActions();
    }

    private String left,right;
    public void setText(String left,String right){
        this.left=left;
        this.right=right;
        // Relabels both buttons and always reveals share, including when the title hid it.
        sureBtn.setText(left);
        shareBtn.setText(right);
        shareBtn.setVisibility(View.VISIBLE);
    }

    private void initActions() {
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss the dialog first and then call the listener, which is
                // optional.
                dismiss();
                if (listener!=null){
                    listener.goHome();
                }
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                dismiss();
                if (listener!=null){
                    listener.share();
                }
            }
        });
    }



    public interface DialogClickLisener{
        void goHome();
        void share();
    }
}
