/*
 * Lists nation names as single-choice rows, with at most one highlighted at a time.
 * setSelectedPosition records the choice and redraws, and getSelectedNation reads it back as the
 * name, or null when nothing is chosen.
 */
package com.drarilia.shendai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarilia.shendai.R;

import java.util.List;

public class NationAdapter extends BaseAdapter {

    private Context context;
    private List<String> nations;
    /**
     * -1 means nothing is chosen, so getSelectedNation returns null until setSelectedPosition is
     * given a position of 0 or more.
     */
    private int selectedPosition = -1;

    public NationAdapter(Context context, List<String> nations) {
        this.context = context;
        this.nations = nations;
    }

    @Override
    public int getCount() {
        return nations.size();
    }

    @Override
    public Object getItem(int position) {
        return nations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nation, parent, false);
        }
        // The item layout's root must be a TextView, because the inflated view is cast to one
        // directly.
        TextView textView = (TextView) convertView;
        textView.setText(nations.get(position));
        // Both branches set the background and text colour, so a recycled view never keeps the
        // highlight of the row it showed before.
        textView.setSelected(position == selectedPosition);
        if (position == selectedPosition) {
            textView.setBackgroundResource(R.drawable.btn_blue);
            textView.setTextColor(context.getColorStateList(R.color.white));
        } else {
            textView.setBackgroundResource(R.drawable.item_home);
            textView.setTextColor(context.getColorStateList(R.color.text_black));
        }
        return convertView;
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, so the old highlight clears and the new one
     * appears in the same pass.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
    public String getSelectedNation() {
        return selectedPosition >= 0 ? nations.get(selectedPosition) : null;
    }
}
