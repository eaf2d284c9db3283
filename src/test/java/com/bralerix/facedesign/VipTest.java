/*
 * Exercises the VIP purchase paths: OrderActivity with WeChat Pay and Alipay, the Alipay result
 * screen, the check of stored orders at start-up, and plan expiry. markPaid marks an order paid at
 * the local billing endpoint. MainActivity.queryOrders must then find that order and write
 * pay_result, save_data (the plan index) and vip_day into header_data. getVipDay later sets
 * pay_result to false once a plan's days have run out.
 */
package com.bralerix.facedesign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.facedesign.activity.MainActivity;
import com.bralerix.facedesign.activity.OrderActivity;
import com.bralerix.facedesign.alipay.AliPayResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class VipTest extends AppTest {

    /** The test's own call at the billing stand-in: the order was paid. */
    static void markPaid(String orderId, int fee) throws Exception {
        // Sends orderId and total_fee as a form body; any response other than 200 fails the test
        // at once.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/test/weixin/paid").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("orderId=" + orderId + "&total_fee=" + fee).getBytes());
        }
        assertEquals(200, c.getResponseCode());
    }

    static OrderActivity orderWith(int plan, int payButton) throws Exception {
        // The servers must be running before the order screen is built and a plan is chosen.
        StartApp.startServers();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
        order.findViewById(plan).performClick();
        order.findViewById(payButton).performClick();
        return order;
    }

    @Test
    public void weChatPayNeedsTheClientThenSendsTheBackendsOrder() throws Exception {
        OrderActivity order = orderWith(R.id.plan_1, R.id.tv_wechat_pay);
        assertEquals("您的设备未安装微信客户端", toast());
        // Without the client no order is stored.
        assertTrue(app().getSharedPreferences("order_data", 0).getAll().isEmpty());

        installWeChat();
        order.findViewById(R.id.tv_wechat_pay).performClick();
        // order_data holds a single entry whose key and value are both the order id, so the one
        // value read back is the id.
        String orderId = (String) app().getSharedPreferences("order_data", 0).getAll().values().iterator().next();
        assertEquals(orderId, pref("order_data", orderId));
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent pay = nextStarted();
        assertEquals("com.tencent.mm", pay.getComponent().getPackageName());
        assertTrue(pay.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
    }

    @Test
    public void alipayStoresThePlanAndShowsTheUnpaidResult() throws Exception {
        orderWith(R.id.plan_2, R.id.tv_alipay);
        // Choosing plan_2 stores plan index 2 in save_data before payment starts.
        assertEquals(2, pref("header_data", "save_data"));
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent result = nextStarted();
        assertEquals(AliPayResultActivity.class.getName(), result.getComponent().getClassName());
        // payBack 0 marks the result as unpaid.
        assertEquals(0, result.getIntExtra("payBack", -1));
    }

    @Test
    public void thePayResultScreenStoresAndShowsTheResult() {
        long before = System.currentTimeMillis();
        AliPayResultActivity paid = Robolectric.buildActivity(AliPayResultActivity.class,
            new Intent().putExtra("payBack", 1)).setup().get();
        assertEquals(true, pref("header_data", "pay_result"));
        // vip_day is stored as a string of milliseconds no earlier than the test's start.
        assertTrue(Long.parseLong((String) pref("header_data", "vip_day")) >= before);
        assertEquals("支付成功", ((TextView) paid.findViewById(R.id.success_text)).getText().toString());
        assertEquals(R.mipmap.pay_success, shadowOf(((ImageView) paid.findViewById(R.id.success_icon)).getDrawable()).getCreatedFromResId());

        AliPayResultActivity failed = Robolectric.buildActivity(AliPayResultActivity.class,
            new Intent().putExtra("payBack", 0)).setup().get();
        assertEquals(false, pref("header_data", "pay_result"));
        assertEquals("支付失败", ((TextView) failed.findViewById(R.id.success_text)).getText().toString());
        assertEquals(R.mipmap.pay_fail, shadowOf(((ImageView) failed.findViewById(R.id.success_icon)).getDrawable()).getCreatedFromResId());
        failed.findViewById(R.id.close_activity).performClick();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void storedOrdersAreCheckedOnStartAndAPaidOneGrantsItsPlan() throws Exception {
        pref("order_data", "order1700000000000", "order1700000000000");
        MainActivity main = startMain();
        // The real sleep gives the background order query time to finish before the looper runs
        // its answer; the order was never marked paid, so pay_result stays unset.
        Thread.sleep(500);
        idle(0);
        assertNull(pref("header_data", "pay_result"));

        // fees[i] is the amount paid for plan i, so the plan the app grants must equal the loop
        // index.
        int[] fees = {1990, 6990, 9990, 19900};
        for (int plan = 0; plan < fees.length; plan++) {
            String orderId = "order" + (1700000000000L + plan);
            app().getSharedPreferences("order_data", 0).edit().clear().putString(orderId, orderId).commit();
            app().getSharedPreferences("header_data", 0).edit().clear().commit();
            markPaid(orderId, fees[plan]);
            main.orderIds = new ArrayList<>();
            main.queryOrders();
            await(() -> pref("header_data", "pay_result") != null);
            assertEquals(plan, pref("header_data", "save_data"));
            // vip_day comes from the order id: substring(5) drops the prefix "order", so
            // order1700000000002 gives 1700000000002.
            assertEquals(orderId.substring(5), pref("header_data", "vip_day"));
        }
    }

    @Test
    public void eachPlanEndsAfterItsDaysAndThePermanentOneNever() throws Exception {
        MainActivity main = startMain();
        long day = 86400000L;
        // Plan lengths in days; plan 3 is the permanent one, and the test expects it never to end.
        long[] days = {30, 180, 365, 100000};
        for (int plan = 0; plan < days.length; plan++) {
            for (long margin : new long[]{-60000, 60000}) {
                pref("header_data", "save_data", plan);
                pref("header_data", "pay_result", true);
                // The start is set one minute either side of expiry. For plan 0 with margin
                // -60000, the start lies 30 days and one minute ago, so the plan has ended; with
                // +60000 it still has a minute left.
                pref("header_data", "vip_day", "" + (System.currentTimeMillis() - days[plan] * day + margin));
                main.getVipDay();
                // pay_result may stay true only for plan 3 or for a plan that has not yet run out.
                assertEquals(plan == 3 || margin > 0, pref("header_data", "pay_result"));
            }
        }
    }
}
