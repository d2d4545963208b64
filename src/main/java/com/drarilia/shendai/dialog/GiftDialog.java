/*
 * Lets the user pick a gift from a paged grid and send a chosen count of it. The gift list is cut
 * into pages of six, each shown by a GiftPageFragment inside a ViewPager2, with a row of dots
 * marking the current page. Each page fragment reports taps back into the shared selectedPosition
 * and selectedGift fields, so the last pick on any page wins. Send checks that a gift is picked
 * and that the count is all digits, then hands both to OnGiftSendListener and closes; the coin
 * balance is only displayed.
 */
package com.drarilia.shendai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.drarilia.shendai.R;
import com.drarilia.shendai.fragment.GiftPageFragment;
import com.drarilia.shendai.model.BaseInfoModel;

import java.util.ArrayList;
import java.util.List;

public class GiftDialog extends Dialog {
    private ImageView closeImg;
    private LinearLayout indicator;
    private Context activity;
    private ViewPager2 viewPager;
    private TextView countText;
    private TextView sendText;
    private EditText numEdit;
    private List<BaseInfoModel.InfoModel> gifts;
    private int money;
    /**
     * Stays -1 until a page fragment reports a selection. Together with selectedGift, it is what
     * Send passes on.
     */
    private int selectedPosition = -1;  // 记录选中的礼品位置
    private BaseInfoModel.InfoModel selectedGift = null;  // 记录选中的礼物对象
    private List<View> indicatorViews;
    private int currentCount = 1;

    // 礼物发送回调接口
    public interface OnGiftSendListener {
        void onGiftSend(int position, int count);
    }

    private OnGiftSendListener onGiftSendListener;

    public GiftDialog(Context context, int themeResId, List<BaseInfoModel.InfoModel> gifts, int money) {
        super(context, themeResId);
        this.activity = context;
        this.gifts = gifts;
        this.money = money;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift);

        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.indicator);
        countText = findViewById(R.id.count_text);
        sendText = findViewById(R.id.send_text);
        closeImg = findViewById(R.id.close_img);
        numEdit = findViewById(R.id.number_edit);
        indicatorViews = new ArrayList<>();

        countText.setText("神币余额：" + money);
        closeImg.setOnClickListener(v -> dismiss());

        GiftPagerAdapter adapter = new GiftPagerAdapter();
        viewPager.setAdapter(adapter);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });

        // One dot per page; with no gifts the page count is 0 and no dots are added.
        initIndicator(adapter.getItemCount());

        sendText.setOnClickListener(v -> {
            // A null listener also leads to the "choose a gift first" toast, even when a gift is
            // picked.
            if (selectedGift != null && onGiftSendListener != null) {
                // An empty or non-numeric count is asked for again instead of sent. The position
                // is passed on exactly as the page fragment reported it.
                if (!numEdit.getText().toString().matches("\\d+")) {
                    Toast.makeText(activity, "请输入礼物数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The count is parsed from the field, so "3" sends 3.
                onGiftSendListener.onGiftSend(selectedPosition, Integer.parseInt(numEdit.getText().toString()));
                dismiss();
            } else {
                Toast.makeText(activity, "请先选择一个礼物", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initIndicator(int pageCount) {
        for (int i = 0; i < pageCount; i++) {
            View indicatorView = new View(getContext());
            // Sizes and margins are raw pixels: each dot is 24 by 8 px with 4 px on both sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(24, 8);
            params.setMargins(4, 0, 4, 0);
            indicatorView.setLayoutParams(params);
            // The first dot starts selected to match the pager's initial page 0.
            indicatorView.setBackgroundResource(i == 0 ?
                    R.drawable.bg_indicator_selected : R.drawable.bg_indicator_normal);
            indicator.addView(indicatorView);
            indicatorViews.add(indicatorView);
        }
    }

    private void updateIndicator(int position) {
        // Only the dot at the new page gets the selected background; all the others are reset to
        // normal.
        for (int i = 0; i < indicatorViews.size(); i++) {
            indicatorViews.get(i).setBackgroundResource(i == position ?
                    R.drawable.bg_indicator_selected : R.drawable.bg_indicator_normal);
        }
    }

    // 设置礼物发送回调
    public void setOnGiftSendListener(OnGiftSendListener listener) {
        this.onGiftSendListener = listener;
    }

    private class GiftPagerAdapter extends FragmentStateAdapter {
        private static final int ITEMS_PER_PAGE = 6;

        public GiftPagerAdapter() {
            // The dialog's context must be a FragmentActivity, because the pages are hosted by its
            // fragment manager.
            super((FragmentActivity) activity);
        }

        @Override
        public int getItemCount() {
            // Rounds up so a partial last page still counts: 13 gifts give ceil(2.17) = 3 pages.
            return (int) Math.ceil(gifts.size() / (float) ITEMS_PER_PAGE);
        }

        @Override
        public Fragment createFragment(int position) {
            // Each page takes the slice [start, end). With 13 gifts, page 2 covers index 12 only.
            int start = position * ITEMS_PER_PAGE;
            int end = Math.min(start + ITEMS_PER_PAGE, gifts.size());

            List<BaseInfoModel.InfoModel> pageGifts = new ArrayList<>();

            for (int i = start; i < end; i++) {
                pageGifts.add(gifts.get(i));
            }

            GiftPageFragment fragment = GiftPageFragment.newInstance(position, ITEMS_PER_PAGE, pageGifts);
            // A listener is attached to each created fragment and writes into the dialog's shared
            // selection fields.
            fragment.setOnGiftSelectedListener(new GiftPageFragment.OnGiftSelectedListener() {
                @Override
                public void onGiftSelected(int position, BaseInfoModel.InfoModel gift) {
                    selectedPosition = position;
                    selectedGift = gift;
                }
            });
            return fragment;
        }
    }

}
