/*
 * Shows caller-supplied options as tags in a FlowLayout, followed by one editable tag for custom
 * text, in a bottom-anchored full-width dialog. initData adds one TextView per option and then the
 * custom view, so child indexes 0 to size-1 are options and index size is the custom view. Each
 * click handler depends on that order to reset every tag to the unselected style before
 * highlighting its own. The chosen text is kept in selectTab, which confirm reports to the
 * listener before dismissing.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class OccupationOrIndustryDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private FlowLayout flowLayout;
    private TextView cancelBtn, confirmBtn;
    /**
     * The constructor replaces this empty list with its argument; a null argument would make
     * initData throw on options.size().
     */
    private List<String> options = new ArrayList<>();

    public OccupationOrIndustryDialog(Context context,List<String> options) {
        super(context, R.style.dialog);
        this.context=context;
        // The list is used directly and read again inside the click handlers, so later changes by
        // the caller would shift indexes.
        this.options=options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_occupation_industry);

        Window window = getWindow();
        if(window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        initView();
        initData();
        initListener();
    }

    private void initView() {
        flowLayout = findViewById(R.id.flowlayout);
        cancelBtn = findViewById(R.id.cancel_btn);
        confirmBtn = findViewById(R.id.confirm_btn);
    }
   /**
    * Starts as an empty string, so confirming without any pick reports "" rather than skipping the
    * listener.
    */
   private String selectTab="";
    private void initData() {
        // 每个选项一个标签，最后追加一个可自定义输入的标签
        for (int i = 0; i < options.size()+1; i++) {
            // Copied into a final local so the anonymous click handler can capture this
            // iteration's index.
            final int finalI = i;
            if(i<options.size()){
                final TextView flowTV = (TextView) LayoutInflater.from(context)
                        .inflate(R.layout.flow_occupation_tv, flowLayout, false);
                flowTV.setText(options.get(i));
                flowTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Casts children 0..size-1 to TextView, which holds only because option
                        // tags are added before the custom view.
                        for (int j=0;j<options.size();j++) {
                            TextView child = (TextView) flowLayout.getChildAt(j);
                            child.setBackgroundResource(R.drawable.item_home);
                            child.setTextColor(getContext().getResources().getColor(R.color.text_hint));
                        }
                        // The custom view sits at index size; the null check covers a click that
                        // happens before the loop has added it.
                        View customView=flowLayout.getChildAt(options.size());
                        if(customView!=null){
                            customView.setBackgroundResource(R.drawable.item_home);
                            EditText edit=customView.findViewById(R.id.edit);
                            if(edit!=null)edit.setTextColor(getContext().getResources().getColor(R.color.text_hint));
                        }

                        flowTV.setBackgroundResource(R.drawable.btn_blue);
                        flowTV.setTextColor(getContext().getResources().getColor(R.color.white));
                        // Looked up by the captured index, so the stored text matches the tag that
                        // was tapped.
                        selectTab=options.get(finalI);
                    }
                });
                flowLayout.addView(flowTV);
            }else{
                final View customView = LayoutInflater.from(context).inflate(R.layout.flow_occupation_custum,flowLayout, false);
                final EditText editText=customView.findViewById(R.id.edit);
                flowLayout.addView(customView);
                customView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the option handler, this one does not need to reset the custom
                        // view, because it highlights that same view next.
                        for (int j=0;j<options.size();j++) {
                            TextView child = (TextView) flowLayout.getChildAt(j);
                            child.setBackgroundResource(R.drawable.item_home);
                            child.setTextColor(getContext().getResources().getColor(R.color.text_hint));
                        }
                        customView.setBackgroundResource(R.drawable.btn_blue);
                        editText.setTextColor(getContext().getResources().getColor(R.color.white));
                        // The custom text is read at the moment of the click; typing in the
                        // field clicks the tag again (below), so confirm reports the typed text.
                        selectTab=editText.getText().toString();
                    }
                });
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // callOnClick fires the handler above, so typing also moves the highlight
                        // off any option tag onto the custom tag.
                        customView.callOnClick();
                    }
                });
            }
        }
    }

    private void initListener() {
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_btn) {
                dismiss();
        } else if (view.getId() == R.id.confirm_btn) {
                // The null check cannot fail for custom text, and a missing listener only skips
                // the report.
                if(selectTab!= null && listener != null) {
                    listener.onOptionSelected(selectTab);
                }
                dismiss();
        }
    }

    private OnOptionSelectedListener listener;

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(String option);
    }

}
