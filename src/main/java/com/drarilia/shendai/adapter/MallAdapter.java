package com.drarilia.shendai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarilia.shendai.R;

/**
 * Grid adapter of GoldMallActivity. The screen loads nothing and gives it no list, so it has no
 * items.
 */
public class MallAdapter extends BaseAdapter {

    private Context context;

    public MallAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_mall, viewGroup, false);
        }
        return view;
    }
}
