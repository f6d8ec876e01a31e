/*
 * Shows a fixed number of parent rows, each holding its own nested horizontal-or-vertical
 * RecyclerView that gets a fresh FinanceAdapter on every bind. All nested lists share one
 * RecycledViewPool, so child view holders can move between parent rows. The list passed to the
 * constructor is stored but does not decide the row count.
 */
package com.garvavia.yoursale.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavia.yoursale.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for Archives.
 */
public class ProcesesArchiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One pool shared by every nested RecyclerView lets child rows scrolled out of one parent row
     * be reused in another instead of being inflated again.
     */
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    Context context;
    List<String> list;
    LayoutInflater layoutInflater;

    public ProcesesArchiveAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.row_archive_parent, viewGroup, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HolderView) {
            final HolderView holder = (HolderView) viewHolder;
            // A new LayoutManager is built per bind because a LayoutManager can be attached to
            // only one RecyclerView at a time.
            LinearLayoutManager layoutManager = new LinearLayoutManager(holder.rvProcessArchiveChild.getContext());
            holder.rvProcessArchiveChild.setRecycledViewPool(viewPool);
            holder.rvProcessArchiveChild.setLayoutManager(layoutManager);
            // The child adapter is rebuilt with an empty list on each bind, so each nested list
            // starts with no rows.
            FinanceAdapter adapter = new FinanceAdapter(context, new ArrayList<>());
            holder.rvProcessArchiveChild.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at five regardless of how many entries the list holds.
        return 5;
    }

    class HolderView extends RecyclerView.ViewHolder {
        RecyclerView rvProcessArchiveChild;

        public HolderView(@NonNull View itemView) {
            super(itemView);
            rvProcessArchiveChild = itemView.findViewById(R.id.rvProcessArchiveChild);
        }
    }
}
