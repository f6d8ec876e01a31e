/*
 * Shows one advert, fetched by the id in the launching intent, and lets the viewer act on it.
 * onCreate applies the stored language and inflates the layout. bind looks up the views and
 * enqueues either the logged-in or the visitor request, with this activity as the callback.
 * success stores the model on the UI thread, then init fills the views, the image slider, the
 * features list and the countdown, and onClicks wires the follow, like, favourite, call, share and
 * profile taps. The countdown's Timer, started from init, runs until onDestroy cancels it.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.AdvertFeaturesAdapter;
import com.garvavia.yoursale.adapters.SlidingAdapter;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.IntentsForActions;
import com.garvavia.yoursale.layers.MyPermission;
import com.garvavia.yoursale.layers.PicassoClass;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.AdvertDetailsModel;
import com.garvavia.yoursale.models.SliderModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class AdvertDetailsActivity extends AppCompatActivity implements ServerHandler.MyCallback<ServerResponse<AdvertDetailsModel>> {

    /**
     * Read from the "advertId" intent extra. It is -1 when the extra is absent, and that value is
     * sent to the server unchanged.
     */
    private int advertId;

    /**
     * Shown while a follow, like or server favourite request is pending. Every callback of those
     * requests dismisses it first.
     */
    KProgressHUD kProgressHUD;

    AutoScrollViewPager vpSlider;
    SlidingAdapter myViewPagerAdapter;
    /**
     * Holds one dot per slider page. addBottomDots rebuilds it on each page selection.
     */
    private LinearLayout dotsLayout;

    View viewTimer;
    TextView tvTimer;
    /**
     * Epoch milliseconds when the countdown ends. init sets it from the featured or installed end
     * date, and it stays 0 until then.
     */
    long endTimeMillis = 0;
    /** The countdown's timer, cancelled when the screen is destroyed. */
    Timer timer;

    TextView tvAdvertName;
    TextView tvViewsCount;
    TextView tvPrice;

    TextView tvUserName;
    TextView tvUserEmail;

    TextView tvFollow;
    TextView tvDescription;
    View viewCall;
    View viewWhats;
    View viewLikes;
    ImageView ivLikes;
    View viewFavourite;
    ImageView ivFavourite;
    View viewShare;
    ImageView ivProfile;

    RecyclerView rvAdvertFeatures;
    AdvertFeaturesAdapter advertFeaturesAdapter;

    /**
     * This is the field instance, used for login state, visitor favourites and unauthorizing.
     * onCreate builds a separate local one only to read the language.
     */
    PrefManger prefManger;
    /**
     * Set only by success and null before it. init, onClicks and addBottomDots all dereference it,
     * so they must run after success.
     */
    AdvertDetailsModel model;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefManger prefManger = new PrefManger(this);
        // The locale is set before setContentView, so the layout is inflated after the stored
        // language has been applied.
        Common.setLocale(this, prefManger.getSettingLanguage());
        setContentView(R.layout.activity_advert_details);
        advertId = getIntent().getIntExtra("advertId", -1);
        AppLogger.log("AdvertId", "-->" + advertId);

        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());
        bind();
    }


    private void bind() {
        kProgressHUD = Common.getDialog(this);
        prefManger = new PrefManger(this);

        vpSlider = (AutoScrollViewPager) findViewById(R.id.vpSlider);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);

        viewTimer = findViewById(R.id.viewTimer);
        tvTimer = (TextView) findViewById(R.id.tvTimer);

        tvAdvertName = (TextView) findViewById(R.id.tvAdvertName);
        tvViewsCount = (TextView) findViewById(R.id.tvViewsCount);

        tvPrice = (TextView) findViewById(R.id.tvPrice);

        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserEmail = (TextView) findViewById(R.id.tvUserEmail);

        tvFollow = (TextView) findViewById(R.id.tvFollow);
        tvDescription = (TextView) findViewById(R.id.tvDescription);

        viewCall = findViewById(R.id.viewCall);
        viewWhats = findViewById(R.id.viewWhats);
        viewLikes = findViewById(R.id.viewLikes);
        viewShare = findViewById(R.id.viewShare);
        ivLikes = (ImageView) findViewById(R.id.ivLikes);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);


        rvAdvertFeatures = (RecyclerView) findViewById(R.id.rvAdvertFeatures);

        viewFavourite = findViewById(R.id.viewFavourite);
        ivFavourite = (ImageView) findViewById(R.id.ivFavourite);

        // Puts the screen in state 5 before the request. Later callbacks switch it to 0 on
        // success, 2 on network errors and 3 on other failures.
        Common.controlViews(this, 5);
        // Logged-in users and visitors call different endpoints. Both results arrive at this
        // activity's MyCallback methods.
        if (prefManger.getHasLogged()) {
            Repository.getAdvertDetails(advertId).enqueue(AdvertDetailsActivity.this);
        } else {
            Repository.getAdvertDetailsForVisitors(advertId).enqueue(AdvertDetailsActivity.this);
        }


    }


    /**
     * Copies every model field into the views and must run on the UI thread. Slider pages are
     * built in this order: a video page first when the video string is non-empty, then one page
     * per image, in list order.
     */
    private void init() {
        tvAdvertName.setText(model.getName());
        tvViewsCount.setText(MessageFormat.format("{0} {1}", model.getView(), getString(R.string.views)));

        tvPrice.setText(MessageFormat.format("{0} {1}", model.getPrice(), model.getCountryCurrency()));

        tvUserName.setText(model.getOwnerName());
        tvUserEmail.setText(model.getPhone());

        // A follow flag of 0 means not following, so the button offers follow. Any other value
        // offers unfollow.
        if (model.getFollow() == 0) {
            tvFollow.setText(getString(R.string.follow));
        } else {
            tvFollow.setText(getString(R.string.unFollow));
        }
        tvDescription.setText(model.getDescription());

        PicassoClass.setImage(model.getOwnerImage(), ivProfile);

        // Like and favourite icons use the same rule: a flag of 0 tints white, and any other value
        // tints with the accent colour.
        if (model.getMylike() == 0) {
            Common.changeImageViewHintColor(AdvertDetailsActivity.this, ivLikes, R.color.white);
        } else {
            Common.changeImageViewHintColor(AdvertDetailsActivity.this, ivLikes, R.color.colorAccent);
        }

        if (model.getMyfav() == 0) {
            Common.changeImageViewHintColor(AdvertDetailsActivity.this, ivFavourite, R.color.white);
        } else {
            Common.changeImageViewHintColor(AdvertDetailsActivity.this, ivFavourite, R.color.colorAccent);
        }
        List<SliderModel> sliderModels = new ArrayList<>();
        // getVideo must be non-null here; an empty string means there is no video page.
        if (!model.getVideo().isEmpty()) {
            sliderModels.add(new SliderModel(model.getVideo_thumb(), model.getVideo()));
        }
        for (String photo : model.getImages()) {
            sliderModels.add(new SliderModel(photo));
        }
        // Placeholder page so the slider is never empty
        if (model.getImages().size() == 0 && model.getVideo().isEmpty()) {
            sliderModels.add(new SliderModel("http://www.www.www"));
        }
        // addBottomDots(0) marks the first dot active before the adapter is attached. The
        // page-change listener then redraws the dots on each selection.
        myViewPagerAdapter = new SlidingAdapter(this, sliderModels);
        addBottomDots(0);
        vpSlider.setAdapter(myViewPagerAdapter);
        vpSlider.addOnPageChangeListener(viewPagerPageChangeListener);

        advertFeaturesAdapter = new AdvertFeaturesAdapter(this, model.getOption());
        rvAdvertFeatures.setLayoutManager(new LinearLayoutManager(this));
        rvAdvertFeatures.setAdapter(advertFeaturesAdapter);
        // This adds a vertical divider between feature rows.
        rvAdvertFeatures.addItemDecoration(new DividerItemDecoration(rvAdvertFeatures.getContext(),
                DividerItemDecoration.VERTICAL));


        // getFeatured and getInstalled must both be non-null. The countdown is hidden only when
        // both end dates are null, and the featured date takes priority when both exist.
        if (model.getFeatured().getEndDate() == null && model.getInstalled().getEndDate() == null) {
            viewTimer.setVisibility(View.GONE);
        } else {
            viewTimer.setVisibility(View.VISIBLE);
            if (model.getFeatured().getEndDate() != null) {
                // A parsed date means midnight in the device's default time zone. On
                // ParseException, endTimeMillis keeps its previous value (0 the first time), so the timer
                // shows the fixed message.
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    endTimeMillis = simpleDateFormat.parse(model.getFeatured().getEndDate()).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                startTimer(model.getFeatured().getEndDate());
            } else {

                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    endTimeMillis = simpleDateFormat.parse(model.getInstalled().getEndDate()).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                startTimer(model.getInstalled().getEndDate());

            }
        }

        // Auto-scroll moves the slider to the next page every 5000 ms.
        vpSlider.setInterval(5000);
        vpSlider.startAutoScroll();
    }


    /**
     * Follow and like listeners are attached only for logged-in users, so for visitors those taps
     * do nothing. Favourite, call, WhatsApp, share and profile are wired for everyone. Every
     * server callback below switches to the UI thread before touching views or the dialog.
     */
    private void onClicks() {
        if (prefManger.getHasLogged()) {
            tvFollow.setOnClickListener(v -> {
                kProgressHUD.show();
                Repository.followUser(model.getUserId()).enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
                    @Override
                    public void success(Response<ServerResponse<List<Object>>> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            // The local flag flips only after the server accepts the request, and
                            // the label is redrawn from the new value. Example: a follow value of
                            // 0 becomes 1, so the button shows unfollow.
                            if (model.getFollow() == 0) {
                                model.setFollow(1);
                            } else {
                                model.setFollow(0);
                            }

                            if (model.getFollow() == 0) {
                                tvFollow.setText(getString(R.string.follow));
                            } else {
                                tvFollow.setText(getString(R.string.unFollow));
                            }

                        });
                    }

                    @Override
                    public void unauthenticated(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            // A rejected session hands control to PrefManger.unAuthorize with this
                            // activity.
                            prefManger.unAuthorize(AdvertDetailsActivity.this);
                        });

                    }

                    @Override
                    public void clientError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            // The error body goes to Common.handleServerError, which produces the
                            // client-error feedback.
                            Common.handleServerError(AdvertDetailsActivity.this, response.errorBody());
                        });
                    }

                    @Override
                    public void serverError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(AdvertDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void networkError(IOException e) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            // An IOException from the call means the request never completed, so
                            // the offline message is shown instead of the generic error.
                            Toast.makeText(AdvertDetailsActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(AdvertDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            });


            viewLikes.setOnClickListener(v -> {
                kProgressHUD.show();
                Repository.likeAdverts(model.getAdvId()).enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
                    @Override
                    public void success(Response<ServerResponse<List<Object>>> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();

                            // As with follow, mylike flips only on success. Example: 0 becomes 1,
                            // and the heart is tinted with the accent colour.
                            if (model.getMylike() == 0) {
                                model.setMylike(1);
                            } else {
                                model.setMylike(0);
                            }

                            if (model.getMylike() == 0) {
                                Common.changeImageViewHintColor(AdvertDetailsActivity.this, ivLikes, R.color.white);
                            } else {
                                Common.changeImageViewHintColor(AdvertDetailsActivity.this, ivLikes, R.color.colorAccent);
                            }
                        });
                    }

                    @Override
                    public void unauthenticated(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            prefManger.unAuthorize(AdvertDetailsActivity.this);
                        });

                    }

                    @Override
                    public void clientError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Common.handleServerError(AdvertDetailsActivity.this, response.errorBody());
                        });
                    }

                    @Override
                    public void serverError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(AdvertDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void networkError(IOException e) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(AdvertDetailsActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(AdvertDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            });
        }

        viewFavourite.setOnClickListener(v -> {
            // Login state is checked at tap time rather than when the listener is attached, so one
            // listener serves both paths.
            if (prefManger.getHasLogged()) {
                kProgressHUD.show();
                Repository.favouriteAdverts(model.getAdvId()).enqueue(new ServerHandler.MyCallback<ServerResponse<List<Object>>>() {
                    @Override
                    public void success(Response<ServerResponse<List<Object>>> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();

                            // Server-side favourite: myfav flips only after success, then the star
                            // is retinted from the new value.
                            if (model.getMyfav() == 0) {
                                model.setMyfav(1);
                            } else {
                                model.setMyfav(0);
                            }


                            if (model.getMyfav() == 0) {
                                Common.changeImageViewHintColor(AdvertDetailsActivity.this, ivFavourite, R.color.white);
                            } else {
                                Common.changeImageViewHintColor(AdvertDetailsActivity.this, ivFavourite, R.color.colorAccent);
                            }
                        });
                    }

                    @Override
                    public void unauthenticated(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            prefManger.unAuthorize(AdvertDetailsActivity.this);
                        });

                    }

                    @Override
                    public void clientError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Common.handleServerError(AdvertDetailsActivity.this, response.errorBody());
                        });
                    }

                    @Override
                    public void serverError(Response<?> response) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(AdvertDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void networkError(IOException e) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(AdvertDetailsActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void unexpectedError(Throwable t) {
                        runOnUiThread(() -> {
                            kProgressHUD.dismiss();
                            Toast.makeText(AdvertDetailsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            } else {
                // Visitors toggle the favourite in local preferences with no request. An id not
                // yet stored is added and tinted accent; a stored id is removed and tinted white.
                if (!prefManger.isProductFavourite(model.getAdvId())) {
                    Common.changeImageViewHintColor(AdvertDetailsActivity.this, ivFavourite, R.color.colorAccent);
                    prefManger.makeProductFavourite(model.getAdvId());
                } else {
                    Common.changeImageViewHintColor(AdvertDetailsActivity.this, ivFavourite, R.color.white);
                    prefManger.removeProductFavourite(model.getAdvId());
                }
            }
        });

        // Phone numbers are stored without the country dialing code
        viewCall.setOnClickListener(v -> IntentsForActions.callNumber(this, "965" + model.getPhone()));
        // Uses the same prefixed number as the call action.
        viewWhats.setOnClickListener(v -> IntentsForActions.whatsApp(this, "965" + model.getPhone()));
        viewShare.setOnClickListener(v -> {
            // Sharing happens only when this returns -1; any other result does nothing on this
            // tap. The shared photo is the first image; without images the text is shared alone.
            int permission = MyPermission.requestPermission(this, 2);
            // With no images, the text alone goes through a system chooser with no title.
            if (permission == -1 && model.getImages().isEmpty()) {
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, " download now "), null));
            } else if (permission == -1) {
                // The first image is the one shared alongside the text.
                IntentsForActions.sharePhotoWithText(AdvertDetailsActivity.this, model.getImages().get(0), " download now ");
            }
        });

        // Opens the owner's adverts, passing the owner's user id as "id" and the owner's name as
        // "name".
        ivProfile.setOnClickListener(v -> {
            int id = model.getUserId();
            Intent intent = new Intent(AdvertDetailsActivity.this, AdvertsForUserActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("name", model.getOwnerName());
            startActivity(intent);
        });

    }

    /**
     * Redraws one dot per slider page: the image count, plus one when a video exists. Example: 3
     * images and a video give 4 dots, and position 2 makes the third dot active. With no images
     * and no video the placeholder page gets no dot, because dots.length is 0.
     */
    private void addBottomDots(int position) {
        TextView[] dots;
        if (model.getVideo().isEmpty()) {
            dots = new TextView[model.getImages().size()];
        } else {
            dots = new TextView[model.getImages().size() + 1];

        }
        int colorsActive = getResources().getColor(R.color.colorActiveDot);
        int colorsInactive = getResources().getColor(R.color.colorInactiveDot);
        // Clearing is required because this runs on every page selection; otherwise each call
        // would append another full set of dots.
        dotsLayout.removeAllViews();
        for (int i = 0; i <
                dots.length; i++) {
            dots[i] = new TextView(this);
            // The HTML entity renders as a bullet character, which serves as the dot.
            dots[i].setText(Html.fromHtml("&#8226"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive);
            dotsLayout.addView(dots[i]);
        }


        // Any exception from an out-of-range position is swallowed, leaving every dot inactive.
        if (dots.length > 0)
            try {
                dots[position].setTextColor(colorsActive);
            } catch (Exception e) {

            }
    }

    /**
     * Only onPageSelected acts; it keeps the active dot in step with the visible page.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Runs the whole setup on the UI thread, in this order: store the model, fill the views,
     * attach listeners. For visitors, it then re-tints the favourite icon from the locally stored
     * favourites, replacing the tint init chose from myfav. Finally it switches the screen to
     * state 0.
     */
    @Override
    public void success(Response<ServerResponse<AdvertDetailsModel>> response) {
        runOnUiThread(() -> {
            // body() and getData() are dereferenced without checks, so a successful response must
            // carry a body with data.
            model = response.body().getData();
            init();
            onClicks();
            if (!prefManger.getHasLogged()) {
                if (prefManger.isProductFavourite(model.getAdvId())) {
                    Common.changeImageViewHintColor(AdvertDetailsActivity.this, ivFavourite, R.color.colorAccent);
                } else {
                    Common.changeImageViewHintColor(AdvertDetailsActivity.this, ivFavourite, R.color.white);
                }
            }

            Common.controlViews(AdvertDetailsActivity.this, 0);
        });


    }

    @Override
    public void unauthenticated(Response<?> response) {
        // Only unAuthorize runs here; the screen state is left as bind set it.
        runOnUiThread(() -> prefManger.unAuthorize(AdvertDetailsActivity.this));

    }

    @Override
    public void clientError(Response<?> response) {
        // Only controlViews is posted to the UI thread. handleServerError runs on whatever thread
        // delivered this callback.
        runOnUiThread(() -> Common.controlViews(this, 3));
        Common.handleServerError(AdvertDetailsActivity.this, response.errorBody());
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(this, 3));

    }

    @Override
    public void networkError(IOException e) {
        // Network failures use state 2; server, client and unexpected failures all use state 3.
        runOnUiThread(() -> Common.controlViews(this, 2));
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> Common.controlViews(this, 3));
    }

    /**
     * Ticks every 1000 ms after a 1000 ms delay. The Handler is bound to the calling thread, which
     * is the UI thread when called from init via success, so each tick updates tvTimer there.
     * endTimeMillis is read at every tick, so its value at tick time is what gets shown.
     */
    private void startTimer(String endDate) {
        final Handler mHandler = new Handler();

        final Runnable updateRemainingTimeRunnable = () -> updateTimeRemaining(endTimeMillis, System.currentTimeMillis());


        //This timer will do running on UI thread every 1000ms

        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.post(updateRemainingTimeRunnable);
            }

        }, 1000, 1000);
    }


    @Override
    protected void onDestroy() {
        // timer is null when neither end date exists, because startTimer never ran. Cancelling
        // stops further ticks from posting updates after the screen is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     * Formats (endMillis - nowMillis) as HH:MM:SS. Example: a difference of 3,725,000 ms gives 1 hour, 62
     * - 60 = 2 minutes and 3725 - 3720 = 5 seconds, so "01:02:05". Hours are not wrapped at 24, so
     * two days show as "48:00:00".
     */
    void updateTimeRemaining(long endMillis, long nowMillis) {
        String timeDifferenceDuration = String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(endMillis - nowMillis),
                TimeUnit.MILLISECONDS.toMinutes(endMillis - nowMillis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(endMillis - nowMillis)),
                TimeUnit.MILLISECONDS.toSeconds(endMillis - nowMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endMillis - nowMillis)));


        // A zero or negative difference shows the fixed message instead of the time. This covers a
        // passed end date and an endTimeMillis still at 0.
        if ((endMillis - nowMillis) > 0) {
            tvTimer.setText(timeDifferenceDuration);
        } else {
            tvTimer.setText("إدفع أولا");
        }

    }


}
