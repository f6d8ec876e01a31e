/*
 * Shows the user's notifications in a vertical list and loads them one page at a time. onCreate
 * applies language and slide animation, wires the back button, and builds the adapter and scroll
 * listener in init. It then requests page 1 directly. Later pages are requested by
 * EndlessRecyclerViewScrollListener through onLoadMore, gated by canLoadMore, which the callbacks
 * of paginationService set again. Each request adds a loading footer to the adapter and each
 * answer removes it. A failure on page 1 changes the whole screen state, while a failure on a
 * later page only shows a toast and keeps the items already loaded.
 */
package com.garvavia.yoursale.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.NotificationAdapter;
import com.garvavia.yoursale.customViews.EndlessRecyclerViewScrollListener;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.NotificationModel;
import com.garvavia.yoursale.models.server.PaginationResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class NotificationActivity extends AppCompatActivity {


    NotificationAdapter notificationAdapter;
    RecyclerView rvNotifications;
    /**
     * Keeps page requests from overlapping. It is cleared when a request is issued and set again
     * when the request fails, or from the pagination info of a successful response.
     */
    private boolean canLoadMore = true;
    /**
     * Items from every page are appended here and never cleared, and the adapter shows this same
     * list.
     */
    private List<NotificationModel> list = new ArrayList<>();
    private EndlessRecyclerViewScrollListener scrollListener;
    private PrefManger prefManger;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        // The slide animations are applied on entry here and again on exit in onBackPressed.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_notification);

        findViewById(R.id.ivBack).setOnClickListener(view -> onBackPressed());
        bind();
        init();
        onClicks();

        // Page 1 is requested here and not by the scroll listener, which is why onLoadMore ignores
        // page 1.
        paginationService(1);



    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }



    private void bind() {
        prefManger = new PrefManger(this);
        rvNotifications = findViewById(R.id.rvNotifications);
    }

    private void init() {
        LinearLayoutManager manager = new LinearLayoutManager(this);


        notificationAdapter = new NotificationAdapter(this, list);
        rvNotifications.setLayoutManager(manager);
        rvNotifications.setAdapter(notificationAdapter);


        // The listener is built on the same layout manager the RecyclerView uses, and it reports
        // the page number it wants through onLoadMore.
        scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                AppLogger.log("canLoadMore", page + "//" + totalItemsCount);

                // page is the listener's next page, 2 first. The page != 1 check stops the
                // listener from requesting the first page that onCreate already loaded.
                if (canLoadMore && page != 1) {
                    paginationService(page);
                    // The flag is cleared right after enqueueing. Callbacks reach the UI thread
                    // through runOnUiThread and cannot run until this UI-thread method returns, so
                    // no answer can set it back before it is cleared.
                    canLoadMore = false;
                    AppLogger.log("canLoadMore", "yes");
                }

            }
        };
        rvNotifications.addOnScrollListener(scrollListener);
        Common.controlViews(this, 5);

    }

    private void paginationService(int currentPage) {
        // The loading footer is added before the request and removed at the start of every
        // answer, on success before the new items are appended.
        notificationAdapter.addLoadingFooter();

        Repository.getNotification(currentPage).enqueue(new ServerHandler.MyCallback<PaginationResponse<List<NotificationModel>>>() {
            @Override
            public void success(Response<PaginationResponse<List<NotificationModel>>> response) {
                runOnUiThread(() -> {
                    notificationAdapter.removeLoadingFooter();
                    list.addAll(response.body().getData());
                    if (list.size() == 0) {
                        Common.controlViews(NotificationActivity.this, 1);

                    } else {

                        // More pages are allowed only while the current page differs from the last
                        // page. For example, current 2 and last 5 gives true, while current 5 and
                        // last 5 gives false and stops further requests.
                        canLoadMore = response.body().getPagnation().getCurrentPage() != response.body().getPagnation().getLastPage();

                        Common.controlViews(NotificationActivity.this, 0);


                    }

                    // The adapter is notified in both branches, so removing the footer and
                    // appending the new items are displayed even when the list stays empty.
                    notificationAdapter.notifyDataSetChanged();

                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notificationAdapter.removeLoadingFooter();
                        canLoadMore = true;
                        // On page 1 an unauthenticated answer signs the user out through
                        // unAuthorize. On later pages it only shows an error toast and keeps the
                        // loaded notifications.
                        if (currentPage==1) {
                            prefManger.unAuthorize(NotificationActivity.this);

                        }else {
                            Toast.makeText(NotificationActivity.this, R.string.error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(() -> {
                    notificationAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage==1){
                        // Only a failure on the first page replaces the screen with state code 3.
                        // Later pages keep the list visible and show a toast.
                        Common.controlViews(NotificationActivity.this, 3);
                    }else {
                        Toast.makeText(NotificationActivity.this, R.string.error,
                                Toast.LENGTH_SHORT).show();
                    }

                });

            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() ->  {
                    notificationAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage==1){
                        Common.controlViews(NotificationActivity.this, 3);
                    }else {
                        Toast.makeText(NotificationActivity.this, R.string.error,
                                Toast.LENGTH_SHORT).show();
                    }

                });

            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(() ->  {
                    notificationAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage==1){
                        // A network failure on page 1 uses state code 2, which differs from the
                        // code 3 used for the other failures.
                        Common.controlViews(NotificationActivity.this, 2);
                    }else {
                        Toast.makeText(NotificationActivity.this, R.string.error,
                                Toast.LENGTH_SHORT).show();
                    }

                });

            }

            @Override
            public void unexpectedError(Throwable e) {
                runOnUiThread(() ->  {
                    notificationAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage==1){
                        Common.controlViews(NotificationActivity.this, 3);
                    }else {
                        Toast.makeText(NotificationActivity.this, R.string.error,
                                Toast.LENGTH_SHORT).show();
                    }

                });

            }

        });
    }

    private void onClicks() {


    }
}
