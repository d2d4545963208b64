/*
 * A modal dialog that reads an age typed by the user and reports it through a listener. The
 * constructor inflates the layout and wires the confirm button straight away, so the dialog works
 * before show(). Back presses and outside touches cannot close it. Among its own controls, only a
 * confirm with a valid age closes it: ages under 18 go to onUnderAge, and older ages go to
 * onAgeConfirmed.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilia.shendai.R;

public class AgeVerificationDialog extends Dialog {
    private EditText ageEdit;
    private TextView confirmBtn;
    private DialogClickListener listener;

    public interface DialogClickListener {
        void onAgeConfirmed(int age);
        void onUnderAge();
    }

    public AgeVerificationDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_age_verification);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        initViews();
        initActions();
    }

    private void initViews() {
        ageEdit = findViewById(R.id.age_edit);
        confirmBtn = findViewById(R.id.confirm_btn);
    }

    private void initActions() {
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed so that input such as " 25 " still parses. Empty input shows
                // a prompt and returns, so the dialog stays open.
                String ageStr = ageEdit.getText().toString().trim();
                if (TextUtils.isEmpty(ageStr)) {
                    Toast.makeText(getContext(), "请输入您的年龄", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                try {
                    int age = Integer.parseInt(ageStr);
                    // Only ages from 1 to 150 inclusive pass. For example, 0 or 151 shows the
                    // invalid-age toast and keeps the dialog open.
                    if (age <= 0 || age > 150) {
                        Toast.makeText(getContext(), "请输入有效的年龄", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    // The boundary is exclusive: 17 calls onUnderAge, while 18 calls
                    // onAgeConfirmed(18).
                    if (age < 18) {
                        // 未成年人
                        if (listener != null) {
                            listener.onUnderAge();
                        }
                    } else {
                        // 已成年
                        if (listener != null) {
                            listener.onAgeConfirmed(age);
                        }
                    }
                    
                    // This runs after either callback, and also when no listener is set, so any
                    // valid age closes the dialog.
                    dismiss();
                } catch (NumberFormatException e) {
                    // Non-numeric text such as "abc" lands here, as does a number too large for an
                    // int. The dialog stays open.
                    Toast.makeText(getContext(), "请输入有效的年龄", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * With no listener set, a valid age just dismisses the dialog and reports nothing.
     */
    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }
}
