/*
 * Shows a guest's favourite adverts, whose ids are stored locally by PrefManger. onCreate binds
 * the views, builds the adapter over list and sends one request carrying the stored ids, with no
 * further paging. Results are appended to list on the UI thread, and each failure only switches
 * the screen state. Removing an item edits list and the stored favourites without any network
 * call.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.FavouriteAdapter;
import com.garvavia.yoursale.interfaces.OnFavouriteClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.AdvModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Response;

public class FavouriteGuestActivity extends AppCompatActivity implements OnFavouriteClicked {

    /**
     * Backing list shared with the adapter; filled once by the single request in
     * paginationService.
     */
    private List<AdvModel> list = new ArrayList<>();
    RecyclerView rvFavourite;
    FavouriteAdapter favouriteAdapter;
    KProgressHUD kProgressHUD;
    PrefManger prefManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        Common.setToolBar(this,R.string.favorite_ads);
        bind();
        init();
        paginationService();
    }

    //1.Bind
    private void bind() {
        kProgressHUD = Common.getDialog(this);
        rvFavourite = findViewById(R.id.rvFavourite);
        prefManger = new PrefManger(this);
        // Sets the initial view state before the response arrives.
        Common.controlViews(this, 5);
    }

    //2.Init
    private void init() {
        favouriteAdapter = new FavouriteAdapter(this, null,this);
        rvFavourite.setLayoutManager(new GridLayoutManager(this,2));
        rvFavourite.setAdapter(favouriteAdapter);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rvFavourite.setLayoutManager(gridLayoutManager);
        // The adapter wrapping list replaces the earlier one and is the adapter all later updates
        // use.
        favouriteAdapter = new FavouriteAdapter(this, list,this);
        rvFavourite.setAdapter(favouriteAdapter);
    }

    private void paginationService() {
        favouriteAdapter.addLoadingFooter();
        // The stored ids are copied into a HashSet, so any duplicates are dropped before the
        // request is built.
        Repository.getFavouriteAdvertsGuest(new HashSet<>(prefManger.getFavourite()))
                .enqueue(new ServerHandler.MyCallback<ServerResponse<List<AdvModel>>>() {
                    @Override
                    public void success(Response<ServerResponse<List<AdvModel>>> response) {
                        FavouriteGuestActivity.this.runOnUiThread(() -> {
                                            favouriteAdapter.removeLoadingFooter();
                                            // list starts empty, because this request runs only
                                            // once from onCreate, so after this line it holds
                                            // exactly the returned adverts.
                                            list.addAll(response.body().getData());
                                            // An empty result switches to the same state that
                                            // onFavouriteRemove uses when the last item is
                                            // removed.
                                            if (list.size() == 0) {
                                                Common.controlViews(FavouriteGuestActivity.this, 1);
                                            } else {
                                                Common.controlViews(FavouriteGuestActivity.this, 0);
                                            }
                                            favouriteAdapter.notifyDataSetChanged();
                                        }
                        );
                    }

                    @Override
                    public void unauthenticated(Response<?> response) {
                        // Unlike the signed-in screen, an authentication failure here clears no
                        // session and is handled like the other failures.
                        FavouriteGuestActivity.this.runOnUiThread(() ->
                                {
                                    Common.controlViews(FavouriteGuestActivity.this, 3);
                                }
                        );
                    }


                    @Override
                    public void clientError(Response<?> response) {
                        FavouriteGuestActivity.this.runOnUiThread(() ->
                                {
                                    Common.controlViews(FavouriteGuestActivity.this, 3);
                                    // Client errors also pass the error body to
                                    // Common.handleServerError, after the screen state is set.
                                    Common.handleServerError(FavouriteGuestActivity.this, response.errorBody());
                                }
                        );
                    }

                    @Override
                    public void serverError(Response<?> response) {
                        FavouriteGuestActivity.this.runOnUiThread(() ->
                                {
                                        Common.controlViews(FavouriteGuestActivity.this, 3);
                                }
                        );
                    }

                    @Override
                    public void networkError(IOException e) {
                        FavouriteGuestActivity.this.runOnUiThread(
                                () -> {
                                        // Network failures pass 2, while the other failures pass
                                        // 3.
                                        Common.controlViews(FavouriteGuestActivity.this, 2);
                                }
                        );
                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        FavouriteGuestActivity.this.runOnUiThread(
                                () ->
                                {
                                    Common.controlViews(FavouriteGuestActivity.this, 3);
                                }
                        );
                    }
                });

    }

    @Override
    public void onFavouriteClicked(int position) {
        AppLogger.log("onFavouriteClicked","onFavouriteClicked");
        Intent intent=new Intent(this,AdvertDetailsActivity.class);
        intent.putExtra("advertId",list.get(position).getAdvId());
        startActivity(intent);
    }

    @Override
    public void onFavouriteRemove(int position) {
        // The id is read before the removal, because afterwards the same position refers to the
        // next item or is out of range.
        int advId=list.get(position).getAdvId();
        list.remove(position);
        favouriteAdapter.notifyDataSetChanged();
        // Removing the last item switches to the same state an empty server result uses.
        if (list.size() == 0) {
            Common.controlViews(this, 1);
        }
        // Updating the stored favourites means the id is not sent again the next time this screen
        // opens.
        prefManger.removeProductFavourite(advId);
    }
}
