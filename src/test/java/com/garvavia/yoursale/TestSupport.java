package com.garvavia.yoursale;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;
import retrofit2.Response;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Starts the stand-in backend once per JVM, points the app at it, and waits for answers on the main looper. */
public final class TestSupport {
    private static Backend backend;

    private TestSupport() {
    }

    /** The backend, started on first use; the app's Repository reads its URL when it first loads. */
    public static synchronized Backend backend() {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("yoursale.api.url", backend.url());
        }
        return backend;
    }

    /** The host's part: Robolectric does not create manifest providers, so Picasso's is set up here. */
    public static void setupHost() {
        backend();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper until the condition holds, letting the OkHttp threads answer meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(Duration.ZERO, condition);
    }

    /** The same, moving the Android clock on by step each round, so delayed posts (Picasso's) run too. */
    public static void waitFor(Duration step, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(step);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("condition not met in time");
    }

    /**
     * Holds the backend's answers while leave starts a request on path and leaves its screen, then
     * lets them go and runs the main looper until path was served and its answer has been handled.
     */
    public static void answerAfter(String path, Runnable leave) {
        int served = backend().hits(path, 1);
        Backend.holdAnswers(true);
        try {
            leave.run();
        } finally {
            Backend.holdAnswers(false);
        }
        waitFor(() -> backend().hits(path, 1) > served);
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Signs a seeded member in through the app's own login call and stores it as the login screen does. */
    public static UserModel signIn(String phone) {
        ServerResponse<List<UserModel>> answer = answer(Repository.login(phone, "secret123", 1));
        UserModel user = answer.getData().get(0);
        PrefManger prefManger = App.getPrefManger();
        prefManger.setCountryId(user.getCountry().getCountryId());
        prefManger.saveUserData(user);
        prefManger.setHasLogged(true);
        prefManger.setUserApiToken(answer.getApi_token());
        return user;
    }

    /** The body of a call's successful answer; any other outcome fails the test. */
    public static <T> T answer(ServerHandler.MyCall<T> call) {
        AtomicReference<T> out = new AtomicReference<>();
        call.enqueue(new Callback<T>() {
            @Override
            public void success(Response<T> response) {
                out.set(response.body());
            }
        });
        waitFor(() -> out.get() != null);
        return out.get();
    }

    /** A callback that fails the test on anything but the outcome it overrides. */
    public static class Callback<T> implements ServerHandler.MyCallback<T> {
        @Override
        public void success(Response<T> response) {
            fail("unexpected success " + response.code());
        }

        @Override
        public void unauthenticated(Response<?> response) {
            fail("unexpected 401");
        }

        @Override
        public void clientError(Response<?> response) {
            fail("unexpected client error " + response.code());
        }

        @Override
        public void serverError(Response<?> response) {
            fail("unexpected server error " + response.code());
        }

        @Override
        public void networkError(IOException e) {
            fail("unexpected network error " + e);
        }

        @Override
        public void unexpectedError(Throwable t) {
            fail("unexpected error " + t);
        }
    }

    /** A two-column grid cell whose name, price and date each take most of its width, not a few letters. */
    public static void assertTextsSpanCell(View cell) {
        for (int id : new int[]{R.id.tvName, R.id.tvPrice, R.id.tvDate}) {
            assertTrue(cell.findViewById(id).getWidth() > cell.getWidth() / 2);
        }
    }

    public static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** The texts of the visible TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
