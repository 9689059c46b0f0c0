package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Shop server stand-in: the shop's whole state, in memory. It is seeded from stubs/server/data/shop.json:
 * each top-level array there is a collection of records (users, areas, goods, cart, orders ...),
 * "images" lists the image paths the seed refers to (drawn as solid squares), and the rest are
 * single settings (version ...). Nothing is written back to the file.
 */
public class Store {
    public static final String SEED = "stubs/server/data/shop.json";

    private JSONObject data;
    /** stored files (uploads and seed images): path -> bytes */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    /** the log lines of the server (SMS codes are "sent" here); tests read it while the server writes */
    public final List<String> log = new CopyOnWriteArrayList<String>();
    private final AtomicLong ids = new AtomicLong(1000);

    public Store() {
        reset();
    }

    /** forgets every change and loads the seed again */
    public synchronized void reset() {
        data = JSON.parseObject(readSeed());
        files.clear();
        log.clear();
        ids.set(1000);
        JSONArray images = data.getJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                String path = images.getString(i);
                files.put(path, png(path.hashCode()));
            }
        }
    }

    private static String readSeed() {
        Path path = Paths.get(System.getProperty("shop.seed", SEED));
        try {
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed file not found: " + path, e);
        }
    }

    /** a collection of records; created empty when the seed has none */
    public synchronized JSONArray list(String name) {
        JSONArray list = data.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    /** a single setting of the seed (an object), or null */
    public synchronized JSONObject object(String name) {
        return data.getJSONObject(name);
    }

    /** the first record of a collection whose field equals value (compared as text), or null */
    public synchronized JSONObject find(String name, String field, Object value) {
        for (Object o : list(name)) {
            JSONObject record = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(record.getString(field))) {
                return record;
            }
        }
        return null;
    }

    /** every record of a collection whose field equals value (compared as text) */
    public synchronized List<JSONObject> findAll(String name, String field, Object value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : list(name)) {
            JSONObject record = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(record.getString(field))) {
                out.add(record);
            }
        }
        return out;
    }

    /** a new id, unique within this run */
    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public synchronized void log(String line) {
        log.add(line);
        System.out.println("[shop-server] " + line);
    }

    /** the page (1-based) of a list */
    public static <T> List<T> page(List<T> all, int currentPage, int pageSize) {
        int from = Math.max(0, (currentPage - 1) * pageSize);
        if (pageSize <= 0 || from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /** a 48 x 48 PNG of one solid colour */
    public static byte[] png(int rgb) {
        int size = 48;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            zipped.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write(0x0D);
        out.write(0x0A);
        out.write(0x1A);
        out.write(0x0A);
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, body.length);
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
