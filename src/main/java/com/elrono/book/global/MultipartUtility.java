/*
 * Builds one multipart/form-data request body directly on the connection's stream. Text goes
 * through a UTF-8 PrintWriter, while file bytes go raw to the underlying OutputStream, so the
 * writer is flushed before each raw write to keep the bytes in order. Calls must run in order: the
 * constructor, any number of addFormField or addFilePart, then finish exactly once, which closes
 * the writer.
 */
package com.elrono.book.global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * One multipart/form-data POST. The connection opens in the constructor, each add writes its part
 * at once, and finish() closes the body and reads the reply.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;

    public MultipartUtility(URL requestURL) throws IOException {
        // The boundary separates the parts, so it must not occur inside any field value or file
        // content.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) requestURL.openConnection();
        // Both the connect and each read wait at most 5 seconds before throwing.
        httpConn.setReadTimeout(5000);
        httpConn.setConnectTimeout(5000);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream opens the connection, so an unreachable server makes the
        // constructor throw IOException.
        outputStream = httpConn.getOutputStream();
        // With autoflush on, PrintWriter flushes only on println, printf or format, so each append
        // sequence ends with an explicit flush().
        writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=UTF-8").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Without this flush the part headers could stay in the writer's buffer and reach the
        // stream after the file bytes.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            // File bytes skip the writer, so no charset conversion touches them.
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        inputStream.close();

        // The CRLF ends the file part before the next boundary line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Returns the reply's lines. Any status other than 200 throws IOException.
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        // The closing boundary ends with "--", which marks the end of the body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes outputStream, which completes the request body before the
        // status is read.
        writer.close();

        int status = httpConn.getResponseCode();
        // Only 200 is accepted, so any other code, 201 included, disconnects and throws.
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            response.add(line);
        }
        reader.close();
        httpConn.disconnect();
        return response;
    }
}
