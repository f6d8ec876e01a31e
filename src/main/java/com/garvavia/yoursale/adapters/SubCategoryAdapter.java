/*
 * Lists categories and subcategories in a multi-level RecyclerView built on MultiLevelAdapterss,
 * showing each item's name indented by its level. Row taps go to the OnSubCatClicked callback with
 * the row's position. The adapter keeps the same list it hands to its superclass and indexes it
 * directly by adapter position.
 */
package com.garvavia.yoursale.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.interfaces.OnSubCatClicked;
import com.garvavia.yoursale.layers.MultiLevelAdapterss;
import com.garvavia.yoursale.models.CategoryModel;

import java.util.List;

/**
 * Adapter class for Categories Pages and Sub Categories Pages.
 */
public class SubCategoryAdapter extends MultiLevelAdapterss {

    private List<CategoryModel> mListItems;
    /**
     * Overwritten on every bind, so it holds only the item of the row bound most recently.
     */
    private CategoryModel mItem;
    private Context mContext;
    private RecyclerView mMultiLevelRecyclerView;
    OnSubCatClicked onSubCatClicked;
    public SubCategoryAdapter(Context context,
                              List<CategoryModel> listItems,
                              RecyclerView multiLevelRecyclerView,
                              OnSubCatClicked onSubCatClicked) {

        // The superclass gets the same list that mListItems refers to, so both read the same
        // items.
        super(listItems);

        mListItems = listItems;
        mContext = context;
        mMultiLevelRecyclerView = multiLevelRecyclerView;
        this.onSubCatClicked = onSubCatClicked;
    }

    /**
     * Like mItem, this is replaced by every bind and refers only to the row bound last.
     */
    private Holder mViewHolder;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_subcategory, viewGroup, false);
        return new Holder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        mViewHolder = (Holder) viewHolder;
        mItem = mListItems.get(position);
        // Set on each bind, this replaces the empty listener installed in the Holder constructor
        // and reports the bound position.
        viewHolder.itemView.setOnClickListener(view -> onSubCatClicked.onSubCatClicked(position));
        mViewHolder.mTitle.setText(mItem.getName());

        // Display density converts the dp-based indent into pixels for this screen.
        float density = mContext.getResources().getDisplayMetrics().density;

        // Indent the text box according to the item's level.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)mViewHolder.mTextBox.getLayoutParams();
        // The view type is multiplied by 20 dp and rounded by adding 0.5 before the cast: type 2
        // at density 1.5 gives 2 × 20 × 1.5 + 0.5 = 60.5, so 60 px.
        marginLayoutParams.leftMargin = (int)(getItemViewType(position) * 20 * density + 0.5f);
    }
    private void setExpandButton (ImageView imageView, boolean isRotate) {
    }
    private class Holder extends RecyclerView.ViewHolder {

        TextView mTitle;
        TextView mSubtitle;
        ImageView mExpandIcon;
        LinearLayout mTextBox;
        LinearLayout mExpandButton;
        Holder(View itemView) {
            super(itemView);

            this.mTitle = itemView.findViewById(R.id.title);
            this.mSubtitle = itemView.findViewById(R.id.subtitle);
            this.mExpandIcon = itemView.findViewById(R.id.image_view);
            this.mTextBox = itemView.findViewById(R.id.text_box);

            this.mExpandButton = itemView.findViewById(R.id.expand_field);

            // This row listener does nothing and stays only until onBindViewHolder installs the
            // one that reports the position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // Clicks on the expand field are consumed here with no action.
            mExpandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }
}
