package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.Map;

/**
 * The app's own request class, written here on top of Volley 1.0.19: like
 * {@link ParamsStringRequest} a POST of form parameters, whose
 * answer is read as a JSON object.
 */
public class ParamsJsonRequest extends Request<JSONObject> {

    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public ParamsJsonRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
             Response.ErrorListener errorListener) {
        super(Method.POST, HostManager.getInstance().toCurrentHost(url), errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        HostManager.getInstance().onRequestFailed(getUrl(), error, true);
        super.deliverError(error);
    }
}
