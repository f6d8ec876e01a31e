/*
 * Shows the signed-in user's own adverts in a two-column grid and lets each one be opened, edited,
 * deleted or republished. onCreate applies the saved language, then bind creates the progress
 * dialog, the list and PrefManger, and init gives that list to the adapter and enqueues the
 * adverts request with this activity as its callback. The activity's own callback methods fill the
 * shared list. Deleting removes an entry only after the server confirms it. Republishing first
 * goes through CheckoutActivity for a result and then sends that result's extras to the server.
 * Every network callback moves to the UI thread before it touches views or the list.
 */
package com.garvavia.yoursale.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.ManagingAdsAdapter;
import com.garvavia.yoursale.dialogs.SingleSelectDialog;
import com.garvavia.yoursale.interfaces.OnManageAds;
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
import java.util.List;

import retrofit2.Response;

/**
 * Serves both as the adapter's click listener (OnManageAds) and as the callback for the adverts
 * list request, so the adapter and Repository both call back into this one instance.
 */
public class ManagingActivity extends AppCompatActivity implements OnManageAds, ServerHandler.MyCallback<ServerResponse<List<AdvModel>>> {
    RecyclerView rvManagingAds;
    ManagingAdsAdapter managingAdsAdapter;
    KProgressHUD kProgressHUD;
    /**
     * Request code for the checkout screen.
     */
    private static final int RESULT_CHECKOUT = 500;
    /**
     * The adapter is built over this list and is notified after each change to it, so positions
     * reported by the adapter are indexes into this list.
     */
    private List<AdvModel> list;
    PrefManger prefManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The language is applied before super.onCreate and setContentView, so the layout and
        // strings inflated afterwards use the saved setting.
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managing);

        Common.setToolBar(this, R.string.all_my_ads);

        // bind must run before init, because init needs list and rvManagingAds, and the later
        // handlers need kProgressHUD and prefManger.
        bind();
        init();


    }

    private void bind() {
        kProgressHUD = Common.getDialog(this);
        list = new ArrayList<>();
        prefManger = new PrefManger(this);
        rvManagingAds = findViewById(R.id.rvManagingAds);
    }

    private void init() {


        managingAdsAdapter = new ManagingAdsAdapter(this, list, this);
        rvManagingAds.setLayoutManager(new GridLayoutManager(this, 2));
        rvManagingAds.setAdapter(managingAdsAdapter);
        // Sets screen state code 5 before the request. The list callbacks below replace it with 0,
        // 1, 2 or 3 depending on the outcome.
        Common.controlViews(this, 5);
        // The request runs asynchronously, and its outcome arrives in this activity's success or
        // error methods.
        Repository.getMyAdverts().enqueue(this);
    }

    @Override
    public void onSelectAds(int position) {
        Intent intent = new Intent(this, AdvertDetailsActivity.class);
        intent.putExtra("advertId", list.get(position).getAdvId());
        startActivity(intent);

    }

    @Override
    public void onEditAds(int position) {
        ArrayList<String> options = new ArrayList<>();

        // An advert with stillShown equal to 1 gets two options, edit and delete. Any other value
        // adds republish as a third option, so choice index 2 can only be reached for adverts that
        // are not currently shown.
        if (list.get(position).getStillShown() == 1) {
            options.add(getString(R.string.edit));
            options.add(getString(R.string.delete));
        } else {
            options.add(getString(R.string.edit));
            options.add(getString(R.string.delete));
            options.add(getString(R.string.rePublish));
        }


        // which is the index of the chosen option, so the order of options above must match this
        // switch: 0 edits, 1 deletes, 2 republishes.
        SingleSelectDialog.dialog(this, options, getString(R.string.edit), which -> {
            switch (which) {
                case 0:
                    Intent intent = new Intent(this, EditAdvertActivity.class);
                    intent.putExtra("advertId", list.get(position).getAdvId());
                    startActivity(intent);

                    break;
                case 1:
                    deleteAdvert(position);
                    break;
                case 2:
                    rePublish(position);
                    break;


            }

        }).show();

    }

    /**
     * Only opens checkout with RESULT_CHECKOUT. The republish request itself is sent only when
     * onActivityResult receives RESULT_OK for that code.
     */
    private void rePublish(int position) {
        Intent intent = new Intent(this, CheckoutActivity.class);
        intent.putExtra("advertId", list.get(position).getAdvId());
        startActivityForResult(intent, RESULT_CHECKOUT);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and RESULT_OK must match, so a cancelled checkout sends nothing to
        // the server.
        if (requestCode == RESULT_CHECKOUT && resultCode == Activity.RESULT_OK ) {
            String publicUsed = data.getStringExtra("public_used");
            String publicType = data.getStringExtra("public_type");
            // The advert id comes back from checkout, defaults to -1 when the extra is absent, and
            // is passed on unchanged.
            int advertId = data.getIntExtra("advertId",-1);
            AppLogger.log("OK",publicType+" "+publicUsed+" "+advertId);
            republishAdvert(publicUsed,publicType,advertId);
        }
    }

    /**
     * Each outcome dismisses the progress dialog that is shown here. Only success leaves the
     * screen; failures keep the user on it with a message.
     */
    private void republishAdvert(String publicUsed, String publicType,int advertId) {
        kProgressHUD.show();
        Repository.republishAdvert(publicUsed,publicType,advertId).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
            @Override
            public void success(Response<ServerResponse<Object>> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();
                        Toast.makeText(ManagingActivity.this,R.string.success,Toast.LENGTH_SHORT).show();
                        // After a successful republish the screen is closed rather than reloaded,
                        // so the grid is never updated with the new state.
                        onBackPressed();
                    }
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    prefManger.unAuthorize(ManagingActivity.this);

                });
            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(() -> {

                    kProgressHUD.dismiss();
                    // On a client error the error body is handed to Common.handleServerError to
                    // show the server's message, instead of a generic toast.
                    Common.handleServerError(ManagingActivity.this, response.errorBody());
                });

            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(ManagingActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

                });

            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(ManagingActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

                });
            }

            @Override
            public void unexpectedError(Throwable e) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(ManagingActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

                });

            }
        });
    }

    /**
     * The list entry is removed only in the success callback, so on any failure the grid is left
     * unchanged. Unauthenticated and network failures get their own messages, login_first and
     * offline.
     */
    private void deleteAdvert(int position) {
        kProgressHUD.show();
        Repository.deleteAdvert(list.get(position).getAdvId()).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
            @Override
            public void success(Response<ServerResponse<Object>> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(ManagingActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                    // position is the index captured when the option was chosen. The entry is
                    // removed by index, followed by a full adapter refresh.
                    list.remove(position);
                    managingAdsAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(ManagingActivity.this, R.string.login_first, Toast.LENGTH_SHORT).show();

                });
            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(ManagingActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

                });

            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(ManagingActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

                });

            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(ManagingActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();

                });
            }

            @Override
            public void unexpectedError(Throwable e) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(ManagingActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

                });

            }
        });
    }


    @Override
    public void success(Response<ServerResponse<List<AdvModel>>> response) {
        runOnUiThread(() -> {
            // Server items are appended, and the size is checked after the append. For example, an
            // empty data list leaves size 0 and selects code 1 without notifying the adapter,
            // while 4 items notify it and select code 0.
            list.addAll(response.body().getData());

            if (list.size() == 0) {
                Common.controlViews(this, 1);

            } else {
                managingAdsAdapter.notifyDataSetChanged();
                Common.controlViews(this, 0);
            }
        });

    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> {

            // An unauthenticated list request hands off to PrefManger.unAuthorize and leaves the
            // screen state as it is.
            prefManger.unAuthorize(this);
        });

    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(this, 3));
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(this, 3));

    }

    @Override
    public void networkError(IOException e) {
        // A network failure selects code 2, while the client, server and unexpected failures share
        // code 3.
        runOnUiThread(() -> Common.controlViews(this, 2));

    }

    @Override
    public void unexpectedError(Throwable e) {
        runOnUiThread(() -> Common.controlViews(this, 3));

    }
}
