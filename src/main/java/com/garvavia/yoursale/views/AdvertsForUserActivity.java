/*
 * Shows one user's adverts in a two-column grid, fetched page by page from
 * Repository.getAdvertsForUsers. onCreate reads the user id and title from the intent, builds the
 * grid and requests page 1; the scroll listener asks for later pages as the user nears the end.
 * Every response handler runs on the UI thread, first removes the loading footer, then either
 * appends the page to the list the adapter shares or shows an error. Tapping an advert opens
 * AdvertDetailsActivity with that advert's id.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.AdvertsAdapter;
import com.garvavia.yoursale.customViews.EndlessRecyclerViewScrollListener;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.AdvModel;
import com.garvavia.yoursale.models.ObjAdvModel;
import com.garvavia.yoursale.models.server.PaginationResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AdvertsForUserActivity extends AppCompatActivity implements OnItemClicked, AdvertsAdapter.OnAdvertList {

    RecyclerView rvAdverts;
    AdvertsAdapter advertsAdapter;
    PrefManger prefManger;
    private List<AdvModel> list = new ArrayList<>();
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Filled from the "id" extra in onCreate, or -1 when the extra is absent; it is sent unchanged
     * with every page request.
     */
    private int id;
    private String name = "Advert";
    /**
     * Starts true, and the page-1 request from onCreate does not clear it, so the first
     * scroll-triggered request is allowed once page 1 has loaded.
     */
    private boolean canLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adverts_for_user);
        Common.setToolBar(this, R.string.all_my_ads);
        // AdvertsListActivity starts this screen from a company tap, putting the company's user id
        // under "id" and its username under "name".
        id = getIntent().getIntExtra("id", -1);
        name = getIntent().getStringExtra("name");
        AppLogger.log("Data", "-->" + id + "//" + name);
        ((TextView) findViewById(R.id.tvTitle)).setText(name);
        // Order matters: bind finds rvAdverts, which init needs, and init creates advertsAdapter,
        // which paginationService uses for its loading footer.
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

        // Code 5 is set before the first request; every response handler later replaces it with 0,
        // 1, 2 or 3, or leaves it to unAuthorize.
        Common.controlViews(this, 5);
    }

    private void init() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvAdverts.setLayoutManager(layoutManager);
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // canLoadMore keeps only one page request in flight. It is cleared as soon as a
                // request is sent; a successful response sets it back only when the current page
                // is not the last page, and a failed one sets it back.
                if (canLoadMore) {
                    // onCreate has already requested page 1, so only pages from 2 on are fetched
                    // here.
                    if (page == 1) {
                        return;
                    }
                    paginationService(page);
                    canLoadMore = false;
                }
            }
        };
        rvAdverts.addOnScrollListener(scrollListener);
        // The adapter gets the same list object that the success handler appends to, so
        // notifyDataSetChanged is enough to show new pages.
        advertsAdapter = new AdvertsAdapter(this, list, this);
        rvAdverts.setAdapter(advertsAdapter);
        advertsAdapter.notifyDataSetChanged();
    }

    /**
     * Api for paging
     */
    private void paginationService(int currentPage) {
        // The footer goes in before the request is queued, and each of the six handlers removes it
        // first, so exactly one footer exists per request.
        advertsAdapter.addLoadingFooter();
        Repository.getAdvertsForUsers(id, currentPage).enqueue(new ServerHandler.MyCallback<PaginationResponse<List<AdvModel>>>() {
            @Override
            public void success(Response<PaginationResponse<List<AdvModel>>> response) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    // Pages are appended, never replacing earlier ones, so the list grows in the
                    // order responses arrive.
                    list.addAll(response.body().getData());
                    // The check is on the whole list, so an empty later page never switches the
                    // screen to the empty state once earlier pages have items.
                    if (list.size() == 0) {
                        Common.controlViews(AdvertsForUserActivity.this, 1);
                    } else {
                        // For example, with currentPage 2 and lastPage 5 the flag becomes true and
                        // scrolling can fetch page 3; with currentPage 5 and lastPage 5 it stays
                        // false and no more pages are requested.
                        canLoadMore = response.body().getPagnation().getCurrentPage() != response.body().getPagnation().getLastPage();
                        Common.controlViews(AdvertsForUserActivity.this, 0);
                    }
                    advertsAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        advertsAdapter.removeLoadingFooter();
                        canLoadMore = true;
                        // A rejected first page signs the user out; a rejected later page keeps
                        // what is already shown and only shows a toast.
                        if (currentPage == 1) {
                            prefManger.unAuthorize(AdvertsForUserActivity.this);
                        } else {
                            Toast.makeText(AdvertsForUserActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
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
                        // Client, server and unexpected errors all use code 3 on the first page,
                        // while network errors use code 2; on later pages every error only shows a
                        // toast.
                        Common.controlViews(AdvertsForUserActivity.this, 3);
                    } else {
                        Toast.makeText(AdvertsForUserActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage == 1) {
                        Common.controlViews(AdvertsForUserActivity.this, 3);
                    } else {
                        Toast.makeText(AdvertsForUserActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage == 1) {
                        Common.controlViews(AdvertsForUserActivity.this, 2);
                    } else {
                        Toast.makeText(AdvertsForUserActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void unexpectedError(Throwable t) {
                runOnUiThread(() -> {
                    advertsAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage == 1) {
                        Common.controlViews(AdvertsForUserActivity.this, 3);
                    } else {
                        Toast.makeText(AdvertsForUserActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void onClicks() {
    }

    @Override
    public void onItemClicked(int position) {
        Intent intent = new Intent(this, AdvertDetailsActivity.class);
        // position indexes the shared list, the same list the adapter shows.
        intent.putExtra("advertId", list.get(position).getAdvId());
        startActivity(intent);
    }

    @Override
    public void onBannerClicked(ObjAdvModel model) {

    }
}
