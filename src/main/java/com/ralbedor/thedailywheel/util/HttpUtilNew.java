/*
 * Makes blocking HTTP calls and stores each result in a caller-supplied HttpResponseVO. get, put,
 * post and delete all go through send, and uploadFile writes a multipart body itself; both open
 * the connection with the shared timeouts and finish in read, which stores the status and body and
 * always disconnects. The calls block, so callers must run them off the main thread.
 */
package com.ralbedor.thedailywheel.util;

import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls to the backend. Each stores the status code and the body in the given
 * HttpResponseVO; the body is read line by line, every line ending in "\n". When no answer
 * arrives the code stays 0 and the IOException is thrown to the caller.
 */
public class HttpUtilNew {
    /**
     * Applied separately to connecting and to each read, so a slow answer can take longer than 15
     * seconds in all.
     */
    private static final int TIMEOUT_MS = 15000;

    public static void get(String url, Map<String, String> headers, HttpResponseVO responseVO) throws IOException {
        send("GET", url, null, headers, responseVO);
    }

    public static void put(String url, byte[] body, Map<String, String> headers, HttpResponseVO responseVO) throws IOException {
        send("PUT", url, body, headers, responseVO);
    }

    public static void post(String url, byte[] body, Map<String, String> headers, HttpResponseVO responseVO) throws IOException {
        send("POST", url, body, headers, responseVO);
    }

    public static void delete(String url, Map<String, String> headers, HttpResponseVO responseVO) throws IOException {
        send("DELETE", url, null, headers, responseVO);
    }

    /** Posts the file as the "file" part of a multipart form. */
    public static void uploadFile(String url, String filePath, HttpResponseVO responseVO) throws IOException {
        File file = new File(filePath);
        // The time in milliseconds makes the boundary differ between uploads.
        String boundary = "----MandalaUpload" + System.currentTimeMillis();
        // No custom headers are sent with an upload.
        HttpURLConnection connection = open("POST", url, null);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Closing the streams at the end of this block finishes the body before read asks for the
        // status.
        try (DataOutputStream out = new DataOutputStream(connection.getOutputStream());
             InputStream in = new FileInputStream(file)) {
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The closing boundary ends in "--", which marks the last part of the form.
            out.writeBytes("\r\n--" + boundary + "--\r\n");
        }
        read(connection, responseVO);
    }

    private static void send(String method, String url, byte[] body, Map<String, String> headers, HttpResponseVO responseVO) throws IOException {
        HttpURLConnection connection = open(method, url, headers);
        // GET and DELETE pass a null body, so no output stream is opened for them.
        if (body != null) {
            connection.setDoOutput(true);
            // Set before getOutputStream, since HttpURLConnection accepts no request properties
            // once it is connected.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        read(connection, responseVO);
    }

    private static HttpURLConnection open(String method, String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    private static void read(HttpURLConnection connection, HttpResponseVO responseVO) throws IOException {
        try {
            // Throws IOException when no response arrives, before the code is stored, so the VO
            // keeps its earlier code (0 for a fresh one).
            int code = connection.getResponseCode();
            responseVO.setResponseCode(code);
            // Statuses of 400 and up have their body on the error stream, which can be null, hence
            // the check below.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder body = new StringBuilder();
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        // Every line gets "\n", so a body "ok" is stored as "ok\n".
                        body.append(line).append("\n");
                    }
                }
            }
            responseVO.setResponse(body.toString());
        } finally {
            connection.disconnect();
        }
    }
}
