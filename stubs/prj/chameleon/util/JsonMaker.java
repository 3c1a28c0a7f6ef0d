// Working replacement for the channel SDK framework's login answer builder.
package prj.chameleon.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {
    public static JSONObject makeLoginResponse(String uid, String name, String sessionId, String gameChannelId, boolean flag, String text) {
        try {
            return new JSONObject().put("uid", uid).put("name", name).put("session_id", sessionId)
                    .put("game_channel_id", gameChannelId).put("flag", flag).put("text", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
