/*
 * Collects bank details and an ID image from the user and sends them as a withdrawal request; the
 * balance passed in the "balance" extra is only displayed. The image is picked from the gallery
 * with GALLERY_CODE, and onActivityResult stores the file path that validate and uploadRequest
 * rely on. Checking out validates the three text fields and the image in order, then builds a
 * multipart map, shows a progress dialog and enqueues the request. Every callback dismisses the
 * dialog on the UI thread before reacting, and success closes the screen.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.FileUtils;
import com.garvavia.yoursale.layers.ValidationLayer;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public class CheckOutFinanceActivity extends AppCompatActivity {

    // global
    private int balance;
    /**
     * Request code that ties openGallery to the branch in onActivityResult.
     */
    private static final int GALLERY_CODE = 756;
    /**
     * Stays null until a gallery pick succeeds; validate refuses to upload while it is null.
     */
    private String idImagePath;
    KProgressHUD kProgressHUD;
    PrefManger prefManger;

    // bind
    EditText etAccountName, etBankAccount, etBankName;
    TextView tvUploadId, tvBalance, tvCheckOut;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        // The same pair of animations as in onBackPressed, used here on entry.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_check_out_finance);
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());
        balance = getIntent().getIntExtra("balance", 0);
        bind();
        init();
        onClicks();
    }


    private void bind() {
        prefManger = new PrefManger(this);
        kProgressHUD = Common.getDialog(this);
        etAccountName = findViewById(R.id.etAccountName);
        etBankAccount = findViewById(R.id.etBankAccount);
        etBankName = findViewById(R.id.etBankName);
        tvUploadId = findViewById(R.id.tvUploadId);
        tvBalance = findViewById(R.id.tvBalance);
        tvCheckOut = findViewById(R.id.tvCheckOut);
    }

    private void init() {
        // MessageFormat formats the int with locale grouping, so in an English locale a balance of
        // 1500 shows as "1,500" followed by the currency string.
        tvBalance.setText(MessageFormat.format("{0} {1}", balance, getString(R.string.kwd)));
    }

    private void onClicks() {
        tvUploadId.setOnClickListener(view -> openGallery(GALLERY_CODE));
        tvCheckOut.setOnClickListener(view -> {
            // uploadRequest runs only after validate passes, so idImagePath is non-null when the
            // File is built.
            if (validate()) {
                uploadRequest();
            }
        });
    }

    private void uploadRequest() {
        // Each text field is sent as a separate text/plain part under the key it is given in the
        // map below.
        RequestBody accountName = RequestBody.create(MediaType.parse("text/plain"), etAccountName.getText().toString());
        RequestBody bankAccount = RequestBody.create(MediaType.parse("text/plain"), etBankAccount.getText().toString());
        RequestBody bankName = RequestBody.create(MediaType.parse("text/plain"), etBankName.getText().toString());

        Map<String, RequestBody> map = new HashMap<>();
        map.put("account_name", accountName);
        map.put("bank_account_number", bankAccount);
        map.put("bank_name", bankName);
        // id
        File file = new File(idImagePath);
        String imageName =  String.valueOf(System.currentTimeMillis()) + 130;
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        String avatarName = "photo_" + imageName + ".jpg";
        // The key holds the field name image followed by a quoted filename attribute built from
        // avatarName, so the image part carries both a name and a .jpg file name.
        map.put("image\"; filename=\"" + avatarName + "\" ", requestFile);
        // Shown before enqueue; each callback below dismisses it, so no outcome leaves it on
        // screen.
        kProgressHUD.show();
        Repository.WithDraw(map).enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
            @Override
            public void success(Response<ServerResponse<List<Object>>> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();
                        AppLogger.log("success", response.body().getData().toString());
                        Toast.makeText(CheckOutFinanceActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                        // Leaves through the overridden onBackPressed so the exit animation plays.
                        onBackPressed();
                    }
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    // An unauthenticated answer is handed to PrefManger.unAuthorize instead of
                    // showing a toast.
                    prefManger.unAuthorize(CheckOutFinanceActivity.this);
                });
            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    // Client errors pass the error body to Common.handleServerError, which decides
                    // what the user sees.
                    Common.handleServerError(CheckOutFinanceActivity.this, response.errorBody());
                });
            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(CheckOutFinanceActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    // Network failures use the offline message; server and unexpected errors share
                    // the generic error message.
                    Toast.makeText(CheckOutFinanceActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void unexpectedError(Throwable t) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(CheckOutFinanceActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void openGallery(int code) {
        // Picks from external image storage; the chooser result comes back to onActivityResult
        // with the given code.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "إختر صورة"), code);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // A cancelled or different request leaves idImagePath unchanged, so an earlier pick stays
        // selected.
        if (resultCode == RESULT_OK && requestCode == GALLERY_CODE) {
            // The content URI is turned into a file path because uploadRequest reads the image
            // through java.io.File.
            idImagePath = FileUtils.getRealPath(this, data.getData());
        }
    }

    /**
     * Checks stop at the first failure, in this order: account name, account number, bank name,
     * then the ID image, which shows its own toast here.
     */
    private boolean validate() {
        if (!ValidationLayer.validateEmpty(etAccountName)) {
            return false;
        }
        if (!ValidationLayer.validateEmpty(etBankAccount)) {
            return false;
        }
        if (!ValidationLayer.validateEmpty(etBankName)) {
            return false;
        }
        if (idImagePath == null) {
            Toast.makeText(this, R.string.please_select_Id, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
