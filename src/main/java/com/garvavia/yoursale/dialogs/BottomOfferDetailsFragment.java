/*
 * Shows one offer's details in a bottom sheet that stays expanded. onCreate reads the offer id
 * from the arguments. onCreateDialog inflates the layout, binds the views and starts the details
 * request, with the fragment itself as the callback. On success the model is stored on the UI
 * thread and updateUi fills the slider and the counts, then wires the action buttons. Every
 * failure callback instead switches the layout's state through Common.controlViewsFrament. Click
 * handlers that read the model are attached only from updateUi, so they never run before the data
 * has arrived.
 */
package com.garvavia.yoursale.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.SlidingStringsAdapter;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.IntentsForActions;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.OffersDetailsModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.List;

import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class BottomOfferDetailsFragment extends BottomSheetDialogFragment implements OnItemClicked, ServerHandler.MyCallback<ServerResponse<OffersDetailsModel>> {
    /**
     * Inflated in onCreateDialog and read by bind, init and every request callback, so
     * onCreateDialog must run before any of them.
     */
    private View rootView;
    private BottomSheetBehavior mBehavior;
    /**
     * Stays 0 when no arguments are given; both the details request and the like request send this
     * value.
     */
    private int offerId;
    /**
     * Null until the details request succeeds; onClicks dereferences it, which is why onClicks is
     * only called from updateUi.
     */
    private OffersDetailsModel model;
    private PrefManger prefManger;

    View viewCall;
    ImageView ivClose;
    ImageView ivMore;
    TextView tvViewsCount, tvLikeCount;
    View viewMessage, viewLike, viewWebSite;
    SlidingStringsAdapter slidingStringsAdapter;
    ViewPager vpSlider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the "offerId" key is missing.
            offerId = bundle.getInt("offerId");
            AppLogger.log("offerId", " " + offerId);
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        rootView = View.inflate(getContext(), R.layout.fragment_bottom_offer_details, null);
        prefManger = new PrefManger(getContext());
        // bind must come before init, because init attaches a listener to ivClose.
        bind();
        init();
        // The content has to be set first so that rootView has a parent for
        // BottomSheetBehavior.from to read; that call throws if the parent carries no bottom-sheet
        // behaviour.
        dialog.setContentView(rootView);
        mBehavior = BottomSheetBehavior.from((View) rootView.getParent());
        //keep the sheet expanded when the user starts dragging it
        try {
            // Reads the dialog's private "behavior" field by reflection. If the field is not
            // found or not accessible, the catch blocks only print the trace and the sheet keeps
            // its default drag behaviour.
            Field behaviorField = dialog.getClass().getDeclaredField("behavior");
            behaviorField.setAccessible(true);
            final BottomSheetBehavior behavior = (BottomSheetBehavior) behaviorField.get(dialog);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Any drag attempt is answered by forcing the expanded state again, so the
                    // sheet cannot be dragged down; it closes through ivClose or the dialog's own
                    // dismissal.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return dialog;
    }

    @Override
    public void onStart() {
        // mBehavior is assigned in onCreateDialog, which the framework runs before onStart, so it
        // is not null here.
        super.onStart();
        //show the dialog in expand mode
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void bind() {
        viewCall = rootView.findViewById(R.id.viewCall);
        ivClose = rootView.findViewById(R.id.ivClose);
        ivMore = rootView.findViewById(R.id.ivMore);
        tvViewsCount = rootView.findViewById(R.id.tvViewsCount);
        tvLikeCount = rootView.findViewById(R.id.tvLikeCount);
        viewMessage = rootView.findViewById(R.id.viewMessage);
        viewLike = rootView.findViewById(R.id.viewLike);
        viewWebSite = rootView.findViewById(R.id.viewWebSite);
        vpSlider = rootView.findViewById(R.id.vpSlider);

    }

    private void init() {
        // Puts the layout into state 5 before the request is queued; the callbacks later switch it
        // to 0, 2 or 3.
        Common.controlViewsFrament(rootView, 5);
        // The call is asynchronous; its result comes back through success or one of the error
        // methods below.
        Repository.getOfferDetails(offerId).enqueue(this);
        ivClose.setOnClickListener(view -> {
            dismiss();
        });

    }

    private void onClicks() {
        // The calling dialog's callback is an empty listener, so closing that dialog has no effect
        // on this sheet.
        viewCall.setOnClickListener(view -> MyDialogs.callingDialog(getActivity(), model.getPhone(), new OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
            }
        }));
        viewWebSite.setOnClickListener(view -> IntentsForActions.website(getActivity(), model.getWebsite()));
        viewMessage.setOnClickListener(view -> {
            // Used when the offer has no country. The WhatsApp number is the code plus the offer's
            // number, e.g. "965" + "12345678" gives "96512345678".
            String countryCode = "965";
            if (model.getCountry() != null)
                countryCode = model.getCountry().getCountryCode();
            IntentsForActions.whatsApp(getActivity(), countryCode + model.getWhatsapp());
        });
        // One HUD is shared by all like taps. Every result branch below dismisses it while the
        // sheet is still attached.
        KProgressHUD dialog = Common.getDialog(getActivity());
        viewLike.setOnClickListener(view -> {
            // A user who is not logged in only sees a toast, and no request is sent.
            if (prefManger.getHasLogged()) {
                dialog.show();
                Repository.likeBanner(offerId).enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
                    @Override
                    public void success(Response<ServerResponse<List<Object>>> response) {
                        // A null activity means the fragment is detached; the callback then
                        // returns without touching the HUD or any views.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> dialog.dismiss());
                    }

                    @Override
                    public void unauthenticated(Response<?> response) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> dialog.dismiss());
                    }

                    @Override
                    public void clientError(Response<?> response) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            dialog.dismiss();
                            // The error body is handed to Common.handleServerError on the UI
                            // thread, after the HUD is dismissed.
                            Common.handleServerError(getContext(), response.errorBody());
                        });
                    }

                    @Override
                    public void serverError(Response<?> response) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            dialog.dismiss();
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void networkError(IOException e) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            dialog.dismiss();
                            Toast.makeText(getContext(), R.string.offline, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            dialog.dismiss();
                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            } else {
                Toast.makeText(getContext(), R.string.login_first, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Required by OnItemClicked; it does nothing.
     */
    @Override
    public void onItemClicked(int position) {

    }


    @Override
    public void success(Response<ServerResponse<OffersDetailsModel>> response) {
        // When the fragment is detached, the response is dropped and model stays null.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The model is assigned on the UI thread, the same thread on which updateUi and
                // the click handlers later read it.
                model = response.body().getData();
                updateUi();
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response)
    {
        if (getActivity() == null) return;
        // Unauthenticated, client, server and unexpected errors all switch to state 3; only
        // networkError uses state 2.
        getActivity().runOnUiThread(() -> Common.controlViewsFrament(rootView, 3));
    }

    @Override
    public void clientError(Response<?> response)
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> Common.controlViewsFrament(rootView, 3));
    }

    @Override
    public void serverError(Response<?> response)
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> Common.controlViewsFrament(rootView, 3));
    }

    @Override
    public void networkError(IOException e)
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> Common.controlViewsFrament(rootView, 2));
    }

    @Override
    public void unexpectedError(Throwable t)
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> Common.controlViewsFrament(rootView, 3));
    }

    private void updateUi() {
        // The adapter receives the offer's images together with two empty strings.
        slidingStringsAdapter = new SlidingStringsAdapter(getContext(), model.getImage(), "", "");
        vpSlider.setAdapter(slidingStringsAdapter);
        // Each count is formatted as "<value> <label>", e.g. a value of 12 with the likes string
        // gives "12 likes".
        tvLikeCount.setText(MessageFormat.format("{0} {1}", model.getLikes(), getContext().getString(R.string.likes)));
        tvViewsCount.setText(MessageFormat.format("{0} {1}", model.getView(), getContext().getString(R.string.views)));
        // Wiring happens here, after the model is set, so that the handlers never see a null
        // model.
        onClicks();
        // State 0 is set last, once the slider, the counts and the handlers are ready.
        Common.controlViewsFrament(rootView, 0);
    }
}
