/*
 * Shows one row per OptionsModel in a RecyclerView: the option's name goes in one text view and
 * the names of its children, joined, go in another. The list is stored, not copied, so a caller
 * that changes it must notify the adapter itself.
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
import com.garvavia.yoursale.models.OptionSelectModel;
import com.garvavia.yoursale.models.OptionsModel;

import java.util.List;

public class AdvertFeaturesAdapter extends RecyclerView.Adapter<AdvertFeaturesAdapter.HolderView> {
    private Context context;
    private List<OptionsModel> list;
    private LayoutInflater layoutInflater;

    public AdvertFeaturesAdapter(Context context, List<OptionsModel> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public HolderView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = layoutInflater.inflate(R.layout.row_advert_feature, viewGroup, false);
        return new HolderView(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderView holderView, int i) {
        OptionsModel model = list.get(i);
        holderView.tvName.setText(model.getName());
        // Each child name gets a leading space, so children "A" and "B" give " A B". An option
        // with no children shows an empty string.
        StringBuilder feature = new StringBuilder();
        for (OptionSelectModel name : model.getChildren()) {
            feature.append(" ")
                    .append(name.getName());
        }
        holderView.tvValue.setText(feature.toString());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class HolderView extends RecyclerView.ViewHolder {
        TextView tvName, tvValue;

        public HolderView(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvValue = itemView.findViewById(R.id.tvValue);
        }
    }
}
