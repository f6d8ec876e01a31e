/*
 * Runs the advert workflow screens under Robolectric against the backend behind Repository. It
 * covers creating an advert through category, features, place, media, ordering and checkout, a
 * refusal for lack of credit, managing with delete and republish, editing with a server failure,
 * and the category and banner pickers. Robolectric does not run one activity from another, so
 * tests read the intent a screen started, build that activity from it and hand its result back
 * with receiveResult. Helpers such as awaitDialog, pick, drag and addMedia imitate a user, while
 * price, mine and createAdvert call the backend directly to set up data and check balances and
 * stored adverts.
 */
package com.garvavia.yoursale;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvavia.yoursale.models.AdvModel;
import com.garvavia.yoursale.models.AdvertPriceModel;
import com.garvavia.yoursale.models.ImageModel;
import com.garvavia.yoursale.models.UpdatingAdvertModel;
import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.ApiClient;
import com.garvavia.yoursale.network.NetworkInterfaces;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.views.AdvertDetailsActivity;
import com.garvavia.yoursale.views.BuyAdsActivity;
import com.garvavia.yoursale.views.ChangeImageOrderActivity;
import com.garvavia.yoursale.views.CheckoutActivity;
import com.garvavia.yoursale.views.CreateAdvertActivity;
import com.garvavia.yoursale.views.EditAdvertActivity;
import com.garvavia.yoursale.views.FeaturesActivity;
import com.garvavia.yoursale.views.ManagingActivity;
import com.garvavia.yoursale.views.PackagesActivity;
import com.garvavia.yoursale.views.SelectCategoryActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Okio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating, checking out, managing, editing and republishing adverts, as a member does it. */
@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {

    /**
     * The account whose balance and advert count the creation and republish tests read before and
     * after paying.
     */
    private static final String MEMBER = "55550001";

    @Before
    public void setUp() {
        // Runs before every test, so each starts from the host state TestSupport.setupHost
        // prepares.
        TestSupport.setupHost();
    }

    @Test
    public void inactiveMemberGetsTheCodeDialogAndCannotMakeAnAdvert() {
        // A fresh 8-digit number starting with 5, taken from the clock so each run registers a new
        // account: e.g. nanoTime/1000 % 9000000 = 123456 gives "5" + 1123456 = "51123456".
        String phone = "5" + (1000000 + (System.nanoTime() / 1000) % 9000000);
        // Registers the account and stores it as signed in, just as the login screen would, before
        // any activation code has been entered.
        store(TestSupport.answer(Repository.register(form("username", "New Seller", "phone", phone, "password", "secret123",
                "country_id", "1", "account_type", "user"))));

        CreateAdvertActivity create = Robolectric.buildActivity(CreateAdvertActivity.class).setup().get();
        // Opening the create screen for this account shows the code dialog at once; the backend
        // holds an activation code for the phone.
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(code.isShowing() && code.findViewById(R.id.etCode) != null);
        assertNotNull(TestSupport.backend().activationCode(phone));
        // Closing the dialog without a code leaves the screen open and toasts that no advert can
        // be made.
        code.findViewById(R.id.ivClose).performClick();
        assertFalse(code.isShowing());
        assertEquals(create.getString(R.string.cant_make_ad), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void memberCreatesAnAdvertWithFeaturesPlaceMediaInOrderAndPaysWithBalance() throws Exception {
        TestSupport.signIn(MEMBER);
        // Balance and advert count before paying, compared after checkout to show that only the
        // balance was charged.
        AdvertPriceModel before = price();
        CreateAdvertActivity create = Robolectric.buildActivity(CreateAdvertActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(create);
        EditText title = create.findViewById(R.id.etTitle), price = create.findViewById(R.id.etPrice),
                description = create.findViewById(R.id.etDescription);

        // empty fields and no category: each shows its error in turn, and nothing opens
        View send = create.findViewById(R.id.tvProgress);
        // Each tap validates one thing and stops there, in the order title, price, description,
        // then category, so fields are filled one by one between taps.
        send.performClick();
        assertEquals(create.getString(R.string.required), String.valueOf(title.getError()));
        title.setText("Adverts test car " + System.nanoTime());
        send.performClick();
        assertEquals(create.getString(R.string.required), String.valueOf(price.getError()));
        price.setText("4200");
        send.performClick();
        assertEquals(create.getString(R.string.required), String.valueOf(description.getError()));
        description.setText("One owner, full service history.");
        send.performClick();
        assertEquals(create.getString(R.string.select_category), ShadowToast.getTextOfLatestToast());
        // Features need a category first, so tapping them now starts nothing.
        create.findViewById(R.id.viewFeatures).performClick();
        assertNull(shadow.getNextStartedActivity());

        // category: Vehicles > Cars > Toyota in the category dialog
        create.findViewById(R.id.viewSelectCategory).performClick();
        // Each level's dialog appears only after the previous pick loads the next level, so
        // awaitDialog waits until the dialog lists the wanted name.
        for (String name : new String[]{"Vehicles", "Cars", "Toyota"}) {
            pick(awaitDialog(name), name);
        }
        assertEquals(" > Vehicles > Cars > Toyota", text(create, R.id.tvCategoryName));

        // features: every group needs a choice
        create.findViewById(R.id.viewFeatures).performClick();
        Intent featuresIntent = shadow.getNextStartedActivity();
        FeaturesActivity features = Robolectric.buildActivity(FeaturesActivity.class, featuresIntent).setup().get();
        RecyclerView rvFeatures = features.findViewById(R.id.rvFeatures);
        // The features screen loads its groups from the backend; three rows are expected for this
        // category.
        TestSupport.waitFor(() -> rvFeatures.getChildCount() == 3);
        choose(rvFeatures, 0, "2018");
        features.findViewById(R.id.btnDone).performClick();
        // Done with the Fuel group still unchosen toasts the group that is missing and keeps the
        // screen open.
        assertEquals(features.getString(R.string.please_select) + " Fuel", ShadowToast.getTextOfLatestToast());
        assertFalse(features.isFinishing());
        choose(rvFeatures, 1, "Petrol");
        // The third group takes several choices: its dialog lists options with an OK button, and
        // both picks end up in the row's value after OK.
        rvFeatures.getChildAt(2).performClick();
        AlertDialog extras = (AlertDialog) awaitDialog("GPS");
        pick(extras, "Sunroof");
        pick(extras, "GPS");
        extras.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(" Sunroof GPS", ((TextView) rvFeatures.getChildAt(2).findViewById(R.id.tvValue)).getText().toString());
        features.findViewById(R.id.btnDone).performClick();
        assertTrue(features.isFinishing());
        // Hands the features screen's result back to the create screen as the system would.
        shadow.receiveResult(featuresIntent, Activity.RESULT_OK, shadowOf(features).getResultIntent());

        // place: a first-level place, then a second-level one
        create.findViewById(R.id.viewPlace).performClick();
        // Place is picked in two dialogs, the second listing only places under the first choice.
        pick(awaitDialog("Capital"), "Capital");
        pick(awaitDialog("Kuwait City"), "Kuwait City");
        assertEquals(" Capital Kuwait City", text(create, R.id.tvPlace));

        // five images, then a video, from the picker; the video goes first
        List<File> images = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Each image is the same PNG with a different last byte, so stored files can be
            // matched back to their index.
            images.add(file("photo" + i + ".png", png(i)));
        }
        addMedia(create, R.id.viewImage, images.toArray(new File[0]));
        // The clip is not a real video; ShadowMediaMetadataRetriever is primed below with a 4x4
        // size, a 2000 ms duration and a red frame at 1 s (1000000 microseconds), from which the
        // screen builds its thumbnail.
        String clip = file("clip.mp4", "not really a video".getBytes()).getAbsolutePath();
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        for (int key : new int[]{MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT}) {
            ShadowMediaMetadataRetriever.addMetadata(clip, key, "4");
        }
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(clip, 1000000, frame);
        addMedia(create, R.id.viewVedio, new File(clip));
        RecyclerView rvUploads = create.findViewById(R.id.rvUploads);
        // Five images plus one video.
        assertEquals(6, rvUploads.getAdapter().getItemCount());
        // the video's row shows its thumbnail
        TestSupport.waitFor(() -> rvUploads.findViewHolderForAdapterPosition(0) != null);
        // The thumbnail must be the very red frame primed above, compared pixel by pixel with
        // sameAs.
        ImageView thumb = rvUploads.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage);
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().sameAs(frame));

        // order by dragging: the last image before the third, the second before the first; the
        // video does not move, and an image dragged onto it passes it by for the row below
        create.findViewById(R.id.viewChangeOrder).performClick();
        Intent orderIntent = shadow.getNextStartedActivity();
        ChangeImageOrderActivity order = Robolectric.buildActivity(ChangeImageOrderActivity.class, orderIntent).setup().get();
        RecyclerView rvOrder = order.findViewById(R.id.rvChangeOrder);
        TestSupport.waitFor(() -> rvOrder.getChildCount() == 6);
        // After the first two drags the images read I1, I0, I4, I2, I3 behind the video; the two
        // drags involving the video then give the final order I0, I4, I1, I2, I3 that the sent
        // array checks.
        drag(rvOrder, 5, 3);
        drag(rvOrder, 2, 1);
        drag(rvOrder, 0, 2);
        drag(rvOrder, 1, 0);
        // Done returns the new order as the screen's result, which the create screen then
        // receives.
        order.findViewById(R.id.btnDone).performClick();
        shadow.receiveResult(orderIntent, Activity.RESULT_OK, shadowOf(order).getResultIntent());

        // checkout: pinned, paid with the balance
        create.findViewById(R.id.tvProgress).performClick();
        // Pinned and paid from the balance costs 3 KWD, shown as the checkout total and confirmed
        // by the balance check below.
        assertEquals("3 KWD", checkout(create, shadow.getNextStartedActivity(), R.id.rbPinned, R.id.rbPayCredit));
        TestSupport.waitFor(create::isFinishing);
        assertEquals(create.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        String token = App.getPrefManger().getUserApiToken();
        // Every file name the backend received is checked so none carries the user's API token.
        for (String name : TestSupport.backend().uploadedFileNames()) assertFalse(name, name.contains(token));

        assertEquals(before.getBalance() - 3, price().getBalance());
        // Paying from the balance leaves the advert count untouched.
        assertEquals(before.getAdvCount(), price().getAdvCount());
        AdvModel made = mine(title.getText().toString());
        assertEquals(4200, made.getPrice());
        // The pinned advert has an end date set.
        assertNotNull(made.getInstalled().getEndDate());
        assertEquals(5, made.getImages().size());
        // Expected upload order from the drags: stored image i must equal png(sent[i]).
        int[] sent = {0, 4, 1, 2, 3};
        for (int i = 0; i < 5; i++) {
            assertArrayEquals(png(sent[i]), fetch(made.getImages().get(i)));
        }
        assertArrayEquals("not really a video".getBytes(), fetch(made.getVideo()));
        // The third category level saved for the advert is checked by its id.
        assertEquals(111, TestSupport.answer(Repository.getAdvertForUpdate(made.getAdvId())).getData().getCategories().get(2).getId());
        // Deleted at the end so the advert does not appear in the other tests' listings.
        TestSupport.answer(Repository.deleteAdvert(made.getAdvId())); // out of the other tests' listings
    }

    @Test
    public void withoutCreditTheBackendRefusesAndPackagesOpen() {
        // Signs a different member in directly through Repository and stores it like the login
        // screen does.
        store(TestSupport.answer(Repository.login("512345678", "secret123", 2)));
        AdvertPriceModel before = price();
        CreateAdvertActivity create = Robolectric.buildActivity(CreateAdvertActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.etTitle)).setText("Watch " + System.nanoTime());
        ((EditText) create.findViewById(R.id.etPrice)).setText("90");
        ((EditText) create.findViewById(R.id.etDescription)).setText("Barely worn.");
        // Title, price and description are filled first so only the checkout decides the outcome.
        create.findViewById(R.id.viewSelectCategory).performClick();
        pick(awaitDialog("Fashion"), "Fashion");
        pick(awaitDialog("Watches"), "Watches");

        // a special advert costs three adverts; this member has two
        create.findViewById(R.id.tvProgress).performClick();
        // A special advert paid in adverts shows "3 advert" as its total.
        assertEquals("3 " + create.getString(R.string.advert), checkout(create, shadowOf(create).getNextStartedActivity(), R.id.rbSpecial));

        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in the AtomicReference across polls instead of being lost on the next call.
        TestSupport.waitFor(() -> next.updateAndGet(i -> i != null ? i : shadowOf(create).getNextStartedActivity()) != null);
        assertEquals(PackagesActivity.class.getName(), next.get().getComponent().getClassName());
        assertEquals("You have no adverts left, buy a package", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // Neither the advert count nor the balance changes, because the backend refused.
        assertEquals(before.getAdvCount(), price().getAdvCount());
        assertEquals(before.getBalance(), price().getBalance());
    }

    @Test
    public void managingListsOpensDeletesAndRepublishes() {
        TestSupport.signIn(MEMBER);
        String name = "Adverts test to delete " + System.nanoTime();
        // Made directly on the backend with one image, so it is this member's newest advert and
        // comes first in the list.
        int id = createAdvert(name, new String[]{"6", "63"}, png(5));
        AdvertPriceModel before = price();
        ManagingActivity managing = Robolectric.buildActivity(ManagingActivity.class).setup().get();
        RecyclerView rv = managing.findViewById(R.id.rvManagingAds);
        // Waits until the list has loaded and laid out at least one row.
        TestSupport.waitFor(() -> TestSupport.visible(managing, R.id.viewContainer) && rv.getChildCount() > 0);
        int count = mine().size();
        // The screen lists every advert the backend returns for this member.
        assertEquals(count, rv.getAdapter().getItemCount());

        // the newest is first: it opens its details
        View first = row(rv, 0);
        TestSupport.assertTextsSpanCell(first);
        assertEquals(name, ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.tvCount)).getText().toString());
        first.performClick();
        Intent details = shadowOf(managing).getNextStartedActivity();
        assertEquals(AdvertDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(id, details.getIntExtra("advertId", -1));

        // delete it: gone from the list and from the backend
        first.findViewById(R.id.ivEdit).performClick();
        // The edit icon opens an options dialog; choosing delete removes the advert.
        pick(awaitDialog(managing.getString(R.string.delete)), managing.getString(R.string.delete));
        // Waits for the adapter to lose one row before checking the toast and the backend.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == count - 1);
        assertEquals(managing.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertNull(mine(name));

        // republish one no longer shown, paid with an advert through checkout
        String expired = "Yamaha R6";
        // Finds the advert's position by name in the backend's list, used as the screen's order;
        // if the name were missing the loop would run past the end and throw.
        List<AdvModel> now = mine();
        int at = 0;
        while (!expired.equals(now.get(at).getName())) {
            at++;
        }
        // A still-shown value of 0 marks it as no longer shown, and its row shows the finished
        // marker.
        assertEquals(0, now.get(at).getStillShown());
        View row = row(rv, at);
        assertTrue(row.findViewById(R.id.viewIsFinished).isShown());
        row.findViewById(R.id.ivEdit).performClick();
        pick(awaitDialog(managing.getString(R.string.rePublish)), managing.getString(R.string.rePublish));
        // Republish starts checkout for a result, carrying this advert's id.
        ShadowActivity.IntentForResult checkoutIntent = shadowOf(managing).getNextStartedActivityForResult();
        assertEquals(now.get(at).getAdvId(), checkoutIntent.intent.getIntExtra("advertId", -1));
        // Pays with one advert credit, so the count drops by one and the balance stays.
        assertEquals("1 " + managing.getString(R.string.advert), checkout(managing, checkoutIntent.intent));
        TestSupport.waitFor(managing::isFinishing);
        assertEquals(1, mine(expired).getStillShown());
        assertEquals(before.getAdvCount() - 1, price().getAdvCount());
        assertEquals(before.getBalance(), price().getBalance());
    }

    @Test
    public void editChangesTextCategoryFeaturesAndImages() throws Exception {
        TestSupport.signIn(MEMBER);
        String name = "Adverts test to edit " + System.nanoTime();
        // Made under Vehicles > Cars > Nissan with two images; their backend ids are kept in was
        // to see which one survives the edit.
        int id = createAdvert(name, new String[]{"1", "11", "112"}, png(7), png(8));
        List<ImageModel> was = TestSupport.answer(Repository.getAdvertForUpdate(id)).getData().getImages();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAdvertActivity.class).putExtra("advertId", id);
        EditAdvertActivity edit = Robolectric.buildActivity(EditAdvertActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(edit);
        TestSupport.waitFor(() -> TestSupport.visible(edit, R.id.viewContainer));
        assertEquals(name, text(edit, R.id.etTitle));
        assertEquals(" > Vehicles > Cars > Nissan", text(edit, R.id.tvCategoryName));
        RecyclerView rvUploads = edit.findViewById(R.id.rvUploads);
        // Both images already on the backend are listed for editing.
        assertEquals(2, rvUploads.getAdapter().getItemCount());

        ((EditText) edit.findViewById(R.id.etTitle)).setText(name + " edited");
        ((EditText) edit.findViewById(R.id.etPrice)).setText("77");
        ((EditText) edit.findViewById(R.id.etDescription)).setText("Now with a charger.");
        edit.findViewById(R.id.viewSelectCategory).performClick();
        for (String level : new String[]{"Electronics", "Mobile Phones", "iPhone"}) {
            pick(awaitDialog(level), level);
        }
        assertEquals(" > Electronics > Mobile Phones > iPhone", text(edit, R.id.tvCategoryName));
        // a new category needs its features first
        edit.findViewById(R.id.tvProgress).performClick();
        // After a category change, saving is refused until features for the new category have been
        // chosen.
        assertEquals(edit.getString(R.string.other_features), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.viewFeatures).performClick();
        Intent featuresIntent = shadow.getNextStartedActivity();
        FeaturesActivity features = Robolectric.buildActivity(FeaturesActivity.class, featuresIntent).setup().get();
        RecyclerView rvFeatures = features.findViewById(R.id.rvFeatures);
        // Two feature groups are expected for the new category.
        TestSupport.waitFor(() -> rvFeatures.getChildCount() == 2);
        choose(rvFeatures, 0, "256GB");
        choose(rvFeatures, 1, "Used");
        features.findViewById(R.id.btnDone).performClick();
        shadow.receiveResult(featuresIntent, Activity.RESULT_OK, shadowOf(features).getResultIntent());

        // images: one added from the picker, the first one on the backend removed, the new one moved first
        edit.findViewById(R.id.viewAddImages).performClick();
        ShadowActivity.IntentForResult pickIntent = shadow.getNextStartedActivityForResult();
        // Answers the image picker with a file Uri of png(9).
        shadow.receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("new.png", png(9)))));
        TestSupport.waitFor(() -> rvUploads.getChildCount() == 3);
        // Row 0 is one of the backend images; its removal is the deletion checked at the end.
        rvUploads.getChildAt(0).findViewById(R.id.ivRemove).performClick();
        assertEquals(2, rvUploads.getAdapter().getItemCount());
        edit.findViewById(R.id.viewChangeOrder).performClick();
        Intent orderIntent = shadow.getNextStartedActivity();
        ChangeImageOrderActivity order = Robolectric.buildActivity(ChangeImageOrderActivity.class, orderIntent).setup().get();
        RecyclerView rvOrder = order.findViewById(R.id.rvChangeOrder);
        TestSupport.waitFor(() -> rvOrder.getChildCount() == 2);
        drag(rvOrder, 1, 0);
        order.findViewById(R.id.btnDone).performClick();
        shadow.receiveResult(orderIntent, Activity.RESULT_OK, shadowOf(order).getResultIntent());

        // a server failure on saving says so and keeps the screen open
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // Repository keeps its API in a static field; replacing it by reflection with a client for
        // the failing server sends the following calls there.
        Field api = Repository.class.getDeclaredField("serviceApiInterface");
        api.setAccessible(true);
        Object real = api.get(null);
        // The old URL property and API object are saved so the finally block can put both back
        // even if an assertion fails.
        String url = System.getProperty("yoursale.api.url");
        try {
            // Set before the new client is created, since that client is meant to target the
            // failing server.
            System.setProperty("yoursale.api.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/api/");
            api.set(null, ApiClient.getClient().create(NetworkInterfaces.class));
            // Clears earlier toasts so the wait below only ends on the toast from this save.
            ShadowToast.reset();
            edit.findViewById(R.id.tvProgress).performClick();
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(edit.getString(R.string.error), ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());
            // and a failed category list closes its progress dialog and says so
            ShadowToast.reset();
            edit.findViewById(R.id.viewSelectCategory).performClick();
            // The category tap shows a progress dialog; the failure must close it and toast the
            // error.
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(edit.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("yoursale.api.url", url);
            api.set(null, real);
            // stop(0) shuts the server without waiting for open exchanges.
            failing.stop(0);
        }

        // With the real API back, saving succeeds and the screen finishes.
        edit.findViewById(R.id.tvProgress).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // the image deletion runs beside the update
        UpdatingAdvertModel saved = TestSupport.answer(Repository.getAdvertForUpdate(id)).getData();
        // The image deletion is a separate request, so poll up to 50 times until exactly two
        // images remain.
        for (int i = 0; i < 50 && saved.getImages().size() != 2; i++) {
            saved = TestSupport.answer(Repository.getAdvertForUpdate(id)).getData();
        }
        assertEquals(name + " edited", saved.getName());
        assertEquals(77, saved.getPrice());
        assertEquals("Now with a charger.", saved.getDescription());
        // The new category's third level is checked by its id.
        assertEquals(311, saved.getCategories().get(2).getId());
        assertEquals(2, saved.getImages().size());
        // The surviving backend image is the second original, followed by the newly added png(9).
        assertEquals(was.get(1).getId(), saved.getImages().get(0).getId());
        assertArrayEquals(png(9), fetch(saved.getImages().get(1).getImage()));
        TestSupport.answer(Repository.deleteAdvert(id));
    }

    @Test
    public void selectCategoryReturnsAMainAndChildAndBuyAdsShowsThePickedImage() throws Exception {
        TestSupport.signIn(MEMBER);
        CreateAdvertActivity create = Robolectric.buildActivity(CreateAdvertActivity.class).setup().get();
        // Starts the picker with request code 98 from the create screen so its result can be
        // handed back there.
        create.startActivityForResult(new Intent(create, SelectCategoryActivity.class), 98);
        Intent started = shadowOf(create).getNextStartedActivity();
        SelectCategoryActivity select = Robolectric.buildActivity(SelectCategoryActivity.class, started).setup().get();
        RecyclerView main = select.findViewById(R.id.rvSelectCategory), sub = select.findViewById(R.id.rvSubCategory);
        // Waits until all six main categories are listed and a row is laid out to click.
        TestSupport.waitFor(() -> main.getAdapter().getItemCount() == 6 && main.getChildCount() > 0);
        // The sub-category area stays hidden until a main category is picked.
        assertFalse(select.findViewById(R.id.viewSubCategory).isShown());
        main.getChildAt(0).performClick();
        assertEquals("Vehicles", text(select, R.id.tvCategoryName));
        TestSupport.waitFor(() -> sub.getChildCount() == 4);
        assertEquals(Arrays.asList("Cars", "Motorcycles", "Spare Parts", "Boats"), TestSupport.texts(sub));
        sub.getChildAt(1).performClick();
        Intent result = shadowOf(select).getResultIntent();
        assertTrue(select.isFinishing() && shadowOf(select).getResultCode() == Activity.RESULT_OK);
        // Expects main id 1, sub id 12 and position 1 for the second sub row, joined in one string
        // so a mismatch shows all three.
        assertEquals("1 12 1", result.getIntExtra("mainCategoryId", -1) + " " + result.getIntExtra("subCategoryId", -1)
                + " " + result.getIntExtra("subCategoryPosition", -1));
        // The options extra is text that names the picked sub-category's feature groups, among
        // them Condition.
        assertTrue(result.getStringExtra("options").contains("Condition"));
        shadowOf(create).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals("Motorcycles", text(create, R.id.tvCategoryName));

        BuyAdsActivity buy = Robolectric.buildActivity(BuyAdsActivity.class).setup().get();
        ImageView chosen = buy.findViewById(R.id.ivSelectedImage);
        assertFalse(chosen.isShown());
        buy.findViewById(R.id.viewAddImages).performClick();
        ShadowActivity.IntentForResult pickIntent = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals("image/*", pickIntent.intent.getType());
        // A content Uri whose stream the shadow resolver serves as png(3), so the screen can read
        // it without a real provider.
        Uri uri = Uri.parse("content://media.example/picked/banner");
        shadowOf(buy.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(3)));
        shadowOf(buy).receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(chosen.isShown() && !buy.findViewById(R.id.ivEmptyList).isShown());
        // Advances the clock one second so delayed image loading can post, then waits for the
        // drawable.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> chosen.getDrawable() != null);
    }

    // ---- helpers ----

    /** The body of a call's successful answer, waiting for it on the main looper. */
    /** Keeps a signed-in or signed-up user as the login screen does. */
    private static void store(ServerResponse<List<UserModel>> body) {
        // Takes the first user of the answer; an answer with no users would throw here.
        UserModel user = body.getData().get(0);
        App.getPrefManger().setCountryId(user.getCountry().getCountryId());
        App.getPrefManger().saveUserData(user);
        App.getPrefManger().setHasLogged(true);
        // The API token comes from the response itself, not from the user model.
        App.getPrefManger().setUserApiToken(body.getApi_token());
    }

    private static Map<String, RequestBody> form(String... pairs) {
        // LinkedHashMap keeps the pairs in the order given, so parts go out in that order.
        Map<String, RequestBody> parts = new LinkedHashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            parts.put(pairs[i], RequestBody.create(MediaType.parse("text/plain"), pairs[i + 1]));
        }
        return parts;
    }

    /** An advert of the signed-in member made straight on the backend: normal, paid with the balance. */
    static int createAdvert(String name, String[] categories, byte[]... images) {
        // Fixed fields: a normal advert paid from the balance, priced 10.
        Map<String, RequestBody> parts = form("public_used", "balance", "public_type", "normal_ad", "name", name,
                "description", "Made by the adverts test.", "price", "10");
        for (int i = 0; i < categories.length; i++) {
            // Category levels go as indexed parts category[0], category[1] and so on, top level
            // first.
            parts.putAll(form("category[" + i + "]", categories[i]));
        }
        for (int i = 0; i < images.length; i++) {
            // The key closes the part name's quote and adds a filename, so when it is placed
            // inside name="..." of the part header each image is sent as a file named photo_i.png.
            parts.put("images[" + i + "]\"; filename=\"photo_" + i + ".png\" ", RequestBody.create(MediaType.parse("image/png"), images[i]));
        }
        // The data is read as a plain map and adv_id as a Number, since a parsed JSON number may
        // come back as a Double rather than an Integer.
        return ((Number) ((Map<?, ?>) TestSupport.answer(Repository.createAdvert(parts)).getData()).get("adv_id")).intValue();
    }

    private static AdvertPriceModel price() {
        // Current balance and advert count of the signed-in member, read straight from the
        // backend.
        return TestSupport.answer(Repository.getAdvertPrice()).getData();
    }

    private static List<AdvModel> mine() {
        return TestSupport.answer(Repository.getMyAdverts()).getData();
    }

    private static AdvModel mine(String name) {
        // Linear search by exact name; null when nothing matches, which the delete check relies
        // on.
        for (AdvModel a : mine()) {
            if (name.equals(a.getName())) {
                return a;
            }
        }
        return null;
    }

    /** The row of a list at an adapter position, scrolled into view. */
    private static View row(RecyclerView rv, int position) {
        // RecyclerView only binds rows near the screen, so scroll first and wait for the holder to
        // be laid out.
        rv.scrollToPosition(position);
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The latest dialog once it lists the given item. */
    private static Dialog awaitDialog(String item) {
        // Polled until the latest dialog is a showing AlertDialog that lists the item; the
        // reference carries the match out of the lambda.
        AtomicReference<Dialog> found = new AtomicReference<>();
        TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing() && index(((AlertDialog) d).getListView(), item) >= 0) {
                found.set(d);
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static int index(ListView list, String item) {
        // A null list or adapter ends the loop at once with -1, so dialogs without a list never
        // match; items compare through String.valueOf, so any item type matches on its toString.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Checkout as the activity started it: picks these options, pays, and hands the result back; the total it showed. */
    private static String checkout(Activity from, Intent started, int... choices) {
        // Built from the intent the caller started, so checkout sees the same extras.
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, started).setup().get();
        TestSupport.waitFor(() -> TestSupport.visible(checkout, R.id.viewContainer));
        for (int choice : choices) {
            checkout.findViewById(choice).performClick();
        }
        // Read after the choices are clicked, so the total reflects them.
        String total = text(checkout, R.id.tvTotal);
        checkout.findViewById(R.id.tvCheckOut).performClick();
        // Checkout must end with RESULT_OK; its result intent is then delivered to the caller
        // under the original request.
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, shadowOf(checkout).getResultIntent());
        return total;
    }

    /** Opens a feature group's dialog and picks the item. */
    private static void choose(RecyclerView features, int group, String item) {
        features.getChildAt(group).performClick();
        pick(awaitDialog(item), item);
    }

    /** Taps the item of a list dialog, as a finger does. */
    private static void pick(Dialog dialog, String item) {
        ListView list = ((AlertDialog) dialog).getListView();
        int i = index(list, item);
        // performItemClick with the row view from getView runs the dialog's item listener as a tap
        // would; position and id are both i, and an unlisted item (-1) would fail in getView.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Runs what the pick posted, such as the next level's dialog or a text update.
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the upload type dialog, picks the kind, and answers the picker with these files. */
    private static void addMedia(Activity activity, int kind, File... files) {
        // The add button shows a dialog; the view with the kind id starts an ACTION_GET_CONTENT
        // picker for a result.
        activity.findViewById(R.id.viewAddImages).performClick();
        ShadowDialog.getLatestDialog().findViewById(kind).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        Intent data = new Intent();
        // All files go as ClipData items, the first one creating the clip, so the screen receives
        // a multiple selection; at least one file is required.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        data.setClipData(clip);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /** Long-presses the item at from and moves the finger onto the item at to. */
    private static void drag(RecyclerView rv, int from, int to) {
        // Both rows must be laid out; a row off screen has no holder and this throws.
        View a = rv.findViewHolderForAdapterPosition(from).itemView, b = rv.findViewHolderForAdapterPosition(to).itemView;
        float x0 = a.getLeft() + a.getWidth() / 2f, y0 = a.getTop() + a.getHeight() / 2f;
        // a little past the target's centre, so the dragged item's edge crosses the target's
        float x1 = b.getLeft() + b.getWidth() / 2f + Math.signum(b.getLeft() - a.getLeft()) * b.getWidth() / 4f;
        // E.g. with the target one row below, 100 px tall, y1 is its centre plus 25 px.
        float y1 = b.getTop() + b.getHeight() / 2f + Math.signum(b.getTop() - a.getTop()) * b.getHeight() / 4f;
        // Every event shares this down time, which makes them one gesture.
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Idling a full second after the press lets the long-press timeout pass, which starts the
        // drag.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten moves of a tenth each, 50 ms apart, let the touch helper see the item cross the
        // target step by step.
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a frame drawn, as the screen does: the touch helper lets go of its finished animations there
        rv.draw(new Canvas(Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Writes the bytes to a file in a media folder under the app's files directory, so the screens
     * can read it by a file Uri.
     */
    private static File file(String name, byte[] data) throws Exception {
        // mkdirs is harmless when the folder already exists from an earlier call.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media");
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    /** A 1x1 PNG, told apart by one byte n after its end. */
    private static byte[] png(int n) {
        byte[] b = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
        // (byte) n keeps only the low 8 bits, so n and n + 256 would give equal arrays; the tests
        // use 0 to 9.
        byte[] out = Arrays.copyOf(b, b.length + 1);
        out[b.length] = (byte) n;
        return out;
    }

    /**
     * Downloads the whole body behind a URL the backend returned; try-with-resources closes the
     * stream.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return Okio.buffer(Okio.source(in)).readByteArray();
        }
    }
}
