package com.ixsato.AFC.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.ixsato.AFC.DownloadComplete;
import com.ixsato.AFC.GlobalActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request with a JSON body: execute(method, url, body). The reply text goes, on the
 * main thread, to the DownloadComplete when one is given, else to the activity's
 * setBackApiResponse with the api id. No network gives Constants.Message_NoInternet and a failed
 * request or error status Constants.Msg_ServerError.
 */
public class HttpHelper extends AsyncTask<String, Void, String> {

    private GlobalActivity activity;
    private String message;
    private DownloadComplete downloadComplete;
    private int apiId;
    private boolean showLoader;

    public HttpHelper(GlobalActivity activity, String message, DownloadComplete downloadComplete, int apiId, boolean showLoader) {
        this.activity = activity;
        this.message = message;
        this.downloadComplete = downloadComplete;
        this.apiId = apiId;
        this.showLoader = showLoader;
    }

    @Override
    protected void onPreExecute() {
        if (showLoader)
            activity.cm.show(message);
    }

    @Override
    protected String doInBackground(String... params) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return Constants.Message_NoInternet;

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[1]).openConnection();
            connection.setRequestMethod(params[0]);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(params[2].getBytes("UTF-8"));
            out.close();

            if (connection.getResponseCode() / 100 != 2)
                return Constants.Msg_ServerError;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                reply.write(buffer, 0, n);
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return Constants.Msg_ServerError;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The progress goes before the result is handed on, so an alert the handler shows stays.
        if (showLoader)
            activity.cm.hide();
        if (downloadComplete != null)
            downloadComplete.onDownloadComplte(result);
        else
            activity.setBackApiResponse(result, apiId);
    }
}
