/*
 * Shows the outcome of a payment. initData reads the integer extra "payBack", which defaults to 0,
 * and posts it as the message code to resultHandler. Code 1 stores a paid flag and a timestamp
 * under "header_data" and shows the success icon and text. Code 0 stores an unpaid flag and shows
 * the failure icon. Any other code leaves the screen and the preferences unchanged.
 */
package com.bralerix.facedesign.alipay;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bralerix.facedesign.R;
import com.bralerix.facedesign.base.BaseActivity;

import utils.PrefUtils;

public class AliPayResultActivity extends BaseActivity implements View.OnClickListener{

    public ImageView statusIcon;
    public ImageView closeView;
    public TextView statusText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_result;
    }

    @Override
    public void initView() {
        // R.id.layout in activity_pay_result must be a TextView, because fitStatusBar assigns the
        // found view to one.
        fitStatusBar(R.id.layout, 0);
        statusIcon = findViewById(R.id.success_icon);
        statusText = findViewById(R.id.success_text);
        closeView = findViewById(R.id.close_activity);
        closeView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        //接收传过来的支付结果
        int payResult = getIntent().getIntExtra("payBack",0);
        //根据支付结果，更改界面相应的图标和文本信息
        resultHandler.sendEmptyMessage(payResult);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_activity) {
            finish();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and may touch views.
     */
    public Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1://支付成功
                    PrefUtils.put(context, "header_data", "pay_result", true);
                    // Stores the current epoch milliseconds as a String, not a long, so anything
                    // that reads "vip_day" has to parse it.
                    PrefUtils.put(context, "header_data", "vip_day", "" + System.currentTimeMillis());
                    statusIcon.setImageResource(R.mipmap.pay_success);
                    statusText.setText("支付成功");
                    Toast.makeText(AliPayResultActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                    break;
                case 0://支付失败
                    PrefUtils.put(context, "header_data", "pay_result", false);
                    statusIcon.setImageResource(R.mipmap.pay_fail);
                    statusText.setText("支付失败");
                    Toast.makeText(AliPayResultActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
