/*
 * Fetches an OAuth access token with the client-credentials grant: it sends the two keys as query
 * parameters and reads access_token from the JSON reply.
 */
package auth;

import android.util.Log;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;
import utils.HttpUtils;

/**
 * 获取百度AI的 access_token（client_credentials 方式），需在子线程调用
 */
public class AccessTokenProvider {

    public static final String API_KEY = "YOUR_BAIDU_API_KEY";
    public static final String SECRET_KEY = "YOUR_BAIDU_SECRET_KEY";

    public static String getAccessToken() {
        String url = "https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials&client_id="
            + API_KEY + "&client_secret=" + SECRET_KEY;
        // execute() blocks, so callers must be off the main thread; try-with-resources closes the
        // response.
        try (Response response = HttpUtils.client.newCall(new Request.Builder().url(url).build()).execute()) {
            return new JSONObject(response.body().string()).getString("access_token");
        } catch (Exception e) {
            Log.e("AccessTokenProvider", "getAccessToken: " + e.getMessage());
            // Any failure, whether network, body or a missing field, returns null, so callers must
            // check for it.
            return null;
        }
    }
}
