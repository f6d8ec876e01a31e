package com.garvavia.yoursale.models.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every answer: data, plus api_token on login, register and profile answers.
 */
public class ServerResponse<T> {

    @SerializedName("data")
    @Expose
    private T data;
    @SerializedName("api_token")
    @Expose
    private String api_token;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getApi_token() {
        return api_token;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }
}
