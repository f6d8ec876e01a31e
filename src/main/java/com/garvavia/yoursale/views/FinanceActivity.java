/*
 * Shows the user's balance summary and a list of reports, all fetched in one request. init shows a
 * pending state and sends getUserBalance with the activity itself as the callback. On success,
 * updateUi fills the text views and the report list; each failure either switches the screen to a
 * status view or logs the user out. The agent balance from that answer is kept so that the
 * checkout button can refuse when it is zero.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.FinanceAdapter;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.BalanceModel;
import com.garvavia.yoursale.models.ReportModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class FinanceActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<BalanceModel>> {
    RecyclerView rvFinance;
    TextView tvArchive;
    TextView tvCheckOut;
    TextView tvClientsCount;
    TextView tvBalance;
    TextView tvCurrency1;
    TextView tvAgentBalance;
    TextView tvCurrency2;
    TextView tvFreeAds;
    FinanceAdapter financeAdapter;
    private List<ReportModel> list = new ArrayList<>();
    PrefManger prefManger;
    /**
     * Agent balance from the last successful answer; it stays 0 until then, so checkout is refused
     * before data arrives.
     */
    private int agentBalance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate so the layout inflates in the chosen language.
        Common.setLocale(this,new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);

        setContentView(R.layout.activity_finance);
        findViewById(R.id.ivBack).setOnClickListener(view -> onBackPressed());
        bind();
        init();
        onClicks();
    }

    /**
     * super finishes the activity first, and the transition is overridden afterwards so the slide
     * pair replaces the default exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    private void bind() {
        prefManger=new PrefManger(this);
        rvFinance = findViewById(R.id.rvFinance);
        tvArchive = findViewById(R.id.tvArchive);
        tvCheckOut = findViewById(R.id.tvCheckOut);
        tvClientsCount = findViewById(R.id.tvClientsCount);
        tvBalance = findViewById(R.id.tvBalance);
        tvCurrency1 = findViewById(R.id.tvCurrency1);
        tvAgentBalance = findViewById(R.id.tvAgentBalance);
        tvCurrency2 = findViewById(R.id.tvCurrency2);
        tvFreeAds = findViewById(R.id.tvFreeAds);
    }

    private void onClicks() {
        tvArchive.setOnClickListener((view -> {
            startActivity(new Intent(this, ProcesesArchiveActivity.class));
        }));
        tvCheckOut.setOnClickListener((view -> {
            // Checkout opens only for a non-zero agent balance, which is passed as the "balance"
            // extra.
            if (agentBalance != 0) {
                Intent intent = new Intent(this, CheckOutFinanceActivity.class);
                intent.putExtra("balance", agentBalance);
                startActivity(intent);
            } else
                Toast.makeText(this, R.string.no_enough_balance, Toast.LENGTH_SHORT).show();

        }));
    }

    private void init() {
        financeAdapter = new FinanceAdapter(this, list);
        rvFinance.setLayoutManager(new LinearLayoutManager(this));
        rvFinance.setAdapter(financeAdapter);
        Common.controlViews(this,5);

        // The request starts after the adapter is attached, because success appends reports to
        // list and notifies that adapter.
        Repository.getUserBalance().enqueue(this);
    }

    @Override
    public void success(Response<ServerResponse<BalanceModel>> response) {
        runOnUiThread(() -> {
            // updateUi runs on the UI thread because it sets text views and notifies the adapter.
            updateUi(response.body().getData());
            Common.controlViews(this,0);

        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> {
            // An unauthenticated answer is handed to PrefManger.unAuthorize instead of showing an
            // error state.
            prefManger.unAuthorize(this);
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
            // Network failures use state 2; all the other failures use state 3.
            Common.controlViews(this,2);
        });

    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> {
            Common.controlViews(this,3);
        });

    }

    private void updateUi(BalanceModel model) {
        agentBalance = model.getAgentBalance();
        // Numbers go through String.valueOf so that setText receives text rather than an int,
        // which it would treat as a resource id.
        tvAgentBalance.setText(String.valueOf(model.getAgentBalance()));
        tvBalance.setText(String.valueOf(model.getBalance()));
        tvClientsCount.setText(String.valueOf(model.getNumberOfUsers()));
        // The same currency is shown beside both balances.
        tvCurrency1.setText(String.valueOf(model.getCurrency()));
        tvCurrency2.setText(String.valueOf(model.getCurrency()));
        tvFreeAds.setText(String.valueOf(model.getAdvCount()));
        // Reports are appended to the list the adapter was built with, and then the adapter is
        // notified.
        list.addAll(model.getReports());
        financeAdapter.notifyDataSetChanged();
    }
}
