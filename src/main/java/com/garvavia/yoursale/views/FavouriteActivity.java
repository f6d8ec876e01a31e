/*
 * Shows the signed-in user's favourite adverts in a two-column grid and loads them page by page
 * from Repository.getFavouriteAdverts. onCreate binds the views, builds the adapter over the
 * shared list and requests page 1. After that, an endless scroll listener requests later pages,
 * and the canLoadMore flag decides whether it may. Every network callback does its work on the UI
 * thread, and each successful page is appended to list, which the adapter displays. Tapping an
 * item opens AdvertDetailsActivity. Removing an item sends Repository.favouriteAdverts for its id
 * under a progress dialog, and the item leaves list only when that call succeeds.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.FavouriteAdapter;
import com.garvavia.yoursale.customViews.EndlessRecyclerViewScrollListener;
import com.garvavia.yoursale.interfaces.OnFavouriteClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.AdvModel;
import com.garvavia.yoursale.models.server.PaginationResponse;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class FavouriteActivity extends AppCompatActivity implements OnFavouriteClicked {

    /**
     * Backing list handed to the adapter in init; pages append to it, and the positions the
     * adapter reports in the click callbacks index into it.
     */
    private List<AdvModel> list = new ArrayList<>();
    RecyclerView rvFavourite;
    FavouriteAdapter favouriteAdapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Starts true, so the first scroll-triggered page after page 1 is allowed.
     */
    private boolean canLoadMore = true;
    /**
     * Modal progress dialog used only while a removal request is running.
     */
    KProgressHUD kProgressHUD;
    PrefManger prefManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it changes is already in
        // place when the layout and the toolbar string are loaded.
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        Common.setToolBar(this,R.string.favorite_ads);
        // bind must come first because init uses rvFavourite. init must come before
        // paginationService, which calls favouriteAdapter.addLoadingFooter on the adapter that
        // init creates.
        bind();
        init();
        paginationService(1);
    }

    //1.Bind
    private void bind() {
        kProgressHUD = Common.getDialog(this);
        rvFavourite = findViewById(R.id.rvFavourite);
        prefManger = new PrefManger(this);
        // Sets the screen's initial view state before any response arrives; the callbacks below
        // switch it with other values.
        Common.controlViews(this, 5);
    }

    //2.Init
    private void init() {
        favouriteAdapter = new FavouriteAdapter(this, null,this);
        rvFavourite.setLayoutManager(new GridLayoutManager(this,2));
        rvFavourite.setAdapter(favouriteAdapter);
        // This manager is both set on the view and handed to the scroll listener, so the listener
        // measures scroll positions against the layout actually in use.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rvFavourite.setLayoutManager(gridLayoutManager);
        scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Allows one page request at a time. The flag is cleared once a request is sent,
                // and a successful response that is not the last page, or a failed one, sets it
                // again.
                if (!canLoadMore || page == 1) return;
                // Page 1 is skipped here because onCreate has already requested it.
                paginationService(page);
                canLoadMore = false;
            }
        };
        rvFavourite.addOnScrollListener(scrollListener);
        // From here on, favouriteAdapter is the adapter that wraps list, and it is the one every
        // callback below updates.
        favouriteAdapter = new FavouriteAdapter(this, list,this);
        rvFavourite.setAdapter(favouriteAdapter);
    }

    /**
     * Requests one page of favourites. The loading footer is added before the request and removed
     * by every answer. A failure on page 1 replaces the whole screen state, while a failure on a
     * later page shows a toast and keeps the items already loaded.
     */
    private void paginationService(final int currentPage) {
        favouriteAdapter.addLoadingFooter();
        Repository.getFavouriteAdverts(currentPage)
                .enqueue(new ServerHandler.MyCallback<PaginationResponse<List<AdvModel>>>() {
                    @Override
                    public void success(Response<PaginationResponse<List<AdvModel>>> response) {
                        FavouriteActivity.this.runOnUiThread(() -> {
                                            favouriteAdapter.removeLoadingFooter();
                                            // Appends rather than replaces. For example, if page 1
                                            // returns 10 items and page 2 returns 8, list holds
                                            // 18.
                                            list.addAll(response.body().getData());
                                            // Checks the running total, not this page, so an empty
                                            // later page does not change the screen state while
                                            // earlier items are still shown.
                                            if (list.size() == 0) {
                                                Common.controlViews(FavouriteActivity.this, 1);
                                            } else {
                                                // Stops further loading once the last page is
                                                // reached. Current 2 of last 3 gives true; current 3
                                                // of last 3 gives false, and onLoadMore then returns
                                                // early.
                                                canLoadMore = response.body().getPagnation().getCurrentPage() != response.body().getPagnation().getLastPage();
                                                Common.controlViews(FavouriteActivity.this, 0);
                                            }
                                            // Refreshes the whole grid, because both the footer
                                            // removal and the appended items changed the data.
                                            favouriteAdapter.notifyDataSetChanged();
                                        }
                        );
                    }

                    @Override
                    public void unauthenticated(Response<?> response) {
                        FavouriteActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                favouriteAdapter.removeLoadingFooter();
                                // Re-opening the flag lets the scroll listener send another
                                // request after this failure.
                                canLoadMore = true;
                                if (currentPage == 1) {
                                    // A rejected session on the first page is handed to
                                    // prefManger.unAuthorize; on later pages the user only sees a
                                    // toast.
                                    prefManger.unAuthorize(FavouriteActivity.this);
                                }else {
                                    Toast.makeText(FavouriteActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }


                    @Override
                    public void clientError(Response<?> response) {
                        FavouriteActivity.this.runOnUiThread(() ->
                                        {
                                            favouriteAdapter.removeLoadingFooter();
                                            canLoadMore = true;
                                            if (currentPage == 1) {
                                                Common.controlViews(FavouriteActivity.this, 3);
                                            } else {
                                                Toast.makeText(FavouriteActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                        );
                    }

                    @Override
                    public void serverError(Response<?> response) {
                        FavouriteActivity.this.runOnUiThread(() ->
                                {
                                    favouriteAdapter.removeLoadingFooter();
                                    canLoadMore = true;
                                    if (currentPage == 1) {
                                        Common.controlViews(FavouriteActivity.this, 3);
                                    } else {
                                        Toast.makeText(FavouriteActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    }

                    @Override
                    public void networkError(IOException e) {
                        FavouriteActivity.this.runOnUiThread(
                                () -> {
                                    favouriteAdapter.removeLoadingFooter();
                                    canLoadMore = true;
                                    if (currentPage == 1) {
                                        // A network failure passes 2, while the other first-page
                                        // failures pass 3, so it gets its own screen state.
                                        Common.controlViews(FavouriteActivity.this, 2);
                                    } else {
                                        Toast.makeText(FavouriteActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        FavouriteActivity.this.runOnUiThread(
                                () ->
                                {
                                    favouriteAdapter.removeLoadingFooter();
                                    canLoadMore = true;
                                    if (currentPage == 1) {
                                        Common.controlViews(FavouriteActivity.this, 3);
                                    } else {
                                        Toast.makeText(FavouriteActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    }
                });

    }

    @Override
    public void onFavouriteClicked(int position) {
        AppLogger.log("onFavouriteClicked","onFavouriteClicked");
        Intent intent=new Intent(this,AdvertDetailsActivity.class);
        // The advert id is read from list at the tapped position and sent under the "advertId"
        // key.
        intent.putExtra("advertId",list.get(position).getAdvId());
        startActivity(intent);
    }

    @Override
    public void onFavouriteRemove(int position) {
        AppLogger.log("onFavouriteRemove","onFavouriteRemove");
        // The dialog blocks the screen during the request, and each of the six callbacks dismisses
        // it.
        kProgressHUD.show();
        Repository.favouriteAdverts(list.get(position).getAdvId())
                .enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
                    @Override
                    public void success(Response<ServerResponse<List<Object>>> response) {
                        FavouriteActivity.this.runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    // The item is removed only on success, so any failure leaves
                                    // the grid unchanged; position is the one captured when the
                                    // user tapped.
                                    list.remove(position);
                                    favouriteAdapter.notifyDataSetChanged();
                                }
                        );
                    }

                    @Override
                    public void unauthenticated(Response<?> response) {
                        FavouriteActivity.this.runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            // An authentication failure is handed straight to
                            // prefManger.unAuthorize.
                            prefManger.unAuthorize(FavouriteActivity.this);
                        });
                    }


                    @Override
                    public void clientError(Response<?> response) {
                        FavouriteActivity.this.runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    // Client errors pass the error body to
                                    // Common.handleServerError, while server and unexpected errors
                                    // show a generic toast.
                                    Common.handleServerError(FavouriteActivity.this, response.errorBody());
                                }
                        );
                    }

                    @Override
                    public void serverError(Response<?> response) {
                        FavouriteActivity.this.runOnUiThread(() -> {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(FavouriteActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                }
                        );
                    }

                    @Override
                    public void networkError(IOException e) {
                        FavouriteActivity.this.runOnUiThread(
                                () -> {
                                    kProgressHUD.dismiss();
                                    // A network failure shows the offline message instead of the
                                    // generic error.
                                    Toast.makeText(FavouriteActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                                }
                        );
                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        FavouriteActivity.this.runOnUiThread(
                                () ->
                                {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(FavouriteActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                }
                        );
                    }
                });


    }
}
