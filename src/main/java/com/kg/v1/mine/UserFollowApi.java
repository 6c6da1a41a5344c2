/*
 * Sends follow, unfollow, installed-package and feedback requests through the shared Volley
 * request queue and reports each outcome to a FollowCallback. Every call builds a parameter map,
 * wraps it in a ParamsStringRequest, and passes one FollowResponseListener as both its success and
 * its error listener. That listener posts the callback through a Handler it creates when it is
 * built, so onSuccess and onFailure run on the thread that called these methods, which needs a
 * Looper. followUser delegates to followUsers with a one-element list.
 */
package com.kg.v1.mine;

import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.v1.model.User;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFollowApi {

    /**
     * A null user queues nothing, returns null and never invokes the callback.
     */
    public static Request followUser(User user, final FollowCallback callback) {
        Request request = null;
        if (user != null) {
            List<User> list = new ArrayList<>();
            list.add(user);
            request = followUsers(list, callback);
        }
        return request;
    }

    /**
     * A null or empty list queues nothing and returns null. One user is sent as "userId" to
     * FOLLOW_USER. Several users are joined into a comma-separated "userIds" for FOLLOW_USERS, so
     * ids a, b and c become "a,b,c".
     */
    public static Request followUsers(final List<User> users, final FollowCallback callback) {
        com.android.volley.toolbox.ParamsStringRequest request = null;
        if (!CollectionUtils.isEmpty(users)) {
            final Map<String, String> params = new HashMap<>();
            if (users.size() == 1) {
                params.put("userId", users.get(0).getUserId());
            } else {
                StringBuilder sb = new StringBuilder();
                int size = users.size();
                for (int i = 0; i < size; i++) {
                    sb.append(users.get(i).getUserId());
                    if (i != size - 1) {
                        sb.append(",");
                    }
                }
                params.put("userIds", sb.toString());
            }

            final RequestQueue queue = RequestManager.getInstance().getRequestQueue();
            FollowResponseListener clickListener = new FollowResponseListener(callback);
            String url = users.size() > 1 ? ApiUrls.FOLLOW_USERS : ApiUrls.FOLLOW_USER;
            com.android.volley.toolbox.ParamsStringRequest jr = new com.android.volley.toolbox.ParamsStringRequest(url, params, clickListener,
                    clickListener);
            // The tag lets follow requests be cancelled together through Volley's tag-based cancel
            // on the queue.
            jr.setTag("followUser");
            queue.add(jr) ;
            request = jr;
        }

        return request;
    }


    /**
     * Unlike followUser, this returns no request and sets no tag; a null user sends nothing.
     */
    public static void unfollowUser(final User user, final FollowCallback callback) {
        if (user != null) {
            final Map<String, String> params = new HashMap<>();
            params.put("userId", user.getUserId());

            final RequestQueue queue = RequestManager.getInstance().getRequestQueue();
            FollowResponseListener clickListener = new FollowResponseListener(callback);
            com.android.volley.toolbox.ParamsStringRequest jr = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.UNFOLLOW_USER, params, clickListener,
                    clickListener);

            queue.add(jr);
        }
    }

    public static void uploadInstalledPackages(final String data, final FollowCallback callback){
        final Map<String, String> params = new HashMap<>();
        params.put("data", com.briledex.v1.global.NumberFormatUtil.format(data));

        final RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        FollowResponseListener clickListener = new FollowResponseListener(callback);
        com.android.volley.toolbox.ParamsStringRequest jr = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.DELIVER_INSTALLED_PACKAGES, params, clickListener,
                clickListener);
        jr.setTag("deliverInstalledPackageInfos");
        queue.add(jr);
    }

    public static void sendFeedback(final String content,final String contact, final FollowCallback callback){
        final Map<String, String> params = new HashMap<>();
        params.put("contents", com.briledex.v1.global.NumberFormatUtil.format(content));
        params.put("contact", com.briledex.v1.global.NumberFormatUtil.format(contact));

        final RequestQueue queue = RequestManager.getInstance().getRequestQueue();
        FollowResponseListener clickListener = new FollowResponseListener(callback);
        com.android.volley.toolbox.ParamsStringRequest jr = new com.android.volley.toolbox.ParamsStringRequest(ApiUrls.SEND_FEEDBACK, params, clickListener,
                clickListener);
        jr.setTag("sendFeeedback");
        queue.add(jr);
    }

    private static class FollowResponseListener implements Response.ErrorListener, Response.Listener<String> {
        /**
         * Built along with the listener, so it binds to the Looper of the thread that created the
         * request.
         */
        private Handler handler = new Handler();

        private FollowCallback callback;

        public FollowResponseListener(FollowCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(final VolleyError volleyError) {
            if (Logger2.isEnabled()) {
                Logger2.log("FollowFragment", "onErrorResponse, " + volleyError.getMessage());
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // callback may be null; the request still runs, and its outcome is only
                    // logged.
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        }


        @Override
        public void onResponse(final String result) {
            if (Logger2.isEnabled()) {
                Logger2.log("FollowFragment", "onResponse, result = " + result);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // The response body is only logged, never parsed; onSuccess receives
                        // whatever getData supplies when the response arrives.
                        callback.onSuccess(callback.getData());
                    }
                }
            });
        }
    }

    /**
     * getData supplies the value that onSuccess receives; it is read only after a successful
     * response.
     */
    public interface FollowCallback<DATA> {
        DATA getData();

        void onFailure();

        void onSuccess(DATA data);
    }
}
