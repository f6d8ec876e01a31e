/*
 * Lets the user pick a main category and then one of its sub-categories, and hands the choice back
 * to the calling screen as a result. The activity itself is the callback for the category request
 * and for taps on both lists. init starts the request, and success appends the categories to list.
 * A main tap records its position and shows that category's children in the second list. A sub tap
 * packs the ids, positions, name and options into the result and finishes.
 */
package com.garvavia.yoursale.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.SelectCategoryAdapter;
import com.garvavia.yoursale.adapters.SubCategoryAdapter;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.interfaces.OnSubCatClicked;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.CategoryModel;
import com.garvavia.yoursale.models.Item;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class SelectCategoryActivity extends AppCompatActivity implements OnItemClicked,
        ServerHandler.MyCallback<ServerResponse<List<CategoryModel>>>, OnSubCatClicked {

    RecyclerView rvSelectCategory, rvSubCategory;
    SelectCategoryAdapter selectCategoryAdapter;
    private List<CategoryModel> list;
    View viewSubCategory;
    /**
     * Stays -1 until a main category is tapped. onSubCatClicked indexes list with it, which works
     * because the sub list gets no adapter until that tap.
     */
    private int mainCategoryPosition = -1;
    TextView tvCategoryName;
    PrefManger prefManger;
    /**
     * The same list object as the tapped category's children, which onSubCatClicked reads back
     * through list.
     */
    private List<CategoryModel> subCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.setLocale(SelectCategoryActivity.this, new PrefManger(SelectCategoryActivity.this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
        Common.setToolBar(SelectCategoryActivity.this, R.string.select_category);
        bind();
        init();
    }

    private void bind() {
        list = new ArrayList<>();
        prefManger = new PrefManger(SelectCategoryActivity.this);
        rvSelectCategory = findViewById(R.id.rvSelectCategory);
        rvSubCategory = findViewById(R.id.rvSubCategory);
        tvCategoryName = findViewById(R.id.tvCategoryName);
        viewSubCategory = findViewById(R.id.viewSubCategory);
        // Hidden until a main category is tapped; INVISIBLE still keeps its space in the layout.
        viewSubCategory.setVisibility(View.INVISIBLE);
    }

    private void init() {
        rvSelectCategory.setLayoutManager(new LinearLayoutManager(SelectCategoryActivity.this));
        selectCategoryAdapter = new SelectCategoryAdapter(this, list, this);
        rvSelectCategory.setAdapter(selectCategoryAdapter);
        Common.controlViews(this, 5);
        // The activity is the callback, so the outcome arrives in success or in one of the error
        // methods below.
        Repository.selectCategory().enqueue(this);
    }


    /**
     * Builds a new layout manager and adapter on every main tap, replacing whatever the previous
     * main category showed.
     */
    private void showSubCategories(int pos) {
        subCategory = list.get(pos).getChildren();
        rvSubCategory.setLayoutManager(new LinearLayoutManager(SelectCategoryActivity.this));
        rvSubCategory.setAdapter(new SubCategoryAdapter(SelectCategoryActivity.this, subCategory, rvSubCategory, this));
    }

    // builds nested sample items, halving the count on each level
    private List<?> recursivePopulateFakeData(int lvl, int level) {
        List list = new ArrayList();
        String padding = "";

        switch (lvl) {
            case 1:
                padding = "PQRST %d";
                break;
            case 2:
                padding = "XYZ %d";
                break;
            default:
                padding = "ABCDE %d";
        }
        for (int i = 0; i < level; i++) {
            Item item = new Item(lvl);
            item.setText(String.format(Locale.ENGLISH, padding, i));
            item.setSecondText(String.format(Locale.ENGLISH, padding.toLowerCase(), i));
            if (level % 2 == 0)
                item.addChildren((List) recursivePopulateFakeData(lvl + 1, level / 2));
            list.add(item);
        }

        return list;
    }

    @Override
    public void onItemClicked(int pos) {
        // The position is stored before the sub list is built, so a later sub tap can find the
        // main category it belongs to.
        mainCategoryPosition = pos;
        viewSubCategory.setVisibility(View.VISIBLE);
        tvCategoryName.setText(list.get(pos).getName());
        showSubCategories(mainCategoryPosition);
    }

    @Override
    public void onSubCatClicked(int pos) {
        // The caller receives both ids, both positions and the sub-category name, plus its options
        // as a Gson JSON string that it has to parse back.
        Intent intent = new Intent();
        intent.putExtra("mainCategoryId", list.get(mainCategoryPosition).getCategoryId());
        intent.putExtra("mainCategoryPosition", mainCategoryPosition);
        intent.putExtra("subCategoryId", list.get(mainCategoryPosition).getChildren().get(pos).getCategoryId());
        intent.putExtra("subCategoryPosition", pos);
        intent.putExtra("subCategoryName", list.get(mainCategoryPosition).getChildren().get(pos).getName());
        Gson gson = new Gson();
        intent.putExtra("options", gson.toJson(list.get(mainCategoryPosition).getChildren().get(pos).getOptions()));
        // setResult comes before finish so that RESULT_OK and these extras reach the caller.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void success(final Response<ServerResponse<List<CategoryModel>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Categories are appended without clearing; the request is made once per screen,
                // in init.
                list.addAll(response.body().getData());
                selectCategoryAdapter.notifyDataSetChanged();
                Common.controlViews(SelectCategoryActivity.this, 0);

            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unauthenticated answer goes to prefManger.unAuthorize and leaves the view
                // state as it was.
                prefManger.unAuthorize(SelectCategoryActivity.this);
            }
        });
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(SelectCategoryActivity.this, 3));
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(SelectCategoryActivity.this, 3));
    }

    @Override
    public void networkError(IOException e) {
        // Network failures show state 2; client, server and unexpected errors all show state 3.
        runOnUiThread(() -> Common.controlViews(SelectCategoryActivity.this, 2));
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> Common.controlViews(SelectCategoryActivity.this, 3));

    }
}
