/*
 * Asks the user to accept the user agreement and the privacy policy before going on. Two ranges of
 * the layout's text become blue clickable links, and each opens WebViewActivity with a title and a
 * URL taken from string resources. Accepting calls the listener and closes the dialog, while
 * declining closes it and ends the process. Only the constructor that takes a theme builds the
 * view, so the one-argument constructor leaves no layout set and context null.
 */
package com.drarilia.shendai.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.ui.WebViewActivity;

public class XieyiDialog extends Dialog {
    private LayoutInflater inflater;
    private DialogClickLisener listener;
    private Context context;
    public XieyiDialog(Context context) {
        super(context);
    }

    public XieyiDialog(Activity context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Field initialisers run before the constructor body, so this span already exists when the
     * themed constructor reaches init.
     */
    private ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);


    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_xieyi);
        TextView contentText=findViewById(R.id.content_text);
        SpannableStringBuilder style = new SpannableStringBuilder(contentText.getText().toString());
        // Offsets 13–19 and 20–26 are fixed indexes into the layout's content_text string. If that
        // string is edited, these ranges and the clickable ranges below have to move with it, or
        // the links fall on other characters.
        style.setSpan(blueSpan, 13, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLUE), 20, 26, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        TextView sureBtn=findViewById(R.id.sure_btn);
        TextView cancelBtn=findViewById(R.id.cancle_btn);

        setCancelable(false);



        // Opens the agreement page; super.updateDrawState applies the link colour and underline,
        // and the lines after it remove the underline and the shadow again.
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i=new Intent(context,WebViewActivity.class);
                i.putExtra("title","用户协议");
                i.putExtra("url",context.getString(R.string.app_user));
                context.startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };


        // Same pattern as the agreement link, but with the privacy title and the app_agreement
        // string resource.
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i=new Intent(context,WebViewActivity.class);
                i.putExtra("title","隐私政策");
                i.putExtra("url",context.getString(R.string.app_agreement));
                context.startActivity(i);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };

        style.setSpan(userAgreementSpan,13,19,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(privacyPolicySpan,20,26,Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so the
        // links would not respond.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(style);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Declining ends the whole process, not just this dialog.
                System.exit(0);
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the dialog closes after the callback either way.
                if (listener!=null){
                    listener.positive();
                }
                dismiss();
            }
        });

    }

    public interface DialogClickLisener{
        public void positive();
    }
}
