/*
 * Lists the name of each BaseInfoModel.InfoModel in a ListView and reports the index of the tapped
 * item to DialogClickLisener. The list, the adapter and the cancel button are all set up in the
 * constructor, so the list has to be passed there. The one-argument constructor keeps an empty
 * list and shows no rows.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.BaseInfoModel;

import java.util.ArrayList;
import java.util.List;

public class SelectBaseInfoDialog extends Dialog {

    private DialogClickLisener listener;
    private Button cancleBtn;
    private ListView listView;
    private List<BaseInfoModel.InfoModel> list=new ArrayList<>();
    private String content;
    private int type = 1;
    public SelectBaseInfoDialog(Context context) {
        super(context);
        init(context);
    }

    public SelectBaseInfoDialog(Context context, int theme,  List<BaseInfoModel.InfoModel>  list) {
        super(context, theme);
        // The caller's list is kept by reference, and the adapter reads it on every call, so
        // changes the caller makes later appear when the ListView next asks for rows.
        this.list=list;
        init(context);
    }

    private static ProgressDialog mSaveDialog = null;

    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_pic_select);
        cancleBtn = findViewById(R.id.cancle_btn);
        listView = findViewById(R.id.listview);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call instead of reusing convertView, so each
                // row's click listener is bound to its current position.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select, null);
                TextView textView = convertView.findViewById(R.id.text);
                textView.setText(list.get(position).name);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called without a null check, so setListener has to run
                        // before any row can be tapped. The index refers to the list given to the
                        // constructor.
                        dismiss();
                        listener.positive(position);
                    }
                });
                return convertView;
            }
        });


        initActions();
    }

    private void initActions() {
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public interface DialogClickLisener{
        void positive(int position);
    }
}
