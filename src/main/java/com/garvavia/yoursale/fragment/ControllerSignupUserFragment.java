/*
 * Registers a new account of type "user" through a sign-up form: it loads the country list from
 * Repository, selects the first country by default, and lets the person pick another country from
 * a single-choice dialog. It can also take an optional profile picture from the gallery.
 * Submitting validates the fields and sends one multipart registration request. The returned user
 * and API token are stored in PrefManger, and an inactive account is then asked for an activation
 * code through a dialog. Country state (countriesList, countriesListStrings, countryPosition,
 * selectedCountryId) and the picked image path are shared between the network callbacks, the
 * dialogs and the submit handler, and bind() must run before any other setup step because every
 * other step uses the views and helpers it assigns.
 */
package com.garvavia.yoursale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.garvavia.yoursale.layers.FileUtils;
import com.garvavia.yoursale.layers.MyPermission;
import com.garvavia.yoursale.layers.ValidationLayer;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.CountryModel;
import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.garvavia.yoursale.views.MainActivity;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Implements OnTextBack so the activation-code dialog opened in updateUi and onCode can report
 * back through onCode and onDismiss.
 */
public class ControllerSignupUserFragment extends Fragment  implements OnTextBack {

    /**
     * One value is used three ways: as the permission request code, as the startActivityForResult
     * request code, and as the match in onActivityResult.
     */
    private static final int GALLERY_CODE = 2;
    EditText etUserName, etAgentCode, etPhone, etPassword, etRePassword;
    TextView tvCountryPhoneCode, tvUploadProfilePicture, tvSubmit, etCounryName;
    View viewCountry;

    /**
     * Spinner shown only while the registration request in uploadRequest is running.
     */
    KProgressHUD progressHUD;
    /**
     * Stays null until a country fetch succeeds, and the country click handler uses null as its
     * signal to fetch again.
     */
    List<CountryModel> countriesList;
    /**
     * Kept parallel to countriesList, so entry i is the name of countriesList.get(i). A position
     * picked in the dialog therefore indexes both lists.
     */
    ArrayList<String> countriesListStrings = new ArrayList<>();
    /**
     * A separate spinner from progressHUD, used for the country fetches and for the
     * activation-code request.
     */
    KProgressHUD kProgressHUD;
    /**
     * A file path, not a content URI. While it is null, uploadRequest sends no image part.
     */
    private String selectedProfileImageUrl;
    private View rootView;
    PrefManger prefManger;
    /**
     * -1 means no country chosen, and validate refuses to submit in that state.
     */
    private int selectedCountryId = -1;
    /**
     * Always set together with selectedCountryId or before it, so once selectedCountryId is not -1
     * this is a valid index into countriesList.
     */
    private int countryPosition = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The steps after inflation run in this order because onClicks and autoSelectCountry use
        // the views and spinners that bind assigns from rootView.
        rootView = inflater.inflate(R.layout.fragment_controller_signup_user, container, false);
        bind();
        init();
        onClicks();
        autoSelectCountry();

