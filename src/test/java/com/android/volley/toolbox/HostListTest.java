/*
 * Checks HostManager's API host rotation through ParamsStringRequest. A failed request on the
 * current host is reported to the failure listener and moves later requests onto the next host. A
 * request flagged FLAG_STATISTICS fails without a report.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HostListTest {

    @Test
    public void aFailingApiHostHandsOverToTheNextAndIsReported() {
        final List<String> reported = new ArrayList<String>();
        HostManager.getInstance().setFailureListener(new HostManager.FailureListener() {
            @Override
            public void onFailure(String host, String url, int responseCode, String response) {
                reported.add(host + " " + responseCode + " " + response);
            }
        });
        // Hosts are separated by a semicolon and may carry a port; a.example is current first.
        HostManager.getInstance().setApiHosts("a.example;b.example:8080");

        ParamsStringRequest request = new ParamsStringRequest("http://a.example/v1/feed", null, null, null);
        assertEquals("http://a.example/v1/feed", request.getUrl());
        request.deliverError(new VolleyError(new NetworkResponse(500, "down".getBytes(), Collections.<String, String>emptyMap(), false)));
        assertEquals("[a.example 500 down]", reported.toString());
        // After the 500 on a.example, the same a.example URL is rewritten onto b.example:8080 with
        // its path kept.
        assertEquals("http://b.example:8080/v1/feed", new ParamsStringRequest("http://a.example/v1/feed", null, null, null).getUrl());

        new ParamsStringRequest("http://b.example:8080/v1/error", null, null, null, ParamsStringRequest.FLAG_STATISTICS)
                .deliverError(new VolleyError("timeout"));
        assertEquals(1, reported.size());
        // After the unreported failure on b, a.example is current again, so a b URL maps back to
        // it; a host outside the list is left as it is.
        assertEquals("http://a.example/v1/feed", HostManager.getInstance().toCurrentHost("http://b.example:8080/v1/feed"));
        assertEquals("http://other.example/x", HostManager.getInstance().toCurrentHost("http://other.example/x"));
        // HostManager is a shared instance, so the listener is cleared to keep this test's list
        // from collecting later tests' failures.
        HostManager.getInstance().setFailureListener((HostManager.FailureListener) null);
    }
}
