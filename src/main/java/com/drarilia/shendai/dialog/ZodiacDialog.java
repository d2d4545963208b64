/*
 * Shows a picker of twelve zodiac labels and hands the chosen label's text to a listener supplied
 * by the caller. onCreate inflates the layout and wires each cell. A tap restyles the cells and
 * stores the tapped cell's text in selectedZodiac. The confirm button reads that text and the
 * listener only when tapped, so setListener may be called before or after show. Cancel and confirm
 * both dismiss the dialog.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.drarilia.shendai.R;

public class ZodiacDialog extends Dialog {
    
    private DialogClickListener listener;
    /**
     * Stays empty until the first tap, and confirm treats an empty value as no choice.
     */
    private String selectedZodiac = "";
    
    public ZodiacDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_zodiac);
        
        // 初始化生肖
        TextView[] zodiacs = new TextView[] {
            findViewById(R.id.zodiac_rat),
            findViewById(R.id.zodiac_ox),
            findViewById(R.id.zodiac_tiger),
            findViewById(R.id.zodiac_rabbit),
            findViewById(R.id.zodiac_dragon),
            findViewById(R.id.zodiac_snake),
            findViewById(R.id.zodiac_horse),
            findViewById(R.id.zodiac_goat),
            findViewById(R.id.zodiac_monkey),
            findViewById(R.id.zodiac_rooster),
            findViewById(R.id.zodiac_dog),
            findViewById(R.id.zodiac_pig)
        };
        
        // 为每个生肖设置点击事件
        for (TextView zodiac : zodiacs) {
            // Each lambda captures the whole array. A tap resets every cell to grey before
            // painting the tapped one blue, so at most one cell is highlighted.
            zodiac.setOnClickListener(v -> {
                // 重置所有生肖的样式
                for (TextView tv : zodiacs) {
                    tv.setBackgroundResource(R.drawable.btn_gray);
                    tv.setTextColor(getContext().getResources().getColor(R.color.text_black));
                }
                
                // 设置当前选中的生肖样式
                zodiac.setBackgroundResource(R.drawable.btn_blue);
                zodiac.setTextColor(getContext().getResources().getColor(R.color.white));
                
                // 保存选中的生肖
                selectedZodiac = zodiac.getText().toString();
            });
        }
        
        // 取消按钮
        findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
        
        // 确定按钮
        findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            // The callback needs both a listener and a non-empty selection.
            if (listener != null && !selectedZodiac.isEmpty()) {
                listener.onConfirm(selectedZodiac);
            }
            // Runs whether or not the callback fired, so confirm with nothing chosen behaves like
            // cancel.
            dismiss();
        });
    }
    
    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }
    
    public interface DialogClickListener {
        void onConfirm(String zodiac);
    }
}
