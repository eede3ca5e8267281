// Part of the stand-in for the app's backend, which is not in this repository (see Backend.java and the README).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A request: query string and body merged into one parameter map (the last value of a key wins; body after query). */
public final class Req {
    public final String method;
    public final String path;
    public final Map<String, String> params;
    public final Map<String, Part> files;
    /** Request headers, names lower-case, first value only. */
    public final Map<String, String> headers;

    /** A multipart file part. */
    public static final class Part {
        public final String filename;
        public final byte[] bytes;
        public Part(String filename, byte[] bytes) {
            this.filename = filename; this.bytes = bytes;
        }
    }

    public Req(String method, String path, Map<String, String> params) {
        this(method, path, params, new LinkedHashMap<>(), new LinkedHashMap<>());
    }

    public Req(String method, String path, Map<String, String> params, Map<String, Part> files, Map<String, String> headers) {
        this.method = method; this.path = path; this.params = params; this.files = files; this.headers = headers;
    }

    /** The parameter, or "" when missing. */
    public String p(String name) { String v = params.get(name); return v == null ? "" : v; }

    static Req from(HttpExchange ex) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> { if (!v.isEmpty()) headers.put(k.toLowerCase(Locale.ROOT), v.get(0)); });
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Part> files = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
        if (body.length > 0) {
            if (ct.startsWith("multipart/")) {
                parseMultipart(body, headers.get("content-type"), params, files);
            } else if (ct.contains("json")) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : ((JsonObject) e).entrySet()) {
                    JsonElement v = en.getValue();
                    params.remove(en.getKey());
                    params.put(en.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }
        // A request line like "//service/index.php" parses with "service" as the authority: put it back in the path.
        java.net.URI u = ex.getRequestURI();
        String path = (u.getScheme() == null && u.getAuthority() != null ? "/" + u.getAuthority() : "") + (u.getPath() == null ? "" : u.getPath());
        return new Req(ex.getRequestMethod(), path.isEmpty() ? "/" : path, params, files, headers);
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : decode(pair.substring(i + 1));
            into.remove(k);          // re-insert so the map's order shows the winning position
            into.put(k, v);
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");
    private static final Pattern FILENAME = Pattern.compile("(?i)(?:^|;)\\s*filename\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");

    private static String group(Matcher m) { return m.group(1) != null ? m.group(1) : m.group(2); }

    static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, Part> files) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + group(bm)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing delimiter
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end - 1 >= start && body[end - 1] == '\n') end -= 1;
            int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start), skip = 4;
            if (he < 0 || he > end) { he = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start); skip = 2; }
            if (he >= 0 && he <= end) {
                String name = null, filename = null;
                for (String line : new String(body, start, he - start, StandardCharsets.UTF_8).split("\r?\n")) {
                    int c = line.indexOf(':');
                    if (c < 0) continue;
                    String h = line.substring(0, c).trim().toLowerCase(Locale.ROOT), v = line.substring(c + 1).trim();
                    if (h.equals("content-disposition")) {
                        Matcher m = NAME.matcher(v);
                        if (m.find()) name = group(m);
                        m = FILENAME.matcher(v);
                        if (m.find()) filename = group(m);
                    }
                }
                byte[] content = Arrays.copyOfRange(body, Math.min(he + skip, end), end);
                if (name != null) {
                    if (filename != null) { files.remove(name); files.put(name, new Part(filename, content)); }
                    else { params.remove(name); params.put(name, new String(content, StandardCharsets.UTF_8)); }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
