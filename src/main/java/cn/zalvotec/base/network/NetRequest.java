/*
 * Base for typed HTTP requests. Subclasses supply the URL, the method and how a reply body or a
 * failure becomes T. Each request overload passes defaults to the four-argument form. That form
 * builds a cache key, may serve or store the raw reply in a per-account KVDatabase, runs execute
 * on the subscribing thread, and emits one value then completes. Parameters added through
 * addParams and addJsonParam stay on the instance, so they carry over to later requests.
 */
package cn.zalvotec.base.network;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import cn.zalvotec.base.mykvdb.KVBean;
import cn.zalvotec.base.mykvdb.KVDatabase;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 网络请求：getHttpMethod() 0 = GET（参数拼在地址后），1 = POST（JSON 体，或表单参数）。
 * 请求在订阅时同步执行；HTTP 或连接失败时发出 onRequestError 的返回值。
 * 缓存按账号存在 KVDatabase：refresh 为 false 时未过期的缓存直接返回，
 * 为 true 时总是请求网络，请求失败才用缓存。
 */
public abstract class NetRequest<T> {

    /**
     * Cache lifetime in seconds. 60 becomes 60000 ms in the age check.
     */
    private static final long DEFAULT_MAX_AGE = 60;

    protected Gson gson = new Gson();
    /**
     * TreeMap keeps keys sorted, so the query string and the cache key do not depend on insertion
     * order. Adding b=2 then a=1 yields "a=1&b=2". A repeated key keeps its last value.
     */
    private final Map<String, String> params = new TreeMap<>();
    /**
     * Null means no JSON body. The field still enters the cache key, where it appears as the text
     * "null".
     */
    private String jsonParam;

    protected abstract T onRequestFinish(String body);

    protected abstract T onRequestError(int code, String message);

    public abstract int getHttpMethod();

    public abstract String getUrl();

    public void addParams(Map<String, String> map) {
        params.putAll(map);
    }

    public void addParams(String key, String value) {
        params.put(key, value);
    }

    public void addJsonParam(String json) {
        jsonParam = json;
    }

    public Observable<T> request() {
        // No cache is used. The max age of 0 is never consulted because no database is opened.
        return request(false, null, 0, true);
    }

    public Observable<T> request(boolean useCache) {
        return request(useCache, null, DEFAULT_MAX_AGE, false);
    }

    public Observable<T> request(boolean useCache, boolean refresh) {
        return request(useCache, null, DEFAULT_MAX_AGE, refresh);
    }

    public Observable<T> request(boolean useCache, long maxAgeSeconds, boolean refresh) {
        return request(useCache, null, maxAgeSeconds, refresh);
    }

    public Observable<T> request(boolean useCache, String account) {
        return request(useCache, account, DEFAULT_MAX_AGE, false);
    }

    public Observable<T> request(final boolean useCache, final String account, final long maxAgeSeconds,
                                 final boolean refresh) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                // getUrl() may add parameters, so it comes before the query is built
                String url = getUrl();
                String query = query();
                // Example: a GET of "/dev/list" with a=1 gives the key "0 /dev/list?a=1 null". The
                // key covers method, URL, parameters and JSON, so any difference makes a separate
                // cache entry.
                String key = getHttpMethod() + " " + url + "?" + query + " " + jsonParam;
                // Without useCache nothing is read or written, and cached stays null, so any
                // failure goes straight to onRequestError.
                KVDatabase db = useCache ? KVDatabase.getInstance(RequestT.context, account) : null;
                KVBean cached = db == null ? null : db.getKV(key);
                // Example: a row stored 30 s ago with a max age of 60 s gives 30000 < 60000, so it
                // is served without touching the network.
                if (cached != null && !refresh
                        && System.currentTimeMillis() - cached.getTimeStamp() < maxAgeSeconds * 1000) {
                    emitter.onNext(onRequestFinish(cached.getVvalue()));
                    emitter.onComplete();
                    return;
                }
                T result;
                try {
                    String body = execute(url, query);
                    if (db != null) {
                        // The raw body is stored before parsing. A later failed request can then
                        // fall back to it.
                        db.insertKV(new KVBean(key, body, System.currentTimeMillis()));
                    }
                    result = onRequestFinish(body);
                } catch (HttpError e) {
                    result = cached != null ? onRequestFinish(cached.getVvalue()) : onRequestError(e.code, e.body);
                } catch (IOException e) {
                    // Connection and I/O failures report code -1 with the exception text.
                    // Unchecked exceptions, for example from onRequestFinish, escape subscribe and
                    // RxJava delivers them as onError.
                    result = cached != null ? onRequestFinish(cached.getVvalue()) : onRequestError(-1, e.toString());
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
    }

    /**
     * Encodes keys and values as UTF-8 URL form. A null value becomes an empty value, as in "k=".
     */
    private String query() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private String execute(String url, String query) throws IOException {
        String full = url.startsWith("http") ? url : RequestT.baseUrl + url;
        // Any method value other than 1 is sent as GET.
        boolean post = getHttpMethod() == 1;
        byte[] body = null;
        String contentType = null;
        if (post && jsonParam != null) {
            body = jsonParam.getBytes("UTF-8");
            contentType = "application/json; charset=utf-8";
        } else if (post) {
            body = query.getBytes("UTF-8");
            contentType = "application/x-www-form-urlencoded; charset=utf-8";
        }
        // A form POST carries the parameters only in its body. GET and JSON POST append them to
        // the URL with "&" when it already has a query. Example: "/a?x=1" plus "k=v" gives
        // "/a?x=1&k=v".
        if (!query.isEmpty() && (!post || jsonParam != null)) {
            full += (full.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
        try {
            // 15 s limits for connecting and for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // Non-2xx statuses read the error body, so onRequestError receives the server's
                // message.
                throw new HttpError(code, read(conn.getErrorStream()));
            }
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Shared with FileUpload. It turns a null stream into "", closes the stream and decodes the
     * bytes as UTF-8.
     */
    static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Carries the status and the error body out of execute so subscribe can pass both to
     * onRequestError.
     */
    private static class HttpError extends IOException {
        final int code;
        final String body;

        HttpError(int code, String body) {
            super("HTTP " + code);
            this.code = code;
            this.body = body;
        }
    }
}
