/*
 * Single callback delivering a status string and response text for a key.
 */
package com.briledex.v1.callback;

public interface ResultCallback {
    void onStatus(String key, String status, String response);
}
