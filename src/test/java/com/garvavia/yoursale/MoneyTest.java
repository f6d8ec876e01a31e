/*
 * Drives the packages, payment web, checkout, finance, withdrawal and process archive screens
 * under Robolectric as several signed-in members. It checks both what the screens show and what
 * the backend holds afterwards, read through Repository. Payment is simulated: followPaymentPage
 * fetches the address the WebView was told to load, reads its redirect Location without following
 * it, and passes that to the screen's WebViewClient. The web screen's result is then handed back
 * to the screen that started it. Backend.setPaid makes a payment succeed, so it is turned on only
 * inside a try that turns it off again.
 */
package com.garvavia.yoursale;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvavia.yoursale.models.BalanceModel;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.views.CheckOutFinanceActivity;
import com.garvavia.yoursale.views.CheckoutActivity;
import com.garvavia.yoursale.views.FinanceActivity;
import com.garvavia.yoursale.views.PackagesActivity;
import com.garvavia.yoursale.views.PayOneAdActivity;
import com.garvavia.yoursale.views.PaymentWebActivity;
import com.garvavia.yoursale.views.ProcesesArchiveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Packages, payments, finance and withdrawal as a member uses them. Records changed: 55550003's
 * advert count and free package (packages), 55550008's agent balance and reports (withdrawal).
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /**
     * These are the purchase toasts asserted after each payment flow: BOUGHT for a paid flow and
     * FAILED otherwise.
     */
    private static final String BOUGHT = "تمت عملية الشراء", FAILED = "فشلت عملية الشراء";

    @Before
    public void setUp() {
        TestSupport.setupHost();
        // Clears recorded toasts, so getTextOfLatestToast cannot return one shown before this
        // test.
        ShadowToast.reset();
    }

    @Test
    public void packagesGrantTheFreeOneOnceAndAPaidOneOnlyWhenPaid() throws Exception {
        TestSupport.signIn("55550003");
        PackagesActivity packages = Robolectric.buildActivity(PackagesActivity.class).setup().get();
        RecyclerView rv = packages.findViewById(R.id.rvPackages);
        // Waits for all four packages and for at least two laid-out rows, since rows 0 and 1 are
        // read and clicked below.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 4 && rv.getChildCount() > 1);
        // The count is read from the backend, so the test holds whatever earlier runs left. For
        // example, a start of 7 becomes 9 after the free package, stays 9 after the failed
        // payment, and becomes 14 after the paid Basic package.
        int start = advCount();
        assertEquals(start + " Advert", text(packages, R.id.tvAdsCount));
        assertTrue(TestSupport.visible(packages, R.id.tvPackageInfo));
        assertEquals("[1, Free starter (2 adverts), 2 adverts, 0 KWD]", TestSupport.texts(rv.getChildAt(0)).toString());
        assertEquals("[2, Basic (5 adverts), 5 adverts, 3 KWD]", TestSupport.texts(rv.getChildAt(1)).toString());

        rv.getChildAt(0).performClick();
        TestSupport.waitFor(() -> "Free adverts added".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(start + 2, advCount());
        // A second tap on the free package is refused with a toast and does not change the count.
        rv.getChildAt(0).performClick();
        TestSupport.waitFor(() -> "You have already taken this free package".equals(ShadowToast.getTextOfLatestToast()));

        // With payment not marked paid, the flow ends with the FAILED toast and the count is
        // unchanged.
        assertEquals(FAILED, buy(packages, rv));
        assertEquals(start + 2, advCount());
        Backend.setPaid(true);
        try {
            assertEquals(BOUGHT, buy(packages, rv));
        } finally {
            Backend.setPaid(false);
        }
        assertEquals(start + 2 + 5, advCount());
    }

    /** Taps the 3 KWD package, goes through its payment page and returns the toast shown after it. */
    private static String buy(PackagesActivity packages, RecyclerView rv) throws Exception {
        // Row 1 is the Basic package, id 2. The screen starts PaymentWebActivity for a result,
        // with that packageId.
        rv.getChildAt(1).performClick();
        IntentForResult pay = shadowOf(packages).getNextStartedActivityForResult();
        assertEquals(PaymentWebActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(2, pay.intent.getIntExtra("packageId", -1));
        // The web screen is built from the exact Intent the packages screen started, as the system
        // would launch it.
        Activity web = Robolectric.buildActivity(PaymentWebActivity.class, pay.intent).setup().get();
        followPaymentPage(web);
        // receiveResult delivers the web screen's result code and data to the packages screen,
        // which shows the toast read below.
        shadowOf(packages).receiveResult(pay.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aPageMerelyNamingTheReturnAddressIsNoPayment() {
        TestSupport.signIn("55550003");
        Activity web = Robolectric.buildActivity(PaymentWebActivity.class, new Intent().putExtra("packageId", 2)).setup().get();
        // The loaded page is on another host and carries the success address only in its query.
        // The screen must stay open and its result must stay cancelled.
        openPageNaming(web, "http://shop.example/payment/success?Result=CAPTURED");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        // The same check is made on the single-advert payment screen with its own success address.
        openPageNaming(Robolectric.buildActivity(PayOneAdActivity.class, new Intent().putExtra("totalPrice", 1)).setup().get(),
                "http://shop.example/adv/payment/success?Result=CAPTURED");
    }

    /** Once the payment page has loaded, a page elsewhere that names the return address opens: the screen stays. */
    private static void openPageNaming(Activity activity, String returnAddress) {
        WebView webView = activity.findViewById(R.id.webView);
        TestSupport.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // Only the WebViewClient decision is exercised here; the WebView itself loads nothing.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://pages.example/?back=" + returnAddress);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void payingOneAdvertByCardFailsUnpaid() throws Exception {
        TestSupport.signIn("55550005");
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class,
                new Intent().putExtra("advertId", 1)).setup().get();
        TestSupport.waitFor(() -> TestSupport.visible(checkout, R.id.viewContainer));
        // The card option must be shown. Choosing it and checking out starts PayOneAdActivity for
        // a result, with totalPrice 1.
        assertTrue(TestSupport.visible(checkout, R.id.rbPayVisa));
        checkout.findViewById(R.id.rbPayVisa).performClick();
        checkout.findViewById(R.id.tvCheckOut).performClick();

        IntentForResult pay = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(PayOneAdActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(1, pay.intent.getIntExtra("totalPrice", -1));
        Activity web = Robolectric.buildActivity(PayOneAdActivity.class, pay.intent).setup().get();
        followPaymentPage(web);
        // With payment not marked paid, the web screen finishes with RESULT_CANCELED, and the
        // checkout screen then shows FAILED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        shadowOf(checkout).receiveResult(pay.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        // No choice goes back to the advert form, so nothing is published as paid.
        assertFalse(checkout.isFinishing());
    }

    @Test
    public void financeShowsTheBalancesAndChecksOutOnlyWithAgentBalance() {
        TestSupport.signIn("55550004");
        FinanceActivity finance = Robolectric.buildActivity(FinanceActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.visible(finance, R.id.viewContainer));
        // This member has balance 10 and agent balance 35, both shown in KWD, and two free ads.
        // The client count is checked only as a lower bound.
        assertEquals("10", text(finance, R.id.tvBalance));
        assertEquals("35", text(finance, R.id.tvAgentBalance));
        assertEquals("KWD", text(finance, R.id.tvCurrency1));
        assertEquals("KWD", text(finance, R.id.tvCurrency2));
        assertEquals("2", text(finance, R.id.tvFreeAds));
        assertTrue(Integer.parseInt(text(finance, R.id.tvClientsCount)) >= 2);
        RecyclerView reports = finance.findViewById(R.id.rvFinance);
        // Waits for both report rows and for at least one laid-out child before reading the first
        // row.
        TestSupport.waitFor(() -> reports.getAdapter().getItemCount() == 2 && reports.getChildCount() > 0);
        assertEquals("[Withdrawal, Transferred to bank: 20 KWD, 2024-05-30]", TestSupport.texts(reports.getChildAt(0)).toString());

        finance.findViewById(R.id.tvCheckOut).performClick();
        Intent checkout = shadowOf(finance).getNextStartedActivity();
        assertEquals(CheckOutFinanceActivity.class.getName(), checkout.getComponent().getClassName());
        // Checkout passes the agent balance, 35, as the balance extra rather than the plain
        // balance of 10.
        assertEquals(35, checkout.getIntExtra("balance", 0));
        finance.findViewById(R.id.tvArchive).performClick();
        assertEquals(ProcesesArchiveActivity.class.getName(), shadowOf(finance).getNextStartedActivity().getComponent().getClassName());

        TestSupport.signIn("55550003");
        FinanceActivity none = Robolectric.buildActivity(FinanceActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.visible(none, R.id.viewContainer));
        // A member with an agent balance of 0 is refused with a toast, and no activity is started.
        assertEquals("0", text(none, R.id.tvAgentBalance));
        none.findViewById(R.id.tvCheckOut).performClick();
        assertEquals("Not enough balance", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void withdrawalSendsTheFormAndIdPictureOnce() {
        TestSupport.signIn("55550008");
        CheckOutFinanceActivity form = openForm();
        // The form shows the amount it was given in the balance extra, with its currency.
        assertEquals("12 KWD", text(form, R.id.tvBalance));
        int[] fields = {R.id.etAccountName, R.id.etBankAccount, R.id.etBankName};
        String[] values = {"Noura Agent", "123456789", "Gulf Bank"};
        // Each pass taps submit while field i is still empty, expects Required on it, then fills
        // it. This proves the fields are checked in the order account name, bank account, bank
        // name.
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.tvCheckOut).performClick();
            assertEquals("Required", String.valueOf(((EditText) form.findViewById(fields[i])).getError()));
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        // With every text field filled, the missing ID picture is what stops the submit.
        form.findViewById(R.id.tvCheckOut).performClick();
        assertEquals("Please select the ID picture", ShadowToast.getTextOfLatestToast());

        pickId(form);
        form.findViewById(R.id.tvCheckOut).performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals("Done successfully", ShadowToast.getTextOfLatestToast());
        String token = App.getPrefManger().getUserApiToken();
        // No file name recorded by the backend for the upload may contain the user's API token.
        for (String name : TestSupport.backend().uploadedFileNames()) assertFalse(name, name.contains(token));
        BalanceModel after = balance();
        // The withdrawal zeroes the agent balance and puts the request first in the reports. Its
        // body starts with the amount, bank, account and name, followed by a receipt reference.
        assertEquals(0, after.getAgentBalance());
        assertEquals("Withdrawal request", after.getReports().get(0).getTitle());
        assertTrue(after.getReports().get(0).getBody(), after.getReports().get(0).getBody()
                .startsWith("12 KWD to Gulf Bank account 123456789 (Noura Agent), receipt "));

        // A second identical request, after the balance reached zero, is refused by the backend
        // with a toast, and the form stays open.
        CheckOutFinanceActivity again = openForm();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) again.findViewById(fields[i])).setText(values[i]);
        }
        pickId(again);
        again.findViewById(R.id.tvCheckOut).performClick();
        TestSupport.waitFor(() -> "There is no balance to withdraw".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    private static CheckOutFinanceActivity openForm() {
        // The form takes the amount to withdraw from the balance extra; 12 shows as "12 KWD".
        return Robolectric.buildActivity(CheckOutFinanceActivity.class, new Intent().putExtra("balance", 12)).setup().get();
    }

    /** Picks a picture from the gallery the form opens, as a content Uri like the gallery answers. */
    private static void pickId(CheckOutFinanceActivity form) {
        form.findViewById(R.id.tvUploadId).performClick();
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // The upload button opens a chooser for a result, which is answered below as the gallery
        // would answer it.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // nanoTime makes each picked Uri different, so the second form reads its own stream rather
        // than the one already registered.
        Uri picked = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        // Registers a small byte stream for the Uri, so the form can read the picture through its
        // ContentResolver.
        shadowOf(form.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2}));
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void processArchiveShowsItsRows() {
        ProcesesArchiveActivity archive = Robolectric.buildActivity(ProcesesArchiveActivity.class).setup().get();
        // Idling the main looper runs the screen's pending work before the rows are counted.
        shadowOf(getMainLooper()).idle();
        RecyclerView rows = archive.findViewById(R.id.rvProcessArchive);
        // The archive lists five rows, and the first row's nested list is empty.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertTrue(rows.getChildCount() > 0);
        RecyclerView child = rows.getChildAt(0).findViewById(R.id.rvProcessArchiveChild);
        assertEquals(0, child.getAdapter().getItemCount());
    }

    /**
     * Robolectric's WebView loads nothing: this opens the page the screen loaded, as the browser
     * would, and hands the address it redirects to to the screen's WebViewClient.
     */
    private static void followPaymentPage(Activity activity) throws Exception {
        WebView webView = activity.findViewById(R.id.webView);
        TestSupport.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // Redirects are not followed, so the Location header of the payment page's answer can be
        // read directly.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        page.disconnect();
        // The redirect address is handed over as if the WebView were navigating to it, and the
        // screen must finish on it whether the payment succeeded or failed.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        assertTrue(activity.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int advCount() {
        // The member's advert count comes from the packages answer, the same value the packages
        // screen shows in tvAdsCount.
        return TestSupport.answer(Repository.getPackages()).getData().getAdvCount();
    }

    private static BalanceModel balance() {
        return TestSupport.answer(Repository.getUserBalance()).getData();
    }
}
