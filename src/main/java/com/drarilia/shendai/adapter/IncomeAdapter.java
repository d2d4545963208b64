/*
 * Lists GoldRecord coin entries as rows of description, day and signed amount. Every getView call
 * inflates a fresh item_income row and fills it. formatTimestamp turns the record's seconds value
 * into a yyyy-MM-dd string.
 */
package com.drarilia.shendai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilia.shendai.R;
import com.drarilia.shendai.model.GoldRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IncomeAdapter extends BaseAdapter {
    private Context context;
    private List<GoldRecord> list = new ArrayList<>();

    public void setList(List<GoldRecord> list) {
        this.list = list;
    }

    public IncomeAdapter(Context context) {
        this.context = context;
    }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_income, null);
        TextView titleText = view.findViewById(R.id.title_text);
        TextView dateText = view.findViewById(R.id.date_text);
        TextView goldText = view.findViewById(R.id.gold_text);

        titleText.setText(list.get(position).description);
        // createtime is in seconds and Date takes milliseconds; the 1000L literal makes the
        // product a long, so large values do not overflow int arithmetic.
        dateText.setText(formatTimestamp(list.get(position).createtime * 1000L));
        // change_direction 1 adds coins and 2 removes them. E.g. direction 1 with amount 50 gives
        // "+50.0神币".
        goldText.setText((list.get(position).change_direction == 1 ? "+" : "-") + list.get(position).change_amount + "神币");

        return view;
    }

    /**
     * Builds a new formatter on each call with the default locale and time zone, so the day shown
     * follows the device's zone.
     */
    private String formatTimestamp(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }
}
