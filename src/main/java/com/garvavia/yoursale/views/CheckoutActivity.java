/*
 * Lets the user choose an ad type and a payment method for the advert given in the "advertId"
 * extra, then returns the choice to the caller. init hides the card option for accounts whose type
 * is not "user" and requests the price table; success stores it in model, and updateUi fills the
 * labels. Each radio group writes one string field and calls changeValue, which rewrites the total
 * from model. On checkout, non-card payments return public_used, public_type and advertId at once.
 * Card payment first opens PayOneAdActivity and returns, with payedAdvert set, only after that
 * screen reports RESULT_OK.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.AdvertPriceModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;

import java.io.IOException;
import java.text.MessageFormat;

import retrofit2.Response;

public class CheckoutActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<AdvertPriceModel>> {
    //global
    private int advertId;
    private AdvertPriceModel model;
    /**
     * The start values match what updateUi first shows, a normal ad paid with the ad count, so a
     * checkout without touching the radio groups returns adv_count and normal_ad.
     */
    String public_used = "adv_count", public_type = "normal_ad";
    PrefManger prefManger;
    // bind
    TextView tvName, tvTotal;
    RadioGroup rgType, rgPayment;
    TextView tvCheckOut;
    RadioButton rbPayAds, rbPayCredit, rbPayVisa;
    /**
     * Holds the money price of the selected type; only the balance and VISA branches of
     * changeValue set it, so it stays -1 until one of them runs.
     */
    private int payedPrice = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // When the extra is missing, -1 is passed back unchanged in the result.
        advertId = getIntent().getIntExtra("advertId", -1);
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());
        bind();
        init();
        onClicks();
    }

    private void bind() {
        prefManger = new PrefManger(this);
        tvName = findViewById(R.id.tvName);
        tvTotal = findViewById(R.id.tvTotal);
        rgType = findViewById(R.id.rgType);
        rgPayment = findViewById(R.id.rgPayment);
        tvCheckOut = findViewById(R.id.tvCheckOut);
        rbPayAds = findViewById(R.id.rbPayAds);
        rbPayCredit = findViewById(R.id.rbPayCredit);
        rbPayVisa = findViewById(R.id.rbPayVisa);
    }

    private void init() {
        // The card option stays visible only for accounts whose type equals "user", ignoring case.
        if (!prefManger.getUserData().getAccountType().equalsIgnoreCase("user")) {
            rbPayVisa.setVisibility(View.GONE);
        }
        Common.controlViews(this, 5);
        Repository.getAdvertPrice().enqueue(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 569 is the request code used when PayOneAdActivity is started from onClicks.
        if (requestCode == 569) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("public_used", public_used);
                intent.putExtra("public_type", public_type);
                intent.putExtra("advertId", advertId);
                // payedAdvert tells the caller that the card payment already went through; the
                // non-card result in onClicks leaves it out.
                intent.putExtra("payedAdvert", true);
                setResult(RESULT_OK, intent);
                finish();
                Toast.makeText(this, "تمت عملية الشراء", Toast.LENGTH_SHORT).show();


            } else {
                Toast.makeText(this, "فشلت عملية الشراء", Toast.LENGTH_SHORT).show();

            }
        }
    }

    private void onClicks() {
        tvCheckOut.setOnClickListener(v -> {
            // Any method other than VISA returns immediately; VISA needs the payment screen first.
            if (!public_used.equalsIgnoreCase("VISA")) {

                Intent intent = new Intent();
                intent.putExtra("public_used", public_used);
                intent.putExtra("public_type", public_type);
                intent.putExtra("advertId", advertId);
                setResult(RESULT_OK, intent);
                finish();
            } else {

                Intent intent = new Intent(this, PayOneAdActivity.class);
                // Choosing VISA has already called changeValue, so payedPrice is the price of the
                // selected type, for example the Feature_ad price when the special option is
                // checked.
                intent.putExtra("totalPrice", payedPrice);
                startActivityForResult(intent, 569);
                AppLogger.log("AMOUT", "-->" + payedPrice);

            }
        });
        // Maps each ad-type radio button to the type string sent back to the caller; an unknown id
        // keeps the previous value.
        rgType.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rbNormal:
                    public_type = "normal_ad";
                    break;
                case R.id.rbPinned:
                    public_type = "installed_ad";
                    break;
                case R.id.rbSpecial:
                    public_type = "Feature_ad";
                    break;
            }
            changeValue();
        });
        rgPayment.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rbPayAds:
                    public_used = "adv_count";
                    break;
                case R.id.rbPayCredit:
                    public_used = "balance";
                    break;
                case R.id.rbPayVisa:
                    public_used = "VISA";
                    break;
            }
            changeValue();
        });
    }

    /**
     * Picks the total from model by payment method and ad type. adv_count shows the type's
     * ad-count cost with the advert label. balance and VISA show the type's money price with the
     * server's currency and also record it in payedPrice; for example, balance with installed_ad
     * shows installedAd's price and sets payedPrice to it. It reads model, which success fills.
     */
    private void changeValue() {
        if (public_used.equalsIgnoreCase("adv_count")) {
            if (public_type.equalsIgnoreCase("normal_ad")) {
                tvTotal.setText(MessageFormat.format("{0} {1}", model.getNormalAd().getWithAdv(), getString(R.string.advert)));
            } else if (public_type.equalsIgnoreCase("Feature_ad")) {
                tvTotal.setText(MessageFormat.format("{0} {1}", model.getFeatureAd().getWithAdv(), getString(R.string.advert)));
            } else if (public_type.equalsIgnoreCase("installed_ad")) {
                tvTotal.setText(MessageFormat.format("{0} {1}", model.getInstalledAd().getWithAdv(), getString(R.string.advert)));
            }
        } else if (public_used.equalsIgnoreCase("balance")) {
            if (public_type.equalsIgnoreCase("normal_ad")) {
                payedPrice = model.getNormalAd().getWithPrice();
                tvTotal.setText(MessageFormat.format("{0} {1}", model.getNormalAd().getWithPrice(), model.getCurrency()));
            } else if (public_type.equalsIgnoreCase("Feature_ad")) {
                payedPrice = model.getFeatureAd().getWithPrice();
                tvTotal.setText(MessageFormat.format("{0} {1}", model.getFeatureAd().getWithPrice(), model.getCurrency()));
            } else if (public_type.equalsIgnoreCase("installed_ad")) {
                payedPrice = model.getInstalledAd().getWithPrice();
                tvTotal.setText(MessageFormat.format("{0} {1}", model.getInstalledAd().getWithPrice(), model.getCurrency()));
            }
        } else if (public_used.equalsIgnoreCase("VISA")) {
            if (public_type.equalsIgnoreCase("normal_ad")) {
                payedPrice = model.getNormalAd().getWithPrice();
                tvTotal.setText(MessageFormat.format("{0} {1}", model.getNormalAd().getWithPrice(), model.getCurrency()));
            } else if (public_type.equalsIgnoreCase("Feature_ad")) {
                payedPrice = model.getFeatureAd().getWithPrice();
                tvTotal.setText(MessageFormat.format("{0} {1}", model.getFeatureAd().getWithPrice(), model.getCurrency()));
            } else if (public_type.equalsIgnoreCase("installed_ad")) {
                payedPrice = model.getInstalledAd().getWithPrice();
                tvTotal.setText(MessageFormat.format("{0} {1}", model.getInstalledAd().getWithPrice(), model.getCurrency()));
            }
        }
    }

    @Override
    public void success(Response<ServerResponse<AdvertPriceModel>> response) {
        runOnUiThread(() -> {
            // model is set before updateUi, which reads it for every label.
            model = response.body().getData();
            updateUi();
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        // An unauthenticated answer goes to PrefManger.unAuthorize rather than to the error state
        // used by the other failures.
        runOnUiThread(() -> prefManger.unAuthorize(this));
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
        // Network failures pass 2 to controlViews; the other failures pass 3.
        runOnUiThread(() -> Common.controlViews(this, 2));
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> Common.controlViews(this, 3));
    }

    private void updateUi() {
        // Shows the user's remaining ad count and balance beside the two non-card options.
        rbPayAds.setText(MessageFormat.format("{0}  ( {1} {2} ) ", getString(R.string.use_your_ads), model.getAdvCount(), getString(R.string.adv)));
        rbPayCredit.setText(MessageFormat.format("{0}  ( {1} {2} ) ", getString(R.string.pay_with_your_credit), model.getBalance(), model.getCurrency()));
        tvTotal.setText(MessageFormat.format("{0} {1}", model.getNormalAd().getWithAdv(), getString(R.string.advert)));
        // init passes 5 before the request is sent; 0 is passed here once the loaded data is on
        // screen.
        Common.controlViews(this, 0);
        tvName.setText(prefManger.getUserData().getUsername());
    }
}
