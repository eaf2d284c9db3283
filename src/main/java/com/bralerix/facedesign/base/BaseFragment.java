/*
 * Fragment counterpart of BaseActivity's status bar handling. onCreate caches the host activity in
 * context and activity. fitStatusBar relies on both being set, so it only works from onCreateView
 * onward. It sizes a TextView placeholder inside the inflated view to the status bar height.
 */
package com.bralerix.facedesign.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ui.ScreenUtils;

public class BaseFragment extends Fragment {

    public Context context;

    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        activity = getActivity();
    }

    public void fitStatusBar(View container, int viewId, int ignoreViewId) {
        ScreenUtils.applyStatusBar(activity, ignoreViewId);
        int height = ScreenUtils.getStatusBarHeight(context);
        TextView statusBarView = container.findViewById(viewId);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        statusBarView.setLayoutParams(layoutParams);

    }
}
