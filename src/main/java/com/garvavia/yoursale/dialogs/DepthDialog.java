/*
 * Builds, but does not show, an AlertDialog with a custom title and a RecyclerView of categories
 * run by DepthCategoryAdapter. Drilling down happens inside one dialog: onNext swaps the children
 * into the same adapter, and onSelect forwards the chosen category to the OnDepth callback. The
 * callback field is read at click time, so setCallback may be called before or after
 * creatingDialog.
 */
package com.garvavia.yoursale.dialogs;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.DepthCategoryAdapter;
import com.garvavia.yoursale.models.CategoryModel;

import java.util.List;

public class DepthDialog {
    Activity context;
    List<CategoryModel> list;
    String title;
    /**
     * Optional; when it is null, selections are ignored.
     */
    SingleSelectDialog.OnDepth callback;

    public DepthDialog(Activity context, List<CategoryModel> list, String title) {
        this.context = context;
        this.list = list;
        this.title = title;
    }

    public void setCallback(SingleSelectDialog.OnDepth callback) {
        this.callback = callback;
    }

    public AlertDialog creatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View custom = context.getLayoutInflater().inflate(R.layout.custom_alert_title, null);
        View view = context.getLayoutInflater().inflate(R.layout.view_recycler, null);
        TextView textView = custom.findViewById(R.id.alertTitle);
        textView.setText(title);
        builder.setCustomTitle(custom);
        builder.setView(view);
        RecyclerView recyclerView = view.findViewById(R.id.rvDepthCategories);
        // One adapter instance is kept for every level, so a deeper level replaces the rows rather
        // than opening a new dialog.
        DepthCategoryAdapter depthCategoryAdapter =
                new DepthCategoryAdapter(context, list);
        depthCategoryAdapter.setCallback(new DepthCategoryAdapter.OnDepthClicked() {
            @Override
            public void onSelect(CategoryModel category) {
                if (callback != null)
                    callback.onDepthCategory(category);
            }

            @Override
            public void onNext(List<CategoryModel> categories) {
                // The list reported by the adapter replaces the current rows in place.
                depthCategoryAdapter.changeData(categories);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(depthCategoryAdapter);
        return builder.create();
    }
}
