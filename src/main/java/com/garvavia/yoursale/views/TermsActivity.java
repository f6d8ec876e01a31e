/*
 * Shows one text page fetched from the server by the pageName extra and renders the returned HTML
 * into a TextView. The type extra picks the title: 0 for terms and conditions, 1 for about. Any
 * other value, including the default -1, leaves the layout's own title. The activity is its own
 * request callback. It moves the view state from 5 to 0 on success, to 2 on a network failure, and
 * to 3 on every other failure.
 */
package com.garvavia.yoursale.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;

import java.io.IOException;

import retrofit2.Response;

public class TermsActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<String>> {

    TextView tvContent, tvTitle;
    ImageView ivBack;
    private int type;
    private String pageName;
    private PrefManger prefManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.setLocale(TermsActivity.this, new PrefManger(TermsActivity.this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        type = getIntent().getIntExtra("type", -1);
        pageName = getIntent().getStringExtra("pageName");
        prefManger = new PrefManger(TermsActivity.this);
        bind();
        init();

        // Set after bind, because bind is what looks up ivBack.
        ivBack.setOnClickListener(v -> onBackPressed());
    }

    private void bind() {
        tvTitle = findViewById(R.id.tvTitle);
        ivBack = findViewById(R.id.ivBack);
        tvContent = findViewById(R.id.tvContent);
    }

    private void init() {
        switch (type) {
            case 0:
                tvTitle.setText(getString(R.string.terms_and_conditions));
                break;

            case 1:
                tvTitle.setText(getString(R.string.about_our_app));
                break;
        }
        Common.controlViews(this,5);
        Repository.getPages(pageName).enqueue(this);
    }

    @Override
    public void success(final Response<ServerResponse<String>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Html.fromHtml turns the returned markup into styled text, so the tags are not
                // shown literally.
                tvContent.setText(Html.fromHtml(response.body().getData()));
                Common.controlViews(TermsActivity.this,0);
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        // Unlike the category picker, an unauthenticated answer here shows the generic error state
        // 3 and does not touch the stored session.
        runOnUiThread(() -> Common.controlViews(TermsActivity.this,3));
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(TermsActivity.this,3));
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(TermsActivity.this,3));
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() -> Common.controlViews(TermsActivity.this,2));
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> Common.controlViews(TermsActivity.this,3));
    }
}
