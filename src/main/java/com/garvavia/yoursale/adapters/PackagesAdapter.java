/*
 * Renders a ranked list of packages, one row per PackagesModel, and reports row taps to the
 * OnItemClicked callback by position. Each row's look depends on its position: the first three
 * rows get their own tint, and every later row reuses the third row's gray. Title, advert count
 * and price come from the model, and the displayed number is the position plus one. View holders
 * are recycled, so every colour a row may change is set again on each bind.
 */
package com.garvavia.yoursale.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.models.PackagesModel;

import java.text.MessageFormat;
import java.util.List;

/**
 * Adapter class for Packages.
 */
public class PackagesAdapter extends RecyclerView.Adapter<PackagesAdapter.HolderView> {
    Context context;
    List<PackagesModel> list;
    LayoutInflater layoutInflater;
    OnItemClicked callBack;

    public PackagesAdapter(Context context, List<PackagesModel> list, OnItemClicked onItemClicked) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        this.callBack = onItemClicked;
    }

    @NonNull
    @Override
    public HolderView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.row_packages, viewGroup, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderView holder, int position) {
        // The listener captures the position at bind time, so the callback receives the index the
        // row had when it was last bound.
        holder.itemView.setOnClickListener(view -> callBack.onItemClicked(position));
        PackagesModel model = list.get(position);

        // The position picks the colour rank: case 0, case 1 and case 2 each have their own
        // colour, and the default branch repeats the case-2 gray for every position from 3 on, so
        // row 5 looks like row 3.
        switch (position) {
            case 0:
                // MULTIPLY blends the colour into the background image, tinting it rather than
                // covering it, and the number text gets the same colour so the two match.
                holder.ivBacGround.setColorFilter(Color.parseColor("#D8D7D3"), PorterDuff.Mode.MULTIPLY);
                holder.tvNumber.setText(String.valueOf(position + 1));
                holder.tvNumber.setTextColor(Color.parseColor("#D8D7D3"));
                holder.tvName.setText(model.getTitle());
                // Restores the layout's original name colours, because a recycled holder last
                // bound at another position may still carry WHITE from that bind.
                holder.tvName.setTextColor(holder.nameColors);
                // The count and the localized "adv" string are joined with a space; if the count
                // is numeric, MessageFormat applies locale grouping, so 1500 shows as "1,500" in
                // an English locale.
                holder.tvAdsCount.setText(MessageFormat.format("{0} {1}", model.getAdvCount(), context.getString(R.string.adv)));
                break;
            case 1:
                holder.ivBacGround.setColorFilter(Color.parseColor("#EFC004"), PorterDuff.Mode.MULTIPLY);
                holder.tvNumber.setText(String.valueOf(position + 1));
                holder.tvNumber.setTextColor(Color.parseColor("#EFC004"));
                holder.tvName.setText(model.getTitle());
                holder.tvName.setTextColor(Color.WHITE);
                holder.tvAdsCount.setText(MessageFormat.format("{0} {1}", model.getAdvCount(), context.getString(R.string.adv)));
                break;
            case 2:
                holder.ivBacGround.setColorFilter(Color.parseColor("#AEAEAD"), PorterDuff.Mode.MULTIPLY);
                holder.tvNumber.setText(String.valueOf(position + 1));
                holder.tvNumber.setTextColor(Color.parseColor("#AEAEAD"));
                holder.tvName.setText(model.getTitle());
                holder.tvName.setTextColor(Color.WHITE);
                holder.tvAdsCount.setText(MessageFormat.format("{0} {1}", model.getAdvCount(), context.getString(R.string.adv)));
                break;
            default:
                holder.ivBacGround.setColorFilter(Color.parseColor("#AEAEAD"), PorterDuff.Mode.MULTIPLY);
                holder.tvNumber.setText(String.valueOf(position + 1));
                holder.tvNumber.setTextColor(Color.parseColor("#AEAEAD"));
                holder.tvName.setText(model.getTitle());
                holder.tvName.setTextColor(Color.WHITE);
                holder.tvAdsCount.setText(MessageFormat.format("{0} {1}", model.getAdvCount(), context.getString(R.string.adv)));
                break;
        }
        // Set after the switch, so every position shows its price followed by its currency,
        // separated by a space.
        holder.tvPrice.setText(MessageFormat.format("{0} {1}", model.getPrice(), model.getCurrency()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's child views so each bind skips repeated findViewById lookups.
     */
    public class HolderView extends RecyclerView.ViewHolder {
        TextView tvNumber, tvName, tvAdsCount;
        ImageView ivBacGround;
        TextView tvPrice;
        ColorStateList nameColors;

        public HolderView(@NonNull View itemView) {
            super(itemView);

            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvName = itemView.findViewById(R.id.tvName);
            // Read right after inflation, before any bind changes it, so it holds the colours
            // defined in the layout and lets position 0 return to them.
            nameColors = tvName.getTextColors();
            tvAdsCount = itemView.findViewById(R.id.tvAdsCount);
            ivBacGround = itemView.findViewById(R.id.ivBacGround);
            tvPrice = itemView.findViewById(R.id.tvPrice);
        }
    }
}
