/*
 * Runs one remote HTTP request on a background thread and gives the response body to the request
 * object. Each Request supplies its URL and handles the received bytes itself. The task records
 * the HTTP status and any thrown error for callers to check after it finishes. ProductRequest
 * fetches a product as JSON, builds a Product from it and puts it in the product cache.
 */
package com.jalriro;

import android.os.AsyncTask;
import android.util.Log;

import com.norteren.lib.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Generic class to perform a remote request and hand the received bytes to the request.
 */
public class ServerTask extends AsyncTask<ServerTask.Request, String, ServerTask.Request> {
    /**
     * Stays 0 if no response code was read, for example when opening the connection throws.
     */
    private int rc;
    /**
     * Anything thrown during the request, including a failure inside received, is captured here
     * instead of ending the task.
     */
    private Throwable error;

    public boolean isRcOk() {
        return rc == HttpURLConnection.HTTP_OK;
    }

    public int getRc() {
        return rc;
    }

    public boolean hasError() {
        return error != null;
    }

    public Throwable getError() {
        return error;
    }

    public static abstract class Request {
        abstract URL getURL();

        abstract void received(byte[] bytes);
    }

    @Override
    protected Request doInBackground(Request... params) {
        // Only the first request passed to execute is processed.
        Request request = params[0];
        try {
            URL url = request.getURL();
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            try {
                // The body is read only for HTTP 200; other codes leave received uncalled and are
                // visible through getRc.
                rc = con.getResponseCode();
                if (isRcOk()) {
                    InputStream is = con.getInputStream();
                    byte[] bytes = IOUtils.readStream(is);
                    // received runs on the background thread, not the UI thread.
                    request.received(bytes);
                }
            } finally {
                con.disconnect();
            }
        } catch (Throwable e) {
            error = e;
            Log.e("ServerTask", "error", e);
        }
        // The request is returned even on failure, so callers must check hasError and isRcOk.
        return request;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }

    @Override
    protected void onPostExecute(Request result) {
    }

    public static class ProductRequest extends Request {

        public final String name;
        public final int manufId;
        public Product product;

        public ProductRequest(String name, int manufId) {
            this.name = name;
            this.manufId = manufId;
        }

        @Override
        URL getURL() {
            try {
                // The name is URL-encoded as UTF-8, so spaces and symbols in part numbers are sent
                // safely.
                return new URL("http://www.parts-server.example/p.b?n=" +
                        URLEncoder.encode(name, "UTF-8") + "&m=" + manufId);
            } catch (Exception e) {
                // An encoding or URL failure is rethrown as an Error, which doInBackground catches
                // and records.
                throw new Error(e);
            }
        }

        @Override
        void received(byte[] bytes) {
            try {
                // The body is decoded as UTF-8 JSON; on any parse failure the error is only logged
                // and product stays null.
                String jsonString = new String(bytes, "UTF-8");
                JSONObject jo = new JSONObject(jsonString);
                product = new Product(jo);
                // The cache is filled here, so a fragment that later calls getProduct finds the
                // fetched product.
                ProductCache.getInstance().putProduct(product);
            } catch (Exception e) {
                Log.e("ServerTask", "error", e);
            }
        }
    }

}
