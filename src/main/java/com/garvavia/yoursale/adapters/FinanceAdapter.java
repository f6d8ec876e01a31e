/*
 * Binds each ReportModel to a row_finance row, showing its title, body and creation date as the
 * model returns them, with no click handling. The list is held by reference and read on each bind,
 * so edits made by the caller show only after it notifies this adapter.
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
import com.garvavia.yoursale.models.ReportModel;

import java.util.List;

public class FinanceAdapter extends RecyclerView.Adapter<FinanceAdapter.HolderView> {

    Context context;
    List<ReportModel> list;
    LayoutInflater layoutInflater;

    public FinanceAdapter(Context context, List<ReportModel> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public HolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_finance, parent, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderView h, int position) {
        // The creation date is set as given, without any formatting here.
        ReportModel model = list.get(position);
        h.tvTitle.setText(model.getTitle());
        h.tvBody.setText(model.getBody());
        h.tvDate.setText(model.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the three text views once for each inflated row, so binding a recycled row only
     * sets their text.
     */
    public class HolderView extends RecyclerView.ViewHolder {
        TextView tvTitle,
                tvBody, tvDate;

        public HolderView(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvBody = itemView.findViewById(R.id.tvBody);
            tvDate = itemView.findViewById(R.id.tvDate);
        }
    }
}
