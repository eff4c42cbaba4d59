/*
 * Wraps one OkHttp 2 client to build and run REST calls. Callers set the base path, default
 * headers, timeouts and SSL trust through chained setters, then pass a Call from buildCall to
 * execute. buildCall joins basePath and path, appends the encoded query pairs, applies the headers
 * and picks a form, JSON or empty body. execute turns a non-2xx status or an I/O failure into an
 * ApiException and otherwise maps the body by the requested type. Each SSL setter reruns
 * applySslSettings, so trust always reflects the latest verification flags and CA certificate
 * together.
 */
package com.seldevel.ecx.container.restclient;

import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP client for the agent's (and the server's own) REST API, on OkHttp 2: base path, SSL
 * verification, timeouts, building and running calls. JSON bodies go through Gson.
 */
public class ApiClient {

    /**
     * Used both for serialized bodies and for the empty body of POST, PUT and PATCH.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String basePath = "";
    private boolean verifyingSsl = true;
    private boolean verifyingHostname = true;
    /**
     * Kept so that each rerun of applySslSettings can read the certificates again. After the first
     * read, applySslSettings swaps it for an in-memory copy.
     */
    private InputStream sslCaCert;
    private final Map<String, String> defaultHeaderMap = new HashMap<String, String>();
    /**
     * One client is shared by every call this object builds, so timeouts and SSL settings apply to
     * all of them.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    private final Gson gson = new Gson();

    public ApiClient() {
        // Applies the defaults (verification on, no CA certificate), which leave no custom socket
        // factory or host name verifier installed.
        applySslSettings();
    }

    public String getBasePath() {
        return basePath;
    }

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    /**
     * verifyingSsl false trusts any server certificate; verifyingHostname false accepts any host
     * name in it.
     */
    public ApiClient setVerifyingSsl(boolean verifyingSsl, boolean verifyingHostname) {
        this.verifyingSsl = verifyingSsl;
        this.verifyingHostname = verifyingHostname;
        // Rebuilt at once. A CA certificate set earlier is kept but has no effect while
        // verifyingSsl is false, so this setter and setSslCaCert can be called in either order.
        applySslSettings();
        return this;
    }

    /** PEM certificate(s) the server's certificate must chain to (when verifying SSL). */
    public ApiClient setSslCaCert(InputStream sslCaCert) {
        this.sslCaCert = sslCaCert;
        applySslSettings();
        return this;
    }

    public ApiClient addDefaultHeader(String key, String value) {
        // A later value for the same key replaces the earlier one.
        defaultHeaderMap.put(key, value);
        return this;
    }

