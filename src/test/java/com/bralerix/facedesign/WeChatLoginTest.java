/*
 * Tests WeChat login from the four places that offer it: the VIP prompt dialog, the header tab's
 * login area, the design tab's generate button and the about tab's login link. answerFromWeChat
 * imitates the client's reply by sending a SendAuth response through the OpenSDK channel and
 * setting up WXEntryActivity with the intent that results. MainActivity then fetches tokens and
 * user info and stores nickname and headimgurl in user_data. The tests cover a missing client,
 * success with a token refresh, a UTF-8 nickname and a cancelled login.
 */
package com.bralerix.facedesign;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralerix.facedesign.activity.MainActivity;
import com.bralerix.facedesign.activity.OrderActivity;
import com.bralerix.facedesign.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.Supplier;

public class WeChatLoginTest extends AppTest {

    /** Plays the WeChat client: hands WXEntryActivity its answer through the OpenSDK's channel. */
    static void answerFromWeChat(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode and code are what the entry activity reads; code is null for a cancelled login.
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send starts an activity intent, and the next line builds WXEntryActivity from that
        // intent so it handles the response.
        MMessageActV2.send(app(), args);
        Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).setup();
    }

    /** Opens each caller's login popup and presses its WeChat button. */
    static void pressWeChatEverywhere(MainActivity main, Runnable check) {
        // Order matters: each step reaches the next caller from the screen the previous step left,
        // ending on the about tab, and every popup must carry the B0 button.
        main.showLoginDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay).performClick();
        press(main.popup, check);
        click(main, R.id.rl_login_area);
        press(main.mHeaderFragment.loginPopup, check);
        click(main, R.id.t);
        click(main, R.id.tv_generate_header);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay).performClick();
        press(main.mDesignFragment.loginPopup, check);
        click(main, R.id.q);
        click(main, R.id.go_login);
        press(main.mAboutFragment.loginPopup, check);
    }

    static void press(PopupWindow popup, Runnable check) {
        popup.getContentView().findViewById(R.id.B0).performClick();
        // Pressing B0 must dismiss the popup before the check runs.
        assertFalse(popup.isShowing());
        check.run();
    }

    @Test
    public void theWeChatButtonNeedsTheClientThenSendsTheAuthRequest() throws Exception {
        MainActivity main = startMain();
        pressWeChatEverywhere(main, () -> assertEquals("您的设备未安装微信客户端", toast()));
        installWeChat();
        pressWeChatEverywhere(main, () -> {
            Intent request = nextStarted();
            assertEquals("com.tencent.mm", request.getComponent().getPackageName());
            assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        });
    }

    @Test
    public void theAnswerLogsTheUserInEverywhereAndGoesOnToTheOrder() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.q);
        // loginType 1 makes a successful login continue to OrderActivity, which the end of the
        // test checks.
        pref("user_data", "loginType", 1);
        answerFromWeChat(BaseResp.ErrCode.ERR_OK, "code-1");
        await(() -> pref("user_data", "nickname") != null);
        String nickname = (String) pref("user_data", "nickname");
        assertTrue(nickname.startsWith("微信用户"));
        assertTrue(((String) pref("user_data", "headimgurl")).startsWith("https://api.weixin.qq.com/headimg/o"));
        // Running the looper lets the nickname view update before its text is read.
        idle(0);
        assertEquals(nickname, ((TextView) view(main, R.id.nickname)).getText().toString());
        assertEquals(OrderActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a token that no longer passes the check is refreshed before the user info is fetched
        String refreshToken = main.refreshToken;
        // Clearing user_data makes the later nickname wait depend on a new fetch.
        app().getSharedPreferences("user_data", 0).edit().clear().commit();
        // An access token of "expired" fails the check, so the refresh token must be used, and
        // both stored tokens must then be replaced.
        main.sendBroadcast(new Intent("getAccessToken").putExtra("openId", main.openId)
            .putExtra("accessToken", "expired").putExtra("refreshToken", refreshToken));
        await(() -> pref("user_data", "nickname") != null);
        assertNotEquals("expired", main.accessToken);
        assertNotEquals(refreshToken, main.refreshToken);
    }

    @Test
    public void aNicknameThatCameAsUtf8IsKept() throws Exception {
        MainActivity main = startMain();
        // Message 4 carries the user-info JSON under the result key, and the Chinese nickname must
        // reach user_data unchanged.
        Message answer = main.wechatHandler.obtainMessage(4);
        answer.getData().putString("result", "{\"headimgurl\":\"https://api.weixin.qq.com/headimg/o\",\"nickname\":\"小明\"}");
        answer.sendToTarget();
        idle(0);
        assertEquals("小明", pref("user_data", "nickname"));
    }

    @Test
    public void aDeclinedLoginReachesMainWithoutAToken() throws Exception {
        MainActivity main = startMain();
        answerFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        idle(0);
        // A cancelled answer only logs under debuglog and leaves accessToken null.
        assertTrue(ShadowLog.getLogsForTag("debuglog").stream().anyMatch(log -> log.msg.equals("code未获取")));
        assertNull(main.accessToken);
    }
}
