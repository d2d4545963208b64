/*
 * Shows two rows of body-type labels as chips inside FlowLayouts and reports the single chosen
 * label on confirm. onCreate inflates one TextView per array entry into maleFlow or femaleFlow.
 * Each chip's click handler resets every chip in both rows to the unselected look, then highlights
 * itself and stores its label in selectedBodyType, so only the last clicked chip stays
 * highlighted. Confirm passes that label to the listener only when a chip was picked and a
 * listener is set, but it dismisses the dialog either way.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.view.FlowLayout;

public class BodyTypeDialog extends Dialog {

    private TextView tvCancel, tvConfirm;
    private FlowLayout maleFlow, femaleFlow;
    /**
     * Both rows share this value, so picking in one row replaces a choice made in the other. It
     * stays empty until some chip is clicked.
     */
    private String selectedBodyType = "";

    private OnBodyTypeSelectedListener listener;

    public void setOnBodyTypeSelectedListener(OnBodyTypeSelectedListener listener) {
        this.listener = listener;
    }

    public BodyTypeDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * The lengths of these arrays drive the reset loops in the click handlers. Those loops assume
     * that child i of each flow is the chip for entry i, so every child of a flow must come from
     * its array.
     */
    private String[] maleList={"矮小精悍","风仪玉立","弱不禁风","虎背熊腰","玉树临风"};
    private String[] femaleList={"娇小玲珑","长身玉立","纤弱无骨","丰腴婀娜","纤秾合度"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_body_type);

        // Views must be found before actions are wired, because initActions uses tvCancel and
        // tvConfirm, and the chip loops below use both flows.
        initViews();
        initActions();

        for (String bodyType:maleList){
            // The chip is inflated against maleFlow with attachToRoot false, so it gets that
            // parent's layout params. It is then added with addView at the end of the loop body.
            TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.flow_occupation_tv, maleFlow, false);
            textView.setText(bodyType);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This handler only runs on a click, after onCreate has filled both rows, so
                    // getChildAt finds a chip at every index in both loops.
                    for (int i = 0; i <maleList.length;i++){
                        TextView maleChip= (TextView) maleFlow.getChildAt(i);
                        maleChip.setBackgroundResource(R.drawable.item_home);
                        maleChip.setTextColor(getContext().getResources().getColor(R.color.text_hint));
                    }
                    for (int i = 0; i < femaleList.length; i++) {
                        TextView femaleChip = (TextView) femaleFlow.getChildAt(i);
                        femaleChip.setBackgroundResource(R.drawable.item_home);
                        femaleChip.setTextColor(getContext().getResources().getColor(R.color.text_hint));
                    }

                    selectedBodyType=bodyType;
                    // Male chips are highlighted with btn_blue and female chips with btn_pink. A
                    // male chip click resets all chips to item_home, while a female chip click
                    // resets them to bg_gray.
                    textView.setBackgroundResource(R.drawable.btn_blue);
                    textView.setTextColor(getContext().getResources().getColor(R.color.white));
                }
            });
            maleFlow.addView(textView);
        }

        for (String bodyType : femaleList) {
            TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.flow_occupation_tv, femaleFlow, false);
            textView.setText(bodyType);
            // Here the chip is added before its listener is set. Because the handler only runs on
            // a later click, this order has no effect.
            femaleFlow.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i <femaleList.length;i++){
                        TextView femaleChip= (TextView) femaleFlow.getChildAt(i);
                        femaleChip.setBackgroundResource(R.drawable.bg_gray);
                        femaleChip.setTextColor(getContext().getResources().getColor(R.color.text_hint));
                    }
                    for (int i = 0; i < maleList.length; i++) {
                        TextView maleChip = (TextView) maleFlow.getChildAt(i);
                        maleChip.setBackgroundResource(R.drawable.bg_gray);
                        maleChip.setTextColor(getContext().getResources().getColor(R.color.text_hint));
                    }

                    selectedBodyType=bodyType;
                    textView.setBackgroundResource(R.drawable.btn_pink);
                    textView.setTextColor(getContext().getResources().getColor(R.color.white));
                }
            });
        }
    }

    private void initViews() {
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);

        maleFlow = findViewById(R.id.male_flow);
        femaleFlow = findViewById(R.id.female_flow);
    }

    private void initActions() {
        tvCancel.setOnClickListener(v -> dismiss());

        // The dialog closes even when no chip was chosen; in that case the listener is simply not
        // called.
        tvConfirm.setOnClickListener(v -> {
            if (listener != null && !selectedBodyType.isEmpty()) {
                listener.onBodyTypeSelected(selectedBodyType);
            }
            dismiss();
        });
    }

    public interface OnBodyTypeSelectedListener {
        void onBodyTypeSelected(String bodyType);
    }
}
