package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * The app's own request class, written here on top of Volley 1.0.19 (the first commit also names
 * it com.android.volley.toolbox.b): a POST of form parameters whose answer is read as a string,
 * UTF-8 unless the server names another charset. The URL's host goes through the host lists of
 * {@link f}, which also hears of each failure, except for a request flagged {@link #FLAG_STATISTICS}
 * (an error report itself, which must not report its own failure again).
 */
public class ParamsStringRequest extends StringRequest {

    public static final int FLAG_STATISTICS = 256;

    private final Map<String, String> params;
    private final int flags;
    private Priority priority = Priority.NORMAL;

    public ParamsStringRequest(String url, Map<String, String> params, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        this(url, params, listener, errorListener, 0);
    }

    public ParamsStringRequest(String url, Map<String, String> params, Response.Listener<String> listener,
                               Response.ErrorListener errorListener, int flags) {
        super(Method.POST, HostManager.getInstance().toCurrentHost(url), listener, errorListener);
        this.params = params;
        this.flags = flags;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        HostManager.getInstance().onRequestFailed(getUrl(), error, (flags & FLAG_STATISTICS) == 0);
        super.deliverError(error);
    }
}
