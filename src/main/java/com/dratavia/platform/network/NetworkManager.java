/*
 * Process-wide holder of one OkHttpClient and one Retrofit, with domains that can be switched at
 * runtime. Each request first passes through mInterceptor, which calls processRequest and then
 * logs the rewritten request line and the full response body. processRequest picks a base URL: the
 * entry in mDomainHubs named by a "Domain-Name" header, which is then removed, or else the global
 * domain set with setGlobalDomain. It adds any global headers the request lacks. A UrlParser,
 * DefaultParser unless one is set, merges the chosen base URL into the request URL. init must run
 * before create(Class). Domains, headers and the parser take effect from the next request.
 */
package com.dratavia.platform.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.dratavia.basiclib.utils.LogUtil;
import com.dratavia.platform.network.converter.ResponseConverterFactory;
import com.dratavia.platform.network.interceptor.AddCookiesInterceptor;
import com.dratavia.platform.network.interceptor.ReceivedCookiesInterceptor;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class NetworkManager {
    private final String TAG = getClass().getSimpleName();
    /**
     * Extra headers added to every request. A ConcurrentHashMap lets the interceptor iterate it
     * while other threads add or remove entries.
     */
    private ConcurrentHashMap<String, String> mGlobalHeaders;
    private static final int DEFAULT_TIMEOUT = 20;

    private Retrofit mCommonRetrofit;
    private OkHttpClient mOkHttpClient;

    /**
     * True only when okhttp3.OkHttpClient could be loaded. Otherwise the constructor throws, so
     * getInstance fails on first use.
     */
    private static final boolean DEPENDENCY_OKHTTP;

    public static final String DOMAIN_NAME = "Domain-Name";
    /**
     * Prefix for a header in "Name: value" form. For example, DOMAIN_NAME_HEADER + "user" gives
     * "Domain-Name: user".
     */
    public static final String DOMAIN_NAME_HEADER = DOMAIN_NAME + ": ";
    /**
     * Serves as the key for the global domain in mDomainHubs and as the placeholder host that init
     * uses when baseUrl is empty.
     */
    private static String GLOBAL_DOMAIN_NAME = "com.dratavia.platform.networkmanager";

    /**
     * A plain HashMap. Every method shown that reads or writes it holds the lock on this.
     */
    private Map<String, HttpUrl> mDomainHubs;
    private File mHttpCacheDir;
    private Cache mCache;
    private UrlParser mParser;
    private Interceptor mInterceptor;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    static {
        boolean hasDependency = false;
        try {
            Class.forName("okhttp3.OkHttpClient");
            hasDependency = true;
        } catch (ClassNotFoundException ignored) {
        }
        DEPENDENCY_OKHTTP = hasDependency;
    }


    /**
     * The holder class is initialized on the first getInstance call. The JVM's
     * class-initialization locking makes the single creation thread-safe.
     */
    private static class NetworkManagerHolder {
        private static final NetworkManager INSTANCE = new NetworkManager();
    }

    private NetworkManager() {
        if (!DEPENDENCY_OKHTTP) {
            throw new IllegalStateException("Must depend the Okhttp");
        }
        mGlobalHeaders = new ConcurrentHashMap<>();
        mDomainHubs = new HashMap<>();

        mInterceptor = chain -> {
            Request request = chain.request();
            // The rewrite runs before logging, so the logged URL is the final one.
            request = processRequest(request);
            StringBuffer sb = new StringBuffer();

            Connection connection = chain.connection();

            String requestStartMessage = "\n=======Request Content=======\n" +
                    "Method: " + request.method() + "\n" +
                    "Url: " + ' ' + request.url() + "\n" +
                    (connection != null ? " " + connection.protocol() : "\n");
            sb.append(requestStartMessage);

            Response response = null;
            try {
                response = chain.proceed(request);

                ResponseBody responseBody = response.body();
                Headers headers = response.headers();

                if (!HttpHeaders.hasBody(response)) {
                    Log.e(TAG, "Without Body");
                } else {
                    // Buffer the entire body.
                    BufferedSource source = responseBody.source();
                    // Asks the source to buffer the whole body without consuming it, so the body
                    // is still readable by whoever receives the response.
                    source.request(Long.MAX_VALUE);
                    Buffer buffer = source.buffer();

                    Charset charset = UTF8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        // Uses the charset from Content-Type and falls back to UTF-8 when the type
                        // has none.
                        charset = contentType.charset(UTF8);
                    }

                    if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                        Long gzippedLength = buffer.size();
                        // Decompresses a clone, so the original buffer still holds the compressed
                        // bytes for the caller. Only the local buffer used for logging is
                        // replaced.
                        try (GzipSource gzippedResponseBody = new GzipSource(buffer.clone())) {
                            buffer = new Buffer();
                            buffer.writeAll(gzippedResponseBody);
                        }
                    }

                    // Reads from a clone so that logging does not drain the buffer.
                    String reponseStr = "\n=======Response Content=======\n" + buffer.clone().readString(charset);
                    sb.append(reponseStr);
                    // The request info is logged only for responses with a body. Bodiless
                    // responses log "Without Body" instead.
                    LogUtil.e(TAG, "\n=======Request Full Info=======\n" + sb.toString());
                }
                return response;
            } catch (Exception e) {
                Log.e(TAG, "<-- HTTP FAILED: " + e);
                // Rethrown after logging, so the call still fails for its caller.
                throw e;
            }
        };
    }

    public static NetworkManager getInstance() {
        return NetworkManagerHolder.INSTANCE;
    }

    public void init(Context context) {
        this.init(context, GLOBAL_DOMAIN_NAME);
    }

    /**
     * An empty baseUrl falls back to a placeholder URL on the host GLOBAL_DOMAIN_NAME, which the
     * global domain from setGlobalDomain replaces in each request. The cache directory and the
     * 10 MiB cache (10 * 1024 * 1024 = 10,485,760 bytes) are created once. If the cache fails,
     * the error is logged and the client is built without one.
     */
    public void init(@NonNull Context context, String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "http://" + GLOBAL_DOMAIN_NAME + "/";
        }

        // The directory and the cache are created on the first init only. Later calls reuse them.
        if (mHttpCacheDir == null) {
            mHttpCacheDir = new File(context.getCacheDir(), "gt_cache");
        }
        try {
            if (mCache == null) {
                mCache = new Cache(mHttpCacheDir, 10 * 1024 * 1024);
            }
        } catch (Exception e) {
            Log.e("OKHttp", "Could not create http cache", e);
        }
        // A new Retrofit is built on each init, but getClient returns the client built by the
        // first call, with that call's context. validateEagerly checks all service methods when
        // create is called.
        mCommonRetrofit = new Retrofit.Builder()
                .client(getClient(context))
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .validateEagerly(true)
                .build();

    }

    /**
     * Sets the global domain, stored under {@link NetworkManager#GLOBAL_DOMAIN_NAME}.
     */
    public void setGlobalDomain(String globalDomain) {
        Preconditions.checkNotNull(globalDomain, "globalDomain cannot be null");
        synchronized (this) {
            // Replaces any earlier global domain. processRequest uses it for requests that carry
            // no Domain-Name header.
            mDomainHubs.put(GLOBAL_DOMAIN_NAME, Utils.checkUrl(globalDomain));
        }
    }

    public synchronized HttpUrl getGlobalDomain() {
        return mDomainHubs.get(GLOBAL_DOMAIN_NAME);
    }

    public void putDomain(String domainName, String domainUrl) {
        Preconditions.checkNotNull(domainName, "domainName cannot be null");
        Preconditions.checkNotNull(domainUrl, "domainUrl cannot be null");
        synchronized (this) {
            // A name already present is overwritten. The header value must equal domainName
            // exactly to select this entry.
            mDomainHubs.put(domainName, Utils.checkUrl(domainUrl));
        }
    }

    private OkHttpClient.Builder withBuilder(OkHttpClient.Builder builder) {
        // mInterceptor is added first, so it runs before the cookie interceptors, and they see the
        // rewritten request.
        return builder.addInterceptor(mInterceptor);
    }

    private synchronized OkHttpClient getClient(Context context) {
        // The client is built once. Later calls ignore the context passed to them.
        if (mOkHttpClient == null) {
            mOkHttpClient = withBuilder(new OkHttpClient.Builder())
                    .addNetworkInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                    .cache(mCache)
                    .addInterceptor(new AddCookiesInterceptor(context,"ch"))
                    .addInterceptor(new ReceivedCookiesInterceptor(context))
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                    .build();

        }
        return mOkHttpClient;
    }

    public void setUrlParser(UrlParser parser) {
        Preconditions.checkNotNull(parser, "parser cannot be null");
        // Replaces the parser used from the next request onward, including the lazily created
        // default.
        mParser = parser;
    }

    private Request processRequest(Request request) {
        if (request != null) {
            Request.Builder newBuilder = request.newBuilder();
            String url = request.url().toString();
            HttpUrl domainUrl;
            String domainName = obtainDomainNameFromHeaders(request);
            // An empty header value is treated the same as no header.
            boolean hasDomainName = !TextUtils.isEmpty(domainName);
            if (hasDomainName) {
                // An unknown name gives null, so the URL is left unchanged while the header is
                // still removed.
                domainUrl = fetchDomain(domainName);
                newBuilder.removeHeader(DOMAIN_NAME);
            } else {
                domainUrl = getGlobalDomain();
            }

            // A global header is added only when the request lacks that name, so request headers
            // win. For example, global "Token: a" with a request carrying "Token: b" keeps "b".
            if (mGlobalHeaders != null && mGlobalHeaders.size() > 0) {
                Set<Map.Entry<String, String>> entrys = mGlobalHeaders.entrySet();
                for (Map.Entry<String, String> entry : entrys) {
                    String extraHeader = request.header(entry.getKey());
                    if (extraHeader == null) {
                        newBuilder.addHeader(entry.getKey(), entry.getValue()).build();
                    }
                }
            }

            if (domainUrl != null) {
                HttpUrl newUrl;
                // Created on first use when no parser has been set.
                if (mParser == null) {
                    mParser = new DefaultParser();
                }
                newUrl = mParser.parse(domainUrl, request.url());
                request = newBuilder.url(newUrl).build();
            } else {
                // With no domain available, only the header changes are applied and the URL stays
                // as Retrofit built it.
                request = newBuilder.build();
            }
        }

        return request;
    }

    /**
     * Returns null when the header is absent. More than one Domain-Name header throws
     * IllegalArgumentException, which leaves the interceptor and fails the call.
     */
    private String obtainDomainNameFromHeaders(Request request) {
        List<String> headers = request.headers(DOMAIN_NAME);
        if (headers == null || headers.size() == 0) {
            return null;
        }

        if (headers.size() > 1) {
            throw new IllegalArgumentException("Only one " + DOMAIN_NAME + " in the headers");
        }

        return request.header(DOMAIN_NAME);
    }

    public synchronized HttpUrl fetchDomain(String domainName) {
        Preconditions.checkNotNull(domainName, "domainName cannot be null");
        return mDomainHubs.get(domainName);
    }

    public void removeDomain(String domainName) {
        Preconditions.checkNotNull(domainName, "domainName cannot be null");
        synchronized (this) {
            mDomainHubs.remove(domainName);
        }
    }

    public NetworkManager addHeader(String key, String value) {
        // ConcurrentHashMap rejects a null key or value with NullPointerException. An existing key
        // is overwritten.
        mGlobalHeaders.put(key, value);
        return this;
    }

    public void removeHeader(String key) {
        synchronized (mGlobalHeaders) {
            mGlobalHeaders.remove(key);
        }
    }

    /**
     * Throws until some init call has built mCommonRetrofit.
     */
    public <T> T create(Class<T> service) {
        if (mCommonRetrofit != null) {
            return mCommonRetrofit.create(service);
        } else {
            throw new IllegalStateException("You must call init() at first");
        }
    }

    /**
     * Create the api service which is described by {@code service}
     *
     * @param service the api service interface
     * @param <T>     T
     * @return the api service
     */
    public <T> T create(Retrofit retrofit, Class<T> service) {
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(service);
    }
}
