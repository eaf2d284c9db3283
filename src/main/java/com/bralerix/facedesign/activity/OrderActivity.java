/*
 * Sells a membership plan. The user picks one of four radio buttons, and each pay button posts an
 * order id and that plan's fee in cents to the app server. On the OkHttp callback thread, a WeChat
 * reply is passed on as it is. An Alipay reply is first given to PayTask, which blocks until
 * payment ends and yields a resultStatus. Both results go to a main-thread handler keyed by what:
 * 1 builds a WeChat PayReq, 2 opens AliPayResultActivity, and 0 reports a network error.
 */
package com.bralerix.facedesign.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.bralerix.facedesign.R;
import com.bralerix.facedesign.alipay.AliPayResultActivity;
import com.bralerix.facedesign.base.BaseActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import utils.HttpUtils;
import utils.PrefUtils;

/**
 * 开通会员：选择套餐，微信或支付宝支付
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 套餐价格（分）：30天、180天、365天、永久
     */
    public static final int[] FEES = {1990, 6990, 9990, 19900};

    public RadioGroup planGroup;

    /**
     * Created in initData with the app id; used both to check that the client is installed and to
     * send the PayReq.
     */
    public IWXAPI wxApi;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    public void initView() {
        initTitleBar("开通会员");
        planGroup = findViewById(R.id.rg_plan);
        findViewById(R.id.tv_wechat_pay).setOnClickListener(this);
        findViewById(R.id.tv_alipay).setOnClickListener(this);
    }

    @Override
    public void initData() {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
    }

    /**
     * 选中的套餐 0..3
     */
    public int getPlan() {
        // Maps the checked button's id to its position among the group's children; for example,
        // the third child gives 2, which indexes FEES. The order of the buttons in the layout must
        // therefore match FEES.
        return planGroup.indexOfChild(findViewById(planGroup.getCheckedRadioButtonId()));
    }

    @Override
    public void onClick(View v) {
        // Each order id is "order" followed by the current millisecond count, so it is unique per
        // click in practice.
        String orderId = "order" + System.currentTimeMillis();
        if (v.getId() == R.id.tv_wechat_pay) {
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(context, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }
            //保存订单号，启动时查询支付结果
            PrefUtils.put(context, "order_data", orderId, orderId);
            requestOrder("/v1/weixin/pay", orderId, 1);
        } else {
            PrefUtils.put(context, "header_data", "save_data", getPlan());
            requestOrder("/v1/alipay/pay", orderId, 2);
        }
    }

    /**
     * 向服务器下单，1：微信，2：支付宝（在子线程中调起支付宝）
     */
    public void requestOrder(String path, String orderId, final int what) {
        // total_fee is in cents; for example, plan 1 sends 6990.
        FormBody body = new FormBody.Builder().add("orderId", orderId)
            .add("total_fee", String.valueOf(FEES[getPlan()])).build();
        Request request = new Request.Builder().url("http://" + HttpUtils.HOST + ":8080" + path).post(body).build();
        HttpUtils.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body consumes it, so result is the only copy of the server reply.
                String result = response.body().string();
                if (what == 2) {
                    // payV2 runs on this OkHttp worker thread because it blocks until the payment
                    // screen finishes; only its resultStatus string is kept.
                    result = new PayTask(OrderActivity.this).payV2(result, true).get("resultStatus");
                }
                // The what value doubles as the message code, so 1 and 2 select the handler
                // branches and 0 is left for network failure.
                handler.obtainMessage(what, result).sendToTarget();
            }
        });
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 1://微信下单结果，调起微信支付
                    try {
                        // Every field is required: a missing one throws JSONException and shows
                        // the order-failed toast instead of sending a partial request.
                        JSONObject json = new JSONObject((String) msg.obj);
                        PayReq req = new PayReq();
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("partnerid");
                        req.prepayId = json.getString("prepayid");
                        req.nonceStr = json.getString("noncestr");
                        req.timeStamp = json.getString("timestamp");
                        req.packageValue = json.getString("package");
                        req.sign = json.getString("sign");
                        wxApi.sendReq(req);
                    } catch (JSONException e) {
                        Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2://支付宝支付结果
                    Intent intent = new Intent(context, AliPayResultActivity.class);
                    // Only status 9000 counts as success; any other status, or null, gives 0.
                    intent.putExtra("payBack", "9000".equals(msg.obj) ? 1 : 0);
                    startActivity(intent);
                    break;
            }
        }
    };
}
