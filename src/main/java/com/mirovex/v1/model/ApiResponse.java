/*
 * Generic envelope around a server reply: code and msg report the outcome, data carries a payload
 * of type T, and _ut and time hold two numbers sent with it. Gson fills it from JSON, and the
 * setters let code build one by hand.
 */
package com.mirovex.v1.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("msg")
    private String message;

    @Expose
    @SerializedName("data")
    private T data;

    /**
     * Declared as a double, so a fractional value keeps its decimals.
     */
    @Expose
    @SerializedName("_ut")
    private double timestamp;

    @Expose
    @SerializedName("time")
    private int time;

    public String getCode() {
        return code;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }
}
