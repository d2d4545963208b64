/*
 * Sends GET requests and single-file multipart uploads to absolute URLs through HttpUtil's shared
 * client and main-thread handler, using HttpUtil.newRequest so the stored token header is added
 * the same way. Both public methods build a request and pass it to enqueue, which reads the answer
 * on OkHttp's worker thread and then hands the outcome to a ResultCallback on the main thread.
 */
package com.drarilia.shendai.request;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Requests to full URLs on HttpUtil's shared client, with the same token header. Callbacks run on
 * the main thread: onResponse with the body of a 2xx answer, onError otherwise.
 */
public class OkHttpClientManager {

    public static void getAsyn(String url, ResultCallback<String> cb) {
        enqueue(HttpUtil.newRequest(url).get().build(), cb);
    }

    /** Uploads the file as the multipart form part fileKey, under the file's own name. */
    public static void postAsyn(String url, ResultCallback<String> cb, File file, String fileKey) throws IOException {
        // The MIME type comes from the file name's extension, e.g. "photo.png" gives image/png; a
        // name the platform cannot map falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart(fileKey, file.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file))
                .build();
        enqueue(HttpUtil.newRequest(url).post(body).build(), cb);
    }

    private static void enqueue(Request request, final ResultCallback<String> cb) {
        HttpUtil.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                HttpUtil.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // The body is read here, on OkHttp's worker thread, so no network I/O happens on
                // the main thread; only the finished string is posted.
                final String body = response.body().string();
                HttpUtil.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            cb.onResponse(body);
                        } else {
                            // A non-2xx answer becomes an IOException carrying just the status,
                            // e.g. "HTTP 404"; the body read above is dropped.
                            cb.onError(response.request(), new IOException("HTTP " + response.code()));
                        }
                    }
                });
            }
        });
    }

    public static abstract class ResultCallback<T> {

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
