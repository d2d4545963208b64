/*
 * Presents system avatar URLs in a horizontal RecyclerView inside a dialog anchored at the bottom
 * of the screen, and returns the tapped URL through OnAvatarSelectedListener. The list is given to
 * the constructor and handed to SystemAvatarAdapter in onCreate. The adapter's item callback
 * notifies the listener, if one is set, and then closes the dialog.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.SystemAvatarAdapter;

import java.util.List;

public class SystemAvatarDialog extends Dialog {

    public interface OnAvatarSelectedListener {
        void onAvatarSelected(String avatarUrl);
    }

    private Context context;
    private OnAvatarSelectedListener listener;
    private List<String> avatarList;

    public SystemAvatarDialog(@NonNull Context context, int themeResId, List<String> avatarList) {
        super(context, themeResId);
        this.context = context;
        this.avatarList = avatarList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_system_avatar);

        // 设置 Dialog 的位置和宽度，使其从底部弹出并且长度为全屏
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Clearing the decor view padding lets the MATCH_PARENT width set below reach the screen
        // edges instead of being inset by the window background's padding.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        SystemAvatarAdapter adapter = new SystemAvatarAdapter(context, avatarList);
        recyclerView.setAdapter(adapter);

        // A selection closes the dialog even when no listener is set.
        adapter.setOnItemClickListener(avatarUrl -> {
            if (listener != null) {
                listener.onAvatarSelected(avatarUrl);
            }
            dismiss();
        });

        TextView cancelText = findViewById(R.id.cancel_text);
        // Cancelling closes the dialog without any callback.
        cancelText.setOnClickListener(v -> dismiss());
    }

    public void setOnAvatarSelectedListener(OnAvatarSelectedListener listener) {
        this.listener = listener;
    }
}
