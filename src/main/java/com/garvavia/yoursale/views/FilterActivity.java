/*
 * Shows a filter screen for one category: it loads that category's option groups into a selectable
 * list, lets the user pick a place through two chained single-choice dialogs, takes a price range,
 * and opens FilterResultActivity with those choices as intent extras. onCreate binds views and
 * starts the options request with the activity itself as callback, and success then builds the
 * adapter. The place picker records a path of ids in placesList, whose last entry becomes the
 * "country" extra. On Done, validate turns the adapter's per-group selections back into option
 * ids, which Gson serializes to JSON.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.FeaturesAdapter;
import com.garvavia.yoursale.dialogs.SingleSelectDialog;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.CountryModel;
import com.garvavia.yoursale.models.OptionSelectModel;
import com.garvavia.yoursale.models.OptionsModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.multilevelview.OnRecyclerItemClickListener;
import com.multilevelview.models.RecyclerViewItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Acts as the callback for the category-options request, so success and the four error methods
 * below answer the call made in init.
 */
public class FilterActivity extends AppCompatActivity implements OnRecyclerItemClickListener, ServerHandler.MyCallback<ServerResponse<List<List<OptionsModel>>>> {
    RecyclerView rvFeatures;
    TextView btnDone;
    EditText etMinPrice;
    EditText etMaxPrice;
    TextView tvClearFilter;
    /**
     * Filled from the first inner list of the options response; its indexes line up with the
     * adapter's selection arrays, which validate depends on.
     */
    private List<OptionsModel> optionsModelList = new ArrayList<>();
    /**
     * Holds -1 when the launching intent carries no "categoryId"; that value is still sent to the
     * server and passed on to the results screen.
     */
    private int categoryId;
    /**
     * Assigned only in success, so it stays null until the options request has returned.
     */
    FeaturesAdapter featuresAdapter;
    KProgressHUD kProgressHUD;
    ImageView ivClear;
    /**
     * Path of chosen place ids, e.g. [home country, place] or [home country, place, sub-place];
     * only the last element is sent. It stays empty if the user never opens the picker.
     */
    List<Integer> placesList = new ArrayList<>();
    View viewPlace;
    TextView tvPlace;
    PrefManger prefManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so the inflated layout
        // and getString calls use the saved language.
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        findViewById(R.id.ivBack).setOnClickListener(view -> {
            onBackPressed();
        });
        kProgressHUD = Common.getDialog(this);
        prefManger = new PrefManger(this);
        categoryId = getIntent().getIntExtra("categoryId", -1);
        AppLogger.log("categoryId","-->"+categoryId);
        bind();
        init();
        onClicks();
    }

    private void bind() {
        rvFeatures = findViewById(R.id.rvFeatures);
        btnDone = findViewById(R.id.btnDone);
        etMinPrice = findViewById(R.id.etMinPrice);
        etMaxPrice = findViewById(R.id.etMaxPrice);
        ivClear = findViewById(R.id.ivClear);
        tvClearFilter = findViewById(R.id.tvClearFilter);
        viewPlace = findViewById(R.id.viewPlace);
        tvPlace = findViewById(R.id.tvPlace);
    }

    private void init() {
        rvFeatures.setLayoutManager(new LinearLayoutManager(this));
        rvFeatures.addItemDecoration(new DividerItemDecoration(rvFeatures.getContext(), DividerItemDecoration.VERTICAL));
        // Puts the screen into view state 5 while loading; success later switches to state 0, a
        // network error to 2 and any other failure to 3.
        Common.controlViews(this, 5);
        Repository.getCategoryOptions(categoryId).enqueue(this);
    }

    private void onClicks() {
        // Two-level place picker: first a country, then one of its places
        viewPlace.setOnClickListener(v -> {
            // Built fresh on each tap, so an abandoned pick never leaks into placesList; they are
            // copied over only when the second dialog gets a click.
            List<Integer> tempPlacesList = new ArrayList<>();
            List<String> tempPlacesListStrings = new ArrayList<>();
            kProgressHUD.show();
            // First level: asks for the places under the saved home country.
            Repository.getCountriesPlaces(prefManger.getCountryId()).enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>() {
                @Override
                public void success(Response<ServerResponse<List<CountryModel>>> response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            kProgressHUD.dismiss();
                            ArrayList<String> placeNames = new ArrayList<>();
                            // "All" sits at index 0, so dialog position pos maps to data index pos
                            // - 1; e.g. picking the third row (pos 2) reads data.get(1).
                            placeNames.add(getString(R.string.all));
                            for (CountryModel model : response.body().getData()) {
                                placeNames.add(model.getName());
                            }
                            SingleSelectDialog.dialog(FilterActivity.this, placeNames, "Select", new OnItemClicked() {
                                @Override
                                public void onItemClicked(int pos) {
                                    // A real place was picked: record the home country and this
                                    // place, then load that place's own sub-places for a second
                                    // dialog.
                                    if (pos != 0) {
                                        int id = response.body().getData().get(pos - 1).getCountryId();

                                        tempPlacesList.add(prefManger.getCountryId());
                                        tempPlacesList.add(id);

                                        tempPlacesListStrings.add(response.body().getData().get(pos - 1).getName());

                                        AppLogger.log("placeId", "--->"+id);

                                        kProgressHUD.show();
                                        // Second level: the same endpoint, now called with the
                                        // chosen place id.
                                        Repository.getCountriesPlaces(id).enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>() {
                                            @Override
                                            public void success(Response<ServerResponse<List<CountryModel>>> response) {
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        kProgressHUD.dismiss();
                                                        ArrayList<String> placeNames=new ArrayList<>();
                                                        placeNames.add(getString(R.string.all));
                                                        for (CountryModel model : response.body().getData()) {
                                                            placeNames.add(model.getName());
                                                        }
                                                        SingleSelectDialog.dialog(FilterActivity.this, placeNames, "Select", new OnItemClicked() {
                                                            @Override
                                                            public void onItemClicked(int pos) {
                                                                // Picking "All" here keeps the path at [home
                                                                // country, place], so the place itself becomes the
                                                                // filter; a real pick appends a third id.
                                                                if (pos != 0) {
                                                                    int id = response.body().getData().get(pos - 1).getCountryId();
                                                                    tempPlacesList.add(id);
                                                                    tempPlacesListStrings.add(response.body().getData().get(pos - 1).getName());
                                                                }
                                                                // Joins the chosen names with a leading space each,
                                                                // e.g. names "A" and "B" give " A B".
                                                                String selectedPlaceNames = "";
                                                                for (String s : tempPlacesListStrings) {
                                                                    selectedPlaceNames = selectedPlaceNames +" "+ s;
                                                                }
                                                                tvPlace.setText(selectedPlaceNames);
                                                                // Replaced rather than appended, so picking again
                                                                // overwrites the previous path.
                                                                placesList.clear();
                                                                placesList.addAll(tempPlacesList);
                                                            }
                                                        }).show();
                                                    }
                                                });
                                            }

                                            // Every failure of the second request only hides the
                                            // progress HUD and shows the generic error toast; the
                                            // place selection is left untouched.
                                            @Override
                                            public void unauthenticated(Response<?> response) {
                                                runOnUiThread(() -> {
                                                    kProgressHUD.dismiss();
                                                    Toast.makeText(FilterActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                                });
                                            }

                                            @Override
                                            public void clientError(Response<?> response) {
                                                runOnUiThread(() -> {
                                                    kProgressHUD.dismiss();
                                                    Toast.makeText(FilterActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                                });
                                            }

                                            @Override
                                            public void serverError(Response<?> response) {
                                                runOnUiThread(() -> {
                                                    kProgressHUD.dismiss();
                                                    Toast.makeText(FilterActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                                });
                                            }

                                            @Override
                                            public void networkError(IOException e) {
                                                runOnUiThread(() -> {
                                                    kProgressHUD.dismiss();
                                                    Toast.makeText(FilterActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                                });
                                            }

                                            @Override
                                            public void unexpectedError(Throwable t) {
                                                runOnUiThread(() -> {
                                                    kProgressHUD.dismiss();
                                                    Toast.makeText(FilterActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                                });
                                            }
                                        });
                                    } else {
                                        // "All" at the first level resets the path to just the
                                        // home country, so the results are filtered by that
                                        // country.
                                        tvPlace.setText(R.string.all);
                                        placesList.clear();
                                        placesList.add(prefManger.getCountryId());
                                    }

                                }
                            }).show();
                        }
                    });
                }

                // Failures of the first request behave the same as the second: HUD hidden, generic
                // toast, no change to placesList.
                @Override
                public void unauthenticated(Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(FilterActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void clientError(Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(FilterActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void serverError(Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(FilterActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void networkError(IOException e) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(FilterActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void unexpectedError(Throwable t) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(FilterActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        });

        // Clears only the two price fields; option and place choices stay.
        ivClear.setOnClickListener(view -> {
            etMaxPrice.setText("");
            etMinPrice.setText("");
        });
        // Resets option selections in the adapter; prices and place are kept.
        tvClearFilter.setOnClickListener(v -> {
            featuresAdapter.reset();
        });
        btnDone.setOnClickListener(view -> {
            Intent intent = new Intent(this, FilterResultActivity.class);

            // Option ids from every group with a selection; groups without one add nothing, so an
            // empty list is sent as "[]".
            List<Integer> optionIds = validate();
            String json = new Gson().toJson(optionIds);

            // Takes the deepest level of the place path, e.g. [7, 12, 30] sends 30; with no pick,
            // no "country" extra is added.
            if (placesList.size() != 0) {
                intent.putExtra("country", placesList.get(placesList.size() - 1));
            }
            intent.putExtra("featuresList", json);
            intent.putExtra("categoryId", categoryId);
            // Each bound is added only when its field is non-empty; if either fails to parse,
            // nothing is started and the user stays on this screen.
            try {
                if (!etMinPrice.getText().toString().isEmpty()) {
                    intent.putExtra("minPrice", Integer.parseInt(etMinPrice.getText().toString()));
                }
                if (!etMaxPrice.getText().toString().isEmpty()) {
                    intent.putExtra("maxPrice", Integer.parseInt(etMaxPrice.getText().toString()));
                }
            } catch (NumberFormatException e) {
                // a price too large for an int
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(intent);
        });
    }

    /**
     * Walks the adapter's selection array group by group, treating each stored value as an index
     * into that group's children, and collects those children's option ids in group order.
     */
    private List<Integer> validate() {
        List<Integer> selectedFeatures = new ArrayList<>();
        ArrayList<Integer>[] selections = featuresAdapter.getSelectedFeatures();
        for (int i = 0; i < selections.length; i++) {
            // A null or empty entry means no choice in that group, so it contributes no id.
            if (selections[i] == null || selections[i].size() == 0) {
                String validationMessage = getText(R.string.please_select) + " " + optionsModelList.get(i).getName();
            } else {
                for (int j = 0; j < selections[i].size(); j++) {
                    // Children are cast to OptionSelectModel to read the id; e.g. group 1 with
                    // selections [0, 2] adds the ids of its first and third children.
                    selectedFeatures.add(((OptionSelectModel) optionsModelList.get(i).getChildren().get(selections[i].get(j))).getOptionId());
                }
            }
        }
        return selectedFeatures;
    }

    /**
     * Required by OnRecyclerItemClickListener; clicks on list items need no handling here.
     */
    @Override
    public void onItemClick(View itemView, RecyclerViewItem item, int position) {

    }

    /**
     * Runs the UI work on the main thread, since the callback may arrive on another one.
     */
    @Override
    public void success(Response<ServerResponse<List<List<OptionsModel>>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first inner list of the response is used; it is appended to the
                // existing list, then the adapter is created over it and the screen switches to
                // state 0.
                optionsModelList.addAll(response.body().getData().get(0));
                featuresAdapter = new FeaturesAdapter(FilterActivity.this, optionsModelList, FilterActivity.this);
                rvFeatures.setAdapter(featuresAdapter);
                Common.controlViews(FilterActivity.this, 0);
            }
        });
    }

    /**
     * Authentication, client, server and unexpected failures all show view state 3; only
     * networkError uses a separate state.
     */
    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(FilterActivity.this, 3));
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> {
            Common.controlViews(FilterActivity.this, 3);
        });
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> {
            Common.controlViews(FilterActivity.this, 3);
        });
    }

    /**
     * Network failures get state 2, distinct from the state 3 used for the other failures.
     */
    @Override
    public void networkError(IOException e) {
        runOnUiThread(() -> {
            Common.controlViews(FilterActivity.this, 2);
        });
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> {
            Common.controlViews(FilterActivity.this, 3);
        });
    }
}
