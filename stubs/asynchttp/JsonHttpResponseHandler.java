// Working replacement for the channel SDK framework's JSON response handler on loopj's: a failure with no JSON body goes to the String onFailure.
package asynchttp;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
    }
}
