/*
 * Drives the app's first screens under Robolectric the way a user meets them, checking the intents
 * they start, the saved preferences and which views show. The preferences stored before launch
 * decide which screen the launcher forwards to. Native graphics mode lets screenshot draw real
 * pixels into a PNG. The tab test holds the backend's answers until every tab has been tapped,
 * then checks that each tab fragment exists once and still fills in.
 */
package com.garvavia.yoursale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvavia.yoursale.fragment.HomeFragment;
import com.garvavia.yoursale.fragment.OffersFragment;
import com.garvavia.yoursale.fragment.ProfileFragment;
import com.garvavia.yoursale.views.ChangeCountryActivity;
import com.garvavia.yoursale.views.FavouriteGuestActivity;
import com.garvavia.yoursale.views.LoginControllerActivity;
import com.garvavia.yoursale.views.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start as a user makes it: the launcher, the country choice, then the main screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void setUp() {
        TestSupport.setupHost();
    }

    /**
     * Resolves the intent the launcher would fire for this package and loads its target class by
     * name, so the test follows the manifest rather than naming the first screen. setup runs
     * create, start and resume, so the screen is drawn before the test reads it.
     */
    private Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launcher).setup().get();
    }

    @Test
    public void firstStartListsCountriesAndOpensMainOnTheChosenOne() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof ChangeCountryActivity);
        RecyclerView rvCountry = activity.findViewById(R.id.rvCountry);
        // The adapter count rises when the countries arrive, but rows exist only after layout, so
        // both waits are needed before getChildAt below.
        TestSupport.waitFor(() -> rvCountry.getAdapter().getItemCount() > 0);
        TestSupport.waitFor(() -> rvCountry.getChildCount() > 0);

        View root = activity.getWindow().getDecorView();
        List<String> texts = TestSupport.texts(root);
        System.out.println("First screen: " + texts);
        screenshot(root, new File("target/start.png"));

        // Tapping the second row must store the backend's second country id, start MainActivity
        // and finish the chooser.
        rvCountry.getChildAt(1).performClick();
        assertEquals(TestSupport.backend().countryIdAt(1), App.getPrefManger().getCountryId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartGoesStraightToMain() throws Exception {
        // With a country and the language flag both saved, the launcher skips the country list.
        App.getPrefManger().setCountryId(1);
        App.getPrefManger().setHasSelectLanguage(true);
        Activity activity = launch();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsTappedBeforeTheirAnswersKeepRunningAndShowTheirData() {
        App.getPrefManger().setCountryId(1);
        // A slow network: every answer arrives after all the taps.
        Backend.holdAnswers(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            // Each tap is followed by idling the main looper, so every fragment transaction runs
            // while the answers are still held.
            for (int tab : new int[]{R.id.tvOffers, R.id.tvProfile, R.id.tvHome, R.id.tvOffers, R.id.tvHome}) {
                main.findViewById(tab).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        } finally {
            // In finally, so the answers are released even when a click throws.
            Backend.holdAnswers(false);
        }
        // tab fails the test if the repeated taps left two fragments of one class.
        View home = tab(main, HomeFragment.class), offers = tab(main, OffersFragment.class);
        TestSupport.waitFor(() -> home.findViewById(R.id.viewContainer).getVisibility() == View.VISIBLE
                && loaded(offers, R.id.rvOffersCategories) && loaded(offers, R.id.rvOffers));
        // Home was the last tab tapped, so it shows, and each later tap must hide the tab before
        // it.
        assertTrue(home.isShown() && !offers.isShown());
        main.findViewById(R.id.tvOffers).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(offers.isShown() && !home.isShown());
        main.findViewById(R.id.tvProfile).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(tab(main, ProfileFragment.class).isShown() && !offers.isShown());

        // These two open activities instead of switching tabs: the guest favourites screen and the
        // login screen.
        main.findViewById(R.id.tvFavourite).performClick();
        assertEquals(FavouriteGuestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tvAddAdvert).performClick();
        assertEquals(LoginControllerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A list counts as loaded only with more than one item, so a single row still reads as not
     * loaded.
     */
    private static boolean loaded(View tab, int id) {
        RecyclerView list = tab.findViewById(id);
        return list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
    }

    /** The view of the one tab fragment of this class that MainActivity holds. */
    private static View tab(MainActivity main, Class<? extends Fragment> cls) {
        Fragment found = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                assertTrue("one " + cls.getSimpleName(), found == null);
                found = f;
            }
        }
        return found.getView();
    }

    static void screenshot(View root, File file) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // still gets a one-pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the output directory on first use; PNG is lossless, so the quality of 100 has no
        // effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
