package com.garvavia.yoursale.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.fragment.ControllerForgetPasswordFragment;
import com.garvavia.yoursale.fragment.ControllerLoginFragment;
import com.garvavia.yoursale.fragment.ControllerResetPasswordFragment;
import com.garvavia.yoursale.fragment.ControllerSignupAgentFragment;
import com.garvavia.yoursale.fragment.ControllerSignupBusinessFragment;
import com.garvavia.yoursale.fragment.ControllerSignupUserFragment;
import com.garvavia.yoursale.fragment.ControllerUserTypeFragment;
import com.garvavia.yoursale.interfaces.OnCodePassedSuccess;
import com.garvavia.yoursale.interfaces.OnUserTypeSelected;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.systemEnums.UserTypeEnum;

/**
 * Hosts the account fragments. It opens on the login form; "Sign up" leads to the account type
 * choice and from there to that type's form, "Forgot password" to the phone form and, once its code
 * is typed, to the new password form, which sends it for the server to check. Every step after the login form goes on the back stack,
 * so back returns to the step before.
 */
public class LoginControllerActivity extends AppCompatActivity implements OnUserTypeSelected, OnCodePassedSuccess {

    TextView tvSignUp, tvForgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so the inflated layout
        // picks up the chosen language.
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_controller);
        Common.setToolBar(this, R.string.login_or_signup);
        bind();
        init(savedInstanceState);
        onClicks();
    }

    //1.Bind
    private void bind() {
        tvSignUp = findViewById(R.id.tvSignUp);
        tvForgetPassword = findViewById(R.id.tvForgetPassword);
    }

    //2.Init
    private void init(Bundle savedInstanceState) {
        // After a recreation the fragment manager puts the shown step back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.loginContainer, new ControllerLoginFragment())
                    .commit();
        }
    }

    //3.OnClicks
    private void onClicks() {
        tvSignUp.setOnClickListener(view -> openStep(new ControllerUserTypeFragment()));
        tvForgetPassword.setOnClickListener(view -> openStep(new ControllerForgetPasswordFragment()));
    }

    private void openStep(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.loginContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onUserType(UserTypeEnum userTypeEnum) {
        switch (userTypeEnum) {
            case user:
                openStep(new ControllerSignupUserFragment());
                break;
            case agent:
                openStep(new ControllerSignupAgentFragment());
                break;
            case business:
                openStep(new ControllerSignupBusinessFragment());
                break;
        }
    }

    /**
     * Called by the forgotten password form once the code it sent was typed.
     */
    @Override
    public void onCodeSuccess(String phone, int countryId, int activeCode) {
        ControllerResetPasswordFragment fragment = new ControllerResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putInt("country_id", countryId);
        bundle.putInt("active_code", activeCode);
        fragment.setArguments(bundle);
        openStep(fragment);
    }
}
