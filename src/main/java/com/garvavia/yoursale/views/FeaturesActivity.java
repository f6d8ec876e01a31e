/*
 * Lets the user pick options in each feature group and returns the chosen option ids, as JSON, to
 * the activity that started it. Options come from the server when the intent carries a categoryId.
 * When categoryId is absent (-1), they come from a JSON list passed in the "options" extra. The
 * Done button runs validate, which requires at least one selection in every group. If validation
 * passes, it sets RESULT_OK with a "featureList" extra and finishes.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.FeaturesAdapter;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.OptionSelectModel;
import com.garvavia.yoursale.models.OptionsModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.multilevelview.OnRecyclerItemClickListener;
import com.multilevelview.models.RecyclerViewItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class FeaturesActivity extends AppCompatActivity implements OnRecyclerItemClickListener {

    /**
     * One entry per feature group; its index matches the index of the same group in the adapter's
     * getSelectedFeatures array.
     */
    private List<OptionsModel> optionsModelList =new ArrayList<>();
    RecyclerView rvFeatures;
    TextView btnDone;
    FeaturesAdapter featuresAdapter;
    /**
     * -1 means no category was passed, and the options arrive in the intent as JSON instead.
     */
    private int categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features);
        Common.setToolBar(this,R.string.other_features);
        categoryId=getIntent().getIntExtra("categoryId",-1);
        if (categoryId==-1){
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds OptionsModel objects
            // rather than untyped maps.
            optionsModelList =gson.fromJson(getIntent().getStringExtra("options"),
                    new TypeToken<List<OptionsModel>>() {}.getType());
        }
        bind();
        init();
        onClicks();
    }

    private void bind() {
        rvFeatures=findViewById(R.id.rvFeatures);
        btnDone=findViewById(R.id.btnDone);
    }

    private void init() {
        if (categoryId!=-1){
            // Sets the initial view state while the category options load.
            Common.controlViews(this, 5);
            Repository.getCategoryOptions(categoryId)
                    .enqueue(new ServerHandler.MyCallback<ServerResponse<List<List<OptionsModel>>>>() {
                        @Override
                        public void success(Response<ServerResponse<List<List<OptionsModel>>>> response) {

                            FeaturesActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    optionsModelList.clear();
                                    // Only the first inner list of the response data is used as
                                    // the feature groups.
                                    optionsModelList.addAll(response.body().getData().get(0));
                                    // On this path the adapter is created only once data arrives;
                                    // before that, featuresAdapter is not assigned.
                                    featuresAdapter=new FeaturesAdapter(FeaturesActivity.this, optionsModelList,FeaturesActivity.this);
                                    rvFeatures.setLayoutManager(new LinearLayoutManager(FeaturesActivity.this));
                                    rvFeatures.setAdapter(featuresAdapter);
                                    Common.controlViews(FeaturesActivity.this,0);
                                }
                            });
                        }

                        @Override
                        public void unauthenticated(Response<?> response) {
                            FeaturesActivity.this.runOnUiThread(() ->
                                    Common.controlViews(FeaturesActivity.this, 3));
                        }


                        @Override
                        public void clientError(Response<?> response) {
                            FeaturesActivity.this.runOnUiThread(() ->
                                    Common.controlViews(FeaturesActivity.this, 3));
                        }

                        @Override
                        public void serverError(Response<?> response) {
                            FeaturesActivity.this.runOnUiThread(() ->
                                    Common.controlViews(FeaturesActivity.this, 3));
                        }

                        @Override
                        public void networkError(IOException e) {
                            FeaturesActivity.this.runOnUiThread(
                                    () ->
                                            Common.controlViews(FeaturesActivity.this, 2));
                        }

                        @Override
                        public void unexpectedError(Throwable t) {
                            FeaturesActivity.this.runOnUiThread(
                                    () ->
                                            Common.controlViews(FeaturesActivity.this, 3));
                        }
                    });
        }else {
            // Options from the intent are already in optionsModelList, so the adapter is built
            // immediately.
            featuresAdapter=new FeaturesAdapter(this,optionsModelList,this);
            rvFeatures.setLayoutManager(new LinearLayoutManager(this));
            rvFeatures.setAdapter(featuresAdapter);
        }


    }

    private void onClicks() {
        btnDone.setOnClickListener(view -> {
            List<Integer> featureList = validate();
            // A null result means validate found an empty group and already showed a toast, so no
            // result is set and the screen stays open.
            if (featureList!=null){
                Gson gson=new Gson();
                // The ids are serialised as a JSON array, for example [12,15,30], for the caller
                // to parse.
                String featureJson=gson.toJson(featureList);
                Intent intent=new Intent();
                intent.putExtra("featureList",featureJson);
                setResult(RESULT_OK,intent);
                finish();
            }else {
                AppLogger.log("Features","null");
            }

        });
    }

    private List<Integer> validate() {
        List<Integer> featureList=new ArrayList<>();
        // Holds one list per group, and each list contains child positions within that group, not
        // option ids.
        ArrayList<Integer>[] selectedFeatures = featuresAdapter.getSelectedFeatures();
        for (int i = 0; i < selectedFeatures.length; i++) {
            ArrayList<Integer> selection=selectedFeatures[i];
            // The first group with no selection stops validation, names that group in a toast and
            // makes the method return null.
            if (selection==null||selection.size()==0){
                Toast.makeText(this, getText(R.string.please_select)+" "+optionsModelList.get(i).getName(), Toast.LENGTH_SHORT).show();
                featureList=null;
                break;
            }
            for (int j = 0; j < selection.size(); j++) {
                // Each selected position indexes the group's children, which are cast to
                // OptionSelectModel to read the id. For example, selection [0,2] adds the ids of
                // children 0 and 2.
                int selectedOptionId=((OptionSelectModel) optionsModelList.get(i).getChildren().get(selection.get(j))).getOptionId();
                AppLogger.log("Validation","-->"+selectedOptionId);
                featureList.add(selectedOptionId);
            }
        }
        return featureList;
    }

    /**
     * Selections are read from the adapter in validate rather than tracked in this click callback.
     */
    @Override
    public void onItemClick(View view, RecyclerViewItem item, int position) {

    }
}
