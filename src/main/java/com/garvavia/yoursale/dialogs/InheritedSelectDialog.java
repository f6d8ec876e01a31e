/*
 * Walks a category tree one level at a time inside a single single-choice dialog, which the
 * constructor builds and shows at once. Each tap appends the tapped category's id and name to
 * result, keeps its options and replaces list with its children. If there are no children, the
 * dialog closes and the callback receives the whole path. Otherwise the same adapter is refilled
 * with the child names. For example, tapping "Cars" and then a childless "Sedan" reports [Cars,
 * Sedan] together with Sedan's options.
 */
package com.garvavia.yoursale.dialogs;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.DialogListAdapter;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.models.CategoryModel;
import com.garvavia.yoursale.models.IdNameModel;
import com.garvavia.yoursale.models.OptionsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class used to show choice dialogs for selecting options  such as [category]  .
 */
public class InheritedSelectDialog {
    public AlertDialog dialog;
    OnInhertSelected callback;
    /**
     * This is the adapter's backing list; showNextLevel clears and refills it, so the adapter
     * shows the new level without being rebuilt.
     */
    ArrayList<String> stringArrayList = new ArrayList<>();
    DialogListAdapter adapter;
    private Activity activity;
    private List<CategoryModel> list;
    private String title;
    /**
     * The selected path, from the top level down, built across taps and never reset.
     */
    private List<IdNameModel> result;
    /**
     * Holds only the options of the most recently tapped category.
     */
    private List<OptionsModel> resultOptions;

    public InheritedSelectDialog(Activity activity, List<CategoryModel> list, String title, OnInhertSelected callback) {
        this.activity = activity;
        this.list = list;
        this.title = title;
        this.callback = callback;
        result = new ArrayList<>();
        setUpDialog();
        // Callers receive a dialog that is already visible.
        dialog.show();
    }

    private void setUpDialog() {
        for (CategoryModel model :
                list) {
            stringArrayList.add(model.getName());
        }
        adapter =
                new DialogListAdapter(activity, R.layout.select_dialog_singlechoice, stringArrayList);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View custom = activity.getLayoutInflater().inflate(R.layout.custom_alert_title, null);
        TextView textView = custom.findViewById(R.id.alertTitle);
        textView.setText(title);
        builder.setCustomTitle(custom);
        //add the adapter
        builder.setSingleChoiceItems(adapter, -1, (dialog, which) -> {
            result.add(new IdNameModel(list.get(which).getCategoryId(), list.get(which).getName()));
            resultOptions = list.get(which).getOptions();
            // Reassigning list makes the next tap index into the children and not the parent
            // level.
            list = list.get(which).getChildren();
            // Both null and empty children end the walk.
            if (list == null || list.size() == 0) {
                AppLogger.log("Child", "End");
                dialog.dismiss();
                callback.onSelect(result, resultOptions);
            } else {
                AppLogger.log("Child", "hasMore");
                showNextLevel();
            }
        });
        //create the dialog
        dialog = builder.create();
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the platform has no such id; the null check below then
        // skips the tint.
        int dividerId = resources.getIdentifier("titleDivider", "id", "android");
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(resources.getColor(android.R.color.holo_orange_dark));
        }

    }


    /**
     * Must run after list has been replaced with the children, because it rebuilds the names from
     * list.
     */
    private void showNextLevel() {
        stringArrayList.clear();
        for (CategoryModel models :
                list) {
            stringArrayList.add(models.getName());
        }
        // When this is called from the click handler, which runs on the UI thread, runOnUiThread
        // runs the refresh immediately.
        activity.runOnUiThread(() -> adapter.notifyDataSetChanged());


    }

    /**
     * Receives the full selected path and the options of the last category.
     */
    public interface OnInhertSelected {
        void onSelect(List<IdNameModel> listenerResult, List<OptionsModel> options);
    }


}
