/*
 * Screen that starts a password reset by phone number. The user picks a country and enters a
 * phone, then the send button requests a reset code. Countries are fetched on the first tap and
 * cached in countriesList, with a parallel name list that feeds the selection dialog; a dialog
 * position maps back to a country id. A successful reset request opens a code dialog that reports
 * back through onCode, which hands the phone, country id and numeric code to the hosting activity.
 * Each network callback returns early when the fragment has no activity; otherwise it dismisses
 * the progress HUD on the UI thread before reporting.
 */
package com.garvavia.yoursale.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.dialogs.MyDialogs;
import com.garvavia.yoursale.dialogs.SingleSelectDialog;
import com.garvavia.yoursale.interfaces.OnCodePassedSuccess;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.interfaces.OnTextBack;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.ValidationLayer;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.ActiveCodeModel;
import com.garvavia.yoursale.models.CountryModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ControllerForgetPasswordFragment extends Fragment implements OnTextBack, ServerHandler.MyCallback<ServerResponse<List<ActiveCodeModel>>> {


    /**
     * Both requests share this HUD, and every callback that reaches the UI thread dismisses it.
     */
    KProgressHUD kProgressHUD;
    TextView tvSend;
    PrefManger prefManger;
    EditText etPhone;
    View viewCountry;
    TextView etCounryName;
    /**
     * Null until the first successful fetch; the country tap uses that null to decide whether to
     * fetch.
     */
    List<CountryModel> countriesList;
    /**
     * Names kept in the same order as countriesList, so one dialog position indexes both lists.
     */
    ArrayList<String> countriesListStrings = new ArrayList<>();
    /**
     * -1 means no country chosen yet; validate rejects that value.
     */
    private int selectedCountryId = -1;
    OnCodePassedSuccess callBack;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_controller_forgetpassword, container, false);

        // bind must run after inflation because it looks views up in rootView, and onClicks must
        // follow bind because it attaches listeners to those views.
        bind();

        onClicks();

        return rootView;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OnCodePassedSuccess, or this cast throws
        // ClassCastException when the fragment attaches.
        callBack = (OnCodePassedSuccess) getActivity();
    }

    private void bind() {


        tvSend = rootView.findViewById(R.id.tvSend);
        kProgressHUD = Common.getDialog(getActivity());
        prefManger = new PrefManger(getContext());

        etPhone = rootView.findViewById(R.id.etPhone);
        viewCountry = rootView.findViewById(R.id.viewCountry);
        etCounryName = rootView.findViewById(R.id.etCounryName);

    }


    private void onClicks() {


        viewCountry.setOnClickListener(view -> {
            // With the list cached the dialog opens at once; otherwise the HUD shows while the
            // list is fetched, and the dialog opens once it arrives.
            if (countriesList != null) {
                openSelectCountriesDialog();
            } else {
                kProgressHUD.show();
                Repository.getCountries().enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>() {
                    @Override
                    public void success(Response<ServerResponse<List<CountryModel>>> response) {
                        // A response that arrives after the fragment has lost its activity is
                        // dropped, so countriesList stays null and the next tap fetches again.
                        if (getActivity() == null) return;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                kProgressHUD.dismiss();
                                countriesList = response.body().getData();
                                // Appends names in server order, matching countriesList indexes.
                                for (CountryModel model : countriesList) {

                                    countriesListStrings.add(model.getName());
                                }
                                openSelectCountriesDialog();

                            }
                        });

                    }

                    @Override
                    public void unauthenticated(Response<?> response) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();


                        });

                    }

                    @Override
                    public void clientError(Response<?> response) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();


                        });

                    }

                    @Override
                    public void serverError(Response<?> response) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();


                        });

                    }

                    // I/O failures such as a lost connection get the offline message; every other
                    // failure in this callback shows the generic error.
                    @Override
                    public void networkError(IOException e) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(getContext(), R.string.offline, Toast.LENGTH_SHORT).show();


                        });

                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();


                        });

                    }
                });
            }
        });


        tvSend.setOnClickListener(view -> {
            // The request goes out only after validate passes. The HUD then stays up until one of
            // this fragment's own MyCallback methods runs, because the call is enqueued with this.
            if (validate()) {
                kProgressHUD.show();
                Repository.forgetPassword(etPhone.getText().toString(), selectedCountryId).enqueue(this);


            }

        });
    }


    final void openSelectCountriesDialog() {


        SingleSelectDialog.dialog(getActivity(), countriesListStrings, getString(R.string.select_country), new OnItemClicked() {
            @Override
            public void onItemClicked(int pos) {
                // Choosing again overwrites the earlier selection; both the id and the shown name
                // come from the same list entry.
                selectedCountryId = countriesList.get(pos).getCountryId();
                etCounryName.setText(countriesList.get(pos).getName());
            }
        }).show();
    }


    private boolean validate() {

        // The country is checked before the phone, and the first failing check returns false.
        if (selectedCountryId == -1) {
            AppLogger.log("Here", "selectedCountryId");

            Toast.makeText(getContext(), R.string.please_select_country, Toast.LENGTH_SHORT).show();
            return false;
        }


        if (!ValidationLayer.validatephone(etPhone)) {
            AppLogger.log("Here", "etPhone");
            return false;
        }





        return true;
    }

    @Override
    public void onCode(String code) {
        // The typed code goes on to the new password form; the server checks it with the new
        // password.
        if (code.matches("[0-9]{1,9}")) {

            // Example: "1234" becomes 1234, and "0042" becomes 42 because leading zeros are
            // dropped. "12a4", an empty string or ten digits fail the pattern and show error_code
            // instead. The nine-digit cap keeps Integer.valueOf within int range, since the
            // largest value is 999999999.
            callBack.onCodeSuccess(etPhone.getText().toString(), selectedCountryId, Integer.valueOf(code));

        } else
            Toast.makeText(getActivity(), R.string.error_code, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void success(Response<ServerResponse<List<ActiveCodeModel>>> response) {
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();

                // This fragment is passed as the dialog's OnTextBack, so the code typed there
                // comes back through onCode.
                MyDialogs.confirmCodeDialog(getActivity(), false, ControllerForgetPasswordFragment.this).show();
            }
        });

    }

    @Override
    public void unauthenticated(Response<?> response) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();


            }
        });

    }

    @Override
    public void clientError(Response<?> response) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                // Client errors pass the response's error body to Common.handleServerError instead
                // of showing the generic toast used by the other failure paths.
                Common.handleServerError(getActivity(), response.errorBody());


            }
        });

    }

    @Override
    public void serverError(Response<?> response) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();


            }
        });

    }

    @Override
    public void networkError(IOException e) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                kProgressHUD.dismiss();
                Toast.makeText(getContext(), R.string.offline, Toast.LENGTH_SHORT).show();


            }
        });

    }

    @Override
    public void unexpectedError(Throwable e) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

            // Unlike the other failure paths, this one also logs the throwable's message.
            AppLogger.log("unexpectedError", "--> " + e.getMessage());
        });

    }
}
