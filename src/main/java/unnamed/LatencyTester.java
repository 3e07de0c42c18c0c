package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Measures the delay to a server in ms: a GET of a URL, or how long a proxy's address takes to
 * answer. -1 when the server does not answer; 108 without a network.
 */
public class LatencyTester {
    private static final int TIMEOUT_MS = 5000;

    /**
     * 109 when the request fails on the way.
     */
    public long measureDelay(Context context, String url) throws SDKErrorException {
        checkNetwork(context);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS).build();
        long start = System.nanoTime();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? (System.nanoTime() - start) / 1000000 : -1;
        } catch (IOException e) {
            throw new SDKErrorException("109");
        }
    }

    public long measureDelay(Context context, Proxy proxy) throws SDKErrorException, IOException {
        checkNetwork(context);
        long start = System.nanoTime();
        if (!InetAddress.getByName(proxy.ip).isReachable(TIMEOUT_MS)) {
            return -1;
        }
        return (System.nanoTime() - start) / 1000000;
    }

    private static void checkNetwork(Context context) throws SDKErrorException {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            throw new SDKErrorException("108");
        }
    }
}
