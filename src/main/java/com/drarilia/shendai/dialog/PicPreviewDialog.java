/*
 * Shows one image, loaded with Picasso from the given URL, in a plain dialog, and falls back to
 * the head_img resource if loading fails. The button with the save id just closes the dialog.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.squareup.picasso.Picasso;

public class PicPreviewDialog extends Dialog {
    private String imageUrl;
    private Context mContext;

    public PicPreviewDialog(Context mContext, String imageUrl) {
        super(mContext,R.style.dialog);
        this.imageUrl = imageUrl;
        this.mContext = mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pic_preview);
        initView();
    }

    private void initView() {
        ImageView photoView = findViewById(R.id.photo_view);
        TextView saveBtn = findViewById(R.id.save_btn);

        Picasso.get()
            .load(imageUrl)
            .error(R.mipmap.head_img)
            .into(photoView);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
