/*
 * Receives WeChat SDK callbacks and, after a successful login authorization, exchanges the
 * returned code for tokens over HTTP. onCreate and onNewIntent both hand the incoming intent to
 * the SDK, which calls back onReq or onResp. onResp starts HttpUtils.get, whose result comes back
 * on the main thread through handler with what 1. Every path ends by broadcasting a getAccessToken
 * intent and finishing the activity. Listeners tell success from failure only by whether the token
 * extras are present.
 */
package com.bralerix.facedesign.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtils;

/**
 * 微信登录回调：用授权码换取 access_token，发送 getAccessToken 广播
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per activity instance and reused by onNewIntent, so it must exist before
        // any intent is handled.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest delivery.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not acted on; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an OK authorization response carries a usable code; cancelled or denied logins and
        // other response types take the else branch.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) resp).code;
            // The call runs on a worker thread, so the activity stays open until handler receives
            // what 1 and finishes it.
            HttpUtils.get(handler, String.format(
                "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code), 1);
        } else {
            //授权失败，不带token通知
            sendBroadcast(new Intent("getAccessToken"));
            finish();
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Intent intent = new Intent("getAccessToken");
            try {
                // HttpUtils puts an empty string in result when the request fails, which makes
                // JSONObject throw; a failure therefore lands in the catch and the broadcast goes
                // out with no extras.
                JSONObject json = new JSONObject(msg.getData().getString("result"));
                // optString with a null fallback leaves an extra null when its key is missing, for
                // example in a reply without openid.
                intent.putExtra("openId", json.optString("openid", null));
                intent.putExtra("accessToken", json.optString("access_token", null));
                intent.putExtra("refreshToken", json.optString("refresh_token", null));
                intent.putExtra("scope", json.optString("scope", null));
            } catch (JSONException e) {
                // 解析失败时不带token通知
            }
            // Sent in every case, so the waiting screen is always notified whether or not tokens
            // were found.
            sendBroadcast(intent);
            finish();
        }
    };
}
