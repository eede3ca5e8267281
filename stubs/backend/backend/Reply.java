// Part of the stand-in for the app's backend, which is not in this repository (see Backend.java and the README).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP answer. Mostly the app's envelope {"code","message","resultCode"}; resultCode is a real JSON value. */
public final class Reply {
    public static final String JSON = "application/json; charset=utf-8";
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final int status;
    public final String contentType;
    public final byte[] body;
    /** Envelope code, or "" for raw replies (used in the log). */
    public final String code;

    private Reply(int status, String contentType, byte[] body, String code) {
        this.status = status; this.contentType = contentType; this.body = body; this.code = code;
    }

    public static Reply ok(Object resultCode) { return ok("成功", resultCode); }

    public static Reply ok(String message, Object resultCode) { return envelope(200, "10000", message, resultCode); }

    public static Reply fail(String code, String message) { return envelope(200, code, message, ""); }

    public static Reply envelope(int status, String code, String message, Object resultCode) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message == null ? "" : message);
        m.put("resultCode", resultCode == null ? "" : resultCode);
        return new Reply(status, JSON, GSON.toJson(m).getBytes(StandardCharsets.UTF_8), code);
    }

    public static Reply raw(byte[] body, String contentType) { return new Reply(200, contentType, body, ""); }

    /** Throw from anywhere inside an endpoint to answer {@code Reply.fail(code, message)}. */
    public static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final String code;
        public Failure(String code, String message) { super(message); this.code = code; }
    }
}
