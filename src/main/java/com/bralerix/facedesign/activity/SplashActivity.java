/*
 * Shows the splash layout for one second, then opens MainActivity only if this activity is the
 * root of its task, and always finishes itself.
 */
package com.bralerix.facedesign.activity;

import android.content.Intent;
import android.os.Handler;

import com.bralerix.facedesign.R;
import com.bralerix.facedesign.base.BaseActivity;

/**
 * 开屏页
 */
public class SplashActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // A Handler created here posts to the main thread, so the runnable runs there after 1000
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //启动时进入首页；从后台回来时打开的开屏页直接关闭，回到原来的界面
                if (isTaskRoot()) {
                    startActivity(new Intent(context, MainActivity.class));
                }
                finish();
            }
        }, 1000);
    }
}
