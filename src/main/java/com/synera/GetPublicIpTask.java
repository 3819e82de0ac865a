package com.synera;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Finds the device's public IP and its place, then posts the device report with that location
 * through ApiClient. A failed lookup sends nothing.
 */
public class GetPublicIpTask extends AsyncTask<Void, Void, JSONObject> {

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try (InputStream in = new URL("https://ipapi.co/json/").openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("TAG", "public IP lookup failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject place) {
        if (place == null) {
            return;
        }
        try {
            Log.d("TAG", "public IP: " + place.optString("ip"));
            JSONObject postData = new JSONObject();
            postData.put("device_model", MainActivity.device_model);
            postData.put("app_version", MainActivity.app_version);
            postData.put("user_imei", MainActivity.user_imei);
            postData.put("location", place.getString("city") + ", " + place.getString("country_name"));
            ApiClient.sendDataToServer(General.context, postData);
        } catch (Exception e) {
            Log.e("TAG", "onPostExecute: " + e);
        }
    }
}
