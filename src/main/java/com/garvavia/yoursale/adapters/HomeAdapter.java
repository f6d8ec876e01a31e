/*
 * Shows the home screen as a vertical list of rows, each of which holds its own horizontal
 * RecyclerView. A CategoryModel with id -1 becomes an ads row fed to LatestHomeAdapter, any other
 * CategoryModel becomes a titled category row fed to CategoriesHomeAdapter, and a null entry
 * becomes a loading spinner. Taps inside the nested lists go back to the screen through the OnHome
 * callback. addLoadingFooter and removeLoadingFooter change the list that was passed in, so the
 * caller's list and this adapter stay the same object.
 */
package com.garvavia.yoursale.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.interfaces.OnCategoryOrAllClicked;
import com.garvavia.yoursale.interfaces.OnHome;
import com.garvavia.yoursale.models.CategoryModel;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    LayoutInflater layoutInflater;
    Context context;
    List<CategoryModel> categoryModelList;
    OnHome callback;
    /**
     * Passed unchanged to every CategoriesHomeAdapter built in onBindViewHolder.
     */
    private final int screenSize;

    public HomeAdapter(Context context, List<CategoryModel> categories, int size,OnHome callback) {
        this.context = context;
        this.categoryModelList = categories;
        this.callback = callback;
        this.screenSize = size;
        layoutInflater= LayoutInflater.from(context);

    }




    /**
     * Returned by getItemViewType and matched in onCreateViewHolder, so the same three values must
     * be used in both places.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private final int VIEW_ADS = -1;


    /**
     * Null is checked first, so the loading footer never reaches getCategoryId. For example, the
     * list [id 5, id -1, null] gives the types 1, -1 and 0.
     */
    @Override
    public int getItemViewType(int position) {
        if(categoryModelList.get(position)!=null&&categoryModelList.get(position).getCategoryId()==-1){
            return VIEW_ADS;
        }
        else {
            return (categoryModelList.get(position)!=null) ? VIEW_ITEM:VIEW_PROG;
        }    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;

        // Ads rows and category rows each use their own layout. Every other type, which in
        // practice is only 0, gets the shared loading layout.
        if (viewType == VIEW_ADS) {
            //inflate your layout and pass it to view holder
            View v = layoutInflater.inflate(R.layout.row_home_lastest, parent, false);
            vh = new HolderViewLastest(v);
        } else if (viewType == VIEW_ITEM) {
            //inflate your layout and pass it to view holder
            View v = layoutInflater.inflate(R.layout.row_home_category, parent, false);
            vh = new HolderView(v);
        }
        else {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    /**
     * Shared by the nested horizontal lists of every row, so inner item views can be reused across
     * rows while the outer list scrolls.
     */
    RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // Checked before HolderView because the two holder types are separate classes and each row
        // needs its own branch. A new layout manager and a new adapter are set on every bind, so a
        // recycled row never keeps the previous row's items.
        if(holder instanceof HolderViewLastest){
            final CategoryModel model = categoryModelList.get(position);
            HolderViewLastest holderView = (HolderViewLastest) holder;

            LinearLayoutManager layoutManager = new LinearLayoutManager(holderView.rvLatestHome.getContext(),
                    LinearLayoutManager.HORIZONTAL, false);

                    holderView.rvLatestHome.setRecycledViewPool(viewPool);
            holderView.rvLatestHome.setLayoutManager(layoutManager);
            // Each tapped ad is handed to the screen's callback as it is, with no extra lookup.
            LatestHomeAdapter adapter = new LatestHomeAdapter(context,model.getSheetAdvModels(),(ad -> {
                callback.onAdsClicked(ad);
            }));
            holderView.rvLatestHome.setAdapter(adapter);

        }else if(holder instanceof HolderView){

            // A category row shows its name and a horizontal list of its child categories.
            final CategoryModel model = categoryModelList.get(position);
            HolderView holderView = (HolderView) holder;

            holderView.tvCategoryName.setText(model.getName());

            LinearLayoutManager layoutManager = new LinearLayoutManager(holderView.rvCategoriesHome.getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            holderView.rvCategoriesHome.setRecycledViewPool(viewPool);
            holderView.rvCategoriesHome.setLayoutManager(layoutManager);
            // The screen size and the flag true are passed through to the child adapter. Its
            // clicks are turned into OnHome calls that carry this row's category id.
            CategoriesHomeAdapter adapter = new CategoriesHomeAdapter(context,
                    model.getChildren(), screenSize, true,
                    new OnCategoryOrAllClicked() {
                        @Override
                        public void onCategoryClicked(int childId, boolean hasChildren) {
                            // The row's category id is passed along with the tapped child's
                            // id, so the receiver knows which row the tap came from.
                            callback.onSubCategoryClicked(model.getCategoryId(),childId,hasChildren);
                        }

                        @Override
                        public void onAllClicked(int position) {
                            // The row's own category id is forwarded. The position argument is
                            // not used.
                            callback.onSeeAllCategoryClicked(model.getCategoryId());
                        }

                    });
            holderView.rvCategoriesHome.setAdapter(adapter);

        }
        else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);

        }
    }
    @Override
    public int getItemCount() {
        // The count includes the null loading footer while it is present.
        return categoryModelList.size();
    }
    /**
     * Static and public, so NotificationAdapter, OffersAdapter and ManagingAdsAdapter also use it
     * for their loading rows.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }


    /**
     * The null entry appended here is shown as the spinner by getItemViewType. With 5 categories,
     * the null goes to index 5 and that position is announced as inserted.
     */
    public void addLoadingFooter() {
        categoryModelList.add(null);
        notifyItemInserted(categoryModelList.size() - 1);
    }

    /**
     * Removes the last entry whatever it holds, so call it only after addLoadingFooter. On an
     * empty list, index -1 throws. After a size 6 list is shrunk to 5, notifyItemRemoved(5) points
     * at the removed index.
     */
    public void removeLoadingFooter() {
        int position = categoryModelList.size() - 1;
        getItem(position);

        categoryModelList.remove(position);
        notifyItemRemoved(categoryModelList.size());
    }

    private CategoryModel getItem(int position) {
        return categoryModelList.get(position);
    }

    private class HolderView extends RecyclerView.ViewHolder {

        TextView tvCategoryName;
        RecyclerView rvCategoriesHome;


        public HolderView(View itemView) {
            super(itemView);

            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            rvCategoriesHome = itemView.findViewById(R.id.rvCategoriesHome);

        }
    }

    public class HolderViewLastest extends RecyclerView.ViewHolder {

        RecyclerView rvLatestHome;
        public HolderViewLastest(View itemView) {
            super(itemView);

            rvLatestHome = itemView.findViewById(R.id.rvLatestHome);


        }
    }


}
