package cn.symetix.aichang.room.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message on the room socket, one JSON object a line. Outgoing, it is the command built with
 * pushCommend (LiveMessage.getSocketMessage fills "cmd", "uid" and "room"). Incoming, it is what
 * the server sent: mResult holds the JSON and the LiveMessage parsed from it, and mError the
 * server's "code" and "error" (code 0, or none, is success).
 */
public class SocketMessage {

    /** An incoming message: the JSON the server sent and the room message parsed from it. */
    public static class SocketResult {
        public final JSONObject mJson;
        /** The parsed message; null when the type is unknown. */
        public final LiveMessage mParseResult;

        public SocketResult(JSONObject json) {
            mJson = json;
            mParseResult = LiveMessage.parseResult(json);
        }
    }

    /** When the message was received (set by the room screen). */
    public long mBeginTime = 0;
    public ContextError mError = null;
    public SocketResult mResult = null;

    private final JSONObject mCommend = new JSONObject();

    /** Sets one field of an outgoing command; a later value under the same key replaces it. */
    public void pushCommend(String key, Object value) {
        try {
            mCommend.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // Only a non-finite number is refused; it is left out.
        }
    }

    /** The outgoing command as the JSON text sent on one line. */
    public String getCommend() {
        return mCommend.toString();
    }

    /** The message for a line the server sent. A line that is not JSON gives an error message. */
    public static SocketMessage fromLine(String line) {
        SocketMessage message = new SocketMessage();
        JSONObject json;
        try {
            json = new JSONObject(line);
        } catch (JSONException e) {
            message.mError = new ContextError(-1, "房间消息格式错误");
            return message;
        }
        message.mResult = new SocketResult(json);
        int code = json.optInt("code", 0);
        if (code != 0) {
            message.mError = new ContextError(code, json.optString("error", ""));
        }
        return message;
    }

    /** A message that only reports an error, such as a lost connection (ContextError.NET_LOST). */
    public static SocketMessage fromError(int code, String text) {
        SocketMessage message = new SocketMessage();
        message.mError = new ContextError(code, text);
        return message;
    }

    @Override
    public String toString() {
        return mResult != null ? mResult.mJson.toString() : getCommend();
    }
}
