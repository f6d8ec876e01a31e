/*
 * Shows each CountryModel's name in a row_country row of a RecyclerView and reports a tapped row
 * to the OnItemClicked listener as its adapter position. The list is held by reference, so any
 * change the caller makes appears only after the caller notifies this adapter.
 */
package com.garvavia.yoursale.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.models.CountryModel;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<CountryModel> list;
    OnItemClicked callback;
    LayoutInflater layoutInflater;

    public CountryAdapter(Context context, List<CountryModel> list, OnItemClicked listener) {
        this.context = context;
        this.list = list;
        this.callback = listener;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_country, parent, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        // onCreateViewHolder always returns a HolderView, so this branch always runs; the check
        // only guards the cast.
        if (h instanceof HolderView) {
            HolderView holder = (HolderView) h;
            CountryModel m = list.get(position);
            holder.tvCountry.setText(m.getName());
            // The position is captured when the row is bound, so it matches list indexes only
            // until the list changes and the rows are bound again.
            holder.itemView.setOnClickListener(v -> callback.onItemClicked(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class HolderView extends RecyclerView.ViewHolder {

        TextView tvCountry;

        public HolderView(View itemView) {
            super(itemView);
            tvCountry = itemView.findViewById(R.id.tvCountry);
        }
    }
}
