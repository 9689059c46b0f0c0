package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinex.wk.utils.DesUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shop server stand-in: one request. Parameters come from the query string and from a form body
 * (whatever Content-Type the app declared); the "body" parameter is JSON encrypted with the app's
 * DesUtils scheme; multipart bodies give file parts.
 */
public class Req {
    public final String method;
    public final String path;
    /** the Host the app called (host:port), for absolute links to this server's pages */
    public String host;
    private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    /** file parts of a multipart body: part name -> bytes */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private JSONObject body;

    public Req(String method, String path, String query, String contentType, byte[] raw) {
        this.method = method;
        this.path = path;
        parseForm(query);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(contentType, raw);
        } else if (raw.length > 0) {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (!text.startsWith("{") && !text.startsWith("[")) {
                parseForm(text);
            }
        }
    }

    /** the value of a parameter, or null */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** the value of a parameter, or def when it is absent or empty */
    public String param(String name, String def) {
        String value = param(name);
        return value == null || value.isEmpty() ? def : value;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** every value of a repeated parameter (xUtils sends a list as key=a&key=b) */
    public List<String> params(String name) {
        List<String> values = params.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    /** the decrypted "body" parameter; an empty object when there is none */
    public JSONObject body() {
        if (body == null) {
            String enc = param("body");
            if (enc == null || enc.isEmpty()) {
                body = new JSONObject();
            } else {
                DesUtils des = new DesUtils();
                body = JSON.parseObject(des.strDec(enc, DesUtils.key1, DesUtils.key2, DesUtils.key3));
            }
        }
        return body;
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = params.get(key);
            if (values == null) {
                values = new ArrayList<String>();
                params.put(key, values);
            }
            values.add(value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void parseMultipart(String contentType, byte[] raw) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(raw, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(raw, dataStart, Math.max(0, dataEnd - dataStart));
            String name = headerValue(headers, "name");
            if (name != null) {
                if (headerValue(headers, "filename") != null) {
                    files.put(name, data.toByteArray());
                } else {
                    List<String> values = new ArrayList<String>();
                    values.add(new String(data.toByteArray(), StandardCharsets.UTF_8));
                    params.put(name, values);
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = key + "=\"";
        int at = headers.indexOf("; " + marker);
        if (at < 0) {
            at = headers.indexOf(";" + marker);
            if (at < 0) {
                return null;
            }
            at += 1;
        } else {
            at += 2;
        }
        int start = at + marker.length();
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
