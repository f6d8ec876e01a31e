/*
 * Lets the user change their username and optionally pick a profile image, then sends both in one
 * multipart edit-profile request. onCreateView binds the views, fills the name from the stored
 * user and wires the two clicks. A gallery pick comes back through onActivityResult, and getPath
 * turns it into a file path held in selectedProfileImageUrl; uploadRequest reads that path when it
 * builds the request map. On success updateUi saves the returned user and token in PrefManger and
 * restarts into MainActivity. Each failure callback dismisses the progress dialog and shows a
 * toast or the server's error.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.FileUtils;
import com.garvavia.yoursale.layers.MyPermission;
import com.garvavia.yoursale.layers.ValidationLayer;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.garvavia.yoursale.views.MainActivity;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public class EditProfileUserFragment extends Fragment {
    private View rootView;
    PrefManger prefManger;
    TextView tvUploadProfilePicture;
    TextView tvSubmit;
    EditText etUserName;
    /**
     * Both fields get a dialog from Common.getDialog in bind, but only progressHUD is shown and
     * dismissed around the edit request.
     */
    KProgressHUD kProgressHUD,progressHUD;
    /**
     * Local file path of the picked image, set in onActivityResult through getPath; it stays null
     * until a pick returns RESULT_OK, and while it is null uploadRequest sends no image part.
     */
    private String selectedProfileImageUrl;
    /**
     * Serves as both the permission request code and the activity request code, so
     * onActivityResult can match the gallery result by it.
     */
    private static final int GALLERY_CODE = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bind must run before init and onClicks, since both read the views and prefManger that it
        // assigns.
        rootView = inflater.inflate(R.layout.fragment_editprofile_user, container, false);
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
        tvUploadProfilePicture = rootView.findViewById(R.id.tvUploadProfilePicture);
        tvSubmit = rootView.findViewById(R.id.tvSubmit);
    }

    private void init() {
        // With no stored user the name field stays empty and must be typed before submit passes
        // validate.
        UserModel userData = prefManger.getUserData();
        if (userData != null) {
            etUserName.setText(userData.getUsername());
        }
    }

    private void onClicks() {
        tvSubmit.setOnClickListener(view -> {
            // A failed check sends nothing; only a log line is written.
            if (validate()) {
                uploadRequest();
                AppLogger.log("validate","validate");
            }
            else
            {
                AppLogger.log("validate"," NO validate");
            }
        });

        tvUploadProfilePicture.setOnClickListener(view -> {
            // The gallery opens here only when requestPermission returns -1; for any other value
            // this click does nothing more.
            if (MyPermission.requestPermission(getActivity(), GALLERY_CODE) == -1) {
                openGallery(GALLERY_CODE);
            }
        });
    }

    /**
     * Only the username is checked: the form passes when ValidationLayer.validateEmpty accepts
     * etUserName, so the image stays optional.
     */
    private boolean validate() {
        boolean isAllFilled = true;

        if (!ValidationLayer.validateEmpty(etUserName)) {
            isAllFilled = false;
            AppLogger.log("Here","validateEmpty");
        }

        return isAllFilled;
    }

    private void openGallery(int code) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        // The chooser's result comes back to onActivityResult with the same code.
        startActivityForResult(Intent.createChooser(photoPickerIntent, "إختر صورة"), code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks leave any earlier selection in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GALLERY_CODE:
                    // uploadRequest builds a java.io.File from this value, so the content uri has
                    // to be turned into a file path first.
                    selectedProfileImageUrl = getPath(data.getData());
                    AppLogger.log("Image", selectedProfileImageUrl);
                    break;
            }
        }
    }

    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity, so the cursor is not closed here.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        // A provider with no cursor, row or DATA value (a document or cloud pick) gives its content
        // copied into a cache file instead.
        int column_index = cursor == null ? -1 : cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        // The column check comes first, so a null cursor (index -1) short-circuits before
        // moveToFirst or getString could dereference it.
        if (column_index < 0 || !cursor.moveToFirst() || cursor.getString(column_index) == null)
            return FileUtils.getRealPath(getActivity(), uri);
        return cursor.getString(column_index);
    }
    private void uploadRequest() {


        // Each text field becomes a text/plain part; account_type and dev_type are fixed to user
        // and android.
        RequestBody username = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(etUserName.getText().toString()));
        RequestBody account_type = RequestBody.create(MediaType.parse("text/plain"), "user");
        RequestBody dev_type = RequestBody.create(MediaType.parse("text/plain"), "android");
        RequestBody dev_token = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(prefManger.getFireBaseToken()));
        RequestBody mac_address = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(Common.getMacAddress(getContext())));
        RequestBody lang = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(prefManger.getSettingLanguage()));

        // Each key names a part of the multipart edit request.
        Map<String, RequestBody> map = new HashMap<>();
        map.put("username", username);
        map.put("account_type", account_type);
        map.put("dev_type", dev_type);
        map.put("dev_token", dev_token);
        map.put("mac_address", mac_address);
        map.put("lang", lang);

        // With no picked image only the six text parts are sent.
        if (selectedProfileImageUrl != null) {
            File image = new File(selectedProfileImageUrl);
            // The name is millis + "130", since 10 + 120 = 130. For example, millis 1234 give
            // 1234130.
            String imageRandomName = String.valueOf(System.currentTimeMillis()) + String.valueOf(10 + 120);
            // The part is typed image/jpeg whatever the picked file's format.
            RequestBody requestImageFile = RequestBody.create(MediaType.parse("image/jpeg"), image);
            // The key closes the part name with a quote and adds a filename clause, so when it is
            // written into a form-data name="..." header it reads name="user_img";
            // filename="photo_1234130.jpg" for millis 1234.
            map.put("user_img\"; filename=\"photo_" + imageRandomName + ".jpg\" ", requestImageFile);
        }

        // Shown before the call; a success dismisses it in updateUi, and each failure callback
        // that still finds an activity dismisses it itself.
        progressHUD.show();
        // Each callback returns early when the fragment no longer has an activity; otherwise it
        // does its UI work through runOnUiThread.
        Repository.editProfile(map).enqueue(new ServerHandler.MyCallback<ServerResponse<List<UserModel>>>() {
            @Override
            public void success(Response<ServerResponse<List<UserModel>>> response) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> updateUi(response));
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
                        AppLogger.log("unexpectedError", "--> " + t.getMessage());
                    }
                });
            }
        });

    }

    /**
     * Expects a body whose data list holds at least one user; a missing body or an empty list
     * throws at get(0).
     */
    private void updateUi(Response<ServerResponse<List<UserModel>>> response) {
        progressHUD.dismiss();
        prefManger.saveUserData(response.body().getData().get(0));
        // The edit reply also marks the session as logged in and replaces the stored api token.
        prefManger.setHasLogged(true);
        prefManger.setUserApiToken(response.body().getApi_token());
        Toast.makeText(getContext(), R.string.success, Toast.LENGTH_SHORT).show();

        // The restart comes last, after the new user and token are saved.
        Common.restart(getActivity(), MainActivity.class);


    }
}
