/*
 * Runs the phone-and-password login screen. It loads the country list from the server, preselects
 * the first country, and lets the user pick another in a single-select dialog. It then sends
 * phone, password and the chosen country id to the login endpoint. The fragment is its own login
 * callback: on success it stores the returned user, token and country in preferences. If the
 * account is active it restarts into MainActivity; otherwise it requests a fresh code and opens a
 * code dialog that answers through onCode or onDismiss. Country state is shared by the automatic
 * load, the country click handler, validate and the picker dialog.
 */
package com.garvavia.yoursale.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.dialogs.MyDialogs;
import com.garvavia.yoursale.dialogs.SingleSelectDialog;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.interfaces.OnTextBack;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.ValidationLayer;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.CountryModel;
import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.garvavia.yoursale.views.MainActivity;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Implements the login callback itself so Repository.login can enqueue this fragment directly;
 * OnTextBack supplies onCode and onDismiss for the activation-code dialog.
 */
public class ControllerLoginFragment extends Fragment implements ServerHandler.MyCallback<ServerResponse<List<UserModel>>>, OnTextBack
{
    private View rootView;
    EditText etPhone, etPassword;
    TextView tvLogin, etCounryName;
    View viewCountry;
    /**
     * One progress HUD serves the country load, the login call and the activation call; each of
     * those calls shows it before enqueueing and dismisses it in its callbacks.
     */
    KProgressHUD kProgressHUD;
    PrefManger prefManger;
    /**
     * Null means the countries have not been loaded; autoSelectCountry and the country click
     * handler both test this to decide whether to fetch. countriesListStrings holds the names in
     * the same order, so a dialog position indexes both lists.
     */
    List<CountryModel> countriesList;
    ArrayList<String> countriesListStrings = new ArrayList<>();
    /**
     * -1 means no country is chosen, and validate refuses to log in while it stays -1, for example
     * after a failed country request.
     */
    private int selectedCountryId = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // bind must run first because init, onClicks and autoSelectCountry all use the views, the
        // HUD and the preferences it sets up.
        rootView = inflater.inflate(R.layout.fragment_controller_login, container, false);
        bind();
        init();
        onClicks();
        autoSelectCountry();
        return rootView;
    }

    private void bind()
    {
        kProgressHUD = Common.getDialog(getActivity());
        prefManger = new PrefManger(getContext());
        etPhone = (EditText) rootView.findViewById(R.id.etPhone);
        etPassword = (EditText) rootView.findViewById(R.id.etPassword);
        viewCountry = (View) rootView.findViewById(R.id.viewCountry);
        tvLogin = (TextView) rootView.findViewById(R.id.tvLogin);
        etCounryName = (TextView) rootView.findViewById(R.id.etCounryName);
    }

    private void init()
    {

    }

    // Loads the countries once and preselects the first one
    private void autoSelectCountry()
    {
        // Skips the request when a list is already held, for example when onCreateView runs again
        // on the same fragment instance and its fields survive.
        if (this.countriesList == null)
        {
            kProgressHUD.show();
            Repository.getCountries().enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>()
            {
                @Override
                public void success(final Response<ServerResponse<List<CountryModel>>> response)
                {
                    // The callback can arrive after the fragment has left its activity;
                    // getActivity() is then null and the result is dropped without touching any
                    // view.
                    if (getActivity() == null) return;
                    // Views and the HUD are updated only from the UI thread, so the result is
                    // posted there.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            kProgressHUD.dismiss();
                            // A null body, a missing data list or an empty list throws inside this
                            // block and is only logged. selectedCountryId then stays -1, so
                            // validate blocks login until a country is picked by hand.
                            try
                            {

                                countriesList = response.body().getData();
                                for (CountryModel countryModel : countriesList)
                                {
                                    countriesListStrings.add(countryModel.getName());
                                }

                                // The first country becomes the default. For example, a list [A(id
                                // 5), B(id 9)] gives selectedCountryId 5 and shows "A" in the
                                // country field.
                                selectedCountryId = countriesList.get(0).getCountryId();

                                etCounryName.setText(countriesList.get(0).getName());
                            } catch (Exception ex)
                            {
                                Log.e("ER", "er-->" + ex.getMessage());
                            }

                        }
                    });
                }

                // Every failed outcome dismisses the HUD and shows the generic error toast, except
                // networkError, which shows the offline message. countriesList stays null, so a
                // later tap on the country row fetches again.
                @Override
                public void unauthenticated(Response<?> response)
                {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

                    });
                }

                @Override
                public void clientError(Response<?> response)
                {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

                    });
                }

                @Override
                public void serverError(Response<?> response)
                {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

                    });
                }

                @Override
                public void networkError(IOException e)
                {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.offline, Toast.LENGTH_SHORT).show();

                    });
                }

                @Override
                public void unexpectedError(Throwable t)
                {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

                    });
                }
            });
        }
    }

    private void onClicks()
    {
        // With a list already loaded the picker opens at once; otherwise the countries are fetched
        // and the picker opens from the success callback. Unlike the automatic load, this path
        // preselects nothing.
        viewCountry.setOnClickListener(view -> {
            if (this.countriesList != null)
            {
                openSelectCountriesDialog();
            } else
            {
                kProgressHUD.show();
                Repository.getCountries().enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>()
                {
                    @Override
                    public void success(final Response<ServerResponse<List<CountryModel>>> response)
                    {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                kProgressHUD.dismiss();
                                // Names are appended in list order so a position chosen in the
                                // dialog maps back to the same entry in countriesList.
                                countriesList = response.body().getData();
                                for (CountryModel countryModel : countriesList)
                                {
                                    countriesListStrings.add(countryModel.getName());
                                }
                                openSelectCountriesDialog();
                            }
                        });
                    }

                    // The failure callbacks mirror the automatic load: dismiss the HUD, then show
                    // an error or offline toast.
                    @Override
                    public void unauthenticated(Response<?> response)
                    {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

                        });
                    }

                    @Override
                    public void clientError(Response<?> response)
                    {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

                        });
                    }

                    @Override
                    public void serverError(Response<?> response)
                    {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

                        });
                    }

                    @Override
                    public void networkError(IOException e)
                    {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(getContext(), R.string.offline, Toast.LENGTH_SHORT).show();

                        });
                    }

                    @Override
                    public void unexpectedError(Throwable t)
                    {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

                        });
                    }
                });
            }


        });
        // The login request is sent only when validate passes. The reply comes back to this
        // fragment's own success and error methods, which dismiss the HUD.
        tvLogin.setOnClickListener(view -> {
            if (validate())
            {
                kProgressHUD.show();
                Repository.login(etPhone.getText().toString(), etPassword.getText().toString(), selectedCountryId).enqueue(ControllerLoginFragment.this);
                AppLogger.log("validate", "validate");
            } else
            {
                AppLogger.log("validate", " NO validate");

            }
        });
    }

    /**
     * The checks run in order and stop at the first failure: country first, then phone format,
     * then password length. Only the country check shows a toast here; the phone and password
     * checks hand the EditText itself to ValidationLayer.
     */
    private boolean validate()
    {
        if (selectedCountryId == -1)
        {
            AppLogger.log("Here", "selectedCountryId");
            Toast.makeText(getContext(), R.string.please_select_country, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!ValidationLayer.validatephone(etPhone))
        {
            AppLogger.log("Here", "etPhone");
            return false;
        }
        if (!ValidationLayer.validateLength(etPassword))
        {
            AppLogger.log("Here", "etPhone");
            return false;
        }
        return true;
    }

    /**
     * The dialog lists countriesListStrings, and the tapped position indexes countriesList, so the
     * two lists must stay in the same order. Picking an entry updates both selectedCountryId and
     * the shown name.
     */
    final void openSelectCountriesDialog()
    {
        SingleSelectDialog.dialog(getActivity(), countriesListStrings, getString(R.string.select_country), new OnItemClicked()
        {
            @Override
            public void onItemClicked(int position)
            {
                selectedCountryId = countriesList.get(position).getCountryId();
                etCounryName.setText(countriesList.get(position).getName());

            }
        }).show();
    }

    /**
     * The user, country id, logged-in flag and API token are saved before branching on the active
     * flag. This lets the activation path read the saved user back in onCode.
     */
    @Override
    public void success(final Response<ServerResponse<List<UserModel>>> response)
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                kProgressHUD.dismiss();
                // Only the first element of the returned data list is taken as the logged-in user.
                UserModel userModel = response.body().getData().get(0);
                prefManger.setCountryId(userModel.getCountry().getCountryId());
                prefManger.saveUserData(userModel);
                prefManger.setHasLogged(true);
                prefManger.setUserApiToken(response.body().getApi_token());
                // An active value of 1 goes straight to MainActivity; any other value starts phone
                // activation.
                if (userModel.getActive() == 1)
                {
                    Common.restart(getActivity(), MainActivity.class);
                } else
                {
                    // Account not yet activated: send a new code and ask for it
                    resendCode(selectedCountryId, etPhone.getText().toString());
                    // The code dialog answers through onCode with the entered code, or through
                    // onDismiss when closed.
                    MyDialogs.confirmCodeDialog(getActivity(), true, ControllerLoginFragment.this).show();
                }
            }
        });
    }

    /**
     * The code is re-sent with the country chosen on this screen, not the one returned with the
     * user. Every callback is empty, so the outcome of this request is never reported to the user
     * and the HUD is not involved.
     */
    private void resendCode(int selectedCountryId, String phone)
    {
        Repository.resendCode(selectedCountryId, phone).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>()
        {
            @Override
            public void success(Response<ServerResponse<Object>> response)
            {

            }

            @Override
            public void unauthenticated(Response<?> response)
            {

            }

            @Override
            public void clientError(Response<?> response)
            {

            }

            @Override
            public void serverError(Response<?> response)
            {

            }

            @Override
            public void networkError(IOException e)
            {

            }

            @Override
            public void unexpectedError(Throwable t)
            {

            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response)
    {
        // The same detached-fragment guard and UI-thread hop are used by every login failure
        // callback.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                kProgressHUD.dismiss();
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Client errors hand the raw error body to Common.handleServerError instead of showing a fixed
     * toast.
     */
    @Override
    public void clientError(final Response<?> response)
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                kProgressHUD.dismiss();
                Common.handleServerError(getActivity(), response.errorBody());
            }
        });
    }

    @Override
    public void serverError(Response<?> response)
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                kProgressHUD.dismiss();
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Network failures show the offline message rather than the generic error.
     */
    @Override
    public void networkError(IOException e)
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                kProgressHUD.dismiss();
                Toast.makeText(getContext(), R.string.offline, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void unexpectedError(Throwable t)
    {
        // Unexpected errors also log the throwable's message through AppLogger.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            AppLogger.log("unexpectedError", "--> " + t.getMessage());

        });
    }

    /**
     * Called by the code dialog with the entered code; it shows the HUD and sends the code to the
     * activation endpoint. On success the stored user is marked active and the app restarts into
     * MainActivity. Every failure shows a toast and reopens the code dialog so the user can try
     * again.
     */
    @Override
    public void onCode(String code)
    {
        AppLogger.log("Code", "--> received");
        kProgressHUD.show();
        Repository.activePhone(code).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>()
        {
            @Override
            public void success(Response<ServerResponse<Object>> response)
            {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // This reads the user that success() saved to preferences before opening
                        // the dialog; setting active to 1 keeps the stored copy in step with the
                        // server.
                        UserModel userModel = prefManger.getUserData();
                        userModel.setActive(1);
                        prefManger.saveUserData(userModel);
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.success, Toast.LENGTH_SHORT).show();
                        Common.restart(getActivity(), MainActivity.class);
                    }
                });
            }

            // All failure paths reopen the same code dialog with this fragment as its listener, so
            // retries come back to onCode.
            @Override
            public void unauthenticated(Response<?> response)
            {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        MyDialogs.confirmCodeDialog(getActivity(), true, ControllerLoginFragment.this).show();

                    }
                });
            }

            @Override
            public void clientError(Response<?> response)
            {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        MyDialogs.confirmCodeDialog(getActivity(), true, ControllerLoginFragment.this).show();

                    }
                });
            }

            @Override
            public void serverError(Response<?> response)
            {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        MyDialogs.confirmCodeDialog(getActivity(), true, ControllerLoginFragment.this).show();

                    }
                });
            }

            @Override
            public void networkError(IOException e)
            {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.offline, Toast.LENGTH_SHORT).show();
                        MyDialogs.confirmCodeDialog(getActivity(), true, ControllerLoginFragment.this).show();

                    }
                });
            }

            @Override
            public void unexpectedError(Throwable t)
            {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    MyDialogs.confirmCodeDialog(getActivity(), true, ControllerLoginFragment.this).show();

                });
            }
        });
    }

    /**
     * Closing the code dialog without a code still restarts into MainActivity, because success()
     * has already saved the user and set the logged-in flag.
     */
    @Override
    public void onDismiss()
    {
        Common.restart(getActivity(), MainActivity.class);
    }
}
