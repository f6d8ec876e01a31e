/*
 * Robolectric tests for the app's push handling and its startup update check. The deliver helper
 * finds the service that the manifest registers for a Firebase action, then starts it with a given
 * intent. Two tests use it to check the saved token, the posted notification and what tapping it
 * opens, and that the login request body carries the token. The third test builds MainActivity
 * twice, the second time with the remote config "version" default set to "0". The App preferences
 * and the FirebaseRemoteConfig defaults are shared state, so the last test clears its default in a
 * finally block.
 */
package com.garvavia.yoursale;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.views.MainActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okio.Buffer;
import retrofit2.Response;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push token, push messages and the forced update check, through the Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Runs before each test, so every test starts from what TestSupport.setupHost prepares.
     */
    @Before
    public void setUp() {
        TestSupport.setupHost();
    }

    /** Starts the service the manifest declares for this action, as Android would, with this intent. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(String action, Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The lookup is limited to this app's package, so it finds only the manifest's own entry;
        // a null result means no service is declared, and the assert then fails naming the action.
        ResolveInfo info = app.getPackageManager().resolveService(new Intent(action).setPackage(app.getPackageName()), 0);
        assertNotNull(action, info);
        // The class is loaded by the name the manifest gives, so the test never names the handling
        // service; the raw cast is why the warnings are suppressed.
        Class cls = Class.forName(info.serviceInfo.name);
        // Calling create and then startCommand follows the platform lifecycle, so onStartCommand
        // receives the intent.
        Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
        // Draining the main looper runs work the service posted before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void newTokenIsKeptAndIsTheDevTokenLoginSends() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        deliver("com.google.firebase.MESSAGING_EVENT", new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));
        assertEquals(token, App.getPrefManger().getFireBaseToken());
        // Setting "old" first means the second check passes only if the instance-id event writes
        // the token again.
        App.getPrefManger().setFireBaseToken("old");
        deliver("com.google.firebase.INSTANCE_ID_EVENT", new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT));
        assertEquals(token, App.getPrefManger().getFireBaseToken());

        // The anonymous callback can reach only an effectively final variable, so the response
        // goes through this holder.
        AtomicReference<Response<?>> answer = new AtomicReference<>();
        Repository.login("55550003", "secret123", 1).enqueue(new TestSupport.Callback<ServerResponse<List<UserModel>>>() {
            @Override
            public void success(Response<ServerResponse<List<UserModel>>> response) {
                answer.set(response);
            }
        });
        // The call is asynchronous, so the test polls until the callback has stored a response.
        TestSupport.waitFor(() -> answer.get() != null);
        Buffer sent = new Buffer();
        // The body of the request that was actually sent is written into a buffer, so the real
        // JSON can be read back.
        answer.get().raw().request().body().writeTo(sent);
        assertEquals(token, new JSONObject(sent.readUtf8()).getString("dev_token"));
    }

    @Test
    public void messageBecomesANotificationThatOpensMain() throws Exception {
        deliver("com.google.firebase.MESSAGING_EVENT", new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "New offer")
                .putExtra("message", "{\"en\":\"Half price\",\"ar\":\"نصف السعر\"}")
                .putExtra("type", "adv")
                .putExtra("subject_id", "7"));
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification must be posted on channel "channel-01" under id 1, and that channel
        // must exist.
        assertNotNull(manager.getNotificationChannel("channel-01"));
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("channel-01", notification.getChannelId());
        assertEquals("New offer", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The message extra is JSON with "en" and "ar" entries; the test expects the text to be
        // the "ar" value.
        assertEquals("نصف السعر", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent stands in for a tap; the activity it launches is then read
        // from the shadow application.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The type and subject_id extras must reach MainActivity together with the
        // fromNotification flag.
        assertTrue(opened.getBooleanExtra("fromNotification", false));
        assertEquals("adv", opened.getStringExtra("type"));
        assertEquals("7", opened.getStringExtra("subject_id"));
    }

    @Test
    public void startRunsTheUpdateCheckAndVersionZeroStopsTheApp() {
        App.getPrefManger().setCountryId(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // With no "version" default, the check has to leave the screen open.
        assertFalse(main.isFinishing());

        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("version", "0"));
        try {
            // the maintenance dialog, whose button closes the screen
            MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(getMainLooper()).idle();
            AlertDialog maintenance = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(maintenance.isShowing());
            assertTrue(((TextView) maintenance.findViewById(android.R.id.message)).getText().toString().contains("الصيانة"));
            maintenance.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(next.isFinishing());
        } finally {
            // The remote config instance is shared by later tests in the same process, so the "0"
            // default is cleared even if an assert fails.
            FirebaseRemoteConfig.getInstance().setDefaults(Collections.emptyMap());
        }
    }
}
