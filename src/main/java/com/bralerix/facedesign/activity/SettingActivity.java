/*
 * Logs the user out: tapping the logout view clears every key in the user_data preferences, shows
 * a toast and closes the screen.
 */
package com.bralerix.facedesign.activity;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.bralerix.facedesign.R;
import com.bralerix.facedesign.base.BaseActivity;

/**
 * 设置：退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        initTitleBar("设置");
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * The view id is not checked because tv_logout is the only view given this listener. apply()
     * clears the in-memory values at once and writes to disk later.
     */
    @Override
    public void onClick(View v) {
        //退出登录：清除登录信息
        getSharedPreferences("user_data", Context.MODE_PRIVATE).edit().clear().apply();
        Toast.makeText(context, "已退出登录", Toast.LENGTH_SHORT).show();
        finish();
    }
}
