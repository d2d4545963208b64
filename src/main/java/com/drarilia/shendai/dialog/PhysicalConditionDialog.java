/*
 * Offers four radio choices whose labels depend on the type passed in: type 1 gives a health scale
 * and any other value gives relationship states. Checking a radio button stores the matching
 * label, and confirm hands that label to the listener. Cancel closes the dialog without a
 * callback.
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

public class PhysicalConditionDialog extends Dialog {

    private DialogClickListener listener;
    private RadioGroup bloodTypeGroup;
    private RadioButton typeA, typeB, typeAB, typeO;
    private TextView cancelBtn, confirmBtn;
    /**
     * Stays empty until a radio button is checked, and confirm ignores taps while it is empty.
     */
    private String selectedType = "";
    private int type;

    public interface DialogClickListener {
        void onConfirm(String selectedType);
    }

    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    public PhysicalConditionDialog(Context context, int theme, int type) {
        super(context, theme);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_physical_condition);

        bloodTypeGroup = findViewById(R.id.blood_type_group);
        typeA = findViewById(R.id.type_a);
        typeB = findViewById(R.id.type_b);
        typeAB = findViewById(R.id.type_ab);
        typeO = findViewById(R.id.type_o);
        cancelBtn = findViewById(R.id.cancel_btn);
        confirmBtn = findViewById(R.id.confirm_btn);

        // These labels must match the strings assigned in the check listener below, because the
        // listener reports the stored string and not the button text.
        typeA.setText(type==1?"健康":"单身");
        typeB.setText(type==1?"良好":"热恋");
        typeAB.setText(type==1?"一般":"已婚");
        typeO.setText(type==1?"较差":"离异");

        bloodTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.type_a) {
                    selectedType = type==1?"健康":"单身";
                } else if (checkedId == R.id.type_b) {
                    selectedType = type==1?"良好":"热恋";
                } else if (checkedId == R.id.type_ab) {
                    selectedType = type==1?"一般":"已婚";
                } else if (checkedId == R.id.type_o) {
                    selectedType = type==1?"较差":"离异";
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
                // Without a selection or a listener the tap does nothing and the dialog stays
                // open; the dialog is dismissed only after a callback has been delivered.
                if (!selectedType.isEmpty() && listener != null) {
                    listener.onConfirm(selectedType);
                    dismiss();
                }
            }
        });
    }
}
