package com.android.volley.toolbox;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.VolleyError;

/**
 * The app's own host manager, written here on top of Volley 1.0.19. It holds the API and log host
 * lists that the remote configuration sends
 * ("host[:port]" entries joined by ';'). A request to a host of a list goes to that list's current
 * host; when it fails, the list moves on to its next host. Each failure is told to the listener.
 */
public class HostManager {

    /**
     * Hears of failed requests.
     */
    public interface FailureListener {
        void onFailure(String host, String url, int responseCode, String response);
    }

    private static final HostManager instance = new HostManager();
    private final String[][] hosts = new String[2][];
    private final int[] current = new int[2];
    private FailureListener listener;

    public static HostManager getInstance() {
        return instance;
    }

    public void setFailureListener(FailureListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the API hosts.
     */
    public synchronized void setApiHosts(String apiHosts) {
        hosts[0] = apiHosts.split(";");
        current[0] = 0;
    }

    /**
     * Sets the log hosts.
     */
    public synchronized void setLogHosts(String logHosts) {
        hosts[1] = logHosts.split(";");
        current[1] = 0;
    }

    private int listOf(String host) {
        for (int list = 0; list < hosts.length; list++) {
            if (hosts[list] != null && indexOf(hosts[list], host) >= 0) {
                return list;
            }
        }
        return -1;
    }

    private static int indexOf(String[] list, String host) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].trim().equalsIgnoreCase(host)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The url with its host replaced by the current host of the list that holds it.
     */
    public synchronized String toCurrentHost(String url) {
        String host = url == null ? null : Uri.parse(url).getEncodedAuthority();
        int list = TextUtils.isEmpty(host) ? -1 : listOf(host);
        if (list < 0) {
            return url;
        }
        String to = hosts[list][current[list]].trim();
        int start = url.indexOf(host);
        return url.substring(0, start) + to + url.substring(start + host.length());
    }

    /**
     * A request to url failed; the listener hears of it when {@code report} is true.
     */
    public void onRequestFailed(String url, VolleyError error, boolean report) {
        String host = url == null ? null : Uri.parse(url).getEncodedAuthority();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        synchronized (this) {
            int list = listOf(host);
            if (list >= 0 && indexOf(hosts[list], host) == current[list]) {
                current[list] = (current[list] + 1) % hosts[list].length;
            }
        }
        FailureListener listener = this.listener;
        if (listener != null && report) {
            int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
            String response = error.networkResponse == null || error.networkResponse.data == null
                    ? String.valueOf(error.getMessage()) : new String(error.networkResponse.data);
            listener.onFailure(host, url, code, response);
        }
    }
}
