/*
 * Builds signed request URLs and sends them asynchronously with OkHttp, handing results back on
 * the main thread. A shared instance from getInstance holds device and app fields that
 * initDeviceInfo fills from the Context, Build, the telephony service and stored preferences, and
 * buildQueryParams turns those fields into a query string. buildSignedUrl appends that string plus
 * a keycode, which signParams computes over the sorted union of the caller's parameters, the
 * device query and the URL's own query. enqueueRequest and buildUrl then pass the result through
 * serverUrl, which can point known hosts at a server named by a system property. initDeviceInfo
 * has to run first, or the query and User-Agent carry empty fields.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {
    public String versionName = "";
    /**
     * Sent as v= in every query, and initDeviceInfo copies it into versionName, so both carry the
     * same value.
     */
    public String apiVersion = "101";
    public String deviceId = "";
    public String phoneModel = "";
    public String osVersion = "";
    public String simOperator = "";
    public String simSubscriberId = "";
    public String packageName = "";
    public String androidId = "";
    public String manufacturer = "";
    public String hardware = "";
    public String appName = "";
    public String imei0 = "";
    public String imei1 = "";
    public String userAgent = "";
    public String networkType = "";
    /**
     * These two flags are reset to "0" by each initDeviceInfo call.
     */
    public String isSimulator = "";
    public String duokaiInstalled = "";
    public String oaid = "";
    /**
     * Built once in the constructor and shared by every request from this instance.
     */
    public OkHttpClient httpClient;
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread.
     */
    public Handler mainHandler;
    public static ApiClient instance;

    /**
     * Both methods are reached only through notifyFailure and notifySuccess, so they run on the
     * main thread. An exception thrown by requestSuccess is caught and printed there.
     */
    public interface RequestCallback {
        void requestFailure(Request request, IOException e);

        void requestSuccess(String result) throws Exception;
    }

    /**
     * newBuilder starts from the client returned by createHttpClient, so its TLS socket factory
     * and trust manager carry over under the added timeouts.
     */
    public ApiClient() {
        // 超时配置在新的Builder上，并重新构建httpClient
        httpClient = createHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        // 初始化主线程Handler，用于在UI线程执行回调
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Created lazily on the first call and returned on every later one, so device fields filled by
     * initDeviceInfo are seen by all callers.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String fileName = "";
        try {
            if (url.indexOf("?") > -1) {
                url = url.substring(0, url.indexOf("?"));
            }
            // With no slash, lastIndexOf returns -1, so the +1 makes the whole string the name.
            fileName = url.substring(url.lastIndexOf("/") + 1, url.length()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileName;
    }

    public final String signParams(String url, String paramsStr, Map<String, String> paramMaps) {
        String filename = "";
        if (!TextUtils.isEmpty(url)) {
            filename = getFileName(url);
        }

        String key = "SIGN_KEY_PLACEHOLDER";
        // Keys come back in ascending order, so the signature does not depend on the insertion
        // order of the map.
        Map<String, String> params = parseParams(url, paramsStr, paramMaps);

        String signParams = "";
        if (params != null && params.size() > 0) {
            Set<String> keys = params.keySet();
            for (String paramKey : keys) {
                signParams = signParams + "&" + paramKey + "=" + params.get(paramKey);
            }
        }

        if (signParams.length() > 0) {
            // Drops the leading "&" that the loop puts before the first pair.
            signParams = signParams.substring(1);
        }

        // The file name follows the last value with no separator.
        String signParamsCode = signParams + filename;
        // Decoding before encoding makes "a%20b" and "a b" sign alike, since both end up as "a+b".
        signParamsCode = URLDecoder.decode(signParamsCode);
        try {
            signParamsCode = URLEncoder.encode(signParamsCode, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Lower-casing happens before the key is appended, so escapes such as %2F become %2f while
        // the key keeps its case.
        return Md5Util.md5(signParamsCode.toLowerCase() + key);
    }

    public final String buildQueryParams(long timestamp) {
        // t is fixed at "2". Each field is prefixed with "" so that a null field is sent as
        // "null", not dropped. unixt is whatever the caller passes, which is milliseconds when
        // called from buildSignedUrl.
        return "t=" + "2" + "&v=" + this.apiVersion + "&deviceid=" + Uri.encode("" + this.deviceId, "UTF-8")
                + "&phonemodel=" + Uri.encode("" + this.phoneModel, "UTF-8") + "&osversion=" + Uri.encode("" + this.osVersion, "UTF-8")
                + "&simtype=" + Uri.encode("" + this.simOperator, "UTF-8") + "&simid=" + Uri.encode("" + this.simSubscriberId, "UTF-8")
                + "&package=" + Uri.encode("" + this.packageName, "UTF-8") + "&unixt=" + timestamp + "&manufacture=" + Uri.encode("" + this.manufacturer, "UTF-8")
                + "&imei1=" + Uri.encode("" + this.imei1, "UTF-8") + "&rt=" + Uri.encode("" + this.networkType, "UTF-8")
                + "&issimulator=" + Uri.encode("" + this.isSimulator, "UTF-8") + "&hardware=" + Uri.encode("" + this.hardware, "UTF-8")
                + "&versionname=" + Uri.encode("" + this.versionName, "UTF-8") + "&appname=" + Uri.encode("" + this.appName, "UTF-8")
                + "&imei0=" + Uri.encode("" + this.imei0, "UTF-8") + "&installduokai=" + Uri.encode("" + this.duokaiInstalled, "UTF-8")
                + "&oaid=" + Uri.encode("" + this.oaid, "UTF-8") + "&androidid=" + Uri.encode("" + this.androidId, "UTF-8");
    }

    /**
     * Uses the platform's default trust store, because init with a null KeyStore loads it. Any
     * failure here is rethrown unchecked, so the constructor fails with it.
     */
    public final OkHttpClient createHttpClient() {
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // The first trust manager from the default factory is taken to be the X509 one that
            // OkHttp needs.
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            // 安装TrustManager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new X509TrustManager[]{trustManager}, new java.security.SecureRandom());

            // 创建SSLSocketFactory
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp takes the trust manager together with the socket factory so that it can
            // verify certificate chains.
            builder.sslSocketFactory(sslSocketFactory, trustManager);

            return builder.build();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Merges three sources into one sorted map, and later sources overwrite earlier ones on
     * duplicate keys: first the params map, then paramsStr, then the URL's query string.
     */
    public final Map<String, String> parseParams(String url, String paramsStr, Map params) {
        // Natural string ordering; a null key cannot be compared and is not supported.
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                return key1.compareTo(key2);
            }
        });

        if (params != null && params.size() > 0) {
            map.putAll(params);
        }

        // When paramsStr is empty, the method returns here and the URL's query is not read.
        if (TextUtils.isEmpty(paramsStr)) {
            return map;
        }

        String[] splitParams = paramsStr.split("&");
        if (splitParams == null) {
            return map;
        }

        for (String value : splitParams) {
            // Only the text between the first and second "=" is kept, so "a=b=c" stores "b" and a
            // bare "flag" stores "".
            String[] values = value.split("=");
            if (values != null && values.length > 0) {
                String key = values[0];
                String val = "";
                if (values.length > 1) {
                    val = values[1];
                }

                map.put(key, val);
            }
        }

        // 拼接url的参数
        try {
            // The URL's query is read last, so its values win over the same keys from params or
            // paramsStr.
            if (!TextUtils.isEmpty(url)) {
                if (url.indexOf("?") > -1) {
                    String query = url.substring(url.indexOf("?") + 1);
                    if (TextUtils.isEmpty(query)) {
                        return map;
                    }

                    String[] queryParams = query.split("&");
                    if (queryParams == null) {
                        return map;
                    }
                    for (String param : queryParams) {
                        String[] parts = param.split("=");
                        if (parts == null || parts.length <= 0) {
                            continue;
                        }

                        String val = "";
                        if (parts.length > 1) {
                            val = parts[1];
                        }

                        map.put(parts[0], val);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Reads the WebView default User-Agent once and caches it in userAgent. An exception returns
     * "" and leaves the field empty, so the next call tries again.
     */
    public final String loadUserAgent(Context context) {
        if (context == null) {
            return "";
        }

        try {
            if (TextUtils.isEmpty(userAgent)) {
                WebView webView = new WebView(context);
                WebSettings settings = webView.getSettings();
                userAgent = settings.getUserAgentString();
                // The WebView exists only to read its settings and is destroyed straight away.
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return userAgent;
    }

    /**
     * The params map is signed into the URL but sent as HTTP headers, not as query parameters;
     * buildUrl is the form that appends them to the URL.
     */
    public final void enqueueRequest(String url, Map<String, String> params, final RequestCallback callback) {
        if (params == null) {
            // An empty map lets the signing and header loop below run when the caller passes null.
            params = new HashMap<>();
        }

        // Seconds here, whereas the unixt in the signed URL uses milliseconds.
        long timestamp = System.currentTimeMillis() / 1000L;
        String signTimestamp = Md5Util.md5(timestamp + "SIGN_KEY_PLACEHOLDER");
        // The User-Agent tag carries the MD5 of these seconds plus the key, followed by the
        // seconds themselves, so the receiver can check the two against each other.
        String uAgent = " LZ(" + signTimestamp + ")LZ UX(" + timestamp + ")UX";
        final String signedUrl = buildSignedUrl(url, params);

        Headers.Builder headersBuilder = new Headers.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are sent as empty headers because OkHttp's Headers.Builder rejects null.
            String value = entry.getValue() == null ? "" : entry.getValue();
            headersBuilder.add(entry.getKey(), value);
        }
        Headers headers = headersBuilder.build();
        // 移除原有的User-Agent后添加带签名的User-Agent
        final Request request = new Request.Builder()
                .url(serverUrl(signedUrl))
                .headers(headers)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent + uAgent)
                .build();
        // OkHttp calls back on its own worker thread, which is why both paths go through the
        // main-thread notify methods.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx responses and a failed body read reach requestFailure as an IOException
                // instead of requestSuccess; the response is closed either way.
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("" + response);
                    }

                    String result = response.body().string();
                    notifySuccess(result, callback);
                } catch (IOException e) {
                    notifyFailure(request, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Only builds a URL, it sends nothing. The params come after keycode, unencoded, for example
     * {id=7} gives "...&keycode=<md5>&id=7". They were also part of the signed set.
     */
    public String buildUrl(Context context, String url, Map<String, String> params) {
        // 初始化设备信息
        ApiClient.getInstance().initDeviceInfo(context);
        // 构建签名URL
        String signedUrl = ApiClient.getInstance().buildSignedUrl(url, params);
        // 拼装参数
        String appendParams = "";
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                appendParams += "&" + entry.getKey() + "=" + (entry.getValue() == null ? "" : entry.getValue());
            }
        }

        return serverUrl(signedUrl + appendParams);
    }

    public void requestAsync(Context context, String url, final Map<String, String> params, final RequestCallback callback) {
        // 初始化设备信息
        ApiClient.getInstance().initDeviceInfo(context);

        // 构建并发送请求
        ApiClient.getInstance().enqueueRequest(url, params, callback);
    }

    /**
     * The screens' form; paramsStr is always "" there and is not sent.
     */
    public void sendRequest(Context context, String url, Map<String, String> params, String paramsStr, RequestCallback callback) {
        requestAsync(context, url, params, callback);
    }

    /**
     * The lookahead allows only "/", "?", "#" or the end of the string after the host and optional
     * port, so "api.example.org" does not match.
     */
    public static final Pattern PLACEHOLDER_HOST = Pattern.compile("^https?://(app\\.example|server\\.example|api\\.example|api\\.app\\.example|app\\.service\\.example|app\\.service-host\\.example|ad\\.example|api\\.weixin\\.qq\\.com)(:\\d+)?(?=[/?#]|$)", Pattern.CASE_INSENSITIVE);

    /**
     * The one place that reads the setting: with the system property fylxl.server (e.g.
     * http://127.0.0.1:8765) set, a placeholder host or WeChat's web API host is replaced by it, path
     * and query kept. Unset, the URL stays as written.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("fylxl.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        // quoteReplacement makes any "$" or "\" in the property literal rather than a group
        // reference.
        return PLACEHOLDER_HOST.matcher(url).replaceFirst(Matcher.quoteReplacement(server));
    }

    /**
     * Most fields are filled only while empty, so later calls keep earlier values. oaid,
     * versionName and the four fixed flags are rewritten on every call. A null Context leaves
     * everything unchanged.
     */
    public final void initDeviceInfo(Context context) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(userAgent)) {
            userAgent = loadUserAgent(context);
        }

        // Re-read on each call, so a value stored in preferences later is picked up.
        oaid = GamePrefs.getInstance(context).getOaid();
        // An exception anywhere in this block stops the remaining assignments in it, and those
        // fields keep their previous values.
        try {
            if (TextUtils.isEmpty(packageName)) {
                packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).packageName;
            }
            versionName = this.apiVersion;

            if (TextUtils.isEmpty(phoneModel)) {
                phoneModel = Build.MODEL;
            }
            if (TextUtils.isEmpty(osVersion)) {
                osVersion = Build.VERSION.RELEASE;
            }
            if (TextUtils.isEmpty(manufacturer)) {
                manufacturer = Build.MANUFACTURER;
            }
            if (TextUtils.isEmpty(androidId)) {
                // Takes the same stored random UUID that becomes deviceId when telephony gives
                // none.
                androidId = AdPreferences.getInstance(context).getOrCreateRandomUuid();
            }
            networkType = "0";
            isSimulator = "0";
            hardware = "";
            duokaiInstalled = "0";
            if (TextUtils.isEmpty(appName)) {
                appName = AdPreferences.getInstance(context).getAppName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Telephony is queried only while deviceId is still empty and READ_PHONE_STATE is granted.
        // Any exception leaves the fields for the fallback below.
        if (TextUtils.isEmpty(deviceId)) {
            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = telephonyManager.getDeviceId();
                    simOperator = telephonyManager.getNetworkOperatorName();
                    simSubscriberId = telephonyManager.getSubscriberId();
                    // getImei with a slot index exists only from API 26, so on older devices both
                    // imei fields stay as they were.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imei0 = telephonyManager.getImei(0);
                        imei0 = imei0 == null ? "" : imei0;
                        imei1 = telephonyManager.getImei(1);
                        imei1 = imei1 == null ? "" : imei1;
                    }
                }
            } catch (Exception e2) {
                // 读取失败时使用下面的默认值
            }
        }
        // When no device id was obtained, the stored random UUID stands in, and the SIM and IMEI
        // fields are cleared to match.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AdPreferences.getInstance(context).getOrCreateRandomUuid();
            simOperator = "";
            simSubscriberId = "";
            imei0 = "";
            imei1 = "";
        }
    }

    /**
     * Replaces any earlier "LZ(...)UX" tag in the WebView's User-Agent with a fresh one, so
     * repeated calls keep a single tag. Exceptions are printed and leave the setting unchanged.
     */
    public void appendUserAgentTag(WebView webView) {
        long timestamp = System.currentTimeMillis() / 1000L;
        try {
            String signTimestamp = Md5Util.md5(timestamp + "SIGN_KEY_PLACEHOLDER");
            String uAgent = " LZ(" + signTimestamp + ")LZ UX(" + timestamp + ")UX";
            WebSettings webSetting = webView.getSettings();
            String updatedUserAgent = webSetting.getUserAgentString();
            if (updatedUserAgent.indexOf("LZ(") > -1) {
                // Cuts from "LZ(" through the three characters of ")UX"; this assumes both markers
                // are present and in that order.
                updatedUserAgent = updatedUserAgent.replace(updatedUserAgent.substring(updatedUserAgent.indexOf("LZ("), updatedUserAgent.indexOf(")UX") + 3), "");
            }
            updatedUserAgent += uAgent;
            webSetting.setUserAgentString(updatedUserAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs and then appends the device query plus keycode, using "&" when the URL already has a
     * query and "?" otherwise. For example, "a.php" gives "a.php?t=2&v=101...&keycode=<md5>".
     */
    public final String buildSignedUrl(String url, Map<String, String> params) {
        long timestamp = System.currentTimeMillis();

        // The same string is both signed and appended, so the receiver can recompute the keycode
        // from the URL.
        String paramsStr = buildQueryParams(timestamp);
        String keyCode = signParams(url, paramsStr, params);
        if (url.contains("?")) {
            url = url + "&" + paramsStr + "&keycode=" + keyCode;
        } else {
            url = url + "?" + paramsStr + "&keycode=" + keyCode;
        }

        return url;
    }

    /**
     * 在主线程通知失败
     */
    public final void notifyFailure(final Request request, final IOException e, final RequestCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.requestFailure(request, e);
                }
            }
        });
    }

    /**
     * 在主线程通知成功
     */
    public final void notifySuccess(final String result, final RequestCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        callback.requestSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
