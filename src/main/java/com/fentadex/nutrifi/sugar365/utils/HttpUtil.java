/*
 * Builds each request URL by appending a path to the serverUrl string, sends it over
 * HttpURLConnection and reads the whole reply body as UTF-8 text. login posts a URL-encoded form,
 * while callWebServiceWithParams sends a plain GET with the query already in the path. Both end in
 * readBody, which also disconnects.
 */
package com.fentadex.nutrifi.sugar365.utils;

import android.content.Context;

import com.fentadex.nutrifi.sugar365.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Calls the web service at the serverUrl setting and gives back the reply's body.
 */
public class HttpUtil {

    /**
     * Posts the sign-in form to webservices/login.
     */
    public static String login(String email, String password, Context context, long patientId)
            throws IOException {
        // Email and password are URL-encoded so characters such as '&' or '=' cannot break the
        // form; the patient id is a number and needs no encoding.
        String form = "email=" + URLEncoder.encode(email, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8")
                + "&patientId=" + patientId;
        HttpURLConnection connection = open(context, "webservices/login");
        // Turning on output makes HttpURLConnection send a POST, and the body stream is closed
        // before the reply is read.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return readBody(connection);
    }

    /**
     * Requests the path, which ends in '?', followed by the query parameters.
     */
    public static String callWebServiceWithParams(String path, String params, Context context)
            throws IOException {
        // The params are appended as given, with no encoding.
        return readBody(open(context, path + params));
    }

    private static HttpURLConnection open(Context context, String path) throws IOException {
        return (HttpURLConnection) new URL(context.getString(R.string.serverUrl) + path).openConnection();
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        // getInputStream throws IOException when the reply status is an HTTP error, so such
        // replies reach the caller as exceptions.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
            // between two reads still decodes whole.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
