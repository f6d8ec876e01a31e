/*
 * Loads an existing advert by the id passed in the intent, fills the edit form with it and lets
 * the user add, reorder or remove pictures, pick a new category and its features, then saves
 * everything as one multipart update. The advert arrives through this activity's own server
 * callback, which stores it in model and builds the picture grid; category selection, features,
 * deletion lookups and saving all read model, so they depend on that load having finished. The
 * list field holds both server pictures (paths starting with "http") and local picks, and only the
 * local ones are uploaded. Removed server pictures are collected by id and deleted by a separate
 * request fired alongside the update.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.UploadsAdapter;
import com.garvavia.yoursale.dialogs.InheritedSelectDialog;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.ValidationLayer;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.CategoryModel;
import com.garvavia.yoursale.models.IdNameModel;
import com.garvavia.yoursale.models.ImageModel;
import com.garvavia.yoursale.models.UpdatingAdvertModel;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public class EditAdvertActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<UpdatingAdvertModel>>, OnItemClicked {

    /**
     * Request codes passed to startActivityForResult or the picture picker; onActivityResult
     * switches on them to tell which screen returned.
     */
    private static final int RESULT_IMAGES = 96;
    private static final int RESULT_CHANGE_ORDER = 97;
    private static final int RESULT_CATEGORY = 98;
    private static final int RESULT_FEATURES = 99;

    /**
     * Media shown in the grid, in display order. Server pictures keep their URL as the path and
     * local picks keep a file path, which is how saving and deletion tell them apart.
     */
    private List<LocalMedia> list = new ArrayList<>();
    UploadsAdapter uploadsAdapter;

    private String options;
    /**
     * Filled only by the RESULT_CATEGORY and RESULT_FEATURES branches of onActivityResult; -1
     * means no value was returned.
     */
    private int subCategoryId = -1, mainCategoryId = -1, mainCategoryPosition = -1, subCategoryPosition = -1;

    private PrefManger prefManger;
    KProgressHUD kProgressHUD;

    ImageView ivEmptyList;
    RecyclerView rvUploads;

    View viewSelectCategory, viewAddImages, viewChangeOrder, viewFeatures;

    EditText etTitle, etDescription, etPrice;

    TextView tvProgress, tvCategoryName;

    /**
     * Read from the "advertId" extra; -1 when the extra is absent, and that value is still sent in
     * the load, update and delete requests.
     */
    private int advertId;

    /**
     * Null until the load request succeeds; after that it also records the chosen category path,
     * which uploadRequest sends.
     */
    UpdatingAdvertModel model;

    /**
     * Ids of server pictures the user removed; sent by deleteImages only when saving.
     */
    List<Integer> deletingPictures = new ArrayList<>();
    /**
     * Null until the features screen returns a result; a category change clears it, and
     * uploadRequest sends it as option fields.
     */
    List<Integer> featureList;

    /**
     * Set by the category dialog; makes validate demand at least one feature before saving.
     */
    boolean hasChangeCategory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so the layout inflated
        // below uses the saved language.
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_advert);

        Common.setToolBar(this, R.string.edit_advert);

        advertId = getIntent().getIntExtra("advertId", -1);

        // bind must run before onClicks because the listeners are attached to the views it looks
        // up.
        bind();
        onClicks();

        viewSelectCategory.requestFocus();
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
        etTitle = findViewById(R.id.etTitle);
        etPrice = findViewById(R.id.etPrice);
        etDescription = findViewById(R.id.etDescription);
        // Switches the screen into its waiting state before the advert request is sent; success
        // later switches it with 0, network errors with 2 and other failures with 3.
        Common.controlViews(this, 5);
        // This activity is the callback, so the loaded advert arrives in success further down and
        // nothing is editable from the server until then.
        Repository.getAdvertForUpdate(advertId).enqueue(this);
    }

    private void onClicks() {
        // Each gallery pick allows one to five images; the result comes back in onActivityResult
        // under RESULT_IMAGES and is appended to list, not substituted for it.
        viewAddImages.setOnClickListener(view ->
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
                        .synOrAsy(true)
                        .rotateEnabled(false)
                        .scaleEnabled(false)
                        .videoMaxSecond(15)
                        .videoMinSecond(10)
                        .isDragFrame(false)
                        .forResult(RESULT_IMAGES));

        viewChangeOrder.setOnClickListener(view -> {
            Intent intent = new Intent(this, ChangeImageOrderActivity.class);
            // The whole media list goes to the reorder screen as JSON, and the reordered copy it
            // returns replaces the list's contents.
            intent.putExtra("model", new Gson().toJson(list));
            startActivityForResult(intent, RESULT_CHANGE_ORDER);
        });
        viewSelectCategory.setOnClickListener(view -> {
            kProgressHUD.show();
            Repository.selectCategory().enqueue(new ServerHandler.MyCallback<ServerResponse<List<CategoryModel>>>() {
                @Override
                public void success(Response<ServerResponse<List<CategoryModel>>> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        // The dialog hands back the chosen path from top level to leaf. Choosing A
                        // then B produces the label " > A > B", and model's categories are
                        // replaced so the next save sends the new ids.
                        new InheritedSelectDialog(EditAdvertActivity.this, response.body().getData(), "Select Category", (categoriesDataModels, selection) -> {
                            String categoryPath = "";
                            for (IdNameModel subData : categoriesDataModels) {
                                categoryPath += " > " + subData.getName();
                            }
                            model.setCategories(categoriesDataModels);
                            tvCategoryName.setText(categoryPath);
                            hasChangeCategory = true;
                            // features belong to the previous category and must be chosen again
                            if (featureList != null) {
                                featureList.clear();
                            }
                        });
                    });
                }

                @Override
                public void unauthenticated(Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        prefManger.unAuthorize(EditAdvertActivity.this);
                    });
                }

                @Override
                public void clientError(Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Common.handleServerError(EditAdvertActivity.this, response.errorBody());
                    });
                }

                @Override
                public void serverError(Response<?> response) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(EditAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void networkError(IOException throwable) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(EditAdvertActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void unexpectedError(Throwable throwable) {
                    runOnUiThread(() -> {
                        kProgressHUD.dismiss();
                        Toast.makeText(EditAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        });

        tvProgress.setOnClickListener(view -> {
            if (validate()) uploadRequest();
        });

        viewFeatures.setOnClickListener(view -> {
            Intent intent = new Intent(this, FeaturesActivity.class);
            // The last entry of the category path, the deepest level chosen, decides which
            // features are offered; this needs model loaded with at least one category.
            intent.putExtra("categoryId", model.getCategories().get(model.getCategories().size() - 1).getId());
            startActivityForResult(intent, RESULT_FEATURES);
        });

    }

    private void init() {

        // A non-empty video path is added before the images, so when present the video takes
        // position 0 in the grid and the images follow in server order.
        if (!model.getVideo().isEmpty()) {
            LocalMedia media = new LocalMedia();
            media.setPath(model.getVideo());
            media.setDuration(500);
            list.add(media);
        }

        for (ImageModel imageModel : model.getImages()) {
            LocalMedia media = new LocalMedia();
            media.setPath(imageModel.getImage());
            list.add(media);
        }
        // Builds the same " > name" breadcrumb the category dialog produces, one segment per
        // level, so two levels named Cars and Sedans show " > Cars > Sedans".
        String categoryPath = "";
        for (IdNameModel subData : model.getCategories()) {
            AppLogger.log("-----", "--->" +subData.getId());
            categoryPath += " > " + subData.getName();
        }
        tvCategoryName.setText(categoryPath);
        etTitle.setText(model.getName());
        etDescription.setText(model.getDescription());
        etPrice.setText(String.valueOf(model.getPrice()));

        // Assumes at least one media item, since the grid is shown and the empty placeholder
        // hidden without checking list.
        ivEmptyList.setVisibility(View.GONE);
        rvUploads.setVisibility(View.VISIBLE);
        viewChangeOrder.setVisibility(View.VISIBLE);
        uploadsAdapter = new UploadsAdapter(this, list, this);
        rvUploads.setLayoutManager(new GridLayoutManager(this, 4));
        rvUploads.setAdapter(uploadsAdapter);
    }

    private void uploadRequest() {
        // Text fields are sent exactly as typed; validate has already rejected empty title, price
        // and description.
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), etTitle.getText().toString());
        RequestBody description = RequestBody.create(MediaType.parse("text/plain"), etDescription.getText().toString());
        RequestBody price = RequestBody.create(MediaType.parse("text/plain"), etPrice.getText().toString());
        LinkedHashMap<String, RequestBody> mapList = new LinkedHashMap<>();
        mapList.put("name", name);
        mapList.put("description", description);
        mapList.put("price", price);
        // Each category level becomes an indexed field in path order, so ids 3 then 7 are sent as
        // category[0]=3 and category[1]=7.
        for (int i = 0; i < model.getCategories().size(); i++) {
            RequestBody categoryId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(model.getCategories().get(i).getId()));
            mapList.put("category[" + i + "]", categoryId);
        }
        // When the features screen was never opened, featureList is null and no option fields are
        // sent at all.
        if (featureList != null)
            for (int i = 0; i < featureList.size(); i++) {
                RequestBody option = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(featureList.get(i)));
                mapList.put("option[" + i + "]", option);
            }

        // only local files are uploaded, images already on the server start with "http"
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getPath().startsWith("http")) {
                File file = new File(list.get(i).getPath());
                long millis = System.currentTimeMillis();
                // The index is the item's position in list, not a count of uploads, so for a list
                // of one server picture then two local ones the parts are images[1] and images[2].
                // The key carries a quoted filename after the field name; at i=1 and millis 1000
                // it reads images[1]"; filename="photo_1000_1.jpg" with a trailing space.
                mapList.put("images[" + i + "]\"; filename=\"photo_" + (millis + "_" + i) + ".jpg\" ", RequestBody.create(MediaType.parse("image/jpeg"), file));
            }
        }

        kProgressHUD.show();
        Repository.updateAdvert(advertId, mapList).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
            @Override
            public void success(Response<ServerResponse<Object>> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    AppLogger.log("success", response.body().getData().toString());
                    Toast.makeText(EditAdvertActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                    // After a successful save the screen closes through the normal back handling.
                    onBackPressed();
                });
            }

            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    prefManger.unAuthorize(EditAdvertActivity.this);
                });
            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Common.handleServerError(EditAdvertActivity.this,response.errorBody());
                });
            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(EditAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void networkError(IOException throwable) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(EditAdvertActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void unexpectedError(Throwable throwable) {
                runOnUiThread(() -> {
                    kProgressHUD.dismiss();
                    Toast.makeText(EditAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }
        });

        // The deletion request is started right after the update is enqueued and does not wait for
        // it. Either may finish first; a failed deletion is reported on its own.
        if (deletingPictures.size() != 0) {
            deleteImages();
        }

    }

    /**
     * The removed ids go to the server in one request; success and unauthenticated are left
     * without handling, so only failures produce feedback, and the progress dialog is not touched
     * because the update request owns it.
     */
    private void deleteImages() {
        Repository.deleteImages(advertId, deletingPictures).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
            @Override
            public void success(Response<ServerResponse<Object>> response) {

            }

            @Override
            public void unauthenticated(Response<?> response) {

            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(() -> {
                    Common.handleServerError(EditAdvertActivity.this,response.errorBody());
                });
            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() -> Toast.makeText(EditAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show());
            }

            @Override
            public void networkError(IOException throwable) {
                runOnUiThread(() -> Toast.makeText(EditAdvertActivity.this, R.string.offline, Toast.LENGTH_SHORT).show());
            }

            @Override
            public void unexpectedError(Throwable throwable) {
                runOnUiThread(() -> Toast.makeText(EditAdvertActivity.this, R.string.error, Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, so only one message appears per tap:
     * pictures first, then title, price, description, and features last.
     */
    private boolean validate() {
        if (list.size() == 0) {
            Toast.makeText(this, R.string.select_iamge, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!ValidationLayer.validateEmpty(etTitle)) {
            return false;
        } else if (!ValidationLayer.validateEmpty(etPrice)) {
            return false;
        } else if (!ValidationLayer.validateEmpty(etDescription)) {
            return false;
        } else if (hasChangeCategory && (featureList == null || featureList.size() == 0)) {
            Toast.makeText(this, R.string.other_features, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored, leaving the list, features and category exactly
        // as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case RESULT_FEATURES:
                    mainCategoryId = data.getIntExtra("mainCategoryId", -1);
                    String featureJson = data.getStringExtra("featureList");
                    Type type = new TypeToken<List<Integer>>() {
                    }.getType();
                    // The returned feature ids replace any earlier selection rather than being
                    // merged with it.
                    featureList = new Gson().fromJson(featureJson, type);
                    for(int f :featureList){
                        AppLogger.log("features","===>"+f);
                    }
                    AppLogger.log("Categories", mainCategoryId + "//" + subCategoryId);
                    break;
                case RESULT_IMAGES:
                    List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
                    // New picks are added after the existing items, so they appear at the end of
                    // the grid and get the highest image indexes on upload.
                    list.addAll(mediaList);
                    uploadsAdapter.notifyDataSetChanged();
                    ivEmptyList.setVisibility(View.GONE);
                    rvUploads.setVisibility(View.VISIBLE);
                    viewChangeOrder.setVisibility(View.VISIBLE);
                    break;
                case RESULT_CHANGE_ORDER:
                    // The reorder screen's JSON is parsed back into media objects; list is cleared
                    // and refilled so the existing list object keeps being the one this activity
                    // uses.
                    List<LocalMedia> newList = new Gson().fromJson(data.getStringExtra("model"), new TypeToken<List<LocalMedia>>() {
                    }.getType());
                    list.clear();
                    list.addAll(newList);
                    uploadsAdapter.notifyDataSetChanged();
                    break;
                case RESULT_CATEGORY:
                    // Only the label is updated here; model's categories stay untouched, so
                    // uploadRequest still sends the path already held in model.
                    mainCategoryId = data.getIntExtra("mainCategoryId", -1);
                    subCategoryId = data.getIntExtra("subCategoryId", -1);
                    mainCategoryPosition = data.getIntExtra("mainCategoryPosition", -1);
                    subCategoryPosition = data.getIntExtra("subCategoryPosition", -1);
                    options = data.getStringExtra("options");
                    String name = data.getStringExtra("subCategoryName");
                    tvCategoryName.setText(name);
                    AppLogger.log("Categories", mainCategoryId + "//" + subCategoryId);
                    break;
            }
        }
    }

    @Override
    public void success(Response<ServerResponse<UpdatingAdvertModel>> response) {
        runOnUiThread(() -> {
            // model must be assigned before init because init reads the video, images, categories
            // and text fields from it.
            model = response.body().getData();
            init();
            Common.controlViews(this, 0);
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        // A rejected session is handed to PrefManger instead of leaving the form half loaded.
        runOnUiThread(() -> prefManger.unAuthorize(EditAdvertActivity.this));
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(this, 3));
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(this, 3));
    }

    @Override
    public void networkError(IOException throwable) {
        runOnUiThread(() -> Common.controlViews(this, 2));
    }

    @Override
    public void unexpectedError(Throwable throwable) {
        runOnUiThread(() -> Common.controlViews(this, 3));
        // The message is logged on the calling thread; only the view change is posted to the UI
        // thread.
        AppLogger.log("unexpectedError", "-->" + throwable.getMessage());
    }

    /**
     * position is the tapped item's index in list. A server image (http path) has its id
     * queued for deletion on save. A local pick is just dropped. If getIndex finds no matching
     * path, get(-1) throws, the catch swallows it and the item stays in the list.
     */
    @Override
    public void onItemClicked(int position) {
        try {
            String path = list.get(position).getPath();
            if (path.startsWith("http")) {
                // getIndex matches the URL against model's images to recover the server id; it is
                // called again on the next line just for the log.
                deletingPictures.add(model.getImages().get(getIndex(path)).getId());
                AppLogger.log("DeleteFromList", "true -->" + model.getImages().get(getIndex(path)).getId());
            } else {
                AppLogger.log("DeleteFromList", "false");
            }
            // Removal happens for both kinds of item, after any server id has been queued, so the
            // id stays queued even though the picture is gone from the grid.
            list.remove(position);
            uploadsAdapter.notifyDataSetChanged();
            // Removing the last item restores the empty placeholder and hides the reorder control,
            // which is made invisible and so still takes up layout space.
            if (list.size() == 0) {
                ivEmptyList.setVisibility(View.VISIBLE);
                rvUploads.setVisibility(View.GONE);
                viewChangeOrder.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the position of the first server image whose path matches, ignoring case, or -1 when
     * none does.
     */
    public int getIndex(String path) {
        // A linear scan over model's images; with images a.jpg and B.JPG, the path b.jpg matches
        // at index 1 because case is ignored.
        List<ImageModel> images = model.getImages();
        int index = -1;
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getImage().equalsIgnoreCase(path)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
