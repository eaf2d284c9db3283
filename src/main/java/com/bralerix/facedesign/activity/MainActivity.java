/*
 * Hosts the app's four tab fragments and ties together membership checks, a full-screen ad and
 * WeChat login. On each start it re-queries every order id saved under order_data with the server,
 * and a fully successful trade writes vip_day, save_data and pay_result into header_data.
 * getVipDay then clears pay_result once the plan's period has passed. Non-members get a
 * full-screen ad shown through mHandler message 0, and a login dialog five seconds later through
 * message 8. Login runs from the popup's button through SendAuth, a getAccessToken broadcast and
 * MainHandler steps 2, 3 and 4, which chain WeChat API calls and store the avatar URL and
 * nickname.
 */
package com.bralerix.facedesign.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bralerix.facedesign.R;
import com.bralerix.facedesign.ad.ADManager;
import com.bralerix.facedesign.base.BaseActivity;
import com.bralerix.facedesign.fragment.AboutFragment;
import com.bralerix.facedesign.fragment.ClassesFragment;
import com.bralerix.facedesign.fragment.DesignFragment;
import com.bralerix.facedesign.fragment.HeaderFragment;
import com.bralerix.facedesign.widget.TabRadioButton;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import state.AppState;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.DateUtils;
import utils.HttpUtils;
import utils.PrefUtils;

