/*
 * Presents twelve zodiac options as tappable TextViews and passes the text of the picked one to a
 * listener on confirm. onCreate collects the views into an array. Each click handler restyles all
 * twelve to the plain look, highlights itself and stores its displayed text in
 * selectedConstellation. Confirm acts, and closes the dialog, only when a listener exists and
 * something was picked; cancel always closes it.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarilia.shendai.R;

public class ConstellationDialog extends Dialog {

    private DialogClickListener listener;
    /**
     * An empty value means nothing has been picked. Otherwise it holds the view's displayed text,
     * so the value that is sent depends on the strings in the layout.
     */
    private String selectedConstellation = "";

    public interface DialogClickListener {
        void onConfirm(String constellation);
    }

    public ConstellationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_constellation);

        // 初始化星座选项
        TextView[] constellations = {
            findViewById(R.id.constellation_aries),
            findViewById(R.id.constellation_taurus),
            findViewById(R.id.constellation_gemini),
            findViewById(R.id.constellation_cancer),
            findViewById(R.id.constellation_leo),
            findViewById(R.id.constellation_virgo),
            findViewById(R.id.constellation_libra),
            findViewById(R.id.constellation_scorpio),
            findViewById(R.id.constellation_sagittarius),
            findViewById(R.id.constellation_capricorn),
            findViewById(R.id.constellation_aquarius),
            findViewById(R.id.constellation_pisces)
        };

        // 初始化确认按钮
        View confirmBtn = findViewById(R.id.confirm_text);
        // With nothing selected or no listener, the click is ignored and the dialog stays open.
        confirmBtn.setOnClickListener(v -> {
            if (listener != null && !selectedConstellation.isEmpty()) {
                listener.onConfirm(selectedConstellation);
                dismiss();
            }
        });

        View cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(v -> dismiss()
        );

        // 为每个星座添加点击事件
        for (TextView constellation : constellations) {
            // Each lambda captures the whole array, so its reset loop clears the highlight left by
            // any earlier pick before the tapped view is highlighted.
            constellation.setOnClickListener(v -> {

                // 恢复所有星座的背景
                for (TextView item : constellations) {
                    item.setBackgroundResource(R.drawable.btn_f1);
                    item.setTextColor(getContext().getResources().getColor(R.color.text_black));
                }

                // 改变当前选中的星座背景
                constellation.setBackgroundResource(R.drawable.btn_blue);
                constellation.setTextColor(getContext().getResources().getColor(R.color.white));

                // 更新选中的星座
                selectedConstellation = constellation.getText().toString();
            });
        }


    }


    /**
     * Until a listener is set, confirm neither reports a choice nor closes the dialog, and only
     * cancel closes it.
     */
    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }
}
