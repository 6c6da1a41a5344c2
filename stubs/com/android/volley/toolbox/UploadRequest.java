package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * The app's own upload request, written here on top of Volley 1.0.19: a multipart/form-data POST
 * of the form parameters and one file, whose
 * answer is read as a string. The finish listener hears when the request ends either way.
 */
public class UploadRequest extends Request<String> {

    private static final String BOUNDARY = "----VolleyUploadBoundary7d4a6d158c9";

    private final RequestQueue.RequestFinishedListener<String> finishListener;
    private final Response.Listener<String> listener;
    private final String fileField;
    private final File file;
    private final Map<String, String> params;

    /**
     * @param cacheDir the caller's cache directory; the body is built in memory, so it is not used
     */
    public UploadRequest(String url, String cacheDir, RequestQueue.RequestFinishedListener<String> finishListener,
             Response.ErrorListener errorListener, Response.Listener<String> listener, String fileField,
             File file, Map<String, String> params) {
        super(Method.POST, HostManager.getInstance().toCurrentHost(url), errorListener);
        this.finishListener = finishListener;
        this.listener = listener;
        this.fileField = fileField;
        this.file = file;
        this.params = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    body.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            throw new AuthFailureError("cannot read " + file, e);
        }
        return body.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
        if (finishListener != null) {
            finishListener.onRequestFinished(this);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        HostManager.getInstance().onRequestFailed(getUrl(), error, true);
        super.deliverError(error);
        if (finishListener != null) {
            finishListener.onRequestFinished(this);
        }
    }
}
