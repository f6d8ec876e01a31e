/*
 * Shows the user's followers in a two-column grid and lets each one be opened or removed. init
 * sends getFollowers with the activity as the callback; the answer is a list of lists, which
 * success flattens into one list before showing it. Opening a follower starts
 * AdvertsForUserActivity with that user's id and name. Deleting sends followUser for that user
 * under a progress dialog and removes the row only on success. A failed load changes the state of
 * the whole screen, whereas a failed delete only dismisses the dialog and shows a toast.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.FollowersAdapter;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.FollowersModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class FollowersActivity extends AppCompatActivity implements FollowersAdapter.OnFollowerClicked, ServerHandler.MyCallback<ServerResponse<List<List<FollowersModel>>>> {
    RecyclerView rvFollowers;
    FollowersAdapter followersAdapter;
    /**
     * Flattened followers; the positions passed to the adapter callbacks index into this list.
     */
    private List<FollowersModel> list = new ArrayList<>();
    PrefManger prefManger;
    /**
     * Progress dialog shown while a delete request is running.
     */
    KProgressHUD kProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.setLocale(this,new PrefManger(this).getSettingLanguage());

        setContentView(R.layout.activity_followers);
        Common.setToolBar(this, R.string.follower);

        bind();
        init();
    }

    private void bind() {
        kProgressHUD = Common.getDialog(this);
        prefManger = new PrefManger(this);
        rvFollowers = findViewById(R.id.rvFollowers);
    }

    private void init() {
        followersAdapter = new FollowersAdapter(this, list, this);
        rvFollowers.setLayoutManager(new GridLayoutManager(this, 2));
        rvFollowers.setAdapter(followersAdapter);
        // controlViews gets 5 before loading, then 0, 1, 2 or 3 depending on the outcome.
        Common.controlViews(this,5);

        Repository.getFollowers().enqueue(this);
    }

    @Override
    public void onDetails(int position) {
        AppLogger.log("onDetails", "-->" + position);
        Intent intent = new Intent(this, AdvertsForUserActivity.class);
        // The user id is passed as "id" and the username as "name".
        intent.putExtra("id", list.get(position).getUserId());
        intent.putExtra("name", list.get(position).getUsername());
        startActivity(intent);
    }

    @Override
    public void onDelete(int position) {
        kProgressHUD.show();
        AppLogger.log("onDelete", "-->" + position);

        // position is captured by the callback, so the row removed on success is whichever one
        // sits at that index when the answer arrives.
        Repository.followUser(list.get(position).getUserId()).enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
            @Override
            public void success(Response<ServerResponse<List<Object>>> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();
                        // After the last follower is removed, the screen switches to state 1, the
                        // same state used for an empty initial load.
                        list.remove(position);
                        followersAdapter.notifyDataSetChanged();
                        if (list.size() == 0)
                            Common.controlViews(FollowersActivity.this,1);
                    }
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    // Unlike the initial load, an unauthenticated answer here does not log the
                    // user out and is treated like any other failure.
                    Toast.makeText(FollowersActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });

            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(FollowersActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });

            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(FollowersActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });

            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(FollowersActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });

            }

            @Override
            public void unexpectedError(Throwable t) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(FollowersActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });

            }
        });
    }

    @Override
    public void success(Response<ServerResponse<List<List<FollowersModel>>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each inner list is appended in order, so [[a, b], [c]] becomes a, b, c.
                for (List<FollowersModel> followersModels : response.body().getData())
                    list.addAll(followersModels);
                // The adapter is notified only when something was added; an empty result just
                // switches the screen to state 1.
                if (list.size()==0)
                    Common.controlViews(FollowersActivity.this,1);
                else{
                followersAdapter.notifyDataSetChanged();
                    Common.controlViews(FollowersActivity.this,0);

                }
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unauthenticated answer during the initial load is passed to unAuthorize.
                prefManger.unAuthorize(FollowersActivity.this);
            }
        });
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> {
            Common.controlViews(this,3);
        });
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> {
            Common.controlViews(this,3);
        });
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() -> {
            // Network failures use state 2; client, server and unexpected failures use 3.
            Common.controlViews(this,2);
        });

    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> {
            Common.controlViews(this,3);
        });

    }
}
