package stubserver;

// Stand-in for the app's backend, which can't be had: its reference data (languages, texts per
// language, messages, params, info types, images), read from the one data file beside the server
// (stubs/server/data.json, or the file named by the system property stub.data). The rows in that
// file are already in the record layouts the app reads; the texts are kept per language. The
// images are plain placeholder PNGs of one colour each, made here at start.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefData {

    static final int IMAGE_SIZE = 48;

    final JSONObject data;
    final int defaultLang;
    /** image name → PNG bytes */
    final Map<String, byte[]> images = new LinkedHashMap<>();

    RefData(JSONObject data) throws JSONException {
        this.data = data;
        this.defaultLang = data.getInt("default_lang");
        JSONArray rows = data.getJSONArray("image");
        for (int i = 0; i < rows.length(); i++) {
            JSONArray r = rows.getJSONArray(i);
            images.put(r.getString(0), png(IMAGE_SIZE, IMAGE_SIZE, Integer.parseInt(r.getString(3).substring(1), 16)));
        }
    }

    static RefData load() throws IOException, JSONException {
        String path = System.getProperty("stub.data", "stubs/server/data.json");
        return new RefData(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
    }

    JSONArray table(String key) throws JSONException {
        return data.getJSONArray(key);
    }

    boolean hasLang(int langId) {
        return data.optJSONObject("texts").has(String.valueOf(langId));
    }

    /** A known language id: the one asked for, else the default. */
    int lang(int langId) {
        return hasLang(langId) ? langId : defaultLang;
    }

    /** The texts of one language (lang_ui, message_cli, message, lang_trad, live_info_title). */
    JSONObject texts(int langId) throws JSONException {
        return data.getJSONObject("texts").getJSONObject(String.valueOf(lang(langId)));
    }

    /** One lang_trad text, or "". */
    String trad(int langId, int cd) throws JSONException {
        JSONArray rows = texts(langId).getJSONArray("lang_trad");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONArray(i).getInt(0) == cd) return rows.getJSONArray(i).getString(1);
        }
        return "";
    }

    /** The language's own name from the lang rows, or "". */
    String langName(int langId) throws JSONException {
        JSONArray rows = data.getJSONArray("lang");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONArray(i).getInt(0) == lang(langId)) return rows.getJSONArray(i).getString(2);
        }
        return "";
    }

    int[] langIds() throws JSONException {
        JSONArray rows = data.getJSONArray("lang");
        int[] ids = new int[rows.length()];
        for (int i = 0; i < ids.length; i++) ids[i] = rows.getJSONArray(i).getInt(0);
        return ids;
    }

    /** The info_type row of a type code, or null. */
    JSONArray infoType(int type) throws JSONException {
        JSONArray rows = data.getJSONArray("info_type");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONArray(i).getInt(0) == type) return rows.getJSONArray(i);
        }
        return null;
    }

    /** An RGB image of one colour, as PNG bytes. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write((rgb >> 16) & 0xff);
                    raw.write((rgb >> 8) & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            deflater.end();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            int32(ihdr, w);
            int32(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        int32(out, body.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
