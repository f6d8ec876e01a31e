/*
 * Keeps the app's local settings and session in one private SharedPreferences file: language,
 * login flag, user and country ids, API token, push token, notification switch, the signed-in user
 * as JSON, and a set of favourite product ids. Scalar setters write through the single editor made
 * in the constructor and commit synchronously. Favourite updates instead open a fresh editor and
 * apply asynchronously. logout wipes the file but keeps the push token, whereas unAuthorize resets
 * only the login flag and API token and then starts MainActivity.
 */
package com.garvavia.yoursale.localDb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.views.MainActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class PrefManger {
    /**
     * Kept for getMacAddress, which needs it to reach the Wi-Fi system service.
     */
    Context context;
    SharedPreferences pref;
    /**
     * One editor shared by every scalar setter; each setter commits right after its put, so no
     * pending change carries over into another call.
     */
    SharedPreferences.Editor editor;
    private static final String PREF_NAME = "Merta7ClientNormal";
    private static final String HasSelectLanguage = "z1";
    private static final String HasLogged = "z2";
    private static final String UserId = "x1";

    private static final String SettingNotification = "b4";

    private static final String UserApiToken = "a11";
    private static final String CountryId = "x3";
    private static final String SettingLanguage = "b2";

    private static final String UserData = "x2";
    /**
     * MODE_PRIVATE makes the preferences file readable only by this app.
     */
    int privateMode = Context.MODE_PRIVATE;
    private static final String FireBaseToken = "a351";


    private static final String TokenModel = "a12";
    private static final String FAV_LIST = "bwwew4";


    public PrefManger(Context c) {
        this.context = c;
        pref = c.getSharedPreferences(PREF_NAME, privateMode);
        editor = pref.edit();
    }

    public void makeProductFavourite(int id_product) {
        // Android requires that the set returned by getStringSet not be modified, so it is copied
        // into a new TreeSet before the add. Adding an id already present leaves the set
        // unchanged, and ids sort as text, so "10" comes before "9".
        Set<String> ids = pref.getStringSet(FAV_LIST, new HashSet<String>());
        Set<String> newList = new TreeSet<String>(ids);
        newList.add(String.valueOf(id_product));
        pref.edit().putStringSet(FAV_LIST, newList).apply();
    }

    public void removeProductFavourite(int id_product) {
        Set<String> ids = pref.getStringSet(FAV_LIST, new HashSet<String>());
        Set<String> newList = new TreeSet<String>(ids);
        // Removing an id that is not in the set changes nothing, but the copy is still written
        // back.
        newList.remove(String.valueOf(id_product));
        pref.edit().putStringSet(FAV_LIST, newList).apply();
    }

    public Set<String> getFavourite() {
        // Returns the stored set itself rather than a copy, so callers must not modify it; change
        // favourites through the two methods above.
        return pref.getStringSet(FAV_LIST, new HashSet<String>());
    }

    public boolean isProductFavourite(int id_product) {
        Set<String> ids = pref.getStringSet(FAV_LIST, new HashSet<String>());
        // Ids are compared as decimal strings, the same String.valueOf form used when they were
        // added.
        return ids.contains(String.valueOf(id_product));

    }
    public String getSettingLanguage() {
        return pref.getString(SettingLanguage, "en");
    }
    public void setSettingLanguage(String value) {
        editor.putString(SettingLanguage, value);
        editor.commit();
    }

    public int getUserId() {
        // -1 means no user id is stored, which is also the case after logout clears the file.
        return pref.getInt(UserId, -1);
    }


    public void setUserId(int value) {
        editor.putInt(UserId, value);
        editor.commit();
    }
    public int getCountryId() {
        // Falls back to country 1 when none has been saved.
        return pref.getInt(CountryId, 1);
    }


    public void setCountryId(int value) {
        editor.putInt(CountryId, value);
        editor.commit();
    }

    public boolean getHasSelectLanguage() {
        return pref.getBoolean(HasSelectLanguage, false);

    }

    public void setHasSelectLanguage(boolean param) {

        editor.putBoolean(HasSelectLanguage, param);
        editor.commit();
    }

    public boolean getHasLogged() {
        return pref.getBoolean(HasLogged, false);

    }
    public void setHasLogged(boolean param) {
        editor.putBoolean(HasLogged, param);
        editor.commit();
    }

    public String getUserApiToken() {
        return pref.getString(UserApiToken, "");
    }
    public void setUserApiToken(String value) {
        editor.putString(UserApiToken, value);
        editor.commit();
    }
    public void setSettingNotification(boolean param) {
        editor.putBoolean(SettingNotification, param);
        editor.commit();
    }
    public boolean getSettingNotification() {
        // Notifications count as on until the user turns them off.
        return pref.getBoolean(SettingNotification, true);
    }

    public void logout(){
        // Read before the clear, because clear removes every key including the push token; if none
        // was stored, the getter's default is what gets written back.
        String fireBaseToken = getFireBaseToken();
        editor.clear();
        editor.commit();
        setFireBaseToken(fireBaseToken);
    }

    public String getAuthorization() {
        // Builds the value for an HTTP bearer Authorization header from the stored API token.
        return "Bearer "+ getUserApiToken();
    }

    public void unAuthorize(Activity activity) {
        // Only the login flag and token are reset; user id, saved profile, language and favourites
        // stay, unlike logout.
        setHasLogged(false);
        setUserApiToken("");
        activity.finish();
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);

    }

    public String getFireBaseToken() {
        return pref.getString(FireBaseToken, "sdf");

    }
    public void setFireBaseToken(String fireBaseToken) {
        editor.putString(FireBaseToken, fireBaseToken);
        editor.commit();

    }

    public String getMacAddress() {

        // Goes through the application context so the Wi-Fi service lookup is not tied to the
        // calling activity.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String address = info.getMacAddress();
        AppLogger.log("Mac", "" + address);
        // Substitutes a fixed string so callers never get null.
        if (address == null) {
            address = "00:12:34:13:45";
        }
        return address;
    }

    public void saveUserData(UserModel model) {
        // Serializes the whole model with default Gson settings into one string value.
        editor.putString(UserData, new Gson().toJson(model));
        editor.commit();
    }

    public UserModel getUserData() {
        String objString = pref.getString(UserData, "");
        // The anonymous TypeToken subclass carries the UserModel type to Gson; this reads back
        // whatever saveUserData last wrote.
        return new Gson().fromJson(objString,
                new TypeToken<UserModel>() {
                }.getType());
    }
}
