// Stands in for Fast Android Networking's request and its builders: a GET, a form POST or a multipart upload, sent
// with OkHttp off the main thread; the parsed JSON object or the error comes back on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String method;
    private final String url;
    private final FormBody.Builder form = new FormBody.Builder();
    private final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private UploadProgressListener uploadProgressListener;

    public ANRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public ANRequest addBodyParameter(String key, String value) {
        form.add(key, value);
        return this;
    }

    public ANRequest addMultipartParameter(String key, String value) {
        multipart.addFormDataPart(key, value);
        return this;
    }

    public ANRequest addMultipartFile(String key, File file) {
        if (file != null) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            multipart.addFormDataPart(key, file.getName(),
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
        }
        return this;
    }

    /**
     * The tag is ignored here. In Fast Android Networking it is kept so that the request can be
     * cancelled by tag.
     */
    public ANRequest setTag(Object tag) {
        return this;
    }

    /**
     * The priority is ignored here. Fast Android Networking uses it to order queued requests.
     */
    public ANRequest setPriority(Priority priority) {
        return this;
    }

    public ANRequest build() {
        return this;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        Request.Builder request = new Request.Builder().url(url);
        if (method.equals("POST")) request.post(form.build());
        if (method.equals("UPLOAD")) request.post(withProgress(multipart.build()));
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, new ANError(e.toString(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // An HTTP error reaches onError with the status and body only in the
                        // message text. The library's ANError exposes them as an error code and an
                        // error body.
                        fail(listener, new ANError("HTTP " + response.code() + ": " + body, null));
                        return;
                    }
                    final JSONObject json = new JSONObject(body);
                    mainHandler.post(() -> listener.onResponse(json));
                } catch (IOException | JSONException e) {
                    fail(listener, new ANError(e.toString(), e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(final JSONObjectRequestListener listener, final ANError error) {
        mainHandler.post(() -> listener.onError(error));
    }

    // Reports the bytes of the body as OkHttp writes them.
    private RequestBody withProgress(final RequestBody body) {
        if (uploadProgressListener == null) return body;
        final UploadProgressListener progress = uploadProgressListener;
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long sent;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        sent += byteCount;
                        final long done = sent;
                        mainHandler.post(() -> progress.onProgress(done, total));
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
