package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
 * The main screen. Three tab buttons show the Home, Offers and Profile fragments in one container,
 * each made once and then kept, hidden while another tab shows; two more buttons open the advert
 * form and the favourites.
 */
public class MainActivity extends AppCompatActivity {

    private static final String[] TAB_TAGS = {"home", "offers", "profile"};

    TextView tvHome, tvOffers, tvProfile, tvAddAdvert, tvFavourite;
    TextView[] tabs;
    Fragment[] tabFragments = new Fragment[TAB_TAGS.length];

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
        tabs = new TextView[]{tvHome, tvOffers, tvProfile};
    }

    //2.Init
    private void init(Bundle savedInstanceState) {
        // After a recreation the fragment manager puts the tabs back, the last one shown, by itself.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            tabFragments[i] = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[i]);
        }
        if (savedInstanceState == null) {
            showTab(0);
        }

    }

    //3.OnClicks
    private void onClicks() {
        tvHome.setOnClickListener(view -> showTab(0));
        tvOffers.setOnClickListener(view -> showTab(1));
        tvProfile.setOnClickListener(view -> showTab(2));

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
     * Shows the tapped tab's fragment, adding it the first time, hides the others, and marks the
     * tapped tab button as the selected one. Kept fragments stay attached while their calls are out.
     */
    private void showTab(int selected) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(ContextCompat.getColor(this, i == selected ? R.color.colorPrimary : R.color.textGray));
            if (i == selected && tabFragments[i] == null) {
                tabFragments[i] = i == 0 ? new HomeFragment() : i == 1 ? new OffersFragment() : new ProfileFragment();
                transaction.add(R.id.mainContainer, tabFragments[i], TAB_TAGS[i]);
            } else if (i == selected) {
                transaction.show(tabFragments[i]);
            } else if (tabFragments[i] != null) {
                transaction.hide(tabFragments[i]);
            }
        }
        transaction.commit();
    }
}
