/*
 * Builds the profile and settings screen, choosing between a logged-in layout and an anonymous
 * layout from PrefManger's login flag. onCreateView inflates the layout and calls bind, init and
 * onClicks in that order. bind creates prefManger and looks up the views, init fills them from
 * stored user data, and onClicks wires each row to an activity or an action. The login flag is
 * read by init only when the view is created; after that, only the avatar click checks it again.
 */
package com.garvavia.yoursale.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.dialogs.SingleSelectDialog;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.views.AgentsActivity;
import com.garvavia.yoursale.views.ChangeCountryActivity;
import com.garvavia.yoursale.views.ContactUsActivity;
import com.garvavia.yoursale.views.EditProfileActivity;
import com.garvavia.yoursale.views.FavouriteActivity;
import com.garvavia.yoursale.views.FinanceActivity;
import com.garvavia.yoursale.views.FollowersActivity;
import com.garvavia.yoursale.views.LoginControllerActivity;
import com.garvavia.yoursale.views.MainActivity;
import com.garvavia.yoursale.views.ManagingActivity;
import com.garvavia.yoursale.views.NotificationActivity;
import com.garvavia.yoursale.views.PackagesActivity;
import com.garvavia.yoursale.views.TermsActivity;
import com.garvavia.yoursale.views.UserProfileActivity;

import java.util.ArrayList;

public class ProfileFragment extends Fragment {

    private View rootView;

    /**
     * Rows of the settings screen. viewTopBar, viewUserInfo, viewUserProperties and viewLogout are
     * shown or hidden together as the logged-in block, opposite viewAnonymous.
     */
    View viewTopBar, viewAnonymous, viewUserProperties,viewLogout,viewChangeCountry,viewFinance
            ,viewNotifications,viewContactUs,viewCustomerSupport,viewBuyAds,viewManageAds,viewTerms
            ,viewAboutApp,viewChangeLanguage,viewUserInfo,viewAgents,viewFollower,viewFavourite;

    ImageView ivProfile;

    TextView tvSignUp,tvUserName,tvEmail,tvEditProfile;

