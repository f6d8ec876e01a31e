package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.App;
import com.garvavia.yoursale.R;
import com.garvavia.yoursale.fragment.HomeFragment;
import com.garvavia.yoursale.fragment.OffersFragment;
import com.garvavia.yoursale.fragment.ProfileFragment;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.ForceUpdate;
import com.garvavia.yoursale.localDb.PrefManger;

/**
 * The main screen. Three tab buttons swap the Home, Offers and Profile fragments in one container;
 * two more buttons open the advert form and the favourites.
 */
public class MainActivity extends AppCompatActivity {

    TextView tvHome, tvOffers, tvProfile, tvAddAdvert, tvFavourite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so the inflated layout
        // picks up the chosen language.
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bind();
        init(savedInstanceState);
        onClicks();
    }

    @Override
    protected void onStart() {
        super.onStart();
        new ForceUpdate().getSettings(this);
    }

    //1.Bind
    private void bind() {
        tvHome = findViewById(R.id.tvHome);
        tvOffers = findViewById(R.id.tvOffers);
        tvProfile = findViewById(R.id.tvProfile);
        tvAddAdvert = findViewById(R.id.tvAddAdvert);
        tvFavourite = findViewById(R.id.tvFavourite);
    }

    //2.Init
    private void init(Bundle savedInstanceState) {
        // After a recreation the fragment manager puts the last tab back by itself.
        if (savedInstanceState == null) {
            showTab(tvHome, new HomeFragment());
        }

    }

    //3.OnClicks
    private void onClicks() {
        tvHome.setOnClickListener(view -> showTab(tvHome, new HomeFragment()));
        tvOffers.setOnClickListener(view -> showTab(tvOffers, new OffersFragment()));
        tvProfile.setOnClickListener(view -> showTab(tvProfile, new ProfileFragment()));

        // The advert form needs a stored user, so a guest is sent to log in first.
        tvAddAdvert.setOnClickListener(view -> {
            if (App.getPrefManger().getHasLogged()) {
                startActivity(new Intent(this, CreateAdvertActivity.class));
            } else {
                Toast.makeText(this, R.string.login_first, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginControllerActivity.class));
            }
        });

        // Members keep favourites on the server, guests keep their ids on the phone.
        tvFavourite.setOnClickListener(view -> {
            if (App.getPrefManger().getHasLogged()) {
                startActivity(new Intent(this, FavouriteActivity.class));
            } else {
                startActivity(new Intent(this, FavouriteGuestActivity.class));
            }
        });
    }

    /**
     * Replaces the container's fragment and marks the tapped tab button as the selected one.
     */
    private void showTab(TextView selected, Fragment fragment) {
        for (TextView tab : new TextView[]{tvHome, tvOffers, tvProfile}) {
            tab.setTextColor(ContextCompat.getColor(this, tab == selected ? R.color.colorPrimary : R.color.textGray));
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContainer, fragment)
                .commit();
    }
}
