/*
 * Sends JSON POST requests with OkHttp, building a new client for each call. doPost sets short
 * timeouts and redirect handling, then passes the builder through enableTls12OnPreLollipop, which
 * on API levels 19 to 21 installs a TLS 1.2 socket factory and connection specs before the client
 * is built. The request runs synchronously, and the raw Response goes back to the caller.
 */
package com.wl.sips.inapp.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONObject;

public class RestCallManager {

    public static Response doPost(String url, JSONObject jObj, Context context) throws IOException {
        // The five-second limits apply separately to connect, write and read. Caching is disabled,
        // and redirects are followed, including those that switch between http and https.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS);

        // The TLS step must run before build(), because settings on the builder do not affect a
        // client that is already built.
        final OkHttpClient client = enableTls12OnPreLollipop(context, clientBuilder).build();

        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jObj.toString()))
                .build();

        // execute blocks until the response headers arrive, so it must not run on Android's main
        // thread. HTTP error statuses come back as a normal Response, and only network failures
        // throw IOException. The caller owns the Response and must close it.
        return client.newCall(request).execute();
    }

    public static OkHttpClient.Builder enableTls12OnPreLollipop(Context context, OkHttpClient.Builder client) {
        // KITKAT is API 19 and LOLLIPOP_MR1 is 22, so only levels 19, 20 and 21 take this branch;
        // other versions get the builder back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("RestCallManager", "Setting TLS 1.2 for android api < 22");
            try {
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // The trust managers come from Tls12TrustManagerFactorySingleton. If any step
                    // here fails, the error is logged and the builder keeps its default socket
                    // factory, but the connection specs below are still applied.
                    sslContext.init(null, Tls12TrustManagerFactorySingleton.getInstance(context).getTrustManagerFactory().getTrustManagers(), null);
                    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                    Tls12SocketFactory tls12SocketFactory = new Tls12SocketFactory(sslSocketFactory);
                    client.sslSocketFactory(tls12SocketFactory);
                } catch (CertificateException e) {
                    Log.e("RestCallManager", "RestCallManager Error while setting TLS 1.2", e);
                } catch (NoSuchAlgorithmException e) {
                    Log.e("RestCallManager", "Error while setting TLS 1.2", e);
                } catch (KeyStoreException e) {
                    Log.e("RestCallManager", "Keystore Error while setting TLS 1.2", e);
                } catch (KeyManagementException e) {
                    Log.e("RestCallManager", "Keystore Error while setting TLS 1.2", e);
                } catch (IOException e) {
                    Log.e("RestCallManager", "Error while setting TLS 1.2", e);
                }

                // The TLS 1.2-only spec is listed first, then OkHttp's compatible TLS set, then
                // cleartext, so plain http URLs remain allowed.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<ConnectionSpec>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                client.connectionSpecs(specs);
            } catch (Exception e) {
                // Any other failure is logged, and the builder is returned with whatever settings
                // were applied before it.
                Log.e("RestCallManager", "Error while setting TLS 1.2", e);
            }
        }
        return client;
    }

}
