/*
 * Shows the adverts of one category in a two-column grid, loaded page by page from
 * Repository.getAdvertsInCategory, with a horizontal strip of companies above it. onCreate
 * requests page 1, and the scroll listener asks for later pages while canLoadMore lets it. Each
 * successful page adds its adverts to the list the adapter shares, followed by one extra item that
 * carries the page's banners; the first page also supplies the companies. Tapping an advert opens
 * its details, tapping a banner opens a bottom sheet, tapping a company opens that company's
 * adverts, and the filter icon opens FilterActivity for the same category.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.AdvertsAdapter;
import com.garvavia.yoursale.adapters.CompaniesAdapter;
import com.garvavia.yoursale.customViews.EndlessRecyclerViewScrollListener;
import com.garvavia.yoursale.dialogs.BottomFilterFragment;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.AdvModel;
import com.garvavia.yoursale.models.ComapnyModel;
import com.garvavia.yoursale.models.ObjAdvModel;
import com.garvavia.yoursale.models.SearchModel;
import com.garvavia.yoursale.models.server.PaginationResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AdvertsListActivity extends AppCompatActivity implements OnItemClicked, AdvertsAdapter.OnAdvertList {

    RecyclerView rvAdverts, rvCompanies;
    AdvertsAdapter advertsAdapter;
    ImageView ivFilter;
    PrefManger prefManger;
    private List<AdvModel> list = new ArrayList<>();
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Read from the "categoryId" extra, or -1 when the extra is absent; -1 is sent to the server
     * as a null category and is passed on unchanged to FilterActivity.
     */
    private int categoryId;
    private boolean canLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adverts_list);
        categoryId = getIntent().getIntExtra("categoryId", -1);
        AppLogger.log("categoryId","___"+categoryId);
        findViewById(R.id.ivBack).setOnClickListener(v->onBackPressed());
        // bind must run before init, which uses rvAdverts, and init before paginationService,
        // which uses advertsAdapter.
        bind();
        init();
        onClicks();
        paginationService(1);
    }

    /**
     * initialize Views
     */
    private void bind() {
        prefManger = new PrefManger(this);
        rvAdverts = findViewById(R.id.rvAdverts);
        rvCompanies = findViewById(R.id.rvCompanies);
        ivFilter = findViewById(R.id.ivFilter);

        // Code 5 holds until a response handler sets 0, 1, 2 or 3.
        Common.controlViews(this, 5);
    }

    private void init() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvAdverts.setLayoutManager(layoutManager);
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                AppLogger.log("canLoadMore", page + "//" + totalItemsCount);
                // The listener hands the next page (2 first), since onCreate already loads page 1.
                // canLoadMore allows one request at a time. A failed response, or a successful one
                // that is not on the last page, sets it back.
                if (canLoadMore) {
                    if (page == 1) {
                        return;
                    }
                    paginationService(page);
                    canLoadMore = false;
                    AppLogger.log("canLoadMore", "yes");
                }
            }
        };
        rvAdverts.addOnScrollListener(scrollListener);
        // The adapter shares this activity's list, so appending to it and calling
        // notifyDataSetChanged is how new pages appear.
        advertsAdapter = new AdvertsAdapter(this, list, this);
        rvAdverts.setAdapter(advertsAdapter);

        // only advert items take a single column; every other type spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The view type is read from the adapter at layout time, so items appended later
                // are sized by the same rule: with 2 spans an advert takes 1 and two sit side by
                // side, while any other type returns 2 and fills the row.
                int adapterType = advertsAdapter.getItemViewType(position);
                return adapterType != advertsAdapter.VIEW_ITEM ? 2 : 1;
            }
        });
    }

    /**
     * Api for paging (pagination)
     *
     * @param currentPage page to request
     */
    private void paginationService(int currentPage) {
        advertsAdapter.addLoadingFooter();
        // When categoryId is -1 the category argument is null rather than the string "-1".
        Repository.getAdvertsInCategory(categoryId != -1 ? String.valueOf(categoryId) : null, currentPage).enqueue(new ServerHandler.MyCallback<PaginationResponse<SearchModel>>() {
            @Override
            public void success(Response<PaginationResponse<SearchModel>> response) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    // Adverts from this page go after all earlier pages' items.
                    list.addAll(response.body().getData().getAdvModels());
                    // insert advert banner into main data model
                    List<ObjAdvModel> banners = response.body().getData().getBanners();
                    if (banners != null && banners.size() != 0) {
                        // All of the page's banners are wrapped in one AdvModel whose id is -1 and
                        // added after that page's adverts; for example, a page with 10 adverts and
                        // 2 banners adds 11 items, and the 11th holds both banners. A page with a
                        // null or empty banner list adds none.
                        AdvModel advModel = new AdvModel(-1, banners);
                        list.add(advModel);
                    }
                    // The banner item counts here, so a first page with banners but no adverts is
                    // not shown as empty.
                    if (list.size() == 0) {
                        Common.controlViews(AdvertsListActivity.this, 1);
                    } else {
                        // For example, currentPage 1 with lastPage 1 leaves the flag false, so no
                        // page 2 is ever requested; currentPage 1 with lastPage 3 sets it true.
                        canLoadMore = response.body().getPagnation().getCurrentPage() != response.body().getPagnation().getLastPage();
                        Common.controlViews(AdvertsListActivity.this, 0);
                    }
                    advertsAdapter.notifyDataSetChanged();
                    // Companies come only from the first page's response, so later pages never
                    // rebuild the strip.
                    if (currentPage == 1) {
                        updateCompanies(response.body().getData().getComapny());
                    }
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        advertsAdapter.removeLoadingFooter();
                        canLoadMore = true;
                        if (currentPage == 1) {
                            // Only a rejected first page signs the user out; later pages keep the
                            // loaded items and show a toast.
                            prefManger.unAuthorize(AdvertsListActivity.this);
                        } else {
                            Toast.makeText(AdvertsListActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage == 1) {
                        // Client, server and unexpected errors share code 3 on the first page;
                        // network errors use code 2.
                        Common.controlViews(AdvertsListActivity.this, 3);
                    } else {
                        Toast.makeText(AdvertsListActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage == 1) {
                        Common.controlViews(AdvertsListActivity.this, 3);
                    } else {
                        Toast.makeText(AdvertsListActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage == 1) {
                        Common.controlViews(AdvertsListActivity.this, 2);
                    } else {
                        Toast.makeText(AdvertsListActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void unexpectedError(Throwable t) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage == 1) {
                        Common.controlViews(AdvertsListActivity.this, 3);
                    } else {
                        Toast.makeText(AdvertsListActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * A null or empty list hides the strip entirely; otherwise a horizontal layout manager and a
     * new adapter are attached each time this runs.
     */
    private void updateCompanies(List<ComapnyModel> comapny) {
        if (comapny != null && comapny.size() != 0) {
            rvCompanies.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            CompaniesAdapter companiesAdapter = new CompaniesAdapter(this, comapny, new OnItemClicked() {
                @Override
                public void onItemClicked(int position) {
                    Intent intent = new Intent(AdvertsListActivity.this, AdvertsForUserActivity.class);
                    // These extras are the "id" and "name" that AdvertsForUserActivity reads in
                    // onCreate.
                    intent.putExtra("id", comapny.get(position).getUserId());
                    intent.putExtra("name", comapny.get(position).getUsername());
                    startActivity(intent);
                }
            });
            rvCompanies.setAdapter(companiesAdapter);
        } else {
            rvCompanies.setVisibility(View.GONE);
        }
    }

    private void onClicks() {
        ivFilter.setOnClickListener(v -> {
            Intent intent = new Intent(this, FilterActivity.class);
            // The category id is forwarded as is, including -1 when this screen was opened without
            // one.
            intent.putExtra("categoryId", categoryId);
            startActivity(intent);
        });
    }

    @Override
    public void onItemClicked(int position) {
        // open Advert details
        Intent intent = new Intent(this, AdvertDetailsActivity.class);
        // position indexes the shared list, which also holds the banner items whose id is -1.
        intent.putExtra("advertId",list.get(position).getAdvId());
        startActivity(intent);
    }

    @Override
    public void onBannerClicked(ObjAdvModel model) {
        // show bottom sheet advert banner when user click on it
        BottomFilterFragment bottomFilterFragment = new BottomFilterFragment();
        Bundle bundle = new Bundle();
        // The banner is passed to the sheet as a JSON string under "model", so the sheet must read
        // it back from that key.
        bundle.putString("model", new Gson().toJson(model));
        bottomFilterFragment.setArguments(bundle);
        bottomFilterFragment.show(getSupportFragmentManager(), bottomFilterFragment.getTag());
    }
}
