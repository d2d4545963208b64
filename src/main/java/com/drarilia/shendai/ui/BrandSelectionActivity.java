/*
 * Builds a brand picker. initViews binds the list and starts getBaseInfo; the answer arrives in
 * resultBaseInfoModel, which fills brands, sorts them by initial, rebuilds the letter bar with one
 * label per distinct initial and records in letterPositions where each initial begins. Dragging
 * over the bar maps the finger's height to a label, shows that letter in the overlay and scrolls
 * the list to its first brand. The adapter, the click listener and the touch listener all read
 * brands and letterPositions.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.BaseInfoModel;
import com.squareup.picasso.Picasso;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the car brands of the base info (requirements.car_brands) in the order of their initial
 * letter, with a letter index bar on the right. A tap returns RESULT_OK with the brand's name in
 * the "brand" extra.
 */
public class BrandSelectionActivity extends BaseActivity {
    ImageView backImg;
    ListView listView;
    LinearLayout letterBar;
    TextView letterOverlay;

    /**
     * Kept sorted by initial; its indexes are the list's positions, so the item click reads the
     * chosen brand by position.
     */
    private final List<BaseInfoModel.InfoModel> brands = new ArrayList<>();
    /** Initial letter to the position of its first brand in the list. */
    private final Map<String, Integer> letterPositions = new LinkedHashMap<>();
    private BrandAdapter adapter;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_brand_selection);

        backImg = findViewById(R.id.back_img);
        listView = findViewById(R.id.letter_list);
        letterBar = findViewById(R.id.letter_index_bar);
        letterOverlay = findViewById(R.id.letter_overlay);

        adapter = new BrandAdapter();
        listView.setAdapter(adapter);

        getBaseInfo();
    }

    @Override
    protected void initActions() {
        super.initActions();
        expandViewTouchDelegate(backImg, 10, 10, 10, 10);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("brand", brands.get(position).name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        letterBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int count = letterBar.getChildCount();
                // Before the brands arrive the bar has no labels, and before layout its height is
                // 0, which would divide by zero below; the touch is consumed without effect.
                if (count == 0 || v.getHeight() == 0) {
                    return true;
                }
                // Lifting or cancelling the drag only hides the overlay; the list stays at the
                // last letter.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    letterOverlay.setVisibility(View.GONE);
                    return true;
                }
                // The finger's y is scaled to a label index and clamped, so drags above or below
                // the bar hit the first or last label; e.g. 23 labels on a 460 px bar with y = 100
                // give 100 * 23 / 460 = 5, the sixth label.
                int index = Math.max(0, Math.min(count - 1, (int) (event.getY() * count / v.getHeight())));
                String letter = ((TextView) letterBar.getChildAt(index)).getText().toString();
                letterOverlay.setText(letter);
                letterOverlay.setVisibility(View.VISIBLE);
                // Each label was added together with its key in letterPositions, and both are
                // cleared together, so this lookup always finds a position.
                listView.setSelection(letterPositions.get(letter));
                return true;
            }
        });
    }

    @Override
    protected void resultBaseInfoModel(BaseInfoModel baseInfoModel) {
        super.resultBaseInfoModel(baseInfoModel);
        // The list is rebuilt from scratch on each answer, so a repeated answer does not duplicate
        // brands; missing requirements or car_brands leave it empty.
        brands.clear();
        if (baseInfoModel.requirements != null && baseInfoModel.requirements.car_brands != null) {
            brands.addAll(baseInfoModel.requirements.car_brands);
        }
        // Stable sort: brands with the same letter keep the server's order.
        Collections.sort(brands, new Comparator<BaseInfoModel.InfoModel>() {
            @Override
            public int compare(BaseInfoModel.InfoModel a, BaseInfoModel.InfoModel b) {
                // Initials compare as strings, so "#" sorts before "A", and brands without a
                // letter initial come first.
                return initial(a.name).compareTo(initial(b.name));
            }
        });
        letterPositions.clear();
        letterBar.removeAllViews();
        // Walking the sorted list, the first index where an initial appears becomes its position,
        // and the labels are added in that same order, top to bottom.
        for (int i = 0; i < brands.size(); i++) {
            String letter = initial(brands.get(i).name);
            if (!letterPositions.containsKey(letter)) {
                letterPositions.put(letter, i);
                TextView text = new TextView(this);
                text.setText(letter);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(12);
                text.setTextColor(getResources().getColor(R.color.text_gray));
                text.setPadding(0, 4, 0, 4);
                letterBar.addView(text);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** GB2312 codes where each pinyin initial's characters begin (level-1 characters). */
    private static final int[] GB_STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /** The upper-case initial of a Latin name or the pinyin initial of a Chinese one; "#" otherwise. */
    private static String initial(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        // Only the first character counts; Latin letters are upper-cased, so a name starting with
        // "a" or "A" both give "A".
        char c = Character.toUpperCase(name.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        // Other characters are encoded in GBK; only a two-byte result can fall in the table, so
        // single-byte symbols or digits return "#".
        byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GBK"));
        if (bytes.length == 2) {
            // The two bytes form one unsigned code with the first byte high, e.g. bytes 0xC1 and
            // 0x02 give 0xC102.
            int code = (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF);
            // GB_STARTS has one more entry than GB_LETTERS, so i + 1 stays in range. A code in
            // [GB_STARTS[i], GB_STARTS[i + 1]) takes letter i, and a code below the first start or
            // at or above the last gives "#".
            for (int i = 0; i < GB_LETTERS.length(); i++) {
                if (code >= GB_STARTS[i] && code < GB_STARTS[i + 1]) {
                    return String.valueOf(GB_LETTERS.charAt(i));
                }
            }
        }
        return "#";
    }

    class BrandAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return brands.size();
        }

        @Override
        public Object getItem(int position) {
            return brands.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(BrandSelectionActivity.this).inflate(R.layout.item_brand_selection, parent, false);
            }
            BaseInfoModel.InfoModel model = brands.get(position);
            ImageView logo = convertView.findViewById(R.id.brand_logo);
            ((TextView) convertView.findViewById(R.id.brand_name)).setText(model.name);
            if (TextUtils.isEmpty(model.image)) {
                // A recycled row may still be loading the logo of its previous brand.
                Picasso.get().cancelRequest(logo);
                logo.setImageDrawable(null);
            } else {
                // Loading into the recycled ImageView replaces any earlier Picasso request for it,
                // so a row does not end up with the logo of the brand it held before.
                Picasso.get().load(model.image).into(logo);
            }
            return convertView;
        }
    }
}
