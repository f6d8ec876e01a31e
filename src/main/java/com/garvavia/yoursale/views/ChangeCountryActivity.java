/*
 * Lets the user pick a country from a list loaded from the server, stores the choice in
 * preferences and moves on to MainActivity. onCreate applies the saved language and reads the
 * "from" extra. bind may then redirect straight to MainActivity, while init fills the RecyclerView
 * and requests the countries. The activity is its own click listener and network callback: success
 * appends to the same list the adapter holds, and a click reads that list by position.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.CountryAdapter;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.CountryModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ChangeCountryActivity extends AppCompatActivity implements OnItemClicked, ServerHandler.MyCallback<ServerResponse<List<CountryModel>>> {
    PrefManger prefManger;
    // intent
    int from;
    // bind
    RecyclerView rvCountry;

    // global
    private List<CountryModel> list = new ArrayList<>();
    CountryAdapter countryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the inflated layout uses the stored
        // language.
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_country);
        // A missing extra gives 0, the value that allows the automatic skip in bind.
        from = getIntent().getIntExtra("from", 0);
        bind();
        init();
    }

    private void bind() {
        prefManger = new PrefManger(this);
        rvCountry = findViewById(R.id.rvCountry);
        // With from at 0 and the flag already set by an earlier onItemClicked, the screen finishes
        // and opens MainActivity; init still runs afterwards and enqueues the country request.
        if (from == 0 && prefManger.getHasSelectLanguage()) {
            Intent intent = new Intent(ChangeCountryActivity.this, MainActivity.class);
            finish();
            startActivity(intent);
        }
    }

    private void init() {
        // The adapter gets the list instance itself, so the later addAll plus notifyDataSetChanged
        // is enough to show the loaded rows.
        countryAdapter = new CountryAdapter(this, list, this);

        rvCountry.setLayoutManager(new LinearLayoutManager(this));
        rvCountry.addItemDecoration(new DividerItemDecoration(rvCountry.getContext(), DividerItemDecoration.VERTICAL));
        rvCountry.setAdapter(countryAdapter);
        Common.controlViews(this, 5);

        Repository.getCountries().enqueue(this);
    }

    @Override
    public void onItemClicked(int position) {
        CountryModel model = list.get(position);
        prefManger.setCountryId(model.getCountryId());
        // Sets the flag that bind checks, so a later launch with from at 0 goes straight to
        // MainActivity.
        prefManger.setHasSelectLanguage(true);
        Intent intent = new Intent(ChangeCountryActivity.this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    @Override
    public void success(Response<ServerResponse<List<CountryModel>>> response) {
        // Callbacks are moved onto the UI thread before they touch the adapter or views.
        runOnUiThread(() -> {
            list.addAll(response.body().getData());
            countryAdapter.notifyDataSetChanged();
            Common.controlViews(this, 0);
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(this, 3));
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
        // Network failures pass 2 to controlViews; every other failure here passes 3.
        runOnUiThread(() -> Common.controlViews(this, 2));
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> Common.controlViews(this, 3));
    }
}
