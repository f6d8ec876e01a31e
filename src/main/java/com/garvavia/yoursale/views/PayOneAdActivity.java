/*
 * Opens a web payment page for one advert and reports the outcome to the calling activity.
 * onCreate reads the price extra and calls bind, which enqueues Repository.paymentForAdvert. On
 * success, the first payment URL returned is stored in url and init loads it into the WebView.
 * AppWebViewClients then intercepts navigations: a URL under the advert payment return prefix
 * finishes the activity with RESULT_OK or RESULT_CANCELED and a "result" extra of 1 or 0, and any
 * other URL loads in the same WebView. A load error shows a dialog whose button restarts the
 * activity with its original intent.
 */
package com.garvavia.yoursale.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.PaymentUrlModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public class PayOneAdActivity extends AppCompatActivity {

    /**
     * Created in bind and used by the unauthenticated callback.
     */
    PrefManger prefManger;

    private WebView webView;

    ProgressBar progress;


    /**
     * Payment page address from the server response; it stays null until the success callback sets
     * it, and init runs only after that.
     */
    private String url;
    /**
     * Read from the "totalPrice" extra, -1 when the caller sent none, and passed unchanged to the
     * payment request.
     */
    private int totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate but before setContentView, so the inflated layout uses the
        // saved language.
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());

        totalPrice = getIntent().getIntExtra("totalPrice", -1);

        setContentView(R.layout.activity_payment_web);
        bind();
    }

    private void bind() {
        prefManger = new PrefManger(this);
        webView = findViewById(R.id.webView);
        progress = findViewById(R.id.progress);
        // Hidden until a navigation is intercepted; onPageFinished hides it again.
        progress.setVisibility(View.GONE);
        {


            // Common.controlViews gets 5 before the request, then 0, 2 or 3 depending on how the
            // request ends.
            Common.controlViews(this, 5);

            Repository.paymentForAdvert(totalPrice).enqueue(new ServerHandler.MyCallback<ServerResponse<List<PaymentUrlModel>>>() {
                @Override
                public void success(Response<ServerResponse<List<PaymentUrlModel>>> response) {
                    // View and WebView work is posted with runOnUiThread so it runs on the main
                    // thread whichever thread calls success.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only the first element of the data list is used; an empty list makes
                            // get(0) throw IndexOutOfBoundsException.
                            url = response.body().getData().get(0).getPaymentURL();
                            AppLogger.log("Url", "-> " + url);
                            init();
                            Common.controlViews(PayOneAdActivity.this, 0);
                        }
                    });
                }

                @Override
                public void unauthenticated(Response<?> response) {
                    // Delegates to PrefManger.unAuthorize with this activity; no view code is
                    // passed.
                    runOnUiThread(() -> prefManger.unAuthorize(PayOneAdActivity.this));
                }

                @Override
                public void clientError(Response<?> response) {
                    // Client errors, server errors and unexpected exceptions all pass 3; only
                    // network failures pass 2.
                    runOnUiThread(() -> Common.controlViews(PayOneAdActivity.this, 3));

                }

                @Override
                public void serverError(Response<?> response) {
                    runOnUiThread(() -> Common.controlViews(PayOneAdActivity.this, 3));

                }

                @Override
                public void networkError(IOException e) {
                    runOnUiThread(() -> Common.controlViews(PayOneAdActivity.this, 2));

                }

                @Override
                public void unexpectedError(Throwable e) {
                    AppLogger.log("Exeption", "-->" + e.getMessage());
                    runOnUiThread(() -> Common.controlViews(PayOneAdActivity.this, 3));

                }
            });
        }

    }


    private void init() {
        // The client is attached before loadUrl so the first page's finish and error callbacks
        // reach AppWebViewClients.
        webView.setWebViewClient(new AppWebViewClients());
        webView.loadUrl(url);


        // Turns on JavaScript, app cache, DOM storage and database storage for the payment page.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

    }

    /**
     * Inner class, so it can use progress, webView, setResult and finish of the enclosing
     * activity.
     */
    public class AppWebViewClients extends WebViewClient {
        AppWebViewClients() {
        }

        /**
         * Always returns true, so WebView never follows a URL on its own; non-return URLs are
         * loaded explicitly below.
         */
        @Override

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progress.setVisibility(View.VISIBLE);
            webView.clearView();
            // For example, a return URL ending in "?Result=CAPTURED" gives RESULT_OK with result
            // 1, while "?Result=FAILED", a missing Result (equals on null is false) or any URL
            // containing "error" gives RESULT_CANCELED with result 0.
            if (url.startsWith("http://shop.example/adv/payment/")) {
                AppLogger.log("Uel","COntaun");
                Uri uri = Uri.parse(url);
                uri.getQueryParameterNames();


                AppLogger.log("payment", "--->" + uri.getQueryParameter("Result"));

                // Only the return address with the result of a paid payment counts as paid.
                if (url.contains("error") || !"CAPTURED".equals(uri.getQueryParameter("Result"))) {
                    Intent intent = new Intent();
                    intent.putExtra("result", 0);
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("result", 1);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else {
                // Loading every other address here keeps the whole checkout inside this WebView.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progress.setVisibility(View.GONE);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Each WebView call is wrapped so an exception from it still lets the dialog below
            // appear.
            try {
                webView.stopLoading();
            } catch (Exception e) {
            }
            try {
                webView.clearView();
            } catch (Exception e) {
            }

            if (webView.canGoBack()) {
                webView.goBack();
            }
            // A blank page replaces the failed one behind the dialog.
            webView.loadUrl("about:blank");

            android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(PayOneAdActivity.this).create();
            alertDialog.setTitle("خطاً");
            alertDialog.setMessage("حدث خطا ما .. تأكد من الاتصال بالانترنت");
            // The button finishes and restarts this activity with the same intent, so the
            // totalPrice extra is reused and a new payment URL is requested.
            alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE, "حاول مجددا",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });

            alertDialog.show();

            super.onReceivedError(webView, errorCode, description, failingUrl);

        }
    }
}