import ui.LoginDialog;
import ui.LoginPopupWindow;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    public TabRadioButton mHeaderBtn;
    public TabRadioButton mClassesBtn;
    public TabRadioButton mDesignBtn;
    public TabRadioButton mAboutBtn;

    public HeaderFragment mHeaderFragment;
    public ClassesFragment mClassesFragment;
    public DesignFragment mDesignFragment;
    public AboutFragment mAboutFragment;

    /**
     * Order matters: indexes 0 to 3 must match the tab ids s, r, t and q that onClick maps to
     * them.
     */
    public List<Fragment> mFragments;

    @Override public int getLayoutId() {
        return R.layout.c;
    }

    // 广告接口
    public AppState adManager;

    /**
     * All four tab buttons share this activity as click listener, and onClick picks the fragment
     * by view id; adManager is the AppState singleton that later holds the loaded ad and its
     * cached flag.
     */
    @Override public void initView() {
        mHeaderBtn = findViewById(R.id.s);
        mClassesBtn = findViewById(R.id.r);
        mDesignBtn = findViewById(R.id.t);
        mAboutBtn = findViewById(R.id.q);

        mHeaderBtn.setOnClickListener(this);
        mClassesBtn.setOnClickListener(this);
        mDesignBtn.setOnClickListener(this);
        mAboutBtn.setOnClickListener(this);

        //广告管理初始化
        adManager = AppState.getInstance();
        initFragments();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 2 is expected to carry a picPath extra, which is handed to the design
        // fragment for display.
        if (resultCode == 2) {
            Bundle bundle = data.getExtras();
            String filePath = bundle.getString("picPath");
            mDesignFragment.showSelectedImage(filePath);
        }
    }

    public final void initFragments() {
        mFragments = new ArrayList<>();

        //首页
        mHeaderFragment = new HeaderFragment();

        //课程
        mClassesFragment = new ClassesFragment();

        //设计
        mDesignFragment = new DesignFragment();

        //关于
        mAboutFragment = new AboutFragment();

        mFragments.add(mHeaderFragment);
        mFragments.add(mClassesFragment);
        mFragments.add(mDesignFragment);
        mFragments.add(mAboutFragment);

        //默认显示首页
        int position = this.getIntent().getIntExtra("id", 0);
        // With an id extra of 0, or no extra, the home fragment goes into container b; any other
        // value adds no fragment here.
        if (position == 0) {
            currentFragment = mFragments.get(0);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.b, currentFragment);
            // Allowing state loss lets the transaction commit even if the activity's state has
            // already been saved.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override public void initData() {
        //只收本应用（WXEntryActivity）发出的授权结果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxAuthReceiver, new IntentFilter("getAccessToken"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxAuthReceiver, new IntentFilter("getAccessToken"));
        }
        // Both wxAuthReceiver and MainHandler post their steps to this handler.
        wechatHandler = new MainHandler();

        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);

        //五秒后弹框
        boolean payResult = (Boolean) PrefUtils.get(context, "header_data", "pay_result", false);
        // Non-members past a fixed cut-off get message 8, which opens the login dialog five
        // seconds later; dateToTimestamp yields seconds, hence the multiplication by 1000 to
        // compare with milliseconds.
        if (!payResult) {
            //如果当前时间大于要求的时间
            if (System.currentTimeMillis() > DateUtils.dateToTimestamp("yyyy-MM-dd", "2025-09-17") * 1000L) {
                mHandler.sendEmptyMessageDelayed(8, 5 * 1000);
            }
        }

        //加载全屏视频广告，并预先加载激励视频广告
        loadFullScreenVideoAd();
        // This preload is requested whatever the membership state.
        ADManager.getInstance().loadCSJVideoAd("946833811");
    }

    public OkHttpClient httpClient = new OkHttpClient.Builder().build();
    /**
     * Recreated empty in onStart before each query, so ids from an earlier start are not queried
     * twice.
     */
    public List<String> orderIds;

    /**
     * 查询上次的本地订单是否成功
     */
    public final void queryOrders() {
        // Every value stored in order_data is taken as an order id string; the keys are ignored.
        Map<String, ?> payData = PrefUtils.getAll(this, "order_data");
        if (payData != null && payData.size() > 0) {
            for (Map.Entry<String, ?> entry : payData.entrySet()) {
                String orderId = (String) entry.getValue();
                Log.e("debuglog", "getAll orderId = " + orderId);
                orderIds.add(orderId);
            }
        }
        // One POST per id; enqueue runs the callbacks on OkHttp's background threads, so the
        // preference writes below land later than, and off the thread of, getVipDay.
        for (String orderId : orderIds) {
            FormBody queryBody = new FormBody.Builder().add("orderId", orderId).build();
            Request queryRequest = new Request.Builder().url(
                "http://" + HttpUtils.HOST + ":8080/v1/weixin/query").post(queryBody).build();
            Call queryCall = httpClient.newCall(queryRequest);
            queryCall.enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) {
                    Log.e("debuglog", "IOException = " + e.getMessage());
                }

                @Override public void onResponse(Call call, Response response) throws IOException {
                    // Non-successful HTTP responses and network failures change no stored state.
                    if (response.isSuccessful()) {
                        try {
                            JSONObject queryJson = new JSONObject(response.body().string());
                            Log.e("debuglog", queryJson.toString());
                            String returnCode = queryJson.getString("return_code");
                            String resultCode = queryJson.getString("result_code");
                            String tradeState = queryJson.getString("trade_state");
                            //查询成功
                            if ("SUCCESS".equals(returnCode)
                                && "SUCCESS".equals(resultCode)
                                && "SUCCESS".equals(tradeState)) {
                                String totalFee = queryJson.getString("total_fee");
                                String outTradeNo = queryJson.getString("out_trade_no");
                                // Only a trade whose three codes are all SUCCESS counts; vip_day
                                // is out_trade_no with its first five characters dropped, and
                                // getVipDay later parses that rest as a millisecond timestamp.
                                String vipDay = outTradeNo.substring(5);
                                Log.e("debuglog", "vipDay === " + vipDay + "   total_fee = " + totalFee);
                                PrefUtils.put(context, "header_data", "vip_day", vipDay);
                                //判断用户使用多久版本 1月 半年 年 永久
                                if ("1990".equals(totalFee)) {
                                    PrefUtils.put(context, "header_data", "save_data", 0);
                                } else if ("6990".equals(totalFee)) {
                                    PrefUtils.put(context, "header_data", "save_data", 1);
                                } else if ("9990".equals(totalFee)) {
                                    PrefUtils.put(context, "header_data", "save_data", 2);
                                } else {
                                    PrefUtils.put(context, "header_data", "save_data", 3);
                                }
                                PrefUtils.put(context, "header_data", "pay_result", true);
                            }
                        } catch (JSONException e) {
                            // A malformed body or missing field surfaces as an unchecked exception
                            // thrown from the callback.
                            throw new RuntimeException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * 查询会员的订购时间有没有到期
     */
    public final void getVipDay() {
        // Falling back to the current time makes the elapsed time about zero, so a missing vip_day
        // never expires the membership.
        String defaultVipDay = "" + System.currentTimeMillis();
        boolean result = (boolean) PrefUtils.get(context, "header_data", "pay_result", false);
        //已经开通过vip
        if (result) {
            String vipTimeString = (String) PrefUtils.get(context, "header_data", "vip_day", defaultVipDay);
            long vipDay = Long.parseLong(vipTimeString);
            int saveData = (int) PrefUtils.get(context, "header_data", "save_data", 0);
            long now = System.currentTimeMillis();
            // Thresholds are days times 86,400,000 ms; for example save_data 0 with vipDay 31 days
            // ago gives now minus vipDay of about 2,678,400,000, above 2,592,000,000, so
            // pay_result becomes false. A save_data outside 0 to 3 changes nothing.
            switch (saveData) {
                case 0:
                    //是否超过30天
                    Log.e("debuglog", " today = " + now + "   , vipDay = " + vipDay);
                    if ((now - vipDay) > 2592000000L) {
                        PrefUtils.put(context, "header_data", "pay_result", false);
                    }
                    break;
                case 1:
                    //是否超过180天
                    if ((now - vipDay) > 15552000000L) {
                        PrefUtils.put(context, "header_data", "pay_result", false);
                    }
                    break;
                case 2:
                    //是否超过365天
                    if ((now - vipDay) > 31536000000L) {
                        PrefUtils.put(context, "header_data", "pay_result", false);
                    }
                    break;
                case 3:
                    //永久会员不会过期
                    PrefUtils.put(context, "header_data", "pay_result", true);
                    break;
            }
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Reset before queryOrders adds to it, since queryOrders never clears the list itself.
        orderIds = new ArrayList<>();
        //获取网络数据, 看服务器有没有
        queryOrders();
        // Runs straight after queryOrders returns, so it reads the membership values saved by
        // earlier runs, not by this run's pending queries.
        getVipDay();
    }

    @Override public void onDestroy() {
        // Pairs with the registration in initData.
        unregisterReceiver(wxAuthReceiver);
        super.onDestroy();
    }

    @Override public void onClick(View v) {
        // Each tab shows its fragment in container b and unchecks the other three buttons; the
        // clicked button is not touched here.
        if (v.getId() == R.id.s) {
            switchFragment(mFragments.get(0), R.id.b);
            mClassesBtn.setChecked(false);
            mDesignBtn.setChecked(false);
            mAboutBtn.setChecked(false);
        } else if (v.getId() == R.id.r) {
            switchFragment(mFragments.get(1), R.id.b);
            mHeaderBtn.setChecked(false);
            mDesignBtn.setChecked(false);
            mAboutBtn.setChecked(false);
        } else if (v.getId() == R.id.t) {
            switchFragment(mFragments.get(2), R.id.b);
            mClassesBtn.setChecked(false);
            mHeaderBtn.setChecked(false);
            mAboutBtn.setChecked(false);
        } else if (v.getId() == R.id.q) {
            switchFragment(mFragments.get(3), R.id.b);
            mClassesBtn.setChecked(false);
            mHeaderBtn.setChecked(false);
            mDesignBtn.setChecked(false);
        } else if (v.getId() == R.id.B0) {
            //微信登录
            popup.dismiss();
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(MainActivity.this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
            } else {
                final SendAuth.Req req = new SendAuth.Req();
                // The userinfo scope is what lets step 4 of MainHandler fetch the nickname and
                // avatar.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
            }
        }
    }

    /**
     * Counts ad reloads after errors; nothing here resets it, so at most five reloads happen per
     * activity instance.
     */
    public int retryCount = 0; // 重试次数

    /**
     * 加载全屏视频广告
     */
    public final void loadFullScreenVideoAd() {
        // Same gate as the login dialog: only non-members past the fixed cut-off load an ad.
        boolean result = (boolean) PrefUtils.get(context, "header_data", "pay_result", false);
        //未开通过vip
        if (!result) {
            //如果当前时间大于要求的时间
            if (System.currentTimeMillis() > DateUtils.dateToTimestamp("yyyy-MM-dd", "2025-09-17") * 1000L) {
                //加载广告
                adManager.loadFullScreenAd(context, new TTAdNative.FullScreenVideoAdListener() {
                    @Override public void onError(int code, String message) {
                        Log.e(TAG, "onError   code = " + code + "  message =" + message);
                        // An error posts message 7, which reloads and increments retryCount, so
                        // errors stop retrying once five reloads have run.
                        if (retryCount < 5) { // 设置最大重试次数
                            mHandler.sendEmptyMessage(7);
                        }
                    }

                    // Only the no-argument cached callback below marks the video cached and
                    // triggers showing.
                    @Override public void onFullScreenVideoCached(final TTFullScreenVideoAd ad) {
                        Log.e(TAG, "onFullScreenVideoCached");
                    }

                    @Override public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        Log.e(TAG, "onFullScreenVideoAdLoad");
                        // Kept on the shared AppState so message 0 can show it.
                        adManager.fullScreenVideoAd = ad;
                    }

                    @Override public void onFullScreenVideoCached() {
                        Log.e(TAG, "onFullScreenVideoCached");
                        adManager.videoCached = true;
                        // Showing starts as soon as caching finishes, with no user action.
                        mHandler.sendEmptyMessage(0);
                    }
                });
            }
        }
    }

    //显示弹窗
    public final void showLoginDialog() {
        LoginDialog login = new LoginDialog(context, new LoginDialog.LoginListener() {
            @Override public void onLoginSelected(Dialog dialog) {
                // loginType 1 tells MainHandler step 4 to open the order page once WeChat login
                // completes.
                PrefUtils.put(context, "user_data", "loginType", 1);
                String nickname = (String) PrefUtils.get(context, "user_data", "nickname", "");
                // An empty stored nickname means no WeChat login yet, so the login popup appears;
                // otherwise the order page opens directly.
                if (TextUtils.isEmpty(nickname)) {
                    popup = new LoginPopupWindow(MainActivity.this, MainActivity.this);
                    popup.showAtLocation(MainActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override public void onDismiss() {
                            // Resets the window background alpha to 1 once the popup closes.
                            popup.setBackgroundAlpha(MainActivity.this, 1f);
                        }
                    });
                } else {
                    Intent intent = new Intent(MainActivity.this, OrderActivity.class);
                    startActivity(intent);
                }
            }
        });
        login.show();
    }

    //弹窗
    public LoginPopupWindow popup;

    //处理消息
    public Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The ad shows only when it is both loaded and cached; otherwise the user sees
                    // a toast.
                    if (adManager.fullScreenVideoAd != null && adManager.videoCached) {
                        adManager.fullScreenVideoAd.showFullScreenVideoAd(MainActivity.this,
                            TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                    } else {
                        Toast.makeText(context, "请先加载广告", Toast.LENGTH_SHORT).show();
                    }
                    // Closing the ad drops the reference, so a later message 0 shows the toast
                    // instead of replaying a used ad.
                    if (adManager.fullScreenVideoAd != null) {
                        adManager.fullScreenVideoAd.setFullScreenVideoAdInteractionListener(
                            new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                @Override public void onAdShow() {

                                }

                                @Override public void onAdVideoBarClick() {

                                }

                                @Override public void onAdClose() {
                                    adManager.fullScreenVideoAd = null;
                                }

                                @Override public void onVideoComplete() {

                                }

                                @Override public void onSkippedVideo() {

                                }
                            });
                    }
                    break;
                case 7:
                    //重新加载
                    loadFullScreenVideoAd();
                    // Counted after the reload call; its error arrives later through the listener,
                    // which checks the new count.
                    retryCount++;
                    break;
                case 8:
                    //五秒后开始
                    showLoginDialog();
                    break;
            }
        }
    };

    //微信接口
    public IWXAPI wxApi;

    //处理微信登录的网络请求结果
    public class MainHandler extends Handler {
        @Override public void handleMessage(Message msg) {
            int what = msg.what;
            Bundle bundle = msg.getData();
            try {
                // Step 2 checks the token with sns/auth: errcode 0 goes straight to the userinfo
                // fetch (step 4), any other code refreshes the token first (step 3).
                if (what == 2) {
                    JSONObject json = new JSONObject(bundle.getString("result"));
                    int errcode = json.getInt("errcode");
                    Log.e("debuglog", "errcode = " + errcode);
                    if (errcode == 0) {
                        HttpUtils.get(wechatHandler, String.format(
                                "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                                accessToken, openId), 4);
                    } else {
                        HttpUtils.get(wechatHandler, String.format(
                            "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
                            "YOUR_WECHAT_AUTH_APP_ID", refreshToken), 3);
                    }
                } else if (what == 3) {
                    // Step 3 overwrites all four login fields from the refresh response, then
                    // fetches userinfo with the new token.
                    JSONObject json = new JSONObject(bundle.getString("result"));
                    openId = json.getString("openid");
                    accessToken = json.getString("access_token");
                    refreshToken = json.getString("refresh_token");
                    scope = json.getString("scope");
                    HttpUtils.get(wechatHandler, String.format(
                        "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                        accessToken, openId), 4);
                } else if (what == 4) {
                    try {
                        JSONObject userInfo = new JSONObject(bundle.getString("result"));
                        Log.e("debuglog", "json = " + userInfo);
                        //头像
                        String headImgUrl = userInfo.getString("headimgurl");
                        PrefUtils.put(context, "user_data", "headimgurl", headImgUrl);
                        // The avatar bytes come back as step 5.
                        HttpUtils.downloadImage(wechatHandler, headImgUrl, 5);
                        // detectCharset returns the first candidate whose round trip keeps the
                        // text unchanged; a plain ASCII nickname resolves to GB2312, and encoding
                        // then decoding with GB2312 leaves it as is.
                        String nickNameCode = detectCharset(userInfo.getString("nickname"));
                        //按ISO-8859-1解码的是UTF-8字节，还原之；其余编码下已是原文
                        String nickname =
                            new String(userInfo.getString("nickname").getBytes(nickNameCode),
                                "ISO-8859-1".equals(nickNameCode) ? "utf-8" : nickNameCode);

                        // A non-empty saved nickname is what showLoginDialog takes as being logged
                        // in.
                        PrefUtils.put(context, "user_data", "nickname", nickname);
                        //通知界面显示用户信息
                        sendBroadcast(new Intent("showUser"));

                        //登录类型为1时跳转到订单页
                        int loginType =
                            (int) PrefUtils.get(context, "user_data", "loginType", 0);
                        // Only a login started from the dialog, which set loginType to 1, moves on
                        // to the order page.
                        if (loginType == 1) {
                            Intent intent = new Intent(MainActivity.this, OrderActivity.class);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        // 解析失败时忽略
                    } catch (UnsupportedEncodingException e) {
                        // 编码不支持时忽略
                    }
                } else if (what == 5) {
                    byte[] data = bundle.getByteArray("imgdata");
                    if (data != null) {
                        BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                } else if (what == 90) {
                    // Message 90 is sent by wxAuthReceiver when the broadcast lacks an access
                    // token or openId.
                    Log.e("debuglog", "code未获取");
                }
            } catch (JSONException e) {
                // 解析失败时忽略
            }
        }
    }

    public MainHandler wechatHandler;// 接收网络请求结果
    /**
     * Shared by wxAuthReceiver and MainHandler: the receiver fills them first, and step 3 replaces
     * them after a token refresh.
     */
    public String openId, accessToken, refreshToken, scope;

    /**
     * Reads the login result from the getAccessToken broadcast and starts step 2 only when both
     * the token and openId are present.
     */
    public BroadcastReceiver wxAuthReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            openId = intent.getStringExtra("openId");
            accessToken = intent.getStringExtra("accessToken");
            refreshToken = intent.getStringExtra("refreshToken");
            scope = intent.getStringExtra("scope");

            if (accessToken != null && openId != null) {
                HttpUtils.get(wechatHandler, String.format(
                        "https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s",
                        accessToken, openId), 2);
            } else {
                wechatHandler.sendEmptyMessage(90);
            }
        }
    };

    /**
     * 检测输入字符串的编码格式
     */
    public static String detectCharset(String input) {
        String[] charsets =
                {"GB2312", "ISO-8859-1", "UTF-8", "GBK", "Big5", "UTF-16LE", "Shift_JIS",
                        "EUC-JP"};
        String charset = "";

        for (String tempCharset : charsets) {
            try {
                if (input.equals(new String(input.getBytes(tempCharset), tempCharset))) {
                    charset = tempCharset;
                    break;
                }
            } catch (Exception e) {
                // 不支持的编码则跳过
            }
        }
        return charset;
    }
}
