/*
 * Shows a two-column grid of adverts that match a search, fetched from the server page by page.
 * onCreate turns the launching intent's extras into one filter map. Every page request sends that
 * same map with a page number: the first request comes from onCreate and later ones from the
 * scroll listener. Each answer appends its adverts, plus one banner row when banners come back, to
 * the list the adapter displays, and canLoadMore gates further requests between answers. bind and
 * init must run before the first request, because paginationService uses the adapter that init
 * creates.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.AdvertsAdapter;
import com.garvavia.yoursale.customViews.EndlessRecyclerViewScrollListener;
import com.garvavia.yoursale.dialogs.BottomFilterFragment;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.AdvModel;
import com.garvavia.yoursale.models.ObjAdvModel;
import com.garvavia.yoursale.models.SearchModel;
import com.garvavia.yoursale.models.server.PaginationResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class FilterResultActivity extends AppCompatActivity implements OnItemClicked, AdvertsAdapter.OnAdvertList {
    RecyclerView rvAdverts;
    AdvertsAdapter advertsAdapter;
    PrefManger prefManger;
    /**
     * Rows shown by the adapter; pages are appended in the order their answers arrive and nothing
     * here clears the list.
     */
    private List<AdvModel> list = new ArrayList<>();
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * True while another page may be requested; cleared when a scroll request goes out, set from
     * the pagination data on success and set back to true on any failure.
     */
    private boolean canLoadMore = true;
    private int categoryId;
    /**
     * Filter parameters sent with every page request; they are filled once in onCreate and not
     * changed afterwards.
     */
    HashMap<String, Object> map = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and before the layout is inflated, so
        // strings and views load in the chosen language.
        Common.setLocale(this,new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_result);
        Common.setToolBar(this,R.string.search);

        // -1 marks a missing extra, so the country filter is only added when the intent carries
        // one.
        int countryId = getIntent().getIntExtra("country", -1);
        if (countryId != -1) {
            map.put("country", countryId);
        }
        String name = getIntent().getStringExtra("name");
        // A non-empty name makes this a name search: only country, name and an optional category
        // are sent, and the price and feature extras are not read.
        if (name != null && !name.isEmpty()) {
            map.put("name", name);
            categoryId = getIntent().getIntExtra("categoryId", -1);
            if (categoryId != -1) {
                map.put("category_id", categoryId);
            }

        } else {
            // Without a name the category is always sent, even as -1 when the extra is missing.
            categoryId = getIntent().getIntExtra("categoryId", -1);
            map.put("category_id", categoryId);
            AppLogger.log("categoryId", "-->" + categoryId);
            int minPrice = getIntent().getIntExtra("minPrice", -1);
            if (minPrice != -1) {
                map.put("minPrice", minPrice);
                AppLogger.log("minPrice", "-->" + minPrice);

            }
            int maxPrice = getIntent().getIntExtra("maxPrice", -1);
            if (maxPrice != -1) {
                map.put("maxPrice", maxPrice);
                AppLogger.log("maxPrice", "-->" + maxPrice);

            }
            // The features extra is read as a JSON array of integers; for example "[4,9]" becomes
            // the int array {4, 9} under "option", while "[]" leaves the key out.
            String featuresListAsString = getIntent().getStringExtra("featuresList");
            Gson gson = new Gson();
            List<Integer> optionIds = gson.fromJson(featuresListAsString, new TypeToken<List<Integer>>() {
            }.getType());
            int option[] = new int[optionIds.size()];
            for (int i = 0; i < optionIds.size(); i++) {
                option[i] = optionIds.get(i);
                AppLogger.log("option[" + i + "]", "-->" + optionIds.get(i));
            }
            if(optionIds.size() !=0)
                map.put("option", option);


        }
        // init must come before paginationService because the request adds its loading footer to
        // the adapter created there.
        bind();
        init();
        onClicks();

        // The first page is loaded directly; the scroll listener only asks for pages after 1.
        paginationService(1);

    }

    private void bind() {
        prefManger=new PrefManger(this);
        rvAdverts = findViewById(R.id.rvAdverts);
        Common.controlViews(this,5);

    }

    private void init() {

        // Two columns; the span lookup below decides how many of them each row takes.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvAdverts.setLayoutManager(layoutManager);
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, final RecyclerView view) {
                // The server page is the listener's page, 2 first. canLoadMore is cleared right
                // after the request, so further scroll events send nothing until a failure sets
                // it back or a success response sets it from the pagination data.
                if (canLoadMore && page != 1) {
                    paginationService(page);
                    canLoadMore = false;
                }
            }
        };
        rvAdverts.addOnScrollListener(scrollListener);

        // list is passed to the adapter, and paginationService appends to it and then notifies the
        // adapter.
        advertsAdapter = new AdvertsAdapter(this, list, FilterResultActivity.this);
        rvAdverts.setAdapter(advertsAdapter);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Regular adverts take one column, everything else spans the full row
                switch (advertsAdapter.getItemViewType(position)) {
                    case 1: {
                        return 1;
                    }
                    default:
                        return 2;
                }
            }
        });
    }


    private void onClicks() {
    }

    /**
     * Requests one page of filtered results for the given page number and handles every outcome on
     * the UI thread, since each handler changes the list or the views.
     */
    private void paginationService(int currentPage) {
        // The footer is shown while the request runs and is removed at the start of every answer.
        advertsAdapter.addLoadingFooter();
        AppLogger.log("Map", "-->" + map.toString());

        Repository.getFilter(map, currentPage).enqueue(new ServerHandler.MyCallback<PaginationResponse<SearchModel>>() {
            @Override
            public void success(Response<PaginationResponse<SearchModel>> response) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    // The page's adverts go to the end of the list, after all earlier pages.
                    list.addAll(response.body().getData().getAdvModels());
                    List<ObjAdvModel> banners = response.body().getData().getBanners();
                    if (banners != null && banners.size() != 0) {
                        // Banners are wrapped in one extra row with id -1 placed after this page's
                        // adverts, so a page with 10 adverts and 2 banners adds 11 rows.
                        AdvModel advModel = new AdvModel(-1, banners);
                        list.add(advModel);
                    }
                    // The list is checked after appending, so the empty state only appears when no
                    // page so far has produced a row.
                    if (list.size() == 0)
                        Common.controlViews(FilterResultActivity.this, 1);
                    else {
                        // More pages remain while the current page differs from the last; for page
                        // 3 of 3 this is false and scrolling stops requesting.
                        canLoadMore = response.body().getPagnation().getCurrentPage()
                                != response.body().getPagnation().getLastPage();
                        Common.controlViews(FilterResultActivity.this, 0);
                    }
                    advertsAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    // On the first page an unauthenticated answer logs the user out; on later
                    // pages the loaded rows stay and only a toast is shown.
                    if (currentPage == 1)
                        prefManger.unAuthorize(FilterResultActivity.this);
                    else
                        Toast.makeText(FilterResultActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });

            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    // A failed first page has nothing to show, so the whole screen changes state;
                    // later pages keep their rows and only show a toast.
                    if (currentPage == 1)
                        Common.controlViews(FilterResultActivity.this, 3);
                    else
                        Toast.makeText(FilterResultActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });

            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage == 1)
                        Common.controlViews(FilterResultActivity.this, 3);
                    else
                        Toast.makeText(FilterResultActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });

            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    // Network failures use controlViews state 2, whereas the client, server and
                    // unexpected failures use 3.
                    if (currentPage == 1)
                        Common.controlViews(FilterResultActivity.this, 2);
                    else
                        Toast.makeText(FilterResultActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });

            }

            @Override
            public void unexpectedError(Throwable t) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage == 1)
                        Common.controlViews(FilterResultActivity.this, 3);
                    else
                        Toast.makeText(FilterResultActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });

            }
        });
    }

    @Override
    public void onItemClicked(int position) {
        Intent intent = new Intent(this, AdvertDetailsActivity.class);
        // The advert id is read from the list at the clicked position and passed as "advertId".
        intent.putExtra("advertId", list.get(position).getAdvId());
        startActivity(intent);
    }

    @Override
    public void onBannerClicked(ObjAdvModel model) {
        BottomFilterFragment fragment = new BottomFilterFragment();
        Bundle bundle = new Bundle();
        // The banner model is serialized with Gson into the "model" argument, so the fragment
        // receives it as a JSON string.
        bundle.putString("model", new Gson().toJson(model));
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }
}
