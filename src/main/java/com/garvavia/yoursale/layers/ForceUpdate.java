/*
 * Reads Firebase Remote Config when getSettings is called, and if the "version" key equals "0" it
 * shows a blocking maintenance dialog whose button closes the activity. A second builder prepares
 * a non-cancellable update dialog whose button opens the app's store page. Both dialogs are
 * created on demand and kept in fields, so their show listeners can reach their buttons. The fetch
 * listener is bound to the activity, which stops it from running after the activity is destroyed.
 */
package com.garvavia.yoursale.layers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class ForceUpdate {
    /**
     * The instance is kept in a field so the completion callback can activate and read the fetched
     * values.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private AlertDialog maintenanceDialog;
    private AlertDialog forceDialog;



    /**
     * Fetching is asynchronous, so this returns at once and the dialog, if any, appears later from
     * the completion listener.
     */
    public void getSettings(Activity activity) {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Fetch remote config.
        mFirebaseRemoteConfig.fetch(300) // fetch every 5 minutes
                .addOnCompleteListener(activity, task -> {


                    if (task.isSuccessful()) {
                        // Fetched values only become visible to getString after they are
                        // activated, so this must come before reading "version".
                        mFirebaseRemoteConfig.activateFetched();

                        AppLogger.log("ForceUpdate", "success");
                        String version = mFirebaseRemoteConfig.getString("version");
                        AppLogger.log("version", "==>" + version);

                        // An unset key returns an empty string, which fails this check, so the app
                        // runs normally when no version has been published.
                        if (!version.isEmpty() && version.equalsIgnoreCase("0")) { //a version of 0 means the app is under maintenance
                            setupUnderMaintenanceDialog(activity);
                            maintenanceDialog.show();
                        }
                    } else {
                        if (task.getException() != null)
                            AppLogger.log("ForceUpdate", String.format("Not success   %s", task.getException().getMessage()));
                    }
                });
    }


    // To force user to update app when a new version is available
    private void setupForceDialog(Activity activity) {
        // The title and message are fixed text. The dialog cannot be dismissed by back or an
        // outside tap. The empty listener only makes the positive button appear, and its real
        // action is set in onShow.
        forceDialog = new AlertDialog.Builder(activity)
                .setTitle("تحديث جديد")
                .setCancelable(false)
                .setMessage("هناك تحديث جديد للتطبيق بمميزات جديدة .. يرجي تحديث التطبيق لكي يمكنك الاستمرار بأستخدامة")
                .setPositiveButton("تحديث", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();

        forceDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // Setting the click listener directly on the button replaces AlertDialog's default
                // handler, which would otherwise dismiss the dialog. The update prompt therefore
                // stays on screen after the tap.
                Button button = forceDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String appPackageName = activity.getPackageName();
                        try {
                            // The market scheme opens the store app directly. If no app handles
                            // it, ActivityNotFoundException sends the user to the web store page.
                            Uri uri = Uri.parse("market://details?id=" + appPackageName);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // NO_HISTORY keeps the store activity off the back stack, and
                            // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            Log.e("GooglePlayStore", "http://play.google.com/store/apps/details?id=" + appPackageName);

                            activity.startActivity(goToMarket);

                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });
            }
        });

    }




    // Show under maintenance dialog when there's need to update the app
    private void setupUnderMaintenanceDialog(Activity activity) {
        // Built the same way as the update dialog: it cannot be cancelled, and the button's real
        // action is attached in onShow.
        maintenanceDialog = new AlertDialog.Builder(activity)
                .setTitle("تحت الصيانة")
                .setCancelable(false)
                .setMessage("نأسف لهذا ولكن التطبيق تحدث فيه تغيرات كبيرة .. سوف يكون تحت الصيانة لمدة ساعتين فقط")
                .setPositiveButton("حسناً", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        maintenanceDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Like the update dialog, this replaces the default dismissing handler. Tapping
                // finishes the activity, so the user cannot go on past the notice.
                Button button = maintenanceDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.finish();

                    }
                });
            }
        });
    }
}
