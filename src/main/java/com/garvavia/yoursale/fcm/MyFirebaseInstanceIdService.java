/*
 * Keeps the Firebase messaging token stored in PrefManger. On a token refresh it saves and logs
 * the token fetched synchronously, then saves again when the asynchronous instance-ID task
 * succeeds, so that value overwrites the first. On creation the service only logs the current
 * token.
 */
package com.garvavia.yoursale.fcm;

import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.localDb.PrefManger;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.InstanceIdResult;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    String TAG = "MyFMS";
    PrefManger prefManger;

    @Override
    public void onTokenRefresh() {
        // Created here rather than in onCreate, so the field is set before the success listener
        // below can use it.
        prefManger = new PrefManger(this);

         String token =   FirebaseInstanceId.getInstance().getToken();
        prefManger.setFireBaseToken(token);
        AppLogger.log("Token", token);
        refreshTokenOnServer(token);

        // If the task fails no listener runs, and the value written above stays stored.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        prefManger.setFireBaseToken(instanceIdResult.getToken());
                    }
                });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.log("token", FirebaseInstanceId.getInstance().getToken());

    }

    private void refreshTokenOnServer(String newToken){
    }
}
