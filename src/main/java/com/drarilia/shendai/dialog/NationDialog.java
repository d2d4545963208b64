/*
 * Presents a fixed list of nation names in a grid inside a full-width dialog anchored to the
 * bottom of the screen. A grid tap only records the position in NationAdapter, which owns the
 * selection state. Confirm asks the adapter for the selected name, passes it to the listener when
 * both are non-null, and dismisses. Cancel just dismisses.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.adapter.NationAdapter;

import java.util.Arrays;
import java.util.List;

public class NationDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private GridView nationGrid;
    private TextView cancelBtn, confirmBtn;
    private NationAdapter adapter;
    /**
     * Arrays.asList gives a fixed-size list backed by these literals; it is handed to the adapter
     * unchanged.
     */
    private List<String> nations = Arrays.asList(
            "汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族", "彝族", "壮族",
            "布依族", "朝鲜族", "满族", "侗族", "瑶族", "白族", "土家族", "哈尼族",
            "哈萨克族", "傣族", "黎族", "傈僳族", "佤族", "畲族", "高山族", "拉祜族",
            "水族", "东乡族", "纳西族", "景颇族", "柯尔克孜族", "土族", "达斡尔族",
            "仫佬族", "羌族", "布朗族", "撒拉族", "毛南族", "仡佬族", "锡伯族",
            "阿昌族", "普米族", "塔吉克族", "怒族", "乌孜别克族", "俄罗斯族", "鄂温克族",
            "德昂族", "保安族", "裕固族", "京族", "塔塔尔族", "独龙族", "鄂伦春族",
            "赫哲族", "门巴族", "珞巴族", "基诺族"
    );


    public NationDialog(Context context) {
        super(context, R.style.dialog);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nation);

        Window window = getWindow();
        if(window != null) {
            // Bottom gravity plus MATCH_PARENT width makes the dialog span the screen width along
            // the bottom edge.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        // initView must come first because initData and initListener use the grid and button
        // fields it fills.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        nationGrid = findViewById(R.id.nation_grid);
        cancelBtn = findViewById(R.id.cancel_btn);
        confirmBtn = findViewById(R.id.confirm_btn);
    }

    private void initData() {
        adapter = new NationAdapter(context, nations);
        nationGrid.setAdapter(adapter);
    }

    private void initListener() {
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        nationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog keeps no copy of the choice; the adapter is asked for it again at
                // confirm time.
                adapter.setSelectedPosition(position);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_btn) {
                dismiss();
        } else if (view.getId() == R.id.confirm_btn) {
                // When nothing has been tapped and the adapter returns null, the listener is
                // skipped but the dialog still closes.
                String selectedNation = adapter.getSelectedNation();
                if(selectedNation != null && listener != null) {
                    listener.onNationSelected(selectedNation);
                }
                dismiss();
        }
    }

    /**
     * Optional; with no listener set, confirm only dismisses.
     */
    private OnNationSelectedListener listener;

    public void setOnNationSelectedListener(OnNationSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnNationSelectedListener {
        void onNationSelected(String nation);
    }

}