        return rootView;

    }

    /**
     * Both spinners come from Common.getDialog, which needs the host activity, so this runs only
     * after the fragment is attached.
     */
    private void bind() {
        progressHUD = Common.getDialog(getActivity());
        prefManger = new PrefManger(getContext());
        kProgressHUD = Common.getDialog(getActivity());

        etUserName = rootView.findViewById(R.id.etUserName);
        etPhone = rootView.findViewById(R.id.etPhone);
        etPassword = rootView.findViewById(R.id.etPassword);
        etRePassword = rootView.findViewById(R.id.etRePassword);
        etAgentCode = rootView.findViewById(R.id.etAgentCode);
        viewCountry = rootView.findViewById(R.id.viewCountry);
        tvCountryPhoneCode = rootView.findViewById(R.id.tvCountryPhoneCode);
        tvUploadProfilePicture = rootView.findViewById(R.id.tvUploadProfilePicture);
        tvSubmit = rootView.findViewById(R.id.tvSubmit);
        etCounryName = rootView.findViewById(R.id.etCounryName);
    }

    /**
     * Starts a country fetch only when no list is loaded yet. On success it fills both country
     * lists and selects index 0.
     */
    private void autoSelectCountry() {
        if (countriesList == null) {
            kProgressHUD.show();
            Repository.getCountries().enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>() {
                @Override
                public void success(final Response<ServerResponse<List<CountryModel>>> response) {
                    // The callback can arrive after the fragment has left its activity; in that
                    // case it returns without touching any views.
                    if (getActivity() == null) return;
                    // The callback may run off the main thread, so view updates and the spinner
                    // dismissal are posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            kProgressHUD.dismiss();
                            // Any exception is caught and logged. If the body is missing,
                            // countriesList stays null and a tap on the country field fetches
                            // again. If the list is empty, countryPosition becomes 0 but get(0)
                            // throws, so selectedCountryId stays -1 and validate blocks
                            // submission.
                            try {
                                countriesList = response.body().getData();
                                for (CountryModel c : countriesList) {
                                    countriesListStrings.add(c.getName());
                                }
                                // countryPosition is set before selectedCountryId, which keeps the
                                // pair consistent with the dialog handler.
                                countryPosition = 0;
                                selectedCountryId = countriesList.get(0).getCountryId();
                                etCounryName.setText(countriesList.get(0).getName());
                                tvCountryPhoneCode.setText(countriesList.get(0).getCountryCode());
                            } catch (Exception e) {
                                Log.e("EEEE", "-->" + e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void unauthenticated(Response<?> response) {
                    if (getActivity() == null) return;
                    // Each failure path only dismisses the spinner and shows a toast, leaving
                    // countriesList null so the country field can retry.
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

                @Override
                public void networkError(IOException e) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        // Network failures show the offline message; the other failure kinds share
                        // the generic error message.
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
    }

    private void init() {
    }

    private void onClicks() {
        // Tapping the country field opens the dialog at once if countries are loaded; otherwise it
        // fetches them first and opens the dialog when they arrive.
        viewCountry.setOnClickListener(view -> {
            if (countriesList != null) {
                openSelectCountriesDialog();

            } else {
                kProgressHUD.show();
                Repository.getCountries().enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>() {
                    @Override
                    public void success(final Response<ServerResponse<List<CountryModel>>> response) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                kProgressHUD.dismiss();
                                // Unlike autoSelectCountry, this path does not preselect any
                                // country and has no exception guard around the body.
                                countriesList = response.body().getData();
                                for (CountryModel c : countriesList) {
                                    countriesListStrings.add(c.getName());
                                }
                                // The dialog opens only after both lists are filled, so its
                                // positions line up with countriesList.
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

        // Registration is sent only when every check in validate passes; a failed check just logs
        // and stays on the form.
        tvSubmit.setOnClickListener(v -> {
            if (validate()) {
                uploadRequest();
                AppLogger.log("validate", "validate");
            } else {
                AppLogger.log("validate", " NO validate");
            }
        });
        tvUploadProfilePicture.setOnClickListener(view -> {
            // The gallery opens only when requestPermission returns -1; any other result does
            // nothing here.
            if (MyPermission.requestPermission(getActivity(), GALLERY_CODE) == -1) {
                openGallery(GALLERY_CODE);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: name not empty, a country chosen, phone
     * format, password length, repeated password equal, and finally the phone length required by
     * the chosen country.
     */
    private boolean validate() {

        if (!ValidationLayer.validateEmpty(etUserName)) {
            AppLogger.log("Here", "validateEmpty");
            return false;
        } else if (selectedCountryId == -1) {
            AppLogger.log("Here", "selectedCountryId");

            Toast.makeText(getContext(), R.string.please_select_country, Toast.LENGTH_SHORT).show();
            return false;

        } else if (!ValidationLayer.validatephone(etPhone)) {
            AppLogger.log("Here", "etPhone");
            return false;
        } else if (!ValidationLayer.validateLength(etPassword)) {

            AppLogger.log("Here", "etPhone");
            return false;
        } else if (!ValidationLayer.validateMatch(etRePassword, etPassword)) {
            return false;
        } else if (etPhone.getText().length() != Integer.valueOf(countriesList.get(countryPosition).getNumber())) {


            Toast.makeText(getContext(), getString(R.string.phone_must_be) + " " + countriesList.get(countryPosition).getNumber(), Toast.LENGTH_SHORT).show();

            return false;
        }

        // Reached only when all six checks have passed.
        return true;

    }

    /**
     * The dialog lists countriesListStrings, and the chosen position updates the country name, the
     * dialing code and both selection fields from countriesList at that same index.
     */
    final void openSelectCountriesDialog() {
        SingleSelectDialog.dialog(getActivity(), countriesListStrings, getString(R.string.select_country), new OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                countryPosition = position;
                selectedCountryId = countriesList.get(position).getCountryId();
                etCounryName.setText(countriesList.get(position).getName());
                tvCountryPhoneCode.setText(countriesList.get(position).getCountryCode());
            }
        }).show();
    }

    /**
     * Callers pass GALLERY_CODE as the request code so onActivityResult() can match the result.
     */
    private void openGallery(int requestCode) {
        // Picks from the shared image store; setType narrows the chooser to image items.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The chooser title is fixed text, and the result returns to this fragment's
        // onActivityResult under requestCode.
        startActivityForResult(Intent.createChooser(intent, "إختر صورة"), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves selectedProfileImageUrl unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Only the gallery request is handled. The URI is turned into a file path at once,
            // because uploadRequest builds a File from it.
            if (requestCode == GALLERY_CODE) {
                Uri uri = data.getData();
                selectedProfileImageUrl = getPath(uri);
                AppLogger.log("Image", selectedProfileImageUrl);
            }

        }
    }

    /**
     * Tries the media DATA column first and falls back to FileUtils.getRealPath when the cursor
     * cannot provide a path.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor's lifetime to the host activity.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        // A provider with no cursor, row or DATA value (a document or cloud pick) gives its content
        // copied into a cache file instead.
        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst() || cursor.getString(column_index) == null)
            return FileUtils.getRealPath(getActivity(), uri);
        // The path from the first row of the query result.
        return cursor.getString(column_index);
    }

    /**
     * Every text field becomes its own text/plain part. The map keys are the form field names the
     * server receives.
     */
    private void uploadRequest() {

        RequestBody _username = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(etUserName.getText().toString()));
        RequestBody _password = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(etPassword.getText().toString()));
        // The account type is always the literal "user" in this form.
        RequestBody _account_type = RequestBody.create(MediaType.parse("text/plain"), "user");
        // An empty agent code is sent as "0", so the agent_code part is always present.
        RequestBody _agent_code = etAgentCode.getText().toString().isEmpty() ? RequestBody.create(MediaType.parse("text/plain"), String.valueOf(0)) : RequestBody.create(MediaType.parse("text/plain"), etAgentCode.getText().toString());
        RequestBody _phone = RequestBody.create(MediaType.parse("text/plain"), etPhone.getText().toString());
        RequestBody _country_id = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(selectedCountryId));
        RequestBody _dev_type = RequestBody.create(MediaType.parse("text/plain"), "android");
        // String.valueOf turns a null token, MAC address or language into the text "null" rather
        // than failing.
        RequestBody _dev_token = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(prefManger.getFireBaseToken()));
        RequestBody _mac_address = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(Common.getMacAddress(getContext())));
        RequestBody _lang = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(prefManger.getSettingLanguage()));

        // HashMap means parts are sent in no fixed order, and each key appears only once.
        Map<String, RequestBody> parts = new HashMap<>();

        parts.put("username", _username);
        parts.put("account_type", _account_type);
        parts.put("agent_code", _agent_code);
        parts.put("phone", _phone);
        parts.put("password", _password);
        parts.put("country_id", _country_id);
        parts.put("dev_type", _dev_type);
        parts.put("dev_token", _dev_token);
        parts.put("mac_address", _mac_address);
        parts.put("lang", _lang);


        // The image part is added only after a successful gallery pick.
        if (selectedProfileImageUrl != null) {
            final File file = new File(selectedProfileImageUrl);
            // The file name is the current time in milliseconds with the digits 130 appended. For
            // example, a time of 5000 gives "5000130" and the name "photo_5000130.jpg".
            String imageName = String.valueOf(System.currentTimeMillis()) + String.valueOf(130);

            // Sent as image/jpeg whatever the picked file's actual format is.
            RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
            // The part key also carries the file name of the uploaded image
            parts.put("user_img\"; filename=\"photo_" + imageName + ".jpg\" ", imageBody);
        }

        progressHUD.show();
        // On success, updateUi takes over and dismisses the spinner. Each failure path dismisses
        // the spinner itself.
        Repository.register(parts).enqueue(new ServerHandler.MyCallback<ServerResponse<List<UserModel>>>() {
            @Override
            public void success(final Response<ServerResponse<List<UserModel>>> response) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    updateUi(response);
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHUD.dismiss();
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
                        progressHUD.dismiss();
                        // Client errors hand the raw error body to Common.handleServerError
                        // instead of showing the generic toast.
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
                        progressHUD.dismiss();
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
                        progressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.offline, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void unexpectedError(final Throwable t) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        // Only this failure path also logs the throwable's message.
                        AppLogger.log("unexpectedError", "--> " + t.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Uses the first user in the response data. The user, the logged-in flag and the API token are
     * saved whether or not the account is active, so the activation request in onCode can rely on
     * the stored session.
     */
    private void updateUi(Response<ServerResponse<List<UserModel>>> response) {
        progressHUD.dismiss();
        // An active value other than 1 opens the code dialog, with this fragment receiving its
        // code and dismissal.
        if (response.body().getData().get(0).getActive()!=1){
            MyDialogs.confirmCodeDialog(getActivity(),true,this).show();
        }
        prefManger.saveUserData(response.body().getData().get(0));
        prefManger.setHasLogged(true);
        prefManger.setUserApiToken(response.body().getApi_token());
    }

    /**
     * Sends the activation code. On success it marks the stored user active and restarts
     * MainActivity; every failure path reopens the code dialog so another code can be entered.
     */
    @Override
    public void onCode(String code) {
        AppLogger.log("Code","-->received");
        kProgressHUD.show();
        Repository.activePhone(code).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
            @Override
            public void success(Response<ServerResponse<Object>> response) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       // The user saved in updateUi is reloaded, changed and saved back, so the
                       // stored copy matches the server's activation.
                       UserModel u= prefManger.getUserData();
                       u.setActive(1);
                        prefManger.saveUserData(u);
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.success, Toast.LENGTH_SHORT).show();

                        Common.restart(getActivity(),MainActivity.class);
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
                        // The outer fragment is passed explicitly because this inside the Runnable
                        // refers to the Runnable, not to the OnTextBack listener.
                        MyDialogs.confirmCodeDialog(getActivity(),true,ControllerSignupUserFragment.this).show();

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
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        MyDialogs.confirmCodeDialog(getActivity(),true,ControllerSignupUserFragment.this).show();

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
                        MyDialogs.confirmCodeDialog(getActivity(),true,ControllerSignupUserFragment.this).show();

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
                        MyDialogs.confirmCodeDialog(getActivity(),true,ControllerSignupUserFragment.this).show();

                    }
                });
            }

            @Override
            public void unexpectedError(Throwable t) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        MyDialogs.confirmCodeDialog(getActivity(),true,ControllerSignupUserFragment.this).show();

                    }
                });
            }
        });

    }

    /**
     * Closing the code dialog without a code still restarts MainActivity, because updateUi has
     * already saved the user and the logged-in flag.
     */
    @Override
    public void onDismiss() {
        Common.restart(getActivity(),MainActivity.class);
    }
}
