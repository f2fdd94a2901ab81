/*
 * Gathers every byte of the reply before decoding, so a UTF-8 character split across two reads
 * stays whole. The stream is left open for the caller to close.
 */
package com.elrono.book.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpParam {

    // Reads the whole reply body (UTF-8) as one JSON object.
    public static JSONObject InputStreamToJson(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        return new JSONObject(body.toString("UTF-8"));
    }
}
