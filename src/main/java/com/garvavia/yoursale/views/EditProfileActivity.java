package com.garvavia.yoursale.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.fragment.EditProfileBusinessFragment;
import com.garvavia.yoursale.fragment.EditProfileUserFragment;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;

/**
 * Shows the profile form that fits the stored user's account type: the user form for "user"
 * accounts and the business form for every other type.
 */
public class EditProfileActivity extends AppCompatActivity {

    PrefManger prefManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so the inflated layout
        // picks up the chosen language.
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Common.setToolBar(this, R.string.edit_profile);
        bind();
        // After a recreation the fragment manager puts the form back by itself.
        if (savedInstanceState == null) {
            init();
        }
    }

    //1.Bind
    private void bind() {
        prefManger = new PrefManger(this);
    }

    //2.Init
    private void init() {
        Fragment fragment;
        if (prefManger.getUserData().getAccountType().equalsIgnoreCase("user")) {
            fragment = new EditProfileUserFragment();
        } else {
            fragment = new EditProfileBusinessFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.editProfileContainer, fragment)
                .commit();
    }
}
