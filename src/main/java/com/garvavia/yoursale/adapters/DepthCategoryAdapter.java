/*
 * Shows one level of a category tree, where each CategoryModel row can show a "next" control and a
 * "select" control. Tapping next raises the depth counter and passes the category's children to
 * OnDepthClicked.onNext; the caller then swaps in that level through changeData, which binds every
 * row again. Tapping select passes the category to onSelect. setCallback must be called before any
 * tap, because both click handlers call callback directly.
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
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.models.CategoryModel;

import java.util.List;

public class DepthCategoryAdapter extends RecyclerView.Adapter<DepthCategoryAdapter.DepthVh> {

    Context context;
    List<CategoryModel> list;
    LayoutInflater layoutInflater;
    OnDepthClicked callback;
    /**
     * Counts taps on next. It starts at 0 and nothing in this class lowers it, so select stays
     * hidden only until some level has been entered.
     */
    private int currentNode = 0;

    public DepthCategoryAdapter(Context context, List<CategoryModel> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setCallback(OnDepthClicked callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public DepthVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_depth, parent, false);
        return new DepthVh(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DepthVh vh, int position) {
        CategoryModel m = list.get(position);
        // Next appears only when the category has children, so a leaf can be chosen but not opened
        // further.
        if (m.getChildren().size() != 0)
            vh.tvNext.setVisibility(View.VISIBLE);
        else
            vh.tvNext.setVisibility(View.GONE);
        // At depth 0 select is hidden, so a top-level category can be opened but not chosen.
        if (currentNode == 0) {
            vh.tvSelect.setVisibility(View.GONE);
        } else
            vh.tvSelect.setVisibility(View.VISIBLE);
        vh.tvTitle.setText(m.getName());
        vh.tvSelect.setOnClickListener(v -> {
            callback.onSelect(m);
            AppLogger.log("tvSelect", "tvSelect");
        });
        vh.tvNext.setOnClickListener(v -> {
            // The counter is raised before onNext so that the rebind that follows changeData
            // already sees the new depth. For example, the top list is at 0; tapping next sets 1,
            // and the child rows then show select.
            currentNode++;
            callback.onNext(m.getChildren());
            AppLogger.log("tvNext", "tvNext");
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Only the list reference is replaced; currentNode is kept, so the select visibility carries
     * over to the new level.
     */
    public void changeData(List<CategoryModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public interface OnDepthClicked {
        void onSelect(CategoryModel model);

        void onNext(List<CategoryModel> list);
    }

    public class DepthVh extends RecyclerView.ViewHolder {

        TextView tvTitle,
                tvSelect,
                tvNext;

        public DepthVh(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSelect = itemView.findViewById(R.id.tvSelect);
            tvNext = itemView.findViewById(R.id.tvNext);
        }
    }
}
