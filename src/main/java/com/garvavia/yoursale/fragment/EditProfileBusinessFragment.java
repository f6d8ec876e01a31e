/*
 * Edits a business account's profile and posts it to the server as one multipart request.
 * onCreateView inflates the layout, binds the views, fills them from the stored user through
 * PrefManger and attaches the click handlers. The company field is picked from a category list
 * fetched on demand and shown in a DepthDialog; the profile picture path comes back from the
 * gallery through onActivityResult. Submit runs validate and then uploadRequest. A successful
 * upload saves the returned user and token, then restarts MainActivity. The selections live in
 * fields that uploadRequest reads when it builds the request.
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
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.dialogs.DepthDialog;
import com.garvavia.yoursale.dialogs.SingleSelectDialog;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.FileUtils;
import com.garvavia.yoursale.layers.MyPermission;
import com.garvavia.yoursale.layers.ValidationLayer;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.CategoryModel;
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

public class EditProfileBusinessFragment extends Fragment {

    /**
     * Set in onCreateView; bind, init and onClicks all read views from it, so they must run after
     * inflation.
     */
    private View rootView;
    private static final int GALLERY_CODE = 274;
    private static final int DOC_CODE = 746;
    private static final int DOC_CODE_ID = 756;


    EditText etUserName, etCompanyName, etPosition, etCompanyWebSite, etEmail, etAddress;
    TextView tvSubmit, etCompanyField;
    TextView tvUploadProfilePicture;
    View viewCompanyField;
    /**
     * kProgressHUD covers the category fetch and progressHUD covers the profile upload; each
     * callback dismisses only its own.
     */
    KProgressHUD kProgressHUD;

    private List<CountryModel> countriesList;
    List<CategoryModel> companyFieldList;

    private ArrayList<String> countriesListStrings = new ArrayList<>();
    private ArrayList<String> companyFieldStrings = new ArrayList<>();
    /**
     * -1 means nothing is chosen yet; uploadRequest leaves category_id out of the request while
     * selectedCompanyField is still -1.
     */
    private int selectedCountryId = -1, selectedCompanyField = -1, countryPosition = -1;
    /**
     * Stays null until a gallery pick succeeds, and uploadRequest attaches an image part only when
     * it is not null.
     */
    private String selectedProfileImageUrl;
    KProgressHUD progressHUD;
    PrefManger prefManger;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editprofile_business, container, false);
        // The order matters: bind creates PrefManger and the view references that init fills and
        // onClicks wires.
        bind();
        init();
        onClicks();
        return rootView;
    }

    private void bind() {
        progressHUD = Common.getDialog(getActivity());
        prefManger = new PrefManger(getContext());
        kProgressHUD = Common.getDialog(getActivity());
        etUserName = rootView.findViewById(R.id.etUserName);
        etCompanyName = rootView.findViewById(R.id.etCompanyName);
        etPosition = rootView.findViewById(R.id.etPosition);
        etCompanyField = rootView.findViewById(R.id.etCompanyField);
        etCompanyWebSite = rootView.findViewById(R.id.etCompanyWebSite);
        viewCompanyField = rootView.findViewById(R.id.viewCompanyField);
        tvUploadProfilePicture = rootView.findViewById(R.id.tvUploadProfilePicture);
        tvSubmit = rootView.findViewById(R.id.tvSubmit);
        etEmail = rootView.findViewById(R.id.etEmail);
        etAddress = rootView.findViewById(R.id.etAddress);
    }

    /**
     * The email, company, position, address and website fields are filled only when the stored
     * user has a user-information object; the username is filled in either case.
     */
    private void init() {
        UserModel userData = prefManger.getUserData();
        if (userData.getUserInformation() != null) {
            etEmail.setText(userData.getUserInformation().getEmail() + "");
            etCompanyName.setText(userData.getUserInformation().getCompanyName() + "");
            etPosition.setText(userData.getUserInformation().getPosition() + "");
            etAddress.setText(userData.getUserInformation().getAddress() + "");
            etCompanyWebSite.setText(userData.getUserInformation().getCompanyWebsite() + "");
        }
        etUserName.setText(userData.getUsername() + "");
    }

    private void onClicks() {
        // Each tap fetches the category list again and opens the picker only after it arrives, so
        // the dialog always shows the latest server list.
        viewCompanyField.setOnClickListener(v -> {
            kProgressHUD.show();
            Repository.allCategory().enqueue(new ServerHandler.MyCallback<ServerResponse<List<CategoryModel>>>() {
                @Override
                public void success(Response<ServerResponse<List<CategoryModel>>> response) {
                    // A response can arrive after the fragment is detached; with no activity the
                    // callback skips all UI work.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            kProgressHUD.dismiss();
                            // The fetched list is stored in companyFieldList before the dialog
                            // opens, because openSelectCompanyFieldDialog builds the DepthDialog
                            // from that field.
                            companyFieldList = response.body().getData();
                            openSelectCompanyFieldDialog();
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
        });

        tvSubmit.setOnClickListener(v -> {
            // The request is sent only when every check in validate passes; otherwise nothing is
            // sent.
            if (validate()) {
                uploadRequest();
                AppLogger.log("validate", "validate");
            } else {
                AppLogger.log("validate", " NO validate");
            }
        });

        tvUploadProfilePicture.setOnClickListener(v -> {
            // The gallery opens only when requestPermission returns -1; any other return value
            // leaves this tap without effect.
            if (MyPermission.requestPermission(getActivity(), 2) == -1)
                openGallery(GALLERY_CODE);
        });

    }

    /**
     * The checks run in a fixed order and stop at the first failure. Email comes first, then
     * non-empty username, company name, position and address, and the website check comes last.
     * The company field and picture are not checked, so the form can be sent without them.
     */
    private boolean validate() {
        if (!ValidationLayer.validateEmail(etEmail)) {
            return false;
        }

        if (!ValidationLayer.validateEmpty(etUserName)) {
            return false;
        }

        if (!ValidationLayer.validateEmpty(etCompanyName)) {
            return false;
        }
        if (!ValidationLayer.validateEmpty(etPosition)) {
            return false;
        }
        if (!ValidationLayer.validateEmpty(etAddress)) {
            return false;
        }
        if (!ValidationLayer.validateWebSite(etCompanyWebSite)) {
            AppLogger.log("Here", "etPhone");
            return false;
        }

        return true;
    }

    /**
     * The callback is set before show so that a pick always reaches it; a pick stores the category
     * id for the upload, shows the name and closes the dialog.
     */
    final void openSelectCompanyFieldDialog() {

        DepthDialog depthDialog = new DepthDialog(getActivity(), companyFieldList, getString(R.string.select_company_field));
        AlertDialog dialog = depthDialog.creatingDialog();

        depthDialog.setCallback(new SingleSelectDialog.OnDepth() {
            @Override
            public void onDepthCategory(CategoryModel categoryModel) {
                selectedCompanyField = categoryModel.getCategoryId();
                etCompanyField.setText(categoryModel.getName());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openGallery(int code) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "إختر صورة"), code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with GALLERY_CODE changes state; a cancelled pick keeps any
        // earlier selectedProfileImageUrl.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_CODE) {
                selectedProfileImageUrl = getPath(data.getData());
                AppLogger.log("Image", selectedProfileImageUrl);
            }
        }
    }

    /**
     * Turns a content Uri into a file path: it first asks the provider for the DATA column of the
     * first row.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        // A provider with no cursor, row or DATA value (a document or cloud pick) gives its content
        // copied into a cache file instead.
        int columnIndex = cursor == null ? -1 : cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        // A null cursor already gives columnIndex -1, so the left test short-circuits and
        // moveToFirst is never called on null.
        if (columnIndex < 0 || !cursor.moveToFirst() || cursor.getString(columnIndex) == null)
            return FileUtils.getRealPath(getActivity(), uri);
        return cursor.getString(columnIndex);
    }

    /**
     * Every field goes as its own text/plain part. account_type is fixed to business and dev_type
     * to android, while the device token, MAC address and language come from PrefManger and
     * Common. The user-information fields use bracketed keys such as user_information[email].
     */
    private void uploadRequest() {
        RequestBody userName = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(etUserName.getText().toString()));
        RequestBody accountType = RequestBody.create(MediaType.parse("text/plain"), "business");
        RequestBody deviceType = RequestBody.create(MediaType.parse("text/plain"), "android");
        RequestBody devToken = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(prefManger.getFireBaseToken()));
        RequestBody macAddress = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(Common.getMacAddress(getContext())));
        RequestBody lang = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(prefManger.getSettingLanguage()));
        RequestBody email = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(etEmail.getText().toString()));
        RequestBody address = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(etAddress.getText().toString()));
        // Built even when selectedCompanyField is -1, but it is added to the map only after the -1
        // check below.
        RequestBody categoryID = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(selectedCompanyField));
        RequestBody companyName = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(etCompanyName.getText().toString()));
        RequestBody companyPosition = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(etPosition.getText().toString()));
        RequestBody companyWebsite = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(etCompanyWebSite.getText().toString()));


        Map<String, RequestBody> map = new HashMap<>();
        map.put("username", userName);
        map.put("account_type", accountType);
        map.put("dev_type", deviceType);
        map.put("dev_token", devToken);
        map.put("mac_address", macAddress);
        map.put("lang", lang);
        if (selectedCompanyField != -1)
            map.put("category_id", categoryID);
        map.put("user_information[email]", email);
        map.put("user_information[address]", address);
        map.put("user_information[company_name]", companyName);
        map.put("user_information[position]", companyPosition);
        map.put("user_information[companyWebsite]", companyWebsite);

        if (selectedProfileImageUrl != null) {
            File originalFile = new File(selectedProfileImageUrl);
            // The name is current millis, then 130. For example, millis 1000 give "1000130", so the
            // part's filename is "photo_1000130.jpg".
            String fileName = String.valueOf(System.currentTimeMillis()) + String.valueOf(130);
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), originalFile);
            // The map key carries a filename clause after the closing quote of the part name, so
            // the part that names itself user_img also declares a .jpg file name. For example,
            // fileName "1000130" gives photo_1000130.jpg.
            map.put("user_img\"; filename=\"photo_" + fileName + ".jpg\" ", fileBody);
        }

        // The spinner is shown only now, after the map is complete; every callback below dismisses
        // it, directly or through updateUi.
        progressHUD.show();
        Repository.editProfile(map).enqueue(new ServerHandler.MyCallback<ServerResponse<List<UserModel>>>() {
            @Override
            public void success(Response<ServerResponse<List<UserModel>>> response) {
                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUi(response);
                    }
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new
                        Runnable() {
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
                getActivity().runOnUiThread(new
                        Runnable() {
                            @Override
                            public void run() {
                                progressHUD.dismiss();
                                // A client error hands the response's error body to
                                // Common.handleServerError instead of showing the generic error
                                // toast.
                                Common.handleServerError(getActivity(), response.errorBody());
                            }
                        });
            }

            @Override
            public void serverError(Response<?> response) {
                if (getActivity() == null) return;

                getActivity().runOnUiThread(new
                        Runnable() {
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

                getActivity().runOnUiThread(new
                        Runnable() {
                            @Override
                            public void run() {
                                progressHUD.dismiss();
                                Toast.makeText(getContext(), R.string.offline, Toast.LENGTH_SHORT).show();
                            }
                        });
            }

            @Override
            public void unexpectedError(Throwable t) {
                if (getActivity() == null) return;

                getActivity().runOnUiThread(new
                        Runnable() {
                            @Override
                            public void run() {
                                progressHUD.dismiss();
                                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                                AppLogger.log("unexpectedError", "--> " + t.getMessage());
                            }
                        });
            }

        });

    }

    /**
     * Uses the first element of the returned user list as the stored user, marks the session as
     * logged in and saves the new API token. It dismisses the spinner first and restarts
     * MainActivity last, so the new data is in place when the app comes back up.
     */
    private void updateUi(Response<ServerResponse<List<UserModel>>> response) {
        progressHUD.dismiss();
        prefManger.saveUserData(response.body().getData().get(0));
        prefManger.setHasLogged(true);
        prefManger.setUserApiToken(response.body().getApi_token());
        Common.restart(getActivity(), MainActivity.class);
    }


}
