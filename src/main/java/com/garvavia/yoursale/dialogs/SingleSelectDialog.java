/*
 * Two static builders that return AlertDialogs which are not yet shown, each with the custom title
 * layout. dialog shows a flat single-choice list and reports the tapped index. depthDialog shows a
 * RecyclerView whose adapter swaps in subcategories in place and reports the finally selected
 * category through OnDepth. DepthDialog reuses the OnDepth interface declared here.
 */
package com.garvavia.yoursale.dialogs;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.DepthCategoryAdapter;
import com.garvavia.yoursale.adapters.DialogListAdapter;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.models.CategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class used to show choice dialogs for selecting options.
 */
public class SingleSelectDialog {

    /**
     * Shows a  SingleChoice Dialog contains the specified [items], for each item the specified [OnItemClicked] action is called when the item is clicked.
     */
    public static AlertDialog dialog(Activity activity, ArrayList<String> items, String title, OnItemClicked action) {
        // The items list is passed straight to the adapter, and its order decides the index that
        // the callback receives.
        DialogListAdapter adapter =
                new DialogListAdapter(activity, R.layout.select_dialog_singlechoice, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View custom = activity.getLayoutInflater().inflate(R.layout.custom_alert_title, null);
        TextView textView = custom.findViewById(R.id.alertTitle);
        textView.setText(title);
        builder.setCustomTitle(custom);
        //add the adapter
        builder.setSingleChoiceItems(adapter, -1, (dialog, which) -> {
            // which is the tapped position in items; tapping the third item reports 2. The
            // callback runs before the dialog is dismissed.
            action.onItemClicked(which);
            dialog.dismiss();
        });
        //create the dialog
        AlertDialog dialog = builder.create();
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the platform has no "titleDivider" id, and the null check
        // then leaves the divider untinted.
        int dividerId = resources.getIdentifier("titleDivider", "id", "android");
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(resources.getColor(android.R.color.holo_orange_dark));
        }
        return dialog;
    }

    /**
     * Shows a  SingleChoice Dialog contains the sub categories .
     */
    public static AlertDialog depthDialog(Activity activity, List<CategoryModel> categories, String title, OnDepth action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View custom = activity.getLayoutInflater().inflate(R.layout.custom_alert_title, null);
        View view = activity.getLayoutInflater().inflate(R.layout.view_recycler, null);
        TextView textView = custom.findViewById(R.id.alertTitle);
        textView.setText(title);
        builder.setCustomTitle(custom);
        builder.setView(view);
        RecyclerView recyclerView = view.findViewById(R.id.rvDepthCategories);
        // A single adapter serves every depth; onNext replaces its data, so no second dialog is
        // opened.
        DepthCategoryAdapter depthCategoryAdapter =
                new DepthCategoryAdapter(activity, categories);
        depthCategoryAdapter.setCallback(new DepthCategoryAdapter.OnDepthClicked() {
            @Override
            public void onSelect(CategoryModel category) {
                // action is called without a null check, so callers have to pass one.
                action.onDepthCategory(category);
            }

            @Override
            public void onNext(List<CategoryModel> categories) {
                // The subcategories reported by the adapter replace the rows currently shown.
                depthCategoryAdapter.changeData(categories);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(depthCategoryAdapter);
        return builder.create();

    }

    /**
     * Shared by depthDialog here and by DepthDialog.setCallback.
     */
    public interface OnDepth {
        void onDepthCategory(CategoryModel category);
    }
}
