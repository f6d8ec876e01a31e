/*
 * Builds the Retrofit instance for the backend: an OkHttp client with logging, two-minute timeouts
 * and a header-stamping interceptor, wrapped with Gson conversion and ServerHandler's call adapter
 * factory; each getClient call builds new objects and stores the latest in the static field.
 */
package com.garvavia.yoursale.network;

import com.garvavia.yoursale.App;
import com.garvavia.yoursale.layers.AppLogger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static final String Url = "https://shop-backend.example/api/";

    private static  Retrofit retrofit;

    private ApiClient() {

    }

    public static Retrofit getClient() {
        // Logs the country id at build time; the headers below are read again on every request.
        AppLogger.log("CounreyId","---->"+ App.getPrefManger().getCountryId());
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs request and response lines only, without their headers.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)


                .addInterceptor(chain -> {
                    // Runs per request, so a changed language, token or country applies without
                    // rebuilding the client; addHeader appends, so a header of the same name
                    // already on the request is sent twice.
                    Request newRequest  = chain.request().newBuilder()
                            .addHeader("lang"       , App.getPrefManger().getSettingLanguage())
                            .addHeader("Api-Token"  , App.getPrefManger().getUserApiToken())
                            .addHeader("Country-Id" , String.valueOf(App.getPrefManger().getCountryId()))
                            .addHeader("Accept","application/json")
                            .addHeader("Content-Type","application/json")
                            .build();
                    return chain.proceed(newRequest);
                })

                .build();

        // The yoursale.api.url system property overrides the default; Retrofit rejects a base URL
        // whose path lacks a trailing slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("yoursale.api.url", Url))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new ServerHandler.ErrorHandlingCallAdapterFactory())
                .build();

        return retrofit;
    }
}
