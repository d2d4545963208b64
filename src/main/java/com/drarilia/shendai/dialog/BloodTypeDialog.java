/*
 * Lets the user pick one of four blood types from a radio group and passes the chosen label to a
 * listener on confirm. The group's checked-change callback keeps selectedType in step with the
 * checked button, and the confirm handler reads it. The strings sent out are the fixed labels set
 * in that callback, not the button texts. All views are looked up and wired in onCreate.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarilia.shendai.R;

public class BloodTypeDialog extends Dialog {
    private RadioGroup bloodTypeGroup;
    private RadioButton typeA;
    private RadioButton typeB;
    private RadioButton typeAB;
    private RadioButton typeO;
    private TextView cancelBtn;
    private TextView confirmBtn;
    private DialogClickListener listener;

    /**
     * The empty string means nothing has been chosen yet, and confirm checks for it.
     */
    private String selectedType = "";

    public interface DialogClickListener {
        void onConfirm(String bloodType);
    }

    public BloodTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_blood_type);

        bloodTypeGroup = findViewById(R.id.blood_type_group);
        typeA = findViewById(R.id.type_a);
        typeB = findViewById(R.id.type_b);
        typeAB = findViewById(R.id.type_ab);
        typeO = findViewById(R.id.type_o);
        cancelBtn = findViewById(R.id.cancel_btn);
        confirmBtn = findViewById(R.id.confirm_btn);


        // 添加选择监听器
        bloodTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches none of the four buttons, such as -1 when the group is
                // cleared, leaves selectedType at its previous value.
                if (checkedId == R.id.type_a) {
                    selectedType = "A型";
                } else if (checkedId == R.id.type_b) {
                    selectedType = "B型";
                } else if (checkedId == R.id.type_ab) {
                    selectedType = "AB型";
                } else if (checkedId == R.id.type_o) {
                    selectedType = "O型";
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirm needs both a selection and a listener. Otherwise the click does
                // nothing and the dialog stays open.
                if (!selectedType.isEmpty() && listener != null) {
                    listener.onConfirm(selectedType);
                    dismiss();
                }
            }
        });
    }

    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }
}
