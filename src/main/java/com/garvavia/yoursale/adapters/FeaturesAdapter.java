/*
 * Lists product options by name, and beside each one the names of the values chosen for it.
 * Tapping a row opens a multi-choice AlertDialog for options of type "checkbox", or
 * SingleSelectDialog for any other type. Choices are stored in selectedFeatures, an array that
 * runs parallel to list and holds one index list per option. Both dialogs write into that array
 * and then notify, so onBindViewHolder redraws the value text. getSelectedFeatures returns that
 * same array, in which a null slot means the option has never been set.
 */
package com.garvavia.yoursale.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.dialogs.SingleSelectDialog;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.models.OptionSelectModel;
import com.garvavia.yoursale.models.OptionsModel;
import com.multilevelview.OnRecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.HolderView> {

    private Context context;
    private List<OptionsModel> list;
    private LayoutInflater layoutInflater;
    private OnRecyclerItemClickListener callback;
    /**
     * Slot i holds indexes into list.get(i).getChildren(). Its length is fixed at list.size() when
     * it is created, so it lines up with list only while the size of list stays the same.
     */
    private ArrayList<Integer>[] selectedFeatures;

    public FeaturesAdapter(Context context, List<OptionsModel> list, OnRecyclerItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.callback = listener;
        this.layoutInflater = LayoutInflater.from(context);
        selectedFeatures = new ArrayList[list.size()];
    }

    @NonNull
    @Override
    public HolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_feature, parent, false);
        return new HolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderView h, int position) {
        OptionsModel option = list.get(position);
        h.tvName.setText(option.getName());
        if (selectedFeatures[position] != null) {
            // Each chosen name is added with a leading space; for example, indexes [0, 2] over
            // children Red, Green, Blue give " Red Blue". An empty index list gives "".
            String names = "";
            for (int i : selectedFeatures[position]) {
                names = names + " " + list.get(position).getChildren().get(i).getName();
            }
            h.tvValue.setText(names);
        } else {
            h.tvValue.setText("");
        }
        h.itemView.setOnClickListener(v -> {
            // The type is compared without regard to case; any value other than "checkbox" falls
            // to single select.
            if (option.getType().equalsIgnoreCase("checkbox"))
                openMultiSelectDialog(position);
            else
                openSingleSelectDialog(position);
        });
    }

    public void reset() {
        AppLogger.log("reset", "reset");
        // Drops every selection by allocating a fresh array, sized from the current list.
        selectedFeatures = new ArrayList[list.size()];
        notifyDataSetChanged();
    }

    private void openSingleSelectDialog(int position) {
        AppLogger.log("openSingleSelectDialog", "-->" + position);
        ArrayList<String> items = new ArrayList<>();
        for (OptionSelectModel model : list.get(position).getChildren()) {
            items.add(model.getName());
        }
        // The context is cast to Activity, so this adapter must be created with an Activity for
        // single-select options to open.
        SingleSelectDialog.dialog((Activity) context, items, list.get(position).getName(), new OnItemClicked() {
            @Override
            public void onItemClicked(int selected) {
                // Either branch leaves exactly one index, so a single choice replaces any earlier
                // one.
                if (selectedFeatures[position] == null) {
                    selectedFeatures[position] = new ArrayList<>();
                    selectedFeatures[position].add(selected);
                } else {
                    selectedFeatures[position].clear();
                    selectedFeatures[position].add(selected);
                }
                notifyItemChanged(position);
            }
        }).show();
    }

    private void openMultiSelectDialog(int position) {
        String[] selectItems = new String[list.get(position).getChildren().size()];
        for (int i = 0; i < list.get(position).getChildren().size(); i++) {
            selectItems[i] = list.get(position).getChildren().get(i).getName();
        }
        // The list is created before the dialog so that the toggle handler can add to it without a
        // null check. Opening and cancelling therefore leaves an empty list, which shows as "".
        if (selectedFeatures[position] == null) {
            selectedFeatures[position] = new ArrayList<>();
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(list.get(position).getName())
                .setMultiChoiceItems(selectItems, getCheckedItems(position)
                        , new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int select, boolean isChecked) {
                                // Toggles change selectedFeatures at once, not on OK. Closing the
                                // dialog without OK keeps the changes, but the row is not redrawn
                                // until it is next bound.
                                if (isChecked)
                                    selectedFeatures[position].add(select);
                                else {
                                    if (selectedFeatures[position].contains(select)) {
                                        // Integer.valueOf makes this call remove(Object), deleting
                                        // the matching value rather than the element at index
                                        // select.
                                        selectedFeatures[position].remove(Integer.valueOf(select));
                                    }
                                }
                            }
                        }).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Binds every row again, although only this option's row changed.
                        notifyDataSetChanged();
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Turns the stored indexes into the checked array that setMultiChoiceItems expects, one flag
     * per child. For example, with selected [1] and three children, the result is [false, true,
     * false]; a null slot gives all false.
     */
    private boolean[] getCheckedItems(int position) {
        boolean[] checkedItems = new boolean[list.get(position).getChildren().size()];
        ArrayList<Integer> selected = selectedFeatures[position];
        for (int i = 0; i < checkedItems.length; i++) {
            if (selected != null) {
                if (selected.contains(i))
                    checkedItems[i] = true;
                else
                    checkedItems[i] = false;
            } else
                checkedItems[i] = false;
        }
        return checkedItems;
    }

    public ArrayList<Integer>[] getSelectedFeatures() {
        return selectedFeatures;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class HolderView extends RecyclerView.ViewHolder {
        TextView tvName,
                tvValue;

        public HolderView(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvValue = itemView.findViewById(R.id.tvValue);
        }
    }
}
