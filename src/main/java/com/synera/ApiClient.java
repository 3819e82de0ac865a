package com.synera;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Static helper that posts a JSON body to the app-log endpoint; it keeps the app's one request queue.
 */
public class ApiClient {
    private static final String BASE_URL = "https://shop-host.example/";
    private static final String ENDPOINT = "wp-json/appsite/v1/update-app-log/";
    private static RequestQueue requestQueue;

    /** The Volley queue that every server call of the app shares, made on first use. */
    static RequestQueue queue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public static void sendDataToServer(Context context, JSONObject jsonObject) {
        RequestQueue queue = queue(context);

        // ساخت URL نهایی
        String url = BASE_URL + ENDPOINT;

        // The body goes out as JSON with POST; a null jsonObject sends the request with no body.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only logged: nothing is returned to the caller, so success and failure
                        // both end here.
                        Log.d("Volley", "Response: " + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", "Error: " + error.toString());
                    }
                }
        );

        // Asynchronous: this returns before the server answers.
        queue.add(request);
    }
}
