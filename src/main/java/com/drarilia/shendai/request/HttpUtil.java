package com.drarilia.shendai.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.drarilia.shendai.R;
import com.drarilia.shendai.db.SharedPreferencesDB;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Calls the app's backend at R.string.base_url + path. req(path).res(params, cb) POSTs the params
 * as a JSON body; reqGet(path).resGet(params, cb) sends them as query parameters. Every request
 * carries the stored login token in a "token" header when there is one. Callbacks run on the main
 * thread: onSuccess with the body of a 2xx answer, onError with a message otherwise.
 */
public class HttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** One client for the whole app, shared with OkHttpClientManager. */
    static final OkHttpClient client = new OkHttpClient();
    static {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(15, TimeUnit.SECONDS);
        client.setWriteTimeout(15, TimeUnit.SECONDS);
    }

    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The application context, set by BaseActivity.onCreate through init. */
    private static Context appContext;

    private String path;

    public HttpUtil() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public HttpUtil req(String path) {
        this.path = path;
        return this;
    }

    public HttpUtil reqGet(String path) {
        this.path = path;
        return this;
    }

    public void res(Map<String, Object> params, CallBackImpl cb) {
        String json = new Gson().toJson(params == null ? new HashMap<String, Object>() : new HashMap<>(params));
        Request request = newRequest(url()).post(RequestBody.create(JSON, json)).build();
        enqueue(request, cb);
    }

    public void resGet(Map<String, Object> params, CallBackImpl cb) {
        HttpUrl.Builder url = HttpUrl.parse(url()).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    url.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        enqueue(newRequest(url.build().toString()).get().build(), cb);
    }

    /** base_url and path joined with exactly one slash. */
    private String url() {
        String base = appContext.getString(R.string.base_url);
        String p = path.replaceFirst("^/+", "");
        return base.endsWith("/") ? base + p : base + "/" + p;
    }

    /** A request builder for the url with the login token header when the prefs hold one. */
    static Request.Builder newRequest(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        String token = SharedPreferencesDB.getInstance(appContext).getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        return builder;
    }

    private void enqueue(Request request, final CallBackImpl cb) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(msg);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            cb.onSuccess(body);
                        } else {
                            cb.onError("HTTP " + response.code());
                        }
                    }
                });
            }
        });
    }

    public static class CallBackImpl {

        public void onSuccess(String response) {
        }

        public void onError(String msg) {
            Log.e("HttpUtil", String.valueOf(msg));
        }
    }
}
