/*
 * Shows Baidu map PoiInfo results as selectable rows with a radio button and remembers one chosen
 * index. A row tap stores its position, redraws the list so only that row's radio is checked, then
 * hands the PoiInfo to the listener. getSelectedLocation later returns the chosen entry.
 */
package com.drarilia.shendai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.drarilia.shendai.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter {
    private Context context;
    private List<PoiInfo> list = new ArrayList<>();
    /**
     * -1 means nothing is chosen; getSelectedLocation returns null for it.
     */
    private int selectedPosition = -1; // 选中的位置

    public void setList(List<PoiInfo> list) {
        this.list = list;
    }

    public LocationAdapter(Context context) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_location, parent, false);
            holder = new ViewHolder();
            holder.nameText = convertView.findViewById(R.id.name_text);
            holder.addressText = convertView.findViewById(R.id.address_text);
            holder.radioButton = convertView.findViewById(R.id.radio_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PoiInfo info = list.get(position);
        holder.nameText.setText(info.name);
        holder.addressText.setText(info.address);
        // Set on every bind, because a recycled row still carries the checked state of the item it
        // showed before.
        holder.radioButton.setChecked(position == selectedPosition);

        convertView.setOnClickListener(v -> {
            selectedPosition = position;
            // Rebinds the visible rows, so the previously checked row is redrawn unchecked.
            notifyDataSetChanged();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(info);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView nameText;
        TextView addressText;
        RadioButton radioButton;
    }

    public interface OnItemClickListener {
        /**
         * Gets the PoiInfo of the tapped row after the selection has already been updated.
         */
        void onItemClick(PoiInfo info);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public PoiInfo getSelectedLocation() {
        // The bounds check makes an unset -1 or an index beyond the current list return null
        // rather than throw.
        if (selectedPosition >= 0 && selectedPosition < list.size()) {
            return list.get(selectedPosition);
        }
        return null;
    }
}
