/*
 * Static helpers shared by activities and fragments: window and toolbar setup, locale switching,
 * restarting an activity, and swapping between five state views by a Status.Views code. It also
 * parses server error bodies into toasts, builds a blocking progress HUD, reads the Wi-Fi MAC
 * address and tints image views. Nothing is stored between calls, so the methods can be called in
 * any order. The view helpers need a layout that contains every id they look up.
 */
package com.garvavia.yoursale.layers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {


    /**
     * Both SDK checks are 21, so on API 21 and later both blocks run, and on older devices the
     * window is left untouched.
     */
    public static void hidebars(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= 21) {

            View decorView = activity.getWindow().getDecorView();

            // Content is laid out behind the status bar, and the stable flag keeps the insets
            // fixed as bars show or hide.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            decorView.setSystemUiVisibility(uiOptions);

        }
        //*************for 21****************//

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();

            // This flag is needed for the window to paint its own status bar background, so the
            // transparent colour below takes effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);

        }

    }

    /**
     * The layout must contain ivBack and tvTitle. A title of 0 keeps whatever text the layout
     * already has, since 0 is not a valid string resource.
     */
    public static void setToolBar(final AppCompatActivity activity, int title) {
        ImageView back = activity.findViewById(R.id.ivBack);

        TextView tvTitle = activity.findViewById(R.id.tvTitle);

        if (title != 0){
            tvTitle.setText(title);

        }
        back.setOnClickListener(v -> activity.onBackPressed());
    }



    /**
     * Both the JVM default locale and the activity's resources are switched. Layout direction
     * follows the locale, so a right-to-left language also mirrors the layout.
     */
    public static void setLocale(Activity activity, String language) {
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();

        config.setLocale(myLocale);
        config.setLayoutDirection(myLocale);
        config.locale = myLocale;

        activity.getResources().updateConfiguration(config,
                activity.getResources().getDisplayMetrics());
    }


    /**
     * Hides all five state views and then shows the one that matches ID; for example, ID 2
     * (offline) leaves only viewNoInternet visible. Status.Views.None (4), or any unmatched value,
     * leaves all five hidden. Every view must exist in the activity, or setVisibility is called on
     * null.
     */
    public static void controlViews(Activity activity, int ID) {

        View viewContainer = activity.findViewById(R.id.viewContainer);
        View viewEmpty = activity.findViewById(R.id.viewEmpty);
        View viewNoInternet = activity.findViewById(R.id.viewNoInternet);
        View viewError = activity.findViewById(R.id.viewError);
        View viewLoading = activity.findViewById(R.id.viewLoading);

        viewContainer.setVisibility(View.GONE);
        viewEmpty.setVisibility(View.GONE);
        viewNoInternet.setVisibility(View.GONE);
        viewError.setVisibility(View.GONE);
        viewLoading.setVisibility(View.GONE);

        switch (ID) {
            case Status.Views.view:
                viewContainer.setVisibility(View.VISIBLE);
                break;
            case Status.Views.empty:
                viewEmpty.setVisibility(View.VISIBLE);
                break;
            case Status.Views.offline:
                viewNoInternet.setVisibility(View.VISIBLE);
                break;
            case Status.Views.error:
                viewError.setVisibility(View.VISIBLE);
                break;
            case Status.Views.loading:

                viewLoading.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * CLEAR_TOP removes any activities above an existing instance of cls. The current activity is
     * finished before the new one is started, so it does not stay behind the new one.
     */
    public static void restart(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.finish();
        activity.startActivity(intent);

    }

    /**
     * Works like controlViews, but looks up the five state views inside the given fragment root
     * view instead of the activity.
     */
    public static void controlViewsFrament(View view, int ID) {
        View viewContainer = view.findViewById(R.id.viewContainer);
        View viewEmpty = view.findViewById(R.id.viewEmpty);
        View viewNoInternet = view.findViewById(R.id.viewNoInternet);
        View viewError = view.findViewById(R.id.viewError);
        View viewLoading = view.findViewById(R.id.viewLoading);

        viewContainer.setVisibility(View.GONE);
        viewEmpty.setVisibility(View.GONE);
        viewNoInternet.setVisibility(View.GONE);
        viewError.setVisibility(View.GONE);
        viewLoading.setVisibility(View.GONE);

        switch (ID) {
            case Status.Views.view:
                viewContainer.setVisibility(View.VISIBLE);
                break;
            case Status.Views.empty:
                viewEmpty.setVisibility(View.VISIBLE);
                break;
            case Status.Views.offline:
                viewNoInternet.setVisibility(View.VISIBLE);
                break;
            case Status.Views.error:
                viewError.setVisibility(View.VISIBLE);
                break;
            case Status.Views.loading:

                viewLoading.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Two error body shapes are tried in turn. {"errors":[{"value":"A"},{"value":"B"}]} shows one
     * toast for A and one for B. If errors is an object instead, such as {"errors":{"value":"A"}},
     * the first parse throws and the fallback shows a single toast for A. Any other shape, or a
     * failed read, is only logged.
     */
    public static void handleServerError(Context context, ResponseBody responseBody) {

        // Read through a peek, so the body stays unread for a caller that reads it next
        String bodyString = null;
        try {
            bodyString = responseBody.source().peek().readUtf8();
            JSONObject jsonObject = new JSONObject(bodyString);
            JSONArray jsonArray = jsonObject.getJSONArray("errors");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject errorObject = jsonArray.getJSONObject(i);

                Toast.makeText(context, errorObject.getString("value"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            AppLogger.log("JSONException", e.getMessage());
            // bodyString is always set here, because a JSONException can only come after the read
            // has returned.
            try {
                JSONObject jsonObject = new JSONObject(bodyString);
                JSONObject errorObject = jsonObject.getJSONObject("errors");

                Toast.makeText(context, errorObject.getString("value"), Toast.LENGTH_SHORT).show();

            } catch (JSONException e2) {
                AppLogger.log("JSONException 2", e2.getMessage());
            }
        } catch (IOException e) {
            AppLogger.log("IOException", e.getMessage());

        }
    }

    /**
     * Returns a configured HUD that is not yet shown; the caller must call show() and later
     * dismiss(). It cannot be cancelled, so back presses do not close it while it is up.
     */
    public static KProgressHUD getDialog(Activity activity) {
        return KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(activity.getText(R.string.please_wait).toString())
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

    }

    public static String getMacAddress(Context context) {
        // The application context is used so that the system service is not tied to the calling
        // activity's lifetime.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String address = wifiManager.getConnectionInfo().getMacAddress();
        AppLogger.log("Mac", "" + address);
        return address;

    }

    /**
     * colorId is a colour resource id, not a colour value. SRC_ATOP paints that colour over only
     * the non-transparent pixels of the image, so the icon's shape is kept.
     */
    public static void changeImageViewHintColor(Activity activity, ImageView imageView, int colorId) {
        imageView.setColorFilter(ContextCompat.getColor(activity, colorId), PorterDuff.Mode.SRC_ATOP);

    }



}