    PrefManger prefManger;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_profile,container,false);

        bind();
        init();
        onClicks();

        return rootView;
    }

    private void bind()
    {
        // prefManger is created here and not in onCreate, so init and the click handlers depend on
        // bind having run first.
        prefManger=new PrefManger(getContext());

        viewUserInfo = rootView.findViewById(R.id.viewUserInfo);
        tvUserName = rootView.findViewById(R.id.tvUserName);
        tvEmail = rootView.findViewById(R.id.tvEmail);
        tvEditProfile = rootView.findViewById(R.id.tvEditProfile);
        ivProfile = rootView.findViewById(R.id.ivProfile);

        viewChangeCountry = rootView.findViewById(R.id.viewChangeCountry);
        viewTopBar = rootView.findViewById(R.id.viewTopBar);
        viewAnonymous = rootView.findViewById(R.id.viewAnonymous);
        viewUserProperties = rootView.findViewById(R.id.viewUserProperties);
        viewLogout = rootView.findViewById(R.id.viewLogout);
        tvSignUp = rootView.findViewById(R.id.tvSignUp);
        viewFinance = rootView.findViewById(R.id.viewFinance);
        viewNotifications = rootView.findViewById(R.id.viewNotifications);
        viewCustomerSupport = rootView.findViewById(R.id.viewCustomerSupport);
        viewContactUs = rootView.findViewById(R.id.viewContactUs);
        viewBuyAds = rootView.findViewById(R.id.viewBuyAds);
        viewManageAds = rootView.findViewById(R.id.viewManageAds);
        viewTerms = rootView.findViewById(R.id.viewTerms);
        viewAboutApp = rootView.findViewById(R.id.viewAboutApp);
        viewAgents = rootView.findViewById(R.id.viewAgents);
        viewFollower = rootView.findViewById(R.id.viewFollower);
        viewChangeLanguage = rootView.findViewById(R.id.viewChangeLanguage);
        viewFavourite = rootView.findViewById(R.id.viewFavourite);

    }

    private void init()
    {
        // Exactly one of viewAnonymous and the logged-in block is shown. When the user is
        // anonymous, the top bar is made INVISIBLE rather than GONE, so it keeps its space while
        // the other blocks collapse.
        if (prefManger.getHasLogged()){
            viewTopBar.setVisibility(View.VISIBLE);
            viewAnonymous.setVisibility(View.GONE);
            viewUserInfo.setVisibility(View.VISIBLE);
            viewUserProperties.setVisibility(View.VISIBLE);
            viewLogout.setVisibility(View.VISIBLE);

            // Precondition: when the login flag is set, stored user data and its
            // getUserInformation() are both non-null, because both are dereferenced directly.
            UserModel userModel = prefManger.getUserData();
            tvUserName.setText(userModel.getUsername());
            // A null email hides the field with INVISIBLE, so it keeps its space in the layout.
            if (userModel.getUserInformation().getEmail()==null)
                tvEmail.setVisibility(View.INVISIBLE);
            else
                tvEmail.setText(userModel.getUserInformation().getEmail());

            PicassoClass.setImage(userModel.getUserImg(),ivProfile);
        }else {
            viewTopBar.setVisibility(View.INVISIBLE);
            viewAnonymous.setVisibility(View.VISIBLE);
            viewUserInfo.setVisibility(View.GONE);
            viewUserProperties.setVisibility(View.GONE);
            viewLogout.setVisibility(View.GONE);
        }
    }

    private void onClicks()
    {
        // Listeners are set on every row whether or not the user is logged in. Unless a handler
        // adds extras, each one starts its activity with a bare intent.
        tvSignUp.setOnClickListener(view -> startActivity(new Intent(getContext(), LoginControllerActivity.class)));

        viewFinance.setOnClickListener(view -> startActivity(new Intent(getContext(), FinanceActivity.class)));

        viewNotifications.setOnClickListener(view -> startActivity(new Intent(getContext(), NotificationActivity.class)));

        viewContactUs.setOnClickListener(view -> startActivity(new Intent(getContext(), ContactUsActivity.class)));

        // Passes the int extra from with the value 2 to ChangeCountryActivity.
        viewChangeCountry.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), ChangeCountryActivity.class);
            intent.putExtra("from",2);
            startActivity(intent);
        });

        // Customer support and contact us both open ContactUsActivity with the same bare intent.
        viewCustomerSupport.setOnClickListener(view -> startActivity(new Intent(getContext(), ContactUsActivity.class)));

        viewFavourite.setOnClickListener(view -> startActivity(new Intent(getContext(), FavouriteActivity.class)));

        viewBuyAds.setOnClickListener(view -> startActivity(new Intent(getContext(), PackagesActivity.class)));

        viewManageAds.setOnClickListener(view -> startActivity(new Intent(getContext(), ManagingActivity.class)));

        // Opens the user's own profile only when logged in; for an anonymous user the click does
        // nothing.
        ivProfile.setOnClickListener(view -> {
            if (prefManger.getHasLogged())
                startActivity(new Intent(getContext(), UserProfileActivity.class));
        });

        // Terms and about both open TermsActivity and differ only in their extras: type 0 with
        // pageName terms, or type 1 with pageName about.
        viewTerms.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), TermsActivity.class);
            intent.putExtra("type",0);
            intent.putExtra("pageName","terms");
            startActivity(intent);
        });

        viewAboutApp.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), TermsActivity.class);
            intent.putExtra("type",1);
            intent.putExtra("pageName","about");
            startActivity(intent);
        });

        // Logout is handled entirely by prefManger.unAuthorize, given the host activity.
        viewLogout.setOnClickListener(view -> {
            prefManger.unAuthorize(getActivity());
        });

        viewAgents.setOnClickListener(view -> startActivity(new Intent(getContext(), AgentsActivity.class)));

        viewFollower.setOnClickListener(view -> startActivity(new Intent(getContext(), FollowersActivity.class)));

        tvEditProfile.setOnClickListener(view -> startActivity(new Intent(getContext(), EditProfileActivity.class)));

        // The list order fixes the mapping: position 0 is Arabic and stores "ar", and position 1
        // is English and stores "en". Adding a language needs both a new entry here and a new
        // switch case.
        viewChangeLanguage.setOnClickListener(view -> {
            ArrayList<String> languages= new ArrayList<>();
            languages.add(getString(R.string.arabic));
            languages.add(getString(R.string.english));
            SingleSelectDialog.dialog(getActivity(), languages, getString(R.string.change_language), position -> {
                switch (position){
                    case 0:
                        prefManger.setSettingLanguage("ar");
                        // The setting is saved before Common.restart is called with MainActivity.
                        // A position with no case neither saves nor restarts.
                        Common.restart(getActivity(), MainActivity.class);
                        break;
                    case 1:
                        prefManger.setSettingLanguage("en");
                        Common.restart(getActivity(), MainActivity.class);
                        break;
                }
            }).show();
        });
    }


}