    /** Connect timeout in milliseconds, 0 for none. */
    public ApiClient setConnectTimeout(int connectionTimeout) {
        httpClient.setConnectTimeout(connectionTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    /** Read timeout in milliseconds, 0 for none. */
    public ApiClient setReadTimeout(int readTimeout) {
        httpClient.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    /**
     * Builds a call of basePath + path. The body is sent as JSON (a String as is); form parameters,
     * if any, are sent form-encoded instead. No authentication schemes are registered, so
     * authNames and the progress listener are not used.
     */
    public Call buildCall(String path, String method, List<Pair> queryParams, List<Pair> collectionQueryParams,
            Object body, Map<String, String> headerParams, Map<String, Object> formParams, String[] authNames,
            Object progressRequestListener) throws ApiException {
        StringBuilder url = new StringBuilder(basePath).append(path);
        appendQuery(url, queryParams);
        appendQuery(url, collectionQueryParams);

        Request.Builder reqBuilder = new Request.Builder().url(url.toString());
        // Default headers are set first, and header() replaces any value already under that name,
        // so a per-call header with the same name wins.
        for (Map.Entry<String, String> header : defaultHeaderMap.entrySet()) {
            reqBuilder.header(header.getKey(), header.getValue());
        }
        if (headerParams != null) {
            for (Map.Entry<String, String> header : headerParams.entrySet()) {
                reqBuilder.header(header.getKey(), header.getValue());
            }
        }

        RequestBody reqBody = null;
        // Form parameters take precedence: when both forms and a body are given, the body is not
        // sent. String.valueOf turns each value into text.
        if (formParams != null && !formParams.isEmpty()) {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, Object> param : formParams.entrySet()) {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
            reqBody = form.build();
        } else if (body != null) {
            // A String body is sent as is, so JSON that is already serialized is not quoted a
            // second time. Any other object goes through Gson.
            reqBody = RequestBody.create(JSON, body instanceof String ? (String) body : gson.toJson(body));
        } else if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
            // OkHttp refuses these methods without a body, so an empty JSON body is supplied when
            // neither form parameters nor a body are given.
            reqBody = RequestBody.create(JSON, "");
        }
        return httpClient.newCall(reqBuilder.method(method, reqBody).build());
    }

    /**
     * Runs the call. A 2xx answer gives its status code and body (a String as is, a File saved
     * into downloadDir or the temp folder, else JSON via Gson); any other status throws an
     * ApiException with the code and body.
     */
    @SuppressWarnings("unchecked")
    public <T> ApiResponse<T> execute(Call call, Type returnType, String downloadDir) throws ApiException {
        try {
            Response response = call.execute();
            // The error body is read before throwing so that the ApiException carries the server's
            // error text along with the status code.
            if (!response.isSuccessful()) {
                String respBody = response.body() == null ? null : response.body().string();
                throw new ApiException(response.message(), response.code(), respBody);
            }
            T data = null;
            if (returnType != null && response.body() != null) {
                if (returnType.equals(File.class)) {
                    // The file is named after the last path segment of the request URL, so
                    // ".../files/cert.pem" is saved as cert.pem. An existing file of that name is
                    // overwritten.
                    String name = response.request().httpUrl().pathSegments()
                            .get(response.request().httpUrl().pathSize() - 1);
                    File dir = new File(downloadDir != null ? downloadDir : System.getProperty("java.io.tmpdir"));
                    File file = new File(dir, name);
                    Files.write(file.toPath(), response.body().bytes());
                    data = (T) file;
                } else {
                    String respBody = response.body().string();
                    // A String return type skips Gson, so a plain-text answer comes back unparsed.
                    data = returnType.equals(String.class) ? (T) respBody : (T) gson.fromJson(respBody, returnType);
                }
            } else if (response.body() != null) {
                // When no return type is asked for, the body is closed unread so the connection is
                // released.
                response.body().close();
            }
            return new ApiResponse<T>(response.code(), data);
        } catch (IOException e) {
            // Connect, timeout and read failures become an ApiException with code 0 and no body.
            throw new ApiException(e);
        }
    }

    private static void appendQuery(StringBuilder url, List<Pair> params) {
        if (params == null) {
            return;
        }
        for (Pair param : params) {
            // Pairs with a null value are dropped. An empty value is still sent, as "name=".
            if (param.getValue() == null) {
                continue;
            }
            // The first pair opens the query with '?' and later pairs use '&'. A path that already
            // contains '?' gets '&' from the start. URLEncoder turns spaces into '+'.
            url.append(url.indexOf("?") < 0 ? '?' : '&')
                    .append(URLEncoder.encode(param.getName(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Rebuilds trust from the current fields. Custom trust managers are used only when
     * verification is off or a CA certificate is set; otherwise the client's defaults are
     * restored.
     */
    private void applySslSettings() {
        try {
            TrustManager[] trustManagers = null;
            if (!verifyingSsl) {
                trustManagers = new TrustManager[] { new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[] {};
                    }
                } };
            } else if (sslCaCert != null) {
                byte[] caCertBytes = sslCaCert.readAllBytes();
                // A stream can be read only once, so the bytes are kept and the field is replaced
                // with a fresh in-memory stream that a later rerun can read again.
                sslCaCert = new ByteArrayInputStream(caCertBytes);
                KeyStore caKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with nulls creates an empty key store, ready to receive the CA entries.
                caKeyStore.load(null, null);
                int index = 0;
                for (Certificate certificate : CertificateFactory.getInstance("X.509")
                        .generateCertificates(new ByteArrayInputStream(caCertBytes))) {
                    // Each certificate in the PEM gets its own alias: a bundle of three yields
                    // ca0, ca1 and ca2.
                    caKeyStore.setCertificateEntry("ca" + index++, certificate);
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(caKeyStore);
                trustManagers = tmf.getTrustManagers();
            }
            if (trustManagers != null) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, new SecureRandom());
                httpClient.setSslSocketFactory(sslContext.getSocketFactory());
            } else {
                // Clearing the factory undoes any custom trust installed by an earlier call.
                httpClient.setSslSocketFactory(null);
            }
            httpClient.setHostnameVerifier(verifyingHostname ? null : (hostname, session) -> true);
        } catch (Exception e) {
            // Key store and certificate errors surface unchecked, so every SSL setter, and the
            // constructor, can throw RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
