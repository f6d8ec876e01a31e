/*
 * Lists agents in a RecyclerView; each row shows an image, the username, and the cost with its
 * currency, plus call and WhatsApp buttons. Both buttons hand the agent's phone number to the
 * OnAgentClicked callback, which performs the action. The row itself has no click handler.
 */
package com.garvavia.yoursale.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.interfaces.OnAgentClicked;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.models.AgentsModel;

import java.text.MessageFormat;
import java.util.List;

public class AgentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<AgentsModel> list;
    LayoutInflater layoutInflater;
    OnAgentClicked callback;

    public AgentsAdapter(Context context, List<AgentsModel> list, OnAgentClicked callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        layoutInflater = LayoutInflater.from(context);

    }

    /**
     * Every row uses the same layout, so the view type argument is ignored.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.row_agent, viewGroup, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // This check always passes, because onCreateViewHolder only creates HolderView.
        if (viewHolder instanceof HolderView) {
            AgentsModel model = list.get(i);
            PicassoClass.setImage(model.getUserImg(), ((HolderView) viewHolder).ivImage);
            ((HolderView) viewHolder).tvName.setText(model.getUsername());
            ((HolderView) viewHolder).tvPrice.setText(MessageFormat.format("{0} {1}", (model.getCost()), model.getCostCurrency()));
            ((HolderView) viewHolder).viewCall.setOnClickListener(view -> {
                callback.onCall(model.getPhone());

            });
            ((HolderView) viewHolder).viewWhats.setOnClickListener(view -> {
                callback.onWhatsApp(model.getPhone());
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class HolderView extends RecyclerView.ViewHolder {
        ImageView ivImage;
        View viewCall, viewWhats;
        TextView tvPrice, tvName;

        public HolderView(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvName = itemView.findViewById(R.id.tvName);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            viewCall = itemView.findViewById(R.id.viewCall);
            viewWhats = itemView.findViewById(R.id.viewWhats);
        }
    }
}
