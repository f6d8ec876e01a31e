/*
 * Shows the signed-in user's profile, fetched from the server. onCreate applies the saved
 * language, inflates the layout and calls bind, which finds the views and starts the profile
 * request with this activity as the callback. Each callback runs its work through runOnUiThread. A
 * success fills the views from the first user in the response and wires up the copy button.
 * Failures only pass a code to Common.controlViews, and an unauthenticated reply also shows an
 * error toast.
 */
package com.garvavia.yoursale.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.IntentsForActions;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public class UserProfileActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<List<UserModel>>> {
    ImageView ivProfile;
    TextView tvUserName,tvCountry,tvCode,btnCopy,tvPhone;
    private UserModel model;
    PrefManger prefManger;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate and setContentView, so the saved language is in place
        // before the layout is inflated.
        Common.setLocale(this,new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Common.setToolBar(this,R.string.profile);
        bind();
    }

    private void bind() {
        prefManger = new PrefManger(this);
        ivProfile = findViewById(R.id.ivProfile);
        tvUserName = findViewById(R.id.tvUserName);
        tvCountry = findViewById(R.id.tvCountry);
        tvCode = findViewById(R.id.tvCode);
        btnCopy = findViewById(R.id.btnCopy);
        tvPhone = findViewById(R.id.tvPhone);

        Common.controlViews(this,5);
        // The request is sent only after every view is found, because the success callback writes
        // into these fields.
        Repository.getProfile().enqueue(this);

    }

    /**
     * Expects model and model.getCountry() to be non-null; it is called only from success, after
     * model is set.
     */
    private void init() {
        PicassoClass.setImage(model.getUserImg(),ivProfile);
        tvUserName.setText(model.getUsername());
        tvCountry.setText(model.getCountry().getName());
        tvCode.setText(String.valueOf(model.getAgentCode()));
        tvPhone.setText(String.valueOf(model.getPhone()));

    }

    /**
     * The listener is attached only once the profile has loaded, and it copies whatever text
     * tvCode holds at click time.
     */
    private void onClicks() {
        btnCopy.setOnClickListener(view -> IntentsForActions.copyText(this,tvCode.getText().toString()));

    }

    @Override
    public void success(Response<ServerResponse<List<UserModel>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses only the first list element, so the body, its data and at least one entry
                // must be present.
                model = response.body().getData().get(0);
                init();
                onClicks();

                // Code 0 is passed only after every field has been filled.
                Common.controlViews(UserProfileActivity.this,0);
            }
        });


    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Common.controlViews(UserProfileActivity.this,3);
                Toast.makeText(UserProfileActivity.this, R.string.error,Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(this,3));

    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(this,3));

    }

    @Override
    public void networkError(IOException e) {
        // An IOException passes code 2, while all other failure callbacks pass 3.
        runOnUiThread(() -> Common.controlViews(this,2));

    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> Common.controlViews(this,3));

    }
}
