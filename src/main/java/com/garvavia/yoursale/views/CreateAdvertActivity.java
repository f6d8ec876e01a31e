/*
 * Drives the screen for composing an advert: text fields, a set of photos plus an optional video,
 * a category chain, feature options and target places, all sent as one multipart request. Clicks
 * open pickers, dialogs and child activities. Their answers arrive through onActivityResult or
 * dialog callbacks and are stored in the activity's fields, which uploadRequest reads at the end.
 * Submitting runs in a fixed order: validate, open CheckoutActivity, and only on its RESULT_OK
 * reply build and send the request. Every network call here except resendCode shows the progress
 * HUD and dismisses it on the UI thread.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.UploadsAdapter;
import com.garvavia.yoursale.dialogs.InheritedSelectDialog;
import com.garvavia.yoursale.dialogs.MyDialogs;
import com.garvavia.yoursale.dialogs.SingleSelectDialog;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.interfaces.OnTextBack;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.IntentsForActions;
import com.garvavia.yoursale.layers.ValidationLayer;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.CategoryModel;
import com.garvavia.yoursale.models.CountryModel;
import com.garvavia.yoursale.models.IdNameModel;
import com.garvavia.yoursale.models.OptionsModel;
import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the OnItemClicked listener handed to UploadsAdapter, so a tile click removes that media
 * item. As OnTextBack it receives the confirmation code, or the dismissal, from the code dialog
 * opened for inactive accounts.
 */
public class CreateAdvertActivity extends AppCompatActivity implements OnItemClicked, OnTextBack {

