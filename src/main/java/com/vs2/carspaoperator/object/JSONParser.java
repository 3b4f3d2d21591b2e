package com.vs2.carspaoperator.object;

import android.content.ContentValues;
import android.content.Context;

import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Calls the backend and returns its answer as a JSONObject, or null when the call fails or the
 * answer is not a JSON object.
 *
 * When the system property "carspa.api" is set (for example http://127.0.0.1:8080), the scheme
 * and host of every URL are replaced by it; unset, each URL is used as written.
 */
public class JSONParser {
    private static final String TAG = "JSONParser";
    private static final OkHttpClient client = new OkHttpClient();

    public JSONParser() {
    }

    public JSONParser(Context context) {
    }

    /**
     * Method 2 posts the values as a form; any other method gets the URL. A value that is null is
     * left out. userColonPassword ("user:password") is sent as HTTP Basic authorisation.
     */
    public JSONObject getJSONFromUrl(String url, int method, ContentValues values, String userColonPassword) {
        Request.Builder request = new Request.Builder().url(resolve(url));
        if (method == 2) {
            FormBody.Builder form = new FormBody.Builder();
            for (String key : values.keySet()) {
                if (values.get(key) != null) {
                    form.add(key, String.valueOf(values.get(key)));
                }
            }
            request.post(form.build());
        }
        String[] credentials = userColonPassword.split(":", 2);
        request.header("Authorization", Credentials.basic(credentials[0], credentials[1]));
        return execute(request.build());
    }

    public JSONObject sendHttpPostNew(String url, MultipartBody body) {
        return execute(new Request.Builder().url(resolve(url)).post(body).build());
    }

    public static JSONObject sendHttpGet(String url) {
        return execute(new Request.Builder().url(resolve(url)).build());
    }

    static String resolve(String url) {
        String api = System.getProperty("carspa.api");
        if (api == null || api.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[a-zA-Z]+://[^/]+", api.replaceAll("/+$", ""));
    }

    private static JSONObject execute(Request request) {
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            Logcat.e(TAG, request.url() + ": " + e);
            return null;
        }
    }
}
