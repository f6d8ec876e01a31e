/*
 * Lists notifications as title, body and time rows, with an optional spinner row at the end.
 * addLoadingFooter appends a null entry, getItemViewType maps null to type 0, and
 * onCreateViewHolder builds HomeAdapter's ProgressViewHolder for that type. removeLoadingFooter
 * takes the last entry out again.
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
import com.garvavia.yoursale.models.NotificationModel;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    LayoutInflater layoutInflater;
    Context context;
    List<NotificationModel> list;


    public NotificationAdapter(Context context, List<NotificationModel> list) {
        this.context = context;
        this.list = list;
        layoutInflater= LayoutInflater.from(context);

    }

    @Override
    public int getItemViewType(int position) {
        // The null entry added by addLoadingFooter is shown as the progress row.
        return list.get(position) != null ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is the loading footer and reuses HomeAdapter's progress holder and loading
        // layout.
        if (viewType == 0)
            return new HomeAdapter.ProgressViewHolder(layoutInflater.inflate(R.layout.item_loading, parent, false));
        View view = layoutInflater.inflate(R.layout.row_notification, parent, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Progress holders need no binding here: the spinner is left as the loading layout sets
        // it.
        if(holder instanceof HolderView){


            NotificationModel model = list.get(position);
            HolderView holderView = (HolderView) holder;

            holderView.tvTitle.setText(model.getTitle());
            holderView.tvBody.setText(model.getBody());
            holderView.tvTimer.setText(model.getCreated_at());

        }

    }

    private NotificationModel getItem(int position) {
        return list.get(position);
    }

    /**
     * With 10 notifications, the null goes to index 10 and that position is announced as inserted.
     */
    public void addLoadingFooter() {
        list.add(null);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Removes whatever is last, so call it only while the footer is present. On an empty list,
     * index -1 throws. After removal, list.size() equals the old last index, which is the position
     * reported.
     */
    public void removeLoadingFooter() {
        int position = list.size() - 1;
        getItem(position);

        list.remove(position);
        notifyItemRemoved(list.size());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class HolderView extends RecyclerView.ViewHolder {

        TextView tvTitle,tvBody,tvTimer;

        public HolderView(@NonNull View itemView) {
            super(itemView);

            tvTitle=itemView.findViewById(R.id.tvTitle);
            tvBody=itemView.findViewById(R.id.rvBody);
            tvTimer=itemView.findViewById(R.id.tvTimer);

        }
    }


}
