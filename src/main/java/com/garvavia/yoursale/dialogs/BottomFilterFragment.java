/*
 * onCreate turns the "model" argument from JSON into an ObjAdvModel, and onCreateDialog then
 * builds the whole sheet: it inflates the layout, finds the views, fills them from the model and
 * sends the view count, wires the clicks, and only then attaches the content and takes the sheet's
 * behavior. onStart uses that behavior to open the sheet fully. The model, the views and
 * prefManger are fields shared by these steps and by the click handlers, which run later. Each
 * server answer to a like reaches the screen through runOnUiThread.
 */
package com.garvavia.yoursale.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.ObjAdvModel;
import com.garvavia.yoursale.models.SlideLikeModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.garvavia.yoursale.views.VideoPlayerActivity;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.text.MessageFormat;

import retrofit2.Response;

/**
 * Bottom sheet for one slider or home advert. The advert arrives as JSON under the "model"
 * argument. Opening the sheet counts a view, and the like button sends a like and shows the new
 * like count from the answer.
 */
public class BottomFilterFragment extends BottomSheetDialogFragment {
    /**
     * The inflated sheet layout; every findViewById in bind() searches inside it.
     */
    private View rootView;
    /**
     * Set in onCreateDialog, which the dialog fragment calls before onStart reads this field.
     */
    private BottomSheetBehavior mBehavior;
    /**
     * Stays null without the "model" argument; init() and the click handlers read it without a
     * check, so callers must always pass that argument.
     */
    private ObjAdvModel model;
    /**
     * Asked on each like tap whether the user is logged in.
     */
    private PrefManger prefManger;

    /**
     * Found once by bind(); after a successful like only the like count text is rewritten.
     */
    ImageView ivClose, ivImage, ivVideo;
    TextView tvViewsCount, tvLikeCount;
    View viewLike;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without the key gives getString null, and Gson turns a null string into a
            // null model.
            model = new Gson().fromJson(bundle.getString("model"), ObjAdvModel.class);
        }
    }

    /**
     * rootView must be inflated before bind() and init(), and the sheet's parent view only exists
     * after setContentView, so BottomSheetBehavior.from comes after it.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // With a null parent the layout is inflated detached; setContentView below is what
        // attaches it to the dialog.
        rootView = View.inflate(getContext(), R.layout.fragment_bottom_filter, null);
        prefManger = new PrefManger(getContext());
        bind();
        init();
        onClicks();
        dialog.setContentView(rootView);
        // The parent is the sheet container that setContentView put rootView into;
        // BottomSheetBehavior.from throws if that view has no bottom sheet behavior.
        mBehavior = BottomSheetBehavior.from((View) rootView.getParent());
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        //show the dialog in expand mode
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Needs rootView inflated first; an id missing from fragment_bottom_filter leaves its field
     * null.
     */
    private void bind() {
        ivClose = rootView.findViewById(R.id.ivClose);
        ivImage = rootView.findViewById(R.id.ivImage);
        ivVideo = rootView.findViewById(R.id.ivVideo);
        tvViewsCount = rootView.findViewById(R.id.tvViewsCount);
        tvLikeCount = rootView.findViewById(R.id.tvLikeCount);
        viewLike = rootView.findViewById(R.id.viewLike);
    }

    private void init() {
        // Any object type other than "image" shows the play overlay, as in the home slider.
        if (model.getObjectType().equalsIgnoreCase("image")) {
            ivVideo.setVisibility(View.GONE);
        } else {
            ivVideo.setVisibility(View.VISIBLE);
        }
        PicassoClass.setImage(model.getMainImage(), ivImage);
        // With 12 likes the text is the number 12, a space, then the likes string.
        tvLikeCount.setText(MessageFormat.format("{0} {1}", model.getLikes(), getContext().getString(R.string.likes)));
        tvViewsCount.setText(MessageFormat.format("{0} {1}", model.getView(), getContext().getString(R.string.views)));

        // Counts one view per opening. The answer changes nothing on screen, so every outcome is
        // only logged.
        Repository.increaseViewForObjAdv(model.getId()).enqueue(new ServerHandler.MyCallback<ServerResponse<Object>>() {
            @Override
            public void success(Response<ServerResponse<Object>> response) {
                AppLogger.log("increaseView", "success");
            }

            @Override
            public void unauthenticated(Response<?> response) {
                AppLogger.log("increaseView", "unauthenticated");
            }

            @Override
            public void clientError(Response<?> response) {
                AppLogger.log("increaseView", "clientError");
            }

            @Override
            public void serverError(Response<?> response) {
                AppLogger.log("increaseView", "serverError");
            }

            @Override
            public void networkError(IOException e) {
                AppLogger.log("increaseView", "networkError");
            }

            @Override
            public void unexpectedError(Throwable t) {
                // Only this branch logs a message, since it is the only one given a Throwable.
                AppLogger.log("increaseView", "unexpectedError " + t.getMessage());
            }
        });
    }

    private void onClicks() {
        // dismiss() closes the sheet and the fragment with it.
        ivClose.setOnClickListener(view -> dismiss());

        ivImage.setOnClickListener(view -> {
            // Same test as init(): only a non-image object opens the player, so tapping an image
            // does nothing.
            if (!model.getObjectType().equalsIgnoreCase("image")) {
                Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                // The video address is passed under the "url" key.
                intent.putExtra("url", model.getVideo());
                startActivity(intent);
            }
        });

        // One HUD is shared by all like taps. Every result branch below dismisses it.
        KProgressHUD dialog = Common.getDialog(getActivity());
        viewLike.setOnClickListener(view -> {
            // A guest gets a toast and no request is sent.
            if (prefManger.getHasLogged()) {
                dialog.show();
                // The callbacks may run off the main thread, so each branch posts its view changes
                // with runOnUiThread.
                Repository.likeObjAdverts(model.getId()).enqueue(new ServerHandler.MyCallback<ServerResponse<SlideLikeModel>>() {
                    @Override
                    public void success(Response<ServerResponse<SlideLikeModel>> response) {
                        getActivity().runOnUiThread(() -> {
                            dialog.dismiss();
                            // The answer carries the like count after this like.
                            tvLikeCount.setText(MessageFormat.format("{0} {1}", response.body().getData().getLikes(), getContext().getString(R.string.likes)));
                        });
                    }

                    @Override
                    public void unauthenticated(Response<?> response) {
                        // A rejected login only hides the HUD; no message is shown.
                        getActivity().runOnUiThread(() -> dialog.dismiss());
                    }

                    @Override
                    public void clientError(Response<?> response) {
                        getActivity().runOnUiThread(() -> {
                            dialog.dismiss();
                            // Unlike the other failures, this branch passes the response's error
                            // body on instead of showing a fixed message.
                            Common.handleServerError(getContext(), response.errorBody());
                        });
                    }

                    @Override
                    public void serverError(Response<?> response) {
                        getActivity().runOnUiThread(() -> {
                            dialog.dismiss();
                            // Server and unexpected errors both show the generic error text; a
                            // network failure shows the offline text instead.
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void networkError(IOException e) {
                        getActivity().runOnUiThread(() -> {
                            dialog.dismiss();
                            Toast.makeText(getContext(), R.string.offline, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        getActivity().runOnUiThread(() -> {
                            dialog.dismiss();
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            } else {
                // The like count on screen stays as it was.
                Toast.makeText(getContext(), R.string.login_first, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
