// Working replacement for the channel SDK framework's request parameters: loopj's as they are.
package asynchttp;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
