/*
 * Feeds a list of strings to a single-choice list, putting each string into the CheckedTextView
 * text1 of a select_dialog_singlechoice row.
 */
package com.garvavia.yoursale.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.garvavia.yoursale.R;

import java.util.ArrayList;

public class DialogListAdapter extends ArrayAdapter<String> {
    ArrayList<String> modelList;

    public DialogListAdapter(@NonNull Context context, int resource, ArrayList<String> modelList) {
        super(context, resource, modelList);
        this.modelList = modelList;
    }

    @Nullable
    @Override
    public String getItem(int position) {
        // Reads from the same list that was passed to the superclass, so both agree on the item
        // order.
        return modelList.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is. A new row is inflated without a parent, so no layout
        // params from the list are applied to it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_dialog_singlechoice, null);
        }
        String model = getItem(position);
        // A null entry leaves whatever text a recycled row already had.
        if (model != null) {
            CheckedTextView tvName = convertView.findViewById(R.id.text1);
            if (tvName != null)
                tvName.setText(model);
        }
        return convertView;
    }
}
