/*
 * doCommandHttpJson builds the URL, starts a new thread that calls post, and posts the outcome to
 * a main-looper Handler. The Handler calls successCallback with the body, or errorCallback when
 * post returned null or threw IOException. post form-encodes the body pairs, sends them with a
 * fixed length and reads a 2xx body. Each request gets its own thread, so callbacks can arrive in
 * any order, and the tag tells them apart.
 */
package com.ixsario.jiandaoxia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixsario.jiandaoxia.R;
import com.lidroid.xutils.http.RequestParams;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the API requests: a form POST to the api_host setting + path, off the main thread, with
 * the answer handed to the callback on the main thread under the caller's tag.
 */
public class HttpUtilHelper {
    /**
     * The timeout applies to the connect and to each read separately. Exceeding it throws
     * SocketTimeoutException, an IOException, which ends in errorCallback.
     */
    private static final int TIMEOUT_MS = 5000;

    private Context context;
    private HttpUtilHelperCallback callback;
    /**
     * The Handler is bound to the main looper, so callbacks run on the UI thread whichever thread
     * made the request.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface HttpUtilHelperCallback {
        /** A 2xx answer; result is its body. */
        void successCallback(int tag, String result);

        /** Any other status, or no answer. */
        void errorCallback(int tag);
    }

    public HttpUtilHelper(Context context, HttpUtilHelperCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void doCommandHttpJson(final RequestParams params, String path, final int tag) {
        // The host and path are joined as given, with no slash added between them.
        final String url = context.getString(R.string.api_host) + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null body stands for both failures: an IOException and a non-2xx status, which
                // post reports as null.
                String body = null;
                try {
                    body = post(url, params);
                } catch (IOException e) {
                    // No answer: body stays null.
                }
                final String result = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.successCallback(tag, result);
                        } else {
                            callback.errorCallback(tag);
                        }
                    }
                });
            }
        }).start();
    }

    /** Returns the body of a 2xx answer, else null. */
    private static String post(String url, RequestParams params) throws IOException {
        String charset = params.getCharset();
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : params.getBodyParams()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as an empty field, e.g. "name=".
            String value = pair.getValue() == null ? "" : pair.getValue();
            form.append(URLEncoder.encode(pair.getName(), charset)).append('=')
                    .append(URLEncoder.encode(value, charset));
        }
        byte[] data = form.toString().getBytes(charset);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            // The length is the byte count of the encoded form, so multi-byte characters are
            // counted correctly.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The answer is always decoded as UTF-8, whatever charset the request used.
            return bytes.toString("UTF-8");
        } finally {
            // disconnect sits in finally, so it also runs on the early null return and when an
            // IOException is thrown.
            conn.disconnect();
        }
    }
}
