package com.dorletec.batteryrepairlife2018.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorletec.batteryrepairlife2018.R;

/**
 * The battery's cells, one grid item each, inflated from item_cell.
 */
public class CellGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int count;

    public CellGridAdapter(Context context, int count) {
        inflater = LayoutInflater.from(context);
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A cell keeps the colour that the scan or repair gave it, so a recycled view is reused as it
     * is.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cell, parent, false);
        }
        return convertView;
    }
}
