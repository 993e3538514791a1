// The backend stand-in for the app's tests and start: an answer, mostly the app's envelope
// {"type": "success"|"error", "content": message, "t": payload}.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Reply {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=utf-8";

    final int status;
    final String contentType;
    final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Reply status(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body);
    }

    /** {"type":"success","content":content,"t":t}; t may be a JsonElement, a String, a number, a List or a Map. */
    public static Reply success(String content, Object t) {
        return envelope("success", content, t);
    }

    public static Reply success(Object t) {
        return envelope("success", "操作成功", t);
    }

    public static Reply error(String content) {
        return envelope("error", content, null);
    }

    /** What member URLs answer when nobody is logged in on the device (ProductDetailActivity compares the body with it). */
    public static Reply notLoggedIn() {
        return text("请登录后操作");
    }

    public static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply json(JsonElement json) {
        return new Reply(200, JSON, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply envelope(String type, String content, Object t) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("content", content);
        o.add("t", tree(t));
        return json(o);
    }

    public static JsonElement tree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        return GSON.toJsonTree(value);
    }

    /** The body as text, for tests. */
    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
