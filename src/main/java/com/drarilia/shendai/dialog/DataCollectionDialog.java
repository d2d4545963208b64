/*
 * Shows a notice with confirm and cancel buttons; each button calls the matching listener method
 * and then closes the dialog. The content and buttons are set up by the constructor that takes an
 * Activity and a theme.
 */
package com.drarilia.shendai.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarilia.shendai.R;

/**
 * 信息采集提示弹窗
 */
public class DataCollectionDialog extends Dialog {
    
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read at click time, so it may be set any time before the user taps. When it is null, the
     * buttons only close the dialog.
     */
    private DialogClickListener listener;
    
    public interface DialogClickListener {
        void onConfirm();
        void onCancel();
    }
    
    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }
    
    public DataCollectionDialog(Context context) {
        super(context);
    }
    
    public DataCollectionDialog(Activity context, int theme) {
        super(context, theme);
        init(context);
    }
    
    private void init(Context activity) {
        this.context = activity;
        inflater = LayoutInflater.from(context);
        initView();
    }
    
    private void initView() {
        setContentView(R.layout.dialog_data_collection);
        
        TextView confirmTextView = findViewById(R.id.confirm_btn);
        TextView cancelTextView = findViewById(R.id.cancel_btn);
        
        // This also blocks the back key, so only the two buttons close the dialog.
        setCancelable(false); // 防止点击外部取消
        
        // 取消按钮点击
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The callback runs before dismiss, while the dialog is still showing.
                    listener.onCancel();
                }
                dismiss();
            }
        });
        
        // 确定按钮点击
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }
}
