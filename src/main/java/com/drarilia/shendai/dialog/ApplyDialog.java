/*
 * Shows a full-width sheet anchored to the bottom of the screen, listing queued users who can each
 * be agreed to or rejected. The list given to the constructor is used only in onCreate, where it
 * is handed to ApplyListAdapter. The adapter's agree and reject callbacks are forwarded to the
 * OnApplyListener and then close the dialog, so each showing handles one decision. The close icon
 * dismisses without any callback.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.ApplyListAdapter;
import com.drarilia.shendai.model.QueueUserModel;

import java.util.List;

public class ApplyDialog extends Dialog {
    private Context context;
    private List<QueueUserModel> queueUsers;
    private OnApplyListener listener;

    public interface OnApplyListener {
        void onAgree(QueueUserModel user);
        void onReject(QueueUserModel user);
    }

    /**
     * If no listener is set, agree and reject still close the dialog but report nothing.
     */
    public void setOnApplyListener(OnApplyListener listener) {
        this.listener = listener;
    }

    public ApplyDialog(Context context, List<QueueUserModel> queueUsers) {
        super(context, R.style.dialog);
        this.context = context;
        // Only the reference is kept here. The adapter is built from it later, when onCreate runs
        // on the first show.
        this.queueUsers = queueUsers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apply_list);

        // The window attributes are changed inside onCreate after setContentView. Matching the
        // parent's width, wrapping the height and using bottom gravity make the dialog a bottom
        // sheet instead of a centred box.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        ImageView closeImg = findViewById(R.id.close_img);
        closeImg.setOnClickListener(v -> dismiss());

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ApplyListAdapter adapter = new ApplyListAdapter(context, queueUsers);
        recyclerView.setAdapter(adapter);

        // 设置点击监听
        adapter.setOnItemClickListener(new ApplyListAdapter.OnItemClickListener() {
            @Override
            public void onAgreeClick(QueueUserModel user) {
                if (listener != null) {
                    listener.onAgree(user);
                }
                // Dismissing after a single choice means any other queued users need the dialog
                // shown again before they can be handled.
                dismiss();
            }

            @Override
            public void onRejectClick(QueueUserModel user) {
                if (listener != null) {
                    listener.onReject(user);
                }
                dismiss();
            }
        });

    }
}
