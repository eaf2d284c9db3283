/*
 * Base class for the app's activities. onCreate stores the activity in context and activity,
 * registers it with ActivityTracker, inflates getLayoutId() and fixes the orientation. It then
 * calls initView before initData, so subclasses can use their views in initData. onStop records
 * whether the process is still in the foreground. onRestart uses that record to show
 * SplashActivity again after a return from the background, unless AppState.skipSplash is set. The
 * class also provides status bar padding, a shared title bar, fragment switching and event
 * dispatch.
 */
package com.bralerix.facedesign.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bralerix.facedesign.R;
import com.bralerix.facedesign.activity.SplashActivity;

import java.util.List;

import event.EventDispatcher;
import event.EventMessage;
import manager.ActivityTracker;
import state.AppState;
import ui.ScreenUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Holds the fragment that switchFragment last made visible. It stays null until the first
     * switch.
     */
    public Fragment currentFragment;

    public final String TAG = getClass().getSimpleName();

    public Context context;
    public Activity activity;
    /**
     * onCreate reads this field, so a subclass must set it before super.onCreate runs for the
     * change to take effect.
     */
    public boolean portrait = true;
    public AppState appState;
    /**
     * Only onStop writes this field. It starts as true, so the splash screen can appear only after
     * onStop has seen the process leave the foreground.
     */
    public boolean foreground = true;

    /**
     * 事件分发器
     */
    public EventDispatcher eventDispatcher = new EventDispatcher();

    //判断当前程序是否在前台
    public boolean isAppForeground() {
        // Scans the running processes for one whose name matches this app's process and whose
        // importance is IMPORTANCE_FOREGROUND. It returns false when no such process is found.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String processName = getApplicationInfo().processName;  //进程名
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {//遍历所有进程

            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(processName)) {

                return true;//前台运行
            }

        }
        return false;
    }

    /**
     * Applies the status bar style, then stretches the view viewId to full width and to the status
     * bar height so the content below starts under the bar. For example, a 72 px status bar gives
     * a 72 px placeholder.
     */
    public void fitStatusBar(int viewId, int ignoreViewId) {
        ScreenUtils.applyStatusBar(this, ignoreViewId);
        int height = ScreenUtils.getStatusBarHeight(this);
        TextView statusBarView = findViewById(viewId);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        statusBarView.setLayoutParams(layoutParams);
    }

    /**
     * 标题栏（title_bar）：状态栏占位、标题、返回
     */
    public void initTitleBar(String title) {
        // The title_bar layout must contain R.id.layout, tv_title and iv_back. The back button
        // only calls finish().
        fitStatusBar(R.id.layout, 0);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        //不跟随系统APP字体大小
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }

    public void switchFragment(Fragment target, int containerId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // There are three cases. If a different fragment is current, it is hidden and the target
        // is added or shown. If nothing is current, the target is added. If the target is already
        // current, no transaction is committed. commitAllowingStateLoss does not throw after
        // onSaveInstanceState, but the change may then be lost when the state is restored.
        if (currentFragment != null && currentFragment != target) {
            if (!target.isAdded()) {
                ft.hide(currentFragment).add(containerId, target).commitAllowingStateLoss();
            } else {
                ft.hide(currentFragment).show(target).commitAllowingStateLoss();
            }
        } else if (currentFragment == null) {
            ft.add(containerId, target).commitAllowingStateLoss();
        }
        // This is set in every case, including when the target was already current.
        currentFragment = target;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        // Pairs with ActivityTracker.remove in onDestroy, so the tracker holds only live
        // activities.
        ActivityTracker.add(this);
        setContentView(getLayoutId());
        if (!portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityTracker.remove(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.e("AppLog", "onRestart");
        appState = AppState.getInstance();
        // skipSplash lets another screen suppress one splash round, and onStop clears it again.
        // The flag foreground is reset before startActivity so that a second restart does not
        // launch the splash screen again.
        if (!foreground && !appState.skipSplash) {
            foreground = true;
            startActivity(new Intent(this, SplashActivity.class));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // appState is null until the first onRestart, so the first onStop skips this reset.
        if (appState != null) {
            appState.skipSplash = false;
        }
        // The check runs after this activity has stopped. If another of the app's activities is
        // now in front, the process stays in the foreground, and returning here shows no splash.
        foreground = isAppForeground();
        Log.e("AppLog", " isCurrentRunningForeground  = " + foreground);
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public void dispatchEvent(EventMessage eventMessage) {
        eventDispatcher.dispatch(eventMessage);
    }

    public void releaseTracker() {
        // Clears every tracked activity at once, not only this one.
        ActivityTracker.clear();
    }
}
