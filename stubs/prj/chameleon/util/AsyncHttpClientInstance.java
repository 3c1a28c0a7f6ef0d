// Working replacement for the channel SDK framework's shared HTTP client (loopj AsyncHttpClient).
package prj.chameleon.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class AsyncHttpClientInstance {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url, params, handler);
    }
}
