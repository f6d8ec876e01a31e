/*
 * Adapts Retrofit calls so interface methods can return MyCall instead of Call. The factory builds
 * an adapter that wraps each Call in MyCallAdapter; its enqueue hands the request to Retrofit and
 * then posts the outcome to an executor. There it is sorted into one MyCallback method by status
 * code or failure type, so callers never see a raw Callback.
 */
package com.garvavia.yoursale.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The network core: NetworkInterfaces methods return MyCall, and each answer reaches exactly one
 * MyCallback method by its status (2xx success, 401 unauthenticated, other 4xx clientError, 5xx
 * serverError, an IOException networkError, anything else unexpectedError), on the main thread.
 */
public class ServerHandler {

    public interface MyCallback<T> {
        void success(Response<T> response);

        void unauthenticated(Response<?> response);

        void clientError(Response<?> response);

        void serverError(Response<?> response);

        void networkError(IOException e);

        void unexpectedError(Throwable t);
    }

    public interface MyCall<T> {
        void enqueue(MyCallback<T> callback);
    }

    public static class ErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit this factory does not handle the type, so other
            // adapter factories can try.
            if (getRawType(returnType) != MyCall.class) {
                return null;
            }
            // A raw MyCall has no type argument to parse the body into, so it fails when the
            // interface method is first set up.
            if (!(returnType instanceof ParameterizedType)) {
                throw new IllegalStateException("MyCall must have generic type (e.g., MyCall<ResponseBody>)");
            }
            // The body type T of MyCall<T>, which Retrofit hands to its converter to parse the
            // answer.
            final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            Executor executor = retrofit.callbackExecutor();
            // Falls back to posting on the main looper when Retrofit has no callback executor, so
            // callbacks still run on the main thread.
            if (executor == null) {
                Handler handler = new Handler(Looper.getMainLooper());
                executor = handler::post;
            }
            final Executor callbackExecutor = executor;
            return new CallAdapter<Object, MyCall<?>>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public MyCall<Object> adapt(Call<Object> call) {
                    return new MyCallAdapter<>(call, callbackExecutor);
                }
            };
        }
    }

    static class MyCallAdapter<T> implements MyCall<T> {
        private final Call<T> call;
        private final Executor callbackExecutor;

        MyCallAdapter(Call<T> call, Executor callbackExecutor) {
            this.call = call;
            this.callbackExecutor = callbackExecutor;
        }

        @Override
        public void enqueue(final MyCallback<T> callback) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    // Sorting happens inside the executor, so every callback runs where the
                    // executor puts it, not on Retrofit's thread.
                    callbackExecutor.execute(() -> {
                        int code = response.code();
                        if (code >= 200 && code < 300) {
                            callback.success(response);
                        } else if (code == 401) {
                            callback.unauthenticated(response);
                        } else if (code >= 400 && code < 500) {
                            callback.clientError(response);
                        } else if (code >= 500 && code < 600) {
                            callback.serverError(response);
                        } else {
                            // Reached for codes outside all the ranges above, for example 1xx or
                            // 3xx.
                            callback.unexpectedError(new RuntimeException("Unexpected response " + response));
                        }
                    });
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    callbackExecutor.execute(() -> {
                        // Network failures such as timeouts are IOExceptions; any other throwable,
                        // such as a parse error, goes to unexpectedError.
                        if (t instanceof IOException) {
                            callback.networkError((IOException) t);
                        } else {
                            callback.unexpectedError(t);
                        }
                    });
                }
            });
        }
    }
}
