/*
 * Shows a contact screen that loads contact details from the server as key-value pairs, fills the
 * phone and email labels from them, and lets the user open social, call and email actions or
 * submit a message form. onCreate sets the locale, binds views, starts the contact request and
 * wires clicks. The activity itself is the callback for that request: success stores the list in
 * contactDetails, which updateUi and every click handler read through getFromList. The message
 * form is validated, then sent with its own anonymous callback that dismisses the progress dialog
 * on every outcome.
 */
package com.garvavia.yoursale.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.IntentsForActions;
import com.garvavia.yoursale.layers.ValidationLayer;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.KeyValueModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ContactUsActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<List<KeyValueModel>>> {
    ImageView ivBack, ivTwitter, ivInsta, ivSnap, ivYouTube;
    TextView tvPhone, tvEmail,tvSubmit;
    View viewCall, viewEmail;
    EditText etName,etEmail,etMessage;
    KProgressHUD kProgressHUD;
    private PrefManger prefManger;
    /**
     * Starts as an empty list rather than null so getFromList can run before the server replies;
     * success replaces it with the server's list.
     */
    private List<KeyValueModel> contactDetails=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set language
        Common.setLocale(this,new PrefManger(this).getSettingLanguage());

        // Common.setLocale runs before super.onCreate and setContentView so whatever it changes is
        // in place before the layout is inflated.
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_contact_us);
        // Order matters: bind fills the view fields and the progress dialog that the request
        // callbacks started in init and the listeners set in onClicks rely on.
        bind();
        init();
        onClicks();
    }

    // find view by id
    private void bind() {
        prefManger=new PrefManger(this);
        kProgressHUD= Common.getDialog(this);
        ivBack = findViewById(R.id.ivBack);
        tvPhone = findViewById(R.id.tvPhone);
        tvEmail = findViewById(R.id.tvEmail);
        viewCall = findViewById(R.id.viewCall);
        viewEmail = findViewById(R.id.viewEmail);
        ivTwitter = findViewById(R.id.ivTwitter);
        ivInsta = findViewById(R.id.ivInsta);
        ivSnap = findViewById(R.id.ivSnap);
        ivYouTube = findViewById(R.id.ivYouTube);
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etMessage = findViewById(R.id.etMessage);
        tvSubmit = findViewById(R.id.tvSubmit);
    }


    private void init() {
        // Common.controlViews gets 5 here, 0 once the details load, 2 on a network failure and 3
        // on the other failures.
        Common.controlViews(this,5);
        Repository.getContactUs().enqueue(this);
    }

    // on click for views
    private void onClicks() {
        ivBack.setOnClickListener(v -> onBackPressed());
        // Each handler looks its key up at click time, so a tap before the details arrive gets the
        // fallback string from getFromList.
        ivTwitter.setOnClickListener(v -> IntentsForActions.twitter(this,getFromList("twitter")));
        ivInsta.setOnClickListener(v -> IntentsForActions.instgram(this,getFromList("instagram")));
        ivSnap.setOnClickListener(v -> IntentsForActions.snapChat(this,getFromList("snapChat")));
        ivYouTube.setOnClickListener(v -> IntentsForActions.youtube(this,getFromList("youtube")));
        viewCall.setOnClickListener(v -> IntentsForActions.callNumber(this,getFromList("mobile")));
        viewEmail.setOnClickListener(v -> IntentsForActions.email(this,getFromList("email")));
        tvSubmit.setOnClickListener(v -> sendMessage());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Repeats the entry transition on exit so leaving the screen animates the same way.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }


    @Override
    public void success(final Response<ServerResponse<List<KeyValueModel>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread puts the view updates on the main thread and runs them at once if
                // already there.
                contactDetails = response.body().getData();
                updateUi();
            }
        });

    }

    @Override
    public void unauthenticated(Response<?> response) {
       runOnUiThread(()->Common.controlViews(this,3));
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(()->Common.controlViews(this,3));
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(()->Common.controlViews(this,3));
    }

    @Override
    public void networkError(IOException e) {
        // Network failures pass a different controlViews code than the other failure callbacks.
        runOnUiThread(()->Common.controlViews(this,2));
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(()->Common.controlViews(this,3));
    }


    private void updateUi() {
            tvPhone.setText(getFromList("mobile"));
            tvEmail.setText(getFromList("email"));
            Common.controlViews(this,0);

    }
    // get value from the list of key value with certain key
    private String getFromList(String key) {
        // The first match wins and keys are compared ignoring case, so a server key "Mobile" still
        // matches "mobile" and later duplicates are ignored.
        for (KeyValueModel item:contactDetails) {
            if (item.getKey().equalsIgnoreCase(key))
                return item.getValue();
        }
        // Returned for an empty list or a missing key and passed on to the intents unchanged.
        return "sample_handle";
    }

    private void sendMessage() {
        if (validate())
        {
            // Every callback below dismisses this dialog, so it does not stay up after a reply or
            // a failure.
            kProgressHUD.show();
            Repository.sendMessage(etName.getText().toString(),etEmail.getText().toString(),etMessage.getText().toString()).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
                @Override
                public void success(Response<ServerResponse<Object>> response) {
                    runOnUiThread(()->{
                        kProgressHUD.dismiss();
                        Toast.makeText(ContactUsActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                        // The fields are cleared only on success, so after any error the user's
                        // input stays for a retry.
                        etMessage.setText("");
                        etEmail.setText("");
                        etName.setText("");
                    });

                }

                @Override
                public void unauthenticated(Response<?> response) {
                   runOnUiThread(()->{
                       kProgressHUD.dismiss();
                       Toast.makeText(ContactUsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                   });
                }

                @Override
                public void clientError(Response<?> response) {

                   runOnUiThread(()->{
                       kProgressHUD.dismiss();
                       // Client errors hand the error body to Common.handleServerError instead of
                       // showing the generic error toast used by the other failures.
                       Common.handleServerError(ContactUsActivity.this,response.errorBody());
                   });
                }

                @Override
                public void serverError(Response<?> response) {
                   runOnUiThread(()->{
                       kProgressHUD.dismiss();
                       Toast.makeText(ContactUsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                   });
                }

                @Override
                public void networkError(IOException e) {
                    runOnUiThread(()->{
                        kProgressHUD.dismiss();
                        Toast.makeText(ContactUsActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void unexpectedError(Throwable t) {
                    runOnUiThread(()->{
                        kProgressHUD.dismiss();
                        Toast.makeText(ContactUsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        }

    }

    private boolean validate() {
        // && short-circuits, so checking stops at the first field that fails, in the order name,
        // email, message.
        return ValidationLayer.validateEmpty(etName) && ValidationLayer.validateEmail(etEmail) && ValidationLayer.validateEmpty(etMessage);
    }
}
