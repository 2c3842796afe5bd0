package com.melsabex.aline.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.melsabex.aline.Unit.Constants;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Looks up the device's public IP, which signs the stream URLs, and keeps it in Constants.IP. The
 * system property aline.ip.url replaces the lookup address. A failed lookup leaves Constants.IP as
 * it was.
 */
public class GetIPAsyncTask extends AsyncTask<Context, Integer, String> {
    public static final String IP_URL = "https://api.ipify.org/";

    @Override
    protected String doInBackground(Context... contexts) {
        Request request = new Request.Builder().url(System.getProperty("aline.ip.url", IP_URL)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string().trim() : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String ip) {
        super.onPostExecute(ip);
        if (!ip.isEmpty()) {
            Constants.IP = ip;
        }
    }
}
