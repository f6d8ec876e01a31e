/*
 * Lists the packages on offer, together with the user's advert count, and handles choosing one.
 * onCreate sets the language and toolbar, bind finds the views and creates PrefManger and the
 * progress dialog, and init configures the list and enqueues the packages request with this
 * activity as callback. The success callback fills the list and the count text. Tapping a package
 * with price 0 calls paymentForPackages directly and reports the result. Tapping any other package
 * opens PaymentWebActivity for a result under request code 512, and onActivityResult reports that
 * result as a toast.
 */
package com.garvavia.yoursale.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.PackagesAdapter;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.PackagesModel;
import com.garvavia.yoursale.models.PackagesResponse;
import com.garvavia.yoursale.models.PaymentUrlModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Acts as the adapter's click listener and as the callback for the packages request, so both the
 * adapter and Repository call back into this one instance.
 */
public class PackagesActivity extends AppCompatActivity implements OnItemClicked, ServerHandler.MyCallback<ServerResponse<PackagesResponse>> {
    RecyclerView rvPackages;
    PackagesAdapter packagesAdapter;
    List<PackagesModel> list = new ArrayList<>();
    KProgressHUD kProgressHUD;

    TextView tvAdsCount;
    PrefManger prefManger;


    TextView tvPackageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);
       Common.setToolBar(this, R.string.packages);

        bind();
        init();


    }


    private void bind() {

        kProgressHUD = Common.getDialog(this);
        prefManger = new PrefManger(this);
        rvPackages = findViewById(R.id.rvPackages);
        tvAdsCount = findViewById(R.id.tvAdsCount);
        tvPackageInfo = findViewById(R.id.tvPackageInfo);

    }

    private void init() {



        // Relies on stored user data being present. An account type of "user", compared ignoring
        // case, hides the package info text, and any other type keeps it visible.
        if (prefManger.getUserData().getAccountType().equalsIgnoreCase("user")){
            tvPackageInfo.setVisibility(View.GONE);
        }

        packagesAdapter = new PackagesAdapter(this, list,this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvPackages.setLayoutManager(manager);
        rvPackages.setAdapter(packagesAdapter);
        DividerItemDecoration divider = new DividerItemDecoration(
                rvPackages.getContext(),
                manager.getOrientation()
        );

        rvPackages.addItemDecoration(divider);
        // Sets screen state code 5 before the request. The callbacks below replace it with 0, 2 or
        // 3.
        Common.controlViews(this, 5);
        Repository.getPackages().enqueue(this);


    }


    @Override
    public void onItemClicked(int position) {
        // A price of exactly 0 skips the payment screen: the package is requested straight from
        // the server, and success only shows a toast without reloading the list.
        if (list.get(position).getPrice() == 0) {
            kProgressHUD.show();
            Repository.paymentForPackages(list.get(position).getPackageId())
                    .enqueue(new ServerHandler.MyCallback<ServerResponse<List<PaymentUrlModel>>>() {
                        @Override
                        public void success(Response<ServerResponse<List<PaymentUrlModel>>>
                                                    response) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(PackagesActivity.this, R.string.get_free_ads,
                                            Toast.LENGTH_LONG).show();
                                }
                            });

                        }

                        @Override
                        public void unauthenticated(Response<?> response) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    kProgressHUD.dismiss();
                                    // This already runs on the UI thread, where
                                    // Activity.runOnUiThread executes its action immediately, so
                                    // unAuthorize runs right after the dialog is dismissed.
                                    runOnUiThread(() -> prefManger.unAuthorize(PackagesActivity.this));

                                }
                            });
                        }

                        @Override
                        public void clientError(Response<?> response) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    kProgressHUD.dismiss();
                                    Common.handleServerError(PackagesActivity.this, response.errorBody());
                                }
                            });

                        }

                        @Override
                        public void serverError(Response<?> response) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(PackagesActivity.this, R.string.error, Toast.LENGTH_LONG).show();


                                }
                            });

                        }

                        @Override
                        public void networkError(IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    kProgressHUD.dismiss();
                                    Toast.makeText(PackagesActivity.this, R.string.offline, Toast.LENGTH_LONG).show();

                                }
                            });

                        }

                        @Override
                        public void unexpectedError(Throwable e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    kProgressHUD.dismiss();
                                    Toast.makeText(PackagesActivity.this, R.string.error, Toast.LENGTH_LONG).show();

                                }
                            });

                        }

                    });
        } else {
            Intent intent  = new Intent(this,PaymentWebActivity.class);
            intent.putExtra("packageId",list.get(position).getPackageId());
            // Request code 512 is matched literally in onActivityResult, so the two values must
            // stay equal.
            startActivityForResult(intent,512);
        }

    }

    @Override
    public void success(Response<ServerResponse<PackagesResponse>> response) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Packages and the advert count both come from the same response data object and
                // are shown together.
                list.addAll(response.body().getData().getPackages());
                // Formats the count followed by the advert label with a single space between them,
                // for example a count of 3 followed by the translated advert word.
                tvAdsCount.setText(MessageFormat.format("{0} {1}", response.body().getData().getAdvCount(),
                        getText(R.string.advert)));
                packagesAdapter.notifyDataSetChanged();
                // Unlike the other list screens, there is no empty check here, so code 0 is set
                // even when no packages are returned.
                Common.controlViews(PackagesActivity.this, 0);


            }
        });

    }

    @Override
    public void unauthenticated(Response<?> response) {

        // An unauthenticated packages request hands off to PrefManger.unAuthorize without changing
        // the screen state.
        runOnUiThread(() -> prefManger.unAuthorize(PackagesActivity.this));
    }

    @Override
    public void clientError(Response<?> response) {

        runOnUiThread(() -> Common.controlViews(PackagesActivity.this, 3));

    }

    @Override
    public void serverError(Response<?> response) {

        runOnUiThread(() -> Common.controlViews(PackagesActivity.this, 3));

    }

    @Override
    public void networkError(IOException e) {

        // Network failure selects code 2, while the other failure callbacks use code 3.
        runOnUiThread(() -> Common.controlViews(PackagesActivity.this, 2));

    }

    @Override
    public void unexpectedError(Throwable e) {

        runOnUiThread(() ->  Common.controlViews(PackagesActivity.this, 3));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is called first so the base activity can deliver the result onward before this
        // screen reacts.
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 512 is handled. RESULT_OK shows one fixed message, and any other
        // result code, including a cancel, shows the other.
        if (requestCode == 512) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(PackagesActivity.this, "تمت عملية الشراء", Toast.LENGTH_SHORT).show();

            }else {

                Toast.makeText(PackagesActivity.this, "فشلت عملية الشراء", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
