/*
 * Shows each string of the list it is given as one centred TextView row, reusing the row view the
 * ListView passes back.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One centred line of text per choice, for PopWindowSelector's list.
 */
public class AdapterSelector extends BaseAdapter {
    /**
     * Held by reference, so the caller's later changes to the list show once the adapter is
     * notified.
     */
    private List<String> items;
    private Context context;

    public AdapterSelector(List<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position; it carries no identity of the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter creates comes from simple_list_item_1,
        // whose root is a TextView.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            // Gravity is set only when a row is created. A reused row keeps it, so it need not be
            // set again.
            textView.setGravity(Gravity.CENTER);
        }
        textView.setText(items.get(position));
        return textView;
    }
}
