/*
 * Runs a business-account signup form. It collects text fields, a country and a company field
 * chosen from lists fetched from the server, and three picked images, then posts them all as one
 * multipart registration request. Views are bound once in onCreateView, and click handlers drive
 * the rest: list taps fetch data through Repository and open dialogs that fill the selection
 * fields, while picker taps start activities whose results onActivityResult turns into file paths.
 * Submit runs validate and then uploadRequest. A successful registration stores the user and opens
 * a code dialog whose input returns through onCode, which activates the phone and restarts
 * MainActivity.
 */
package com.garvavia.yoursale.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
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
import com.garvavia.yoursale.dialogs.MyDialogs;
import com.garvavia.yoursale.dialogs.SingleSelectDialog;
import com.garvavia.yoursale.interfaces.OnTextBack;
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

/**
 * Implements OnTextBack so the confirmation-code dialog can report the typed code through onCode
 * and a dismissal through onDismiss.
 */
public class ControllerSignupAgentFragment extends Fragment implements OnTextBack {
    private View rootView;
    EditText etUserName;
    TextView tvUploadId;
    EditText etCompanyName;
    EditText etPosition;
    TextView etCompanyField;
    EditText etCompanyWebSite;
    View viewCompanyField;
    EditText etPhone;
    EditText etPassword;
    EditText etRePassword;
    View viewCountry;
    TextView tvCountryPhoneCode;
    TextView tvUploadProfilePicture;
    TextView tvSubmit;
    TextView etCounryName;
    EditText etEmail;
    EditText etAddress;
    TextView tvUploadCV;
    /**
     * Shown and dismissed only around the registration request in uploadRequest.
     */
    KProgressHUD progressHUD;
    /**
     * Shown and dismissed around the category fetch, the country fetch and the code activation in
     * onCode.
     */
    KProgressHUD kProgressHUD;
    PrefManger prefManger;
    /**
     * The three request codes are distinct, so onActivityResult can tell which upload button
     * started the picker and which path field to fill.
     */
    private static final int GALLERY_CODE = 274;
    private static final int DOC_CODE = 746;
    private static final int DOC_CODE_ID = 756;
    /**
     * The three selected paths stay null until a pick returns RESULT_OK. validate requires the CV
     * and ID paths, but the profile image is optional and only adds file parts when set.
     */
    private String selectedProfileImageUrl;
    private String selectedCvUrl;
    private String selectedId;
    /**
     * Filled once, in server order, from countriesList. Dialog positions therefore index both
     * lists alike.
     */
    ArrayList<String> countriesListStrings = new ArrayList<>();
    /**
     * Stays null until the first successful country fetch. After that it serves as a cache, and
     * later taps open the dialog without another request.
     */
    List<CountryModel> countriesList;
    /**
     * Replaced by every category fetch. openSelectCompanyFieldDialog2 also replaces it with a
     * child level.
     */
    List<CategoryModel> companyFieldList;
    private ArrayList<String>companyFieldStrings = new ArrayList<>();
    /**
     * -1 means no country has been chosen yet, and validate rejects the form in that state.
     */
    private int selectedCountryId = -1;
    /**
     * Holds the chosen category id. -1 means none has been chosen yet.
     */
    private int selectedCompanyField = -1;
    /**
     * Index into countriesList of the chosen country. It is set in the same callback as
     * selectedCountryId, so it is valid whenever selectedCountryId is not -1.
     */
    private int countryPosition = -1;

