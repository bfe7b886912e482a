package com.milevio.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.b.e.PrefsUtil;
import com.b.e.SignCodec;
import com.b.e.TjLog;
import com.milevio.upload.PayloadBuilder;
import com.milevio.upload.StatisticsAgent;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The statistics SDK's HTTP client. Encoded data goes out as a form ("project", "data") to the
 * session URL, and to the send-data URL when the first does not answer.
 */
public class StatsClient {
    private static final int TIMEOUT = 15000;
    private static final StatsClient instance = new StatsClient();

    public static StatsClient getInstance() {
        return instance;
    }

    /**
     * Posts the encoded data and returns the server's answer, or null when neither URL answers.
     */
    public String postData(String sessionUrl, String sendDataUrl, String data, Context context) {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("project", StatisticsAgent.getStoredValue(context, "project_name")));
        form.add(new BasicNameValuePair("data", data));
        for (String url : new String[]{sessionUrl, sendDataUrl}) {
            try {
                return post(url, form);
            } catch (IOException e) {
                TjLog.error("StatsClient", url + ": " + e);
            }
        }
        return null;
    }

    /**
     * Sends this device's header once, in test mode; a sent one is remembered.
     */
    public String sendData(String url, Context context) {
        String key = StatisticsAgent.getStoredValue(context, "app_key");
        String data = SignCodec.xorEncode(key, PayloadBuilder.buildPayload(context).toString());
        String answer = postData(url, url, data, context);
        if (answer != null) {
            SharedPreferences preferences = PrefsUtil.getPreferences(context);
            preferences.edit().putString("app_use_info_send", "1").commit();
        }
        return answer;
    }

    private static String post(String url, List<NameValuePair> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : form) {
            if (pair.getValue() != null) {
                body.append(body.length() > 0 ? "&" : "").append(pair.getName()).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