    /**
     * Request codes for the pickers and child screens. onActivityResult tells replies apart only
     * by these values, so each must stay distinct from the others.
     */
    private static final int RESULT_IMAGES = 96;
    private static final int RESULT_VIDEO = 196;
    private static final int RESULT_CHANGE_ORDER = 97;
    private static final int RESULT_CATEGORY = 98;
    private static final int RESULT_FEATURES = 99;
    private static final int RESULT_CHECKOUT = 91;
    ImageView ivEmptyList;
    EditText etTitle, etPrice, etDescription, etPhone;
    TextView tvProgress, tvCategoryName, tvLengthCount, tvPlace;
    UploadsAdapter uploadsAdapter;
    View viewAddImages, viewChangeOrder, viewSelectCategory, viewFeatures, viewPlace;
    RecyclerView rvUploads;
    PrefManger prefManger;
    KProgressHUD kProgressHUD;
    /**
     * Media chosen for upload, shared by reference with uploadsAdapter. The picker result handlers
     * keep a video, recognised by a non-zero duration, at index 0 and the images after it.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Category ids and list positions. Each is -1 until a RESULT_CATEGORY reply sets it. The
     * positions are forwarded as-is to FeaturesActivity.
     */
    private int subCategoryId = -1, mainCategoryId = -1, mainCategoryPosition = -1, subCategoryPosition = -1;
    /**
     * Feature option ids returned by FeaturesActivity. They are sent as option[0], option[1] and
     * so on, and they are replaced wholesale on each reply.
     */
    private List<Integer> featureList = new ArrayList<>();
    /**
     * Chosen category chain from the top level down to the deepest level. It stays null until the
     * category dialog reports a choice, and both validate and the features button test for that
     * null.
     */
    private List<IdNameModel> categoriesList;
    private List<OptionsModel> optionsList;
    /**
     * publicUsed and publicType come from the checkout reply just before uploadRequest runs.
     * options is filled only by a RESULT_CATEGORY reply.
     */
    private String options, publicUsed, publicType;
    /**
     * Country and place ids sent as countries[i]. When set through the place dialogs, the first
     * entry is the user's stored country id.
     */
    List<Integer> placesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale must be applied before super.onCreate and setContentView so the layout and
        // toolbar title load in the saved language.
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_advert);
        Common.setToolBar(this, R.string.add_advert);
        // bind has to run first, because init, onClicks and checkUserActive all use the views,
        // prefManger and kProgressHUD it assigns.
        bind();
        init();
        onClicks();
        // Moves focus to the category selector so that none of the edit texts holds it when the
        // screen opens.
        viewSelectCategory.requestFocus();
        // Runs last, after the HUD and views exist, because it may show the code dialog and start
        // a network call straight away.
        checkUserActive();
    }

    private void bind() {
        prefManger = new PrefManger(this);
        kProgressHUD = Common.getDialog(this);

        viewAddImages = findViewById(R.id.viewAddImages);
        viewChangeOrder = findViewById(R.id.viewChangeOrder);
        ivEmptyList = findViewById(R.id.ivEmptyList);
        rvUploads = findViewById(R.id.rvUploads);
        viewSelectCategory = findViewById(R.id.viewSelectCategory);
        tvProgress = findViewById(R.id.tvProgress);
        tvCategoryName = findViewById(R.id.tvCategoryName);
        viewFeatures = findViewById(R.id.viewFeatures);
        tvLengthCount = findViewById(R.id.tvLengthCount);
        viewPlace = findViewById(R.id.viewPlace);
        tvPlace = findViewById(R.id.tvPlace);

        etTitle = findViewById(R.id.etTitle);
        etPrice = findViewById(R.id.etPrice);
        etDescription = findViewById(R.id.etDescription);
        etPhone = findViewById(R.id.etPhone);
    }

    /**
     * Starts in the empty state: placeholder shown, grid hidden and reorder hidden. It wires a
     * 4-column grid to the shared list and prefills the phone only when stored user data exists.
     */
    private void init() {
        ivEmptyList.setVisibility(View.VISIBLE);
        rvUploads.setVisibility(View.GONE);
        viewChangeOrder.setVisibility(View.INVISIBLE);
        uploadsAdapter = new UploadsAdapter(this, list, this);
        rvUploads.setLayoutManager(new GridLayoutManager(this, 4));
        rvUploads.setAdapter(uploadsAdapter);

        UserModel userModel = prefManger.getUserData();
        if (userModel != null) {
            etPhone.setText(userModel.getPhone());
        }
    }

    /**
     * Attaches every listener. Each one either opens a picker or child screen, or runs a network
     * call whose callback writes into the shared fields.
     */
    private void onClicks() {

        etDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // Shows the length against 500. For example, 42 characters displays "42/500".
                    // This only displays the count and does not limit typing.
                    tvLengthCount.setText(s.length() + "/500");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The upload-type dialog returns 0 for photos and 1 for video. Any other value opens
        // nothing.
        viewAddImages.setOnClickListener(view -> {
            MyDialogs.uploadTypesDialog(this, type -> {
                if (type == 0) {
                    // The locale is forced to English while the picker is open. onActivityResult
                    // restores the saved language for RESULT_IMAGES and RESULT_VIDEO whether or
                    // not the result is RESULT_OK.
                    Common.setLocale(this, "en");
                    // Multiple-choice gallery of 1 to 5 images with a camera option and
                    // compression off. The result comes back under RESULT_IMAGES.
                    PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofImage())
                            .maxSelectNum(5)
                            .minSelectNum(1)
                            .imageSpanCount(4)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .previewImage(true)
                            .previewVideo(false)
                            .isCamera(true)
                            .isZoomAnim(true)
                            .sizeMultiplier(0.5f)
                            .setOutputCameraPath("/CustomPath")
                            .compress(false)
                            .hideBottomControls(true)
                            .isGif(false)
                            .showCropFrame(true)
                            .showCropGrid(false)
                            .openClickSound(false)
                            .synOrAsy(false)
                            .rotateEnabled(false)
                            .scaleEnabled(false)
                            .isDragFrame(false)
                            .forResult(RESULT_IMAGES);//Result Callback
                } else if (type == 1) {
                    Common.setLocale(this, "en");
                    // Video gallery with clips of 1 to 60 seconds. Up to 5 may be chosen, but the
                    // RESULT_VIDEO handler keeps only the first returned item.
                    PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofVideo())
                            .maxSelectNum(5)
                            .minSelectNum(1)
                            .imageSpanCount(4)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .previewImage(true)
                            .previewVideo(true)
                            .enablePreviewAudio(true)
                            .isCamera(true)
                            .isZoomAnim(false)
                            .sizeMultiplier(0.5f)
                            .setOutputCameraPath("/CustomPath")
                            .enableCrop(false)
                            .compress(false)
                            .hideBottomControls(false)
                            .isGif(false)
                            .freeStyleCropEnabled(true)
                            .circleDimmedLayer(false)
                            .showCropFrame(false)
                            .showCropGrid(false)
                            .openClickSound(false)
                            .synOrAsy(false)
                            .rotateEnabled(false)
                            .scaleEnabled(false)
                            .videoQuality(0)
                            .videoMaxSecond(60)
                            .videoMinSecond(1)
                            .recordVideoSecond(60)
                            .isDragFrame(false)
                            .forResult(RESULT_VIDEO);//Result Callback
                }
            });

        });
        // Sends the current media list as Gson JSON in the "model" extra. The RESULT_CHANGE_ORDER
        // reply is parsed back into LocalMedia and replaces the list.
        viewChangeOrder.setOnClickListener(view -> {
            Intent intent = new Intent(this, ChangeImageOrderActivity.class);
            intent.putExtra("model", new Gson().toJson(list));
            startActivityForResult(intent, RESULT_CHANGE_ORDER);
        });
        // Needs a chosen category chain. Otherwise it only shows the select_category toast.
        viewFeatures.setOnClickListener(view -> {
            if (categoriesList != null) {
                Intent intent = new Intent(this, FeaturesActivity.class);
                intent.putExtra("mainCategoryPosition", mainCategoryPosition);
                intent.putExtra("subCategoryPosition", subCategoryPosition);
                intent.putExtra("options", new Gson().toJson(optionsList));
                // Sends the id of the deepest chosen category. For a chain with ids [3, 17],
                // categoryId is 17.
                intent.putExtra("categoryId", categoriesList.get(categoriesList.size() - 1).getId());
                startActivityForResult(intent, RESULT_FEATURES);
            } else {
                Toast.makeText(this, R.string.select_category, Toast.LENGTH_SHORT).show();
            }

        });
        // Two-level place choice. The first fetch lists places under the stored country. Choosing
        // one fetches and lists the places under it. Only after the second dialog's click does
        // placesList change.
        viewPlace.setOnClickListener(view -> {
            // These lists are created fresh for each click on viewPlace, so earlier picks never
            // accumulate. If either dialog is left without a click, or the second fetch fails,
            // placesList keeps its previous content.
            List<Integer> tempPlacesList = new ArrayList<>();
            List<String> tempPlacesListStrings = new ArrayList<>();
            kProgressHUD.show();
            Repository.getCountriesPlaces(prefManger.getCountryId()).enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>() {

                @Override
                public void success(@NonNull Response<ServerResponse<List<CountryModel>>> response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            kProgressHUD.dismiss();
                            ArrayList<String> placeNames = new ArrayList<>();
                            placeNames.add(getString(R.string.all));
                            // Slot 0 of the names holds the "All" label, so each server entry sits
                            // one slot later than its index in getData().
                            for (CountryModel countryModel : response.body().getData()) {
                                placeNames.add(countryModel.getName());
                            }
                            SingleSelectDialog.dialog(CreateAdvertActivity.this, placeNames, "Select", index -> {
                                if (index != 0) {
                                    // Undoes the shift caused by the "All" label. Picking index 3
                                    // reads getData().get(2).
                                    int location = index - 1;
                                    int id = response.body().getData().get(location).getCountryId();
                                    // The stored home country id goes first, followed by the
                                    // chosen place id. For example, with home 5 and place 12,
                                    // tempPlacesList becomes [5, 12].
                                    tempPlacesList.add(prefManger.getCountryId());// add the original country id
                                    tempPlacesList.add(id);// add cities id
                                    tempPlacesListStrings.add(response.body().getData().get(location).getName());
                                    AppLogger.log("placeId", "--->" + id);

                                    kProgressHUD.show();
                                    // Second-level fetch keyed by the place just chosen. Its
                                    // response shadows the outer one inside this callback, so
                                    // index lookups below refer to the sub-places.
                                    Repository.getCountriesPlaces(id).enqueue(new ServerHandler.MyCallback<ServerResponse<List<CountryModel>>>() {
                                        @Override
                                        public void success(@NonNull Response<ServerResponse<List<CountryModel>>> response) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    kProgressHUD.dismiss();
                                                    ArrayList<String> placeNames = new ArrayList<>();
                                                    placeNames.add(getString(R.string.all));
                                                    for (CountryModel countryModel : response.body().getData()) {
                                                        placeNames.add(countryModel.getName());
                                                    }
                                                    SingleSelectDialog.dialog(CreateAdvertActivity.this, placeNames, "Select", new OnItemClicked() {
                                                        @Override
                                                        public void onItemClicked(int index) {
                                                            // Choosing "All" here keeps only the two ids already
                                                            // collected. Any other index appends the sub-place
                                                            // id, for example [5, 12, 40].
                                                            if (index != 0) {
                                                                int location = index - 1;
                                                                int id = response.body().getData().get(location).getCountryId();
                                                                tempPlacesList.add(id);
                                                                tempPlacesListStrings.add(response.body().getData().get(location).getName());
                                                            }
                                                            // Each name gets a leading space. For example, the
                                                            // names "A" and "B" produce " A B".
                                                            String places = "";
                                                            for (String name : tempPlacesListStrings) {
                                                                places += " " + name;
                                                            }
                                                            tvPlace.setText(places);
                                                            // placesList is the field the activity keeps, so it
                                                            // is cleared and refilled from the temporary list
                                                            // rather than reassigned.
                                                            placesList.clear();
                                                            placesList.addAll(tempPlacesList);
                                                        }
                                                    }).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void unauthenticated(@NonNull Response<?> response) {
                                            runOnUiThread(() -> {
                                                kProgressHUD.dismiss();
                                                Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                            });
                                        }

                                        @Override
                                        public void clientError(@NonNull Response<?> response) {
                                            runOnUiThread(() -> {
                                                kProgressHUD.dismiss();
                                                Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                            });
                                        }

                                        @Override
                                        public void serverError(@NonNull Response<?> response) {
                                            runOnUiThread(() -> {
                                                kProgressHUD.dismiss();
                                                Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                            });
                                        }

                                        @Override
                                        public void networkError(@NonNull IOException e) {
                                            runOnUiThread(() -> {
                                                kProgressHUD.dismiss();
                                                Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                            });
                                        }

                                        @Override
                                        public void unexpectedError(@NonNull Throwable t) {
                                            runOnUiThread(() -> {
                                                kProgressHUD.dismiss();
                                                Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                            });
                                        }
                                    });
                                } else {
                                    // Choosing "All" at the first level skips the second fetch and
                                    // leaves only the home country id in placesList.
                                    tvPlace.setText(R.string.all);
                                    placesList.clear();
                                    placesList.add(prefManger.getCountryId());
                                }

                            }).show();
                        }
                    });
                }

                // Every failure kind is handled the same way: dismiss the HUD and show the generic
                // error toast. No place state is touched.
                @Override
                public void unauthenticated(@NonNull Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void clientError(@NonNull Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void serverError(@NonNull Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void networkError(@NonNull IOException e) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void unexpectedError(@NonNull Throwable t) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        });
        viewSelectCategory.setOnClickListener(view -> {
            // Reloads the category tree from the server on each click.
            startGettingSections(0);
        });
        // Logs the chosen places, then opens checkout only if validation passes. The advert is
        // sent later, from the RESULT_CHECKOUT branch of onActivityResult.
        tvProgress.setOnClickListener(view -> {
            for (Integer place : placesList) {
                AppLogger.log("PLACE IS", "-->" + place);
            }
            if (validate()) {
                Intent checkoutIntent = new Intent(this, CheckoutActivity.class);
                startActivityForResult(checkoutIntent, RESULT_CHECKOUT);
            }

        });
    }

    /**
     * Fetches all categories and opens InheritedSelectDialog with them. The dialog callback stores
     * the chosen chain and its options and writes a breadcrumb label.
     */
    private void startGettingSections(int position) {
        kProgressHUD.show();
        Repository.selectCategory().enqueue(new ServerHandler.MyCallback<ServerResponse<List<CategoryModel>>>() {

            @Override
            public void success(@NonNull Response<ServerResponse<List<CategoryModel>>> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();

                        // The callback supplies the chosen category chain and the option list that
                        // goes with it. Both are later used by the features screen and by
                        // uploadRequest.
                        new InheritedSelectDialog(CreateAdvertActivity.this, response.body().getData(), "Select Category", (categoryList, optionList) -> {
                            String categoryName = "";

                            // Builds a breadcrumb such as " > A > B". The fields are assigned
                            // inside the loop, so an empty chain leaves any earlier selection in
                            // place while the label becomes empty.
                            for (IdNameModel category : categoryList) {
                                AppLogger.log("-----", "--->" + category.getId());
                                categoriesList = categoryList;
                                optionsList = optionList;
                                categoryName += " > " + category.getName();
                            }

                            tvCategoryName.setText(categoryName);
                        });
                    }
                });
            }

            @Override
            public void unauthenticated(@NonNull Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void clientError(@NonNull Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void serverError(@NonNull Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void networkError(@NonNull IOException e) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void unexpectedError(@NonNull Throwable t) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Builds a LinkedHashMap of plain-text and file parts from the fields, then sends it through
     * the paid or unpaid endpoint according to payed. It relies on validate having made
     * categoriesList non-null before checkout was opened.
     */
    private void uploadRequest(boolean payed) {
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), etTitle.getText().toString());
        RequestBody description = RequestBody.create(MediaType.parse("text/plain"), etDescription.getText().toString());
        RequestBody price = RequestBody.create(MediaType.parse("text/plain"), etPrice.getText().toString());
        RequestBody phone = RequestBody.create(MediaType.parse("text/plain"), etPhone.getText().toString());
        // String.valueOf turns a null checkout extra into the text "null" rather than failing.
        RequestBody paymentMethod = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(publicUsed));
        RequestBody paymentType = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(publicType));
        // LinkedHashMap keeps the insertion order, so the parts go out in the order they are put
        // here.
        Map<String, RequestBody> hashMap = new LinkedHashMap<>();
        hashMap.put("public_used", paymentMethod);
        hashMap.put("public_type", paymentType);
        hashMap.put("name", name);
        hashMap.put("description", description);
        hashMap.put("price", price);
        // Price is always sent, even when empty. Phone is sent only when the field holds text.
        if (!etPhone.getText().toString().isEmpty()) {
            hashMap.put("phone", phone);
        }

        // Indexed keys carry each list. Categories with ids [3, 17] become category[0]=3 and
        // category[1]=17. Places and options follow the same pattern.
        for (int i = 0; i < categoriesList.size(); i++) {
            RequestBody categoryRequestBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(categoriesList.get(i).getId()));
            hashMap.put("category[" + i + "]", categoryRequestBody);
        }
        for (int i = 0; i < placesList.size(); i++) {
            RequestBody placeRequestBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(placesList.get(i)));
            hashMap.put("countries[" + i + "]", placeRequestBody);
        }
        for (int i = 0; i < featureList.size(); i++) {
            RequestBody optionsRequestBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(featureList.get(i)));
            hashMap.put("option[" + i + "]", optionsRequestBody);

            AppLogger.log("Features", "--->" + featureList.get(i));
        }
        // A non-zero duration marks a video. A video gets a video part plus a generated JPEG
        // thumbnail part, and each image gets an indexed images part.
        if (list.size() != 0) {
            int count = 0;
            for (int i = 0; i < list.size(); i++) {
                File file;
                if (list.get(i).getDuration() != 0) {
                    file = new File(list.get(i).getPath());
                    // The file name stem is the current millisecond time followed by fixed digits,
                    // so two calls in the same millisecond give the same stem.
                    String videoName = String.valueOf(System.currentTimeMillis()) + String.valueOf(130);
                    // This holds the file extension taken from the file URI,
                    // such as "mp4" for ".../clip.mp4". It becomes the suffix of the uploaded
                    // video's filename.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                    RequestBody requestFile = RequestBody.create(MediaType.parse("video/*"), file);
                    // The key holds the part name followed by a quoted filename clause, so the map
                    // key carries both the field name and the file name with its extension.
                    hashMap.put("video\"; filename=\"video_" + videoName + "." + extension + "\" ", requestFile);

                    // The thumbnail is derived from the same video path and sent as a separate
                    // JPEG part under "thumb".
                    File fileThumb = IntentsForActions.getFileThumb(this, list.get(i).getPath());
                    String imageNameThumb = String.valueOf(System.currentTimeMillis()) + String.valueOf(2380);
                    RequestBody requestFileThumb = RequestBody.create(MediaType.parse("image/jpeg"), fileThumb);
                    hashMap.put("thumb\"; filename=\"photo_" + imageNameThumb + ".jpg\" ", requestFileThumb);

                } else {
                    // Images use their own counter instead of i, so a video does not leave a gap.
                    // For [video, a, b], a and b become images[0] and images[1].
                    file = new File(list.get(i).getPath());
                    String imageName = String.valueOf(System.currentTimeMillis()) + String.valueOf(230);
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
                    hashMap.put("images[" + count + "]" + "\"; filename=\"photo_" + imageName + ".jpg\" ", requestFile);
                    count++;
                }
            }
        }
        kProgressHUD.show();
        ServerHandler.MyCall<ServerResponse<Object>> call;
        // payed comes from the checkout reply's "payedAdvert" extra and selects which Repository
        // call carries the same map.
        if (payed) {
            call = Repository.createAdvertWithPayed(hashMap);
        } else {
            call = Repository.createAdvert(hashMap);
        }
        call.enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
            @Override
            public void success(@NonNull Response<ServerResponse<Object>> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();
                        AppLogger.log("success", response.body().getData().toString());
                        Toast.makeText(CreateAdvertActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                });
            }

            @Override
            public void unauthenticated(@NonNull Response<?> response) {
                // Session rejection is handed to prefManger.unAuthorize instead of showing a
                // toast.
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    prefManger.unAuthorize(CreateAdvertActivity.this);
                });
            }

            @Override
            public void clientError(@NonNull Response<?> response) {
                // Common.handleServerError reports the error body first, then checkIfNoCredit
                // looks in the body for a credit error to open the packages screen.
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Common.handleServerError(CreateAdvertActivity.this, response.errorBody());
                    checkIfNoCredit(response.errorBody());
                });
            }

            @Override
            public void serverError(@NonNull Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void networkError(@NonNull IOException e) {
                // Network failures show the offline message, unlike the generic error used for the
                // other failure kinds.
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(CreateAdvertActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void unexpectedError(@NonNull Throwable t) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: title, price, description, then category.
     * Phone and media are not required.
     */
    private boolean validate() {
        if (!ValidationLayer.validateEmpty(etTitle)) {
            return false;
        } else if (!ValidationLayer.validateEmpty(etPrice)) {
            return false;
        } else if (!ValidationLayer.validateEmpty(etDescription)) {
            return false;
        } else if (categoriesList == null) {
            Toast.makeText(this, R.string.select_category, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Dispatches on the request code, but only for RESULT_OK. Any other result only restores the
     * saved locale after the media pickers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /**
                 * gallery
                 */
                case RESULT_IMAGES:
                    Common.setLocale(this, prefManger.getSettingLanguage());
                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    // Replaces all images with the new pick while keeping a leading video. For
                    // example, [v, x, y] plus a pick of [a, b] gives [v, a, b], and [x, y] plus
                    // the same pick gives [a, b].
                    if (list.size() != 0) {
                        LocalMedia file = list.get(0);
                        if (file.getDuration() != 0) {
                            // keep the video at the first position
                            list.clear();
                            list.add(0, file);
                            list.addAll(images);
                        } else {
                            list.clear();
                            list.addAll(images);
                        }
                    } else {
                        list.clear();
                        list.addAll(images);
                    }
                    uploadsAdapter.notifyDataSetChanged();
                    ivEmptyList.setVisibility(View.GONE);
                    rvUploads.setVisibility(View.VISIBLE);
                    viewChangeOrder.setVisibility(View.VISIBLE);
                    break;

                /**
                 * video
                 */
                case RESULT_VIDEO:
                    Common.setLocale(this, prefManger.getSettingLanguage());

                    List<LocalMedia> videos = PictureSelector.obtainMultipleResult(data);
                    // Puts one video at index 0, replacing an existing one. For example, [v, x]
                    // with new video w gives [w, x], and [x] gives [w, x].
                    if (list.size() != 0) {
                        if (list.get(0).getDuration() != 0) {
                            // replace the previous video
                            list.remove(0);
                            list.add(0, videos.get(0));
                        } else {
                            list.add(0, videos.get(0));
                        }
                    } else {
                        list.add(0, videos.get(0));
                    }
                    uploadsAdapter.notifyDataSetChanged();
                    ivEmptyList.setVisibility(View.GONE);
                    rvUploads.setVisibility(View.VISIBLE);
                    viewChangeOrder.setVisibility(View.VISIBLE);


                    break;

                // Stores the checkout choices read by uploadRequest and starts the upload. This is
                // the only place the advert is sent.
                case RESULT_CHECKOUT:
                    publicUsed = data.getStringExtra("public_used");
                    publicType = data.getStringExtra("public_type");
                    boolean payedAdvert = data.getBooleanExtra("payedAdvert", false);
                    AppLogger.log("Data", "-->" + publicType + "//" + publicUsed);
                    uploadRequest(payedAdvert);
                    break;

                // Takes category ids, positions, options and a display name from the reply. The
                // label shows only the sub-category name.
                case RESULT_CATEGORY:
                    mainCategoryId = data.getIntExtra("mainCategoryId", -1);
                    subCategoryId = data.getIntExtra("subCategoryId", -1);
                    mainCategoryPosition = data.getIntExtra("mainCategoryPosition", -1);
                    subCategoryPosition = data.getIntExtra("subCategoryPosition", -1);
                    options = data.getStringExtra("options");
                    String subCategoryName = data.getStringExtra("subCategoryName");
                    tvCategoryName.setText(subCategoryName);
                    AppLogger.log("Categories", mainCategoryId + "//" + subCategoryId);
                    break;
                case RESULT_FEATURES:
                    // Gson needs a TypeToken to rebuild the generic List<Integer> from the
                    // "featureList" JSON extra.
                    Type type = new TypeToken<List<Integer>>() {
                    }.getType();
                    featureList = new Gson().fromJson(data.getStringExtra("featureList"), type);
                    for (Integer id : featureList) {
                        AppLogger.log("features", "===>" + id);
                    }
                    AppLogger.log("Categories", mainCategoryId + "//" + subCategoryId);
                    break;

                case RESULT_CHANGE_ORDER:
                    // Rebuilds the reordered media from the same Gson JSON format sent to
                    // ChangeImageOrderActivity. Mutating list keeps the adapter pointing at the
                    // same object.
                    type = new TypeToken<List<LocalMedia>>() {
                    }.getType();
                    List<LocalMedia> reordered = new Gson().fromJson(data.getStringExtra("model"), type);
                    list.clear();
                    list.addAll(reordered);
                    uploadsAdapter.notifyDataSetChanged();
                    break;
            }
        } else {
            // A cancelled or failed pick still returns here after the English locale was forced,
            // so the saved language is restored.
            if (requestCode == RESULT_IMAGES) {
                Common.setLocale(this, prefManger.getSettingLanguage());

            } else if (requestCode == RESULT_VIDEO) {
                Common.setLocale(this, prefManger.getSettingLanguage());
            }
        }
    }

    /**
     * Removes the clicked tile's item. When the last item goes, the screen returns to the empty
     * state set in init.
     */
    @Override
    public void onItemClicked(int position) {
        list.remove(position);
        uploadsAdapter.notifyDataSetChanged();
        if (list.size() == 0) {
            ivEmptyList.setVisibility(View.VISIBLE);
            rvUploads.setVisibility(View.GONE);
            viewChangeOrder.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A user whose active flag is 0 is sent a new code and shown the code dialog. The dialog
     * answers through onCode or onDismiss.
     */
    private void checkUserActive() {
        UserModel userModel = prefManger.getUserData();
        if (userModel.getActive() == 0) {

            resendCode(prefManger.getUserData().getCountry().getCountryId(), prefManger.getUserData().getPhone());
            MyDialogs.confirmCodeDialog(CreateAdvertActivity.this, true, this).show();
        }
    }

    private void resendCode(int countryId, String phone) {
        // Fire-and-forget: every callback is empty, so the dialog opens without waiting for this
        // request and its outcome is never shown.
        Repository.resendCode(countryId, phone).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
            @Override
            public void success(@NonNull Response<ServerResponse<Object>> response) {
            }

            @Override
            public void unauthenticated(@NonNull Response<?> response) {
            }

            @Override
            public void clientError(@NonNull Response<?> response) {
            }

            @Override
            public void serverError(@NonNull Response<?> response) {
            }

            @Override
            public void networkError(@NonNull IOException e) {
            }

            @Override
            public void unexpectedError(@NonNull Throwable t) {
            }
        });
    }

    /**
     * Sends the entered code for activation. On success the stored user is marked active and the
     * app restarts at MainActivity. Any failure shows the error toast and opens the dialog again.
     */
    @Override
    public void onCode(String code) {
        AppLogger.log("Code", "-->" + code);
        kProgressHUD.show();
        Repository.activePhone(code).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
            @Override
            public void success(@NonNull Response<ServerResponse<Object>> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The active flag is saved locally so checkUserActive passes after the
                        // restart without a server round trip.
                        UserModel userModel = prefManger.getUserData();
                        userModel.setActive(1);
                        prefManger.saveUserData(userModel);
                        kProgressHUD.dismiss();
                        Toast.makeText(CreateAdvertActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                        Common.restart(CreateAdvertActivity.this, MainActivity.class);

                    }
                });

            }

            @Override
            public void unauthenticated(@NonNull Response<?> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();
                        Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        // The dialog is reopened so the user can retry. The same pattern repeats
                        // for each failure kind below.
                        MyDialogs.confirmCodeDialog(CreateAdvertActivity.this, true, CreateAdvertActivity.this).show();
                    }
                });
            }

            @Override
            public void clientError(@NonNull Response<?> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();
                        Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        MyDialogs.confirmCodeDialog(CreateAdvertActivity.this, true, CreateAdvertActivity.this).show();
                    }
                });
            }

            @Override
            public void serverError(@NonNull Response<?> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();
                        Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        MyDialogs.confirmCodeDialog(CreateAdvertActivity.this, true, CreateAdvertActivity.this).show();
                    }
                });
            }

            @Override
            public void networkError(@NonNull IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();
                        Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        MyDialogs.confirmCodeDialog(CreateAdvertActivity.this, true, CreateAdvertActivity.this).show();
                    }
                });
            }

            @Override
            public void unexpectedError(@NonNull Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();
                        Toast.makeText(CreateAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        MyDialogs.confirmCodeDialog(CreateAdvertActivity.this, true, CreateAdvertActivity.this).show();
                    }
                });
            }
        });
    }

    @Override
    public void onDismiss() {
        // Closing the code dialog only shows the cant_make_ad toast. The screen stays open.
        Toast.makeText(this, R.string.cant_make_ad, Toast.LENGTH_SHORT).show();
    }


    /**
     * Reads the error body as JSON and looks through its "errors" array. The first entry whose
     * "key" equals "credit", ignoring case, opens PackagesActivity and ends the scan.
     */
    private void checkIfNoCredit(ResponseBody responseBody) {
        try {
            JSONObject jsonObject = new JSONObject(responseBody.string());
            JSONArray jsonArray = jsonObject.getJSONArray("errors");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String key = object.getString("key");
                if (key.equalsIgnoreCase("credit")) {
                    startActivity(new Intent(this, PackagesActivity.class));
                    return;
                }
            }
        } catch (JSONException e) {
            AppLogger.log("JSONException", e.getMessage());

            try {
                JSONObject jsonObject = new JSONObject(responseBody.string());
                jsonObject.getJSONObject("errors");
            } catch (JSONException | IOException e1) {
                AppLogger.log("JSONException 2", e1.getMessage());
            }
        } catch (IOException e) {
            AppLogger.log("IOException", e.getMessage());
        }
    }
}
