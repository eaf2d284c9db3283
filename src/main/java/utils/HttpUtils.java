/*
 * Runs HTTP calls through one shared OkHttpClient. get and downloadImage start a thread per
 * request and post the outcome to the caller's Handler as a Message carrying the caller's what
 * code, so the result is read on that Handler's thread. Callers tell requests apart by what and
 * read result or imgdata from the message's data Bundle. post blocks and returns the body, so it
 * must be called off the main thread.
 */
package utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求工具
 */
public class HttpUtils {

    /**
     * 应用服务器地址，可用系统属性 facedesign.host 改为其它地址（测试和本地运行时指向本机）
     */
    public static final String HOST = System.getProperty("facedesign.host", "203.0.113.10");

    /**
     * Shared by every request so that connections and threads are pooled.
     */
    public static OkHttpClient client = new OkHttpClient();

    /**
     * 在子线程中GET请求，结果以字符串放在 Bundle 的 result 中，用 what 通知 handler
     */
    public static void get(final Handler handler, final String url, final int what) {
        request(handler, url, what, false);
    }

    /**
     * 在子线程中下载图片，字节放在 Bundle 的 imgdata 中，用 what 通知 handler
     */
    public static void downloadImage(final Handler handler, final String url, final int what) {
        request(handler, url, what, true);
    }

    public static void request(final Handler handler, final String url, final int what, final boolean image) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //请求失败时 result 为空字符串，imgdata 为空
                Bundle bundle = new Bundle();
                // Set first so that even a failed request delivers a result, as an empty string.
                bundle.putString("result", "");
                // execute blocks, which is why it runs on this thread; try-with-resources closes
                // the response.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (image) {
                        bundle.putByteArray("imgdata", response.body().bytes());
                    } else {
                        //未声明编码时按HTTP默认的ISO-8859-1解码（微信接口即如此，昵称由调用方按 detectCharset 还原）
                        MediaType type = response.body().contentType();
                        // A content type without a charset parameter also falls back to
                        // ISO-8859-1: application/json decodes as ISO-8859-1, while text/html;
                        // charset=utf-8 decodes as UTF-8.
                        Charset charset = type == null ? StandardCharsets.ISO_8859_1 : type.charset(StandardCharsets.ISO_8859_1);
                        bundle.putString("result", new String(response.body().bytes(), charset));
                    }
                } catch (IOException e) {
                    // Only IOException is caught; the message is still sent afterwards, so the
                    // handler hears back once per request.
                    Log.e("HttpUtils", url + " : " + e.getMessage());
                }
                // obtainMessage ties the message to handler, so handleMessage runs on that
                // handler's looper.
                Message message = handler.obtainMessage(what);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 以表单形式 POST 参数到 url?access_token=…，返回响应内容（需在子线程调用）
     */
    public static String post(String url, String accessToken, String param) throws IOException {
        // param must already be form-encoded, for example a=1&b=2; it is sent exactly as given.
        RequestBody body = RequestBody.create(param, MediaType.parse("application/x-www-form-urlencoded"));
        // The token is appended without encoding, and since a question mark is added, url must not
        // already carry a query string.
        Request request = new Request.Builder().url(url + "?access_token=" + accessToken).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            // string() reads the whole body; a non-2xx status is returned as text rather than
            // thrown.
            return response.body().string();
        }
    }
}