    /**
     * Fragments are recreated by the framework through this public no-argument constructor.
     */
    public ControllerSignupAgentFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: onClicks attaches listeners to views that bind looks up, so bind must
        // run first.
        rootView =  inflater.inflate(R.layout.fragment_controller_signup_agent, container, false);
        bind();
        init();
        onClicks();
        return rootView;
    }

    private void bind() {
        // Both HUD fields come from Common.getDialog but are used for different requests, so
        // dismissing one never hides the other.
        progressHUD = Common.getDialog(getActivity());
        prefManger = new PrefManger(getContext());
        kProgressHUD = Common.getDialog(getActivity());
        etUserName = rootView.findViewById(R.id.etUserName);
        tvUploadId = rootView.findViewById(R.id.tvUploadId);
        etCompanyName = rootView.findViewById(R.id.etCompanyName);
        etPosition = rootView.findViewById(R.id.etPosition);
        etCompanyField = rootView.findViewById(R.id.etCompanyField);
        etCompanyWebSite = rootView.findViewById(R.id.etCompanyWebSite);
        viewCompanyField = rootView.findViewById(R.id.viewCompanyField);
        etPhone = rootView.findViewById(R.id.etPhone);
        etPassword = rootView.findViewById(R.id.etPassword);
        etRePassword = rootView.findViewById(R.id.etRePassword);
        viewCountry = rootView.findViewById(R.id.viewCountry);
        tvCountryPhoneCode = rootView.findViewById(R.id.tvCountryPhoneCode);
        tvUploadProfilePicture = rootView.findViewById(R.id.tvUploadProfilePicture);
        tvSubmit = rootView.findViewById(R.id.tvSubmit);
        etCounryName = rootView.findViewById(R.id.etCounryName);
        etEmail = rootView.findViewById(R.id.etEmail);
        etAddress = rootView.findViewById(R.id.etAddress);
        tvUploadCV = rootView.findViewById(R.id.tvUploadCV);
    }

    private void onClicks() {
        // The categories are fetched again on every tap and are not cached. The dialog therefore
        // always shows the latest server list.
        viewCompanyField.setOnClickListener((view) -> {
            kProgressHUD.show();
            Repository.allCategory().enqueue(new ServerHandler.MyCallback<ServerResponse<List<CategoryModel>>>() {
                @Override
                public void success(Response<ServerResponse<List<CategoryModel>>> response) {
                    // Results are dropped when the fragment is no longer attached. Otherwise they
                    // move to the UI thread before touching views or the HUD.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            kProgressHUD.dismiss();
                            // Replaces any earlier list, including a child level left by
                            // openSelectCompanyFieldDialog2.
                            companyFieldList = response.body().getData();
                            openSelectCompanyFieldDialog();
                        }
                    });
                }

                @Override
                public void unauthenticated(Response<?> response) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(()->{
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void clientError(Response<?> response) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(()->{
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void serverError(Response<?> response) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(()->{
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void networkError(IOException e) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(()->{
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.offline, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void unexpectedError(Throwable t) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(()->{
                        kProgressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        });

        viewCountry.setOnClickListener(v->{
          // A list already loaded by an earlier successful fetch is reused, so only the first tap
          // costs a request.
          if(countriesList != null) {
              openSelectCountriesDialog();
          }else {
              kProgressHUD.show();
              Repository.getCountries().enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>() {
                  @Override
                  public void success(Response<ServerResponse<List<CountryModel>>> response) {
                      if (getActivity() == null) return;
                      getActivity().runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              kProgressHUD.dismiss();
                              countriesList = response.body().getData();
                              // Names are appended in server order, which keeps dialog positions
                              // aligned with countriesList indices.
                              for (CountryModel country : countriesList) {
                                  countriesListStrings.add(country.getName());
                              }
                              openSelectCountriesDialog();
                          }
                      });
                  }

                  @Override
                  public void unauthenticated(Response<?> response) {
                      if (getActivity() == null) return;
                      getActivity().runOnUiThread(()->{
                          kProgressHUD.dismiss();
                          Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                      });
                  }

                  @Override
                  public void clientError(Response<?> response) {
                      if (getActivity() == null) return;
                      getActivity().runOnUiThread(()->{
                          kProgressHUD.dismiss();
                          Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                      });
                  }

                  @Override
                  public void serverError(Response<?> response) {
                      if (getActivity() == null) return;
                      getActivity().runOnUiThread(()->{
                          kProgressHUD.dismiss();
                          Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                      });
                  }

                  @Override
                  public void networkError(IOException e) {
                      if (getActivity() == null) return;
                      getActivity().runOnUiThread(()->{
                          kProgressHUD.dismiss();
                          Toast.makeText(getContext(), R.string.offline, Toast.LENGTH_SHORT).show();
                      });
                  }

                  @Override
                  public void unexpectedError(Throwable t) {
                      if (getActivity() == null) return;
                      getActivity().runOnUiThread(()->{
                          kProgressHUD.dismiss();
                          Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                      });
                  }
              });
          }

        });

        // Nothing is sent unless every check in validate passes. Either way, the outcome is
        // logged.
        tvSubmit.setOnClickListener(v->{
          if(validate()){
              uploadRequest();
              AppLogger.log("validate","validate");
          }else {
              AppLogger.log("validate"," NO validate");
          }
        });

        tvUploadProfilePicture.setOnClickListener(v->{
           // The picker opens only when requestPermission returns -1. Any other result leaves the
           // tap with no effect.
           if(MyPermission.requestPermission(getActivity(), 2) == -1) {
               openGallery(GALLERY_CODE);
           }
        });
        tvUploadCV.setOnClickListener(v->{
            if(MyPermission.requestPermission(getActivity(), 2) == -1) {
                // The CV button uses the same image picker. Its result is routed to selectedCvUrl
                // only because of the DOC_CODE request code.
                openGallery(DOC_CODE);
            }
        });
        tvUploadId.setOnClickListener(v->{
            if(MyPermission.requestPermission(getActivity(), 2) == -1) {
                // The ID result goes to selectedId through DOC_CODE_ID.
                openGallery(DOC_CODE_ID);
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one error at a
     * time. The ValidationLayer checks on text fields go first, then the list selections, phone,
     * password, required files, and finally the phone length for the chosen country.
     */
    private boolean validate() {
        if(!ValidationLayer.validateEmpty(etUserName)) return false;
        if(!ValidationLayer.validateEmpty(etCompanyName)) return false;
        if(!ValidationLayer.validateEmpty(etPosition)) return false;
        if(!ValidationLayer.validateEmpty(etAddress)) return false;
        // A company field counts as chosen only after a category dialog callback has replaced the
        // -1.
        if(selectedCompanyField == -1) {
            AppLogger.log("Here","selectedCompanyField");
            Toast.makeText(getContext(), R.string.please_select_company_field, Toast.LENGTH_SHORT).show();
            return false;
        }
        if(selectedCountryId == -1) {
            AppLogger.log("Here","selectedCountryId");
            Toast.makeText(getContext(), R.string.please_select_country, Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!ValidationLayer.validatephone(etPhone)) {
            AppLogger.log("Here","etPhone");
            return false;
        }
        // The message logged here names the phone field even though this branch checks the
        // password length.
        if(!ValidationLayer.validateLength(etPassword)) {
            AppLogger.log("Here","etPhone");
            return false;
        }
        // The re-entered password is compared against the first password.
        if(!ValidationLayer.validateMatch(etRePassword, etPassword)) return false;

        // The authorization file is required. The toast names authorization while the stored path
        // is the one picked through the CV button.
        if(selectedCvUrl == null) {
            Toast.makeText(getActivity(), R.string.please_select_authorize, Toast.LENGTH_SHORT).show();
            return false;
        }
        if(selectedId == null) {
            Toast.makeText(getActivity(), R.string.please_select_Id, Toast.LENGTH_SHORT).show();
            return false;
        }

       // countriesList and countryPosition are safe to use here because the earlier
       // selectedCountryId check passed, which means the country callback ran. For example, with a
       // country number of "9" and a phone of 8 characters, the check fails and the toast shows
       // the message followed by " 9".
       if(etPhone.getText().length() != Integer.valueOf(countriesList.get(countryPosition).getNumber())){
           Toast.makeText(getContext(), getString(R.string.phone_must_be)+" "+ countriesList.get(countryPosition).getNumber(), Toast.LENGTH_SHORT).show();
           return false;
       }

        return true;
    }


    /**
     * Shows countriesListStrings, so countriesList must already be loaded. Both click paths that
     * call this method guarantee that.
     */
    final void openSelectCountriesDialog() {
        SingleSelectDialog.dialog(getActivity(), countriesListStrings,getString(R.string.select_country),(position -> {
            // All four country values are taken from the same index, which keeps the name, phone
            // code, id and position consistent.
            countryPosition = position;
            selectedCountryId = countriesList.get(position).getCountryId();
            etCounryName.setText(countriesList.get(position).getName());
            tvCountryPhoneCode.setText(countriesList.get(position).getCountryCode());
            // The chosen country id is stored in preferences as soon as it is picked, before any
            // registration succeeds.
            prefManger.setCountryId(selectedCountryId);
        })).show();
    }

    /**
     * Uses the hierarchical DepthDialog over the current companyFieldList, so the user can pick a
     * category at any depth the dialog supports.
     */
    final void openSelectCompanyFieldDialog() {
        DepthDialog depthDialog = new DepthDialog(getActivity(), companyFieldList,getString(R.string.select_company_field));
       AlertDialog dialog =  depthDialog.creatingDialog();
       // The callback is set after creatingDialog returns the AlertDialog, so the callback can
       // close that same dialog once a category is chosen.
       depthDialog.setCallback(new SingleSelectDialog.OnDepth() {
           @Override
           public void onDepthCategory(CategoryModel depthCategory) {
               // Stores the chosen category's id and shows its name. uploadRequest sends the id as
               // category_id.
               selectedCompanyField = depthCategory.getCategoryId();
               etCompanyField.setText(depthCategory.getName());
               dialog.dismiss();
           }
       });
       dialog.show();
    }
    /**
     * A two-level category choice using plain list dialogs.
     */
    private void openSelectCompanyFieldDialog2() {
        companyFieldStrings.clear();
        for (CategoryModel category : companyFieldList) {
            companyFieldStrings.add(category.getName());
        }
        SingleSelectDialog.dialog(getActivity(), companyFieldStrings, getString(R.string.select_company_field), (position -> {
            // Picking a top-level category with no children does nothing, so no company field gets
            // chosen on that path.
            List<CategoryModel> children = companyFieldList.get(position).getChildren();

            if(children.size() != 0) {
                // Replaces the shared companyFieldList with the child level, so the inner callback
                // indexes children rather than the top level.
                companyFieldList = children;
                companyFieldStrings.clear();
                for (CategoryModel category : companyFieldList) {
                    companyFieldStrings.add(category.getName());
                }
                SingleSelectDialog.dialog(getActivity(), companyFieldStrings, getString(R.string.select_company_field), (newPosition -> {
                    selectedCompanyField  = companyFieldList.get(newPosition).getCategoryId();
                    etCompanyField.setText(companyFieldList.get(newPosition).getName());
                    AppLogger.log("TSTSTS",  "-->"+selectedCompanyField+"-->"+companyFieldList.get(newPosition).getName());
                })).show();
            }
        })).show();
    }



    /**
     * The code passed in is returned unchanged with the result, and onActivityResult uses it to
     * decide which path field to fill.
     */
    private void openGallery(int code){
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        //set type to select
        intent.setType("image/*");

        startActivityForResult(Intent.createChooser(intent,"إختر صورة"),code);
    }
    /**
     * Builds a document picker for office, text, PDF and zip types and returns the result under
     * the caller's request code.
     */
    public void pickPdf(int code) {
        String[] mimeTypes =
                {"application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                        "application/vnd.ms-powerpoint","application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                        "application/vnd.ms-excel","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                        "text/plain",
                        "application/pdf",
                        "application/zip"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
            if (mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        } else {
            // Older versions get one joined string instead. For example, {"a","b"} builds "a|b|",
            // and the substring drops the last bar to give "a|b".
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            intent.setType(mimeTypesStr.substring(0,mimeTypesStr.length() - 1));
        }
        startActivityForResult(Intent.createChooser(intent,"ChooseFile"), code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks leave every path field as it was, so an earlier choice
        // survives a cancelled retry.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_CODE) {
                Uri profileImage = data.getData();
                selectedProfileImageUrl = getPath(profileImage);
                AppLogger.log("Image",selectedProfileImageUrl);
            }
            if (requestCode == DOC_CODE) {
                selectedCvUrl = getPath(data.getData());
            }
            if (requestCode == DOC_CODE_ID) {
                selectedId = getPath(data.getData());
            }
        }
    }

    /**
     * Turns a picked content Uri into a filesystem path that uploadRequest can wrap in a File.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // Asks the provider for the media DATA column, which holds a file path when the provider
        // has one.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        // A provider with no cursor, row or DATA value (a document or cloud pick) gives its content
        // copied into a cache file instead.
        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst() || cursor.getString(column_index) == null)
            return FileUtils.getRealPath(getActivity(), uri);
        // Returns the DATA value from the first row, which was already checked to be non-null.
        return cursor.getString(column_index);

    }

    /**
     * Builds a map from part name to body for the registration call. Text fields become text/plain
     * parts, and picked files become image/jpeg parts.
     */
    private void uploadRequest() {

        okhttp3.RequestBody userNameRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(etUserName.getText().toString()));

        okhttp3.RequestBody passwordRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(etPassword.getText().toString()));

        // The account type is always "business" for this form.
        okhttp3.RequestBody accountTypeRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                "business");

        okhttp3.RequestBody phoneRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                etPhone.getText().toString());

        okhttp3.RequestBody countryIDRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(selectedCountryId));

        okhttp3.RequestBody devTypeRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                "android");

        okhttp3.RequestBody devTokenRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(prefManger.getFireBaseToken()));

        okhttp3.RequestBody macAddressRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(Common.getMacAddress(getContext())));

        okhttp3.RequestBody langRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(prefManger.getSettingLanguage()));

        okhttp3.RequestBody emailRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(etEmail.getText().toString()));

        okhttp3.RequestBody addressRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(etAddress.getText().toString()));

        // agent_code is always sent as "0".
        okhttp3.RequestBody agentCodeRequestBody = RequestBody.create(MediaType.parse("text/plain"),
               String.valueOf(0));

        okhttp3.RequestBody categoryIdRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(selectedCompanyField));

        okhttp3.RequestBody companyNameRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(etCompanyName.getText().toString()));

        okhttp3.RequestBody positionRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(etPosition.getText().toString()));

        okhttp3.RequestBody companyWebsiteRequestBody = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(etCompanyWebSite.getText().toString()));

        //Create a file object using file path
        File imageFile ;
        File cvFile ;
        File idFile ;
        // Keys are the server's field names. Nested fields use the user_information[...] bracket
        // form.
        Map<String, RequestBody> map = new HashMap<>();
        map.put("username", userNameRequestBody);
        map.put("account_type", accountTypeRequestBody);
        map.put("phone", phoneRequestBody);
        map.put("password", passwordRequestBody);
        map.put("country_id", countryIDRequestBody);
        map.put("dev_type", devTypeRequestBody);
        map.put("dev_token", devTokenRequestBody);
        map.put("mac_address", macAddressRequestBody);
        map.put("lang", langRequestBody);
        map.put("agent_code",agentCodeRequestBody);
        map.put("category_id",categoryIdRequestBody);



        // Email and website are never validated, so they are sent as typed, possibly empty.
        map.put("user_information[email]",emailRequestBody);
        map.put("user_information[address]",addressRequestBody);
        map.put("user_information[company_name]",companyNameRequestBody);
        map.put("user_information[position]",positionRequestBody);
        map.put("user_information[companyWebsite]",companyWebsiteRequestBody);

        // file parts carry their file name inside the part key
        if(selectedProfileImageUrl != null) {
            imageFile = new File(selectedProfileImageUrl);
            // The file name joins the current time and a fixed suffix. The sum is done as an int
            // before conversion, so the suffix is "130". For example, a time of 1000 gives
            // "1000130", sent as "photo_1000130.jpg".
            String imageName = String.valueOf(System.currentTimeMillis()) + String.valueOf(49 + 81);
            RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), imageFile);
            map.put("user_img\"; filename=\"photo_" + imageName + ".jpg\" ", imageBody);
            // The same image body is sent twice, once as the user image and once as the company
            // logo, under one shared generated name.
            map.put("user_information[company_logo]\"; filename=\"photo_" + imageName + ".jpg\" ", imageBody);
        }
        // The authorization and ID files are picked from the gallery, so they go as image/jpeg.
        if(selectedCvUrl != null ) {
            cvFile = new File(selectedCvUrl);
            // The CV and ID names use the same time-plus-suffix scheme, with 49 + 133 computed as
            // an int to give the suffix "182".
            String cvName = String.valueOf(System.currentTimeMillis()) + String.valueOf(49 + 133);
            RequestBody cvBody = RequestBody.create(MediaType.parse("image/jpeg"), cvFile);
            map.put("user_information[company_authorization]\"; filename=\"photo_" + cvName + ".jpg\" ", cvBody);
        }
        if(selectedId != null) {
            idFile = new File(selectedId);
            String idName = String.valueOf(System.currentTimeMillis()) + String.valueOf(49 + 133);
            RequestBody idBody = RequestBody.create(MediaType.parse("image/jpeg"), idFile);
            map.put("user_information[company_id]\"; filename=\"photo_" + idName + ".jpg\" ", idBody);
        }

        // Dismissed in success through updateUi, and in every failure branch below.
        progressHUD.show();

        // Each callback first checks attachment and then runs on the UI thread. Only clientError
        // passes the server's error body to Common.handleServerError. The other failures show a
        // generic or offline toast.
        Repository.register(map).enqueue(new ServerHandler.MyCallback<ServerResponse<List<UserModel>>>() {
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
            public void unexpectedError(Throwable t) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHUD.dismiss();
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        AppLogger.log("unexpectedError","--> "+t.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread after a successful register. It saves the first returned user, marks
     * the session as logged in and stores the API token.
     */
    private void updateUi(Response<ServerResponse<List<UserModel>>> response){
        progressHUD.dismiss();
        // The code dialog appears before the saves below, but onCode runs only after the user
        // submits a code. By then, the saved user data that onCode reads is already in place.
        MyDialogs.confirmCodeDialog(getActivity(),true,this).show();
        prefManger.saveUserData(response.body().getData().get(0));
        prefManger.setHasLogged(true);
        prefManger.setUserApiToken(response.body().getApi_token());
    }

    /**
     * Receives the code typed into the confirmation dialog and sends it to activate the phone.
     */
    @Override
    public void onCode(String code) {
        AppLogger.log("Code","-->"+code);
        kProgressHUD.show();
        Repository.activePhone(code).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
            @Override
            public void success(Response<ServerResponse<Object>> response) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the saved user as active and saves it back, so the restarted
                        // MainActivity sees an activated account.
                        UserModel userModel = prefManger.getUserData();
                        userModel.setActive(1);
                        prefManger.saveUserData(userModel);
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
                        // Every failure shows the code dialog again, so the user can retry without
                        // registering a second time.
                        MyDialogs.confirmCodeDialog(getActivity(),true,ControllerSignupAgentFragment.this).show();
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
                        MyDialogs.confirmCodeDialog(getActivity(),true,ControllerSignupAgentFragment.this).show();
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
                        MyDialogs.confirmCodeDialog(getActivity(),true,ControllerSignupAgentFragment.this).show();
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
                        MyDialogs.confirmCodeDialog(getActivity(),true,ControllerSignupAgentFragment.this).show();
                    }
                });
            }

            @Override
            public void unexpectedError(Throwable t) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(()->{
                    kProgressHUD.dismiss();
                    Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    MyDialogs.confirmCodeDialog(getActivity(),true,ControllerSignupAgentFragment.this).show();
                });
            }
        });
    }

    /**
     * Closing the code dialog without a code still restarts MainActivity. updateUi has already
     * stored the user and the logged-in flag.
     */
    @Override
    public void onDismiss() {
       Common.restart(getActivity(),MainActivity.class);
    }


    private void init() {

    }
}
