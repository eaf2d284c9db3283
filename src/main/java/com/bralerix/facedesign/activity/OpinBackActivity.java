/*
 * Shows a feedback screen: the submit button only thanks the user with a toast and closes, and the
 * close icon just finishes the activity; no input is read or sent here.
 */
package com.bralerix.facedesign.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.facedesign.R;
import com.bralerix.facedesign.base.BaseActivity;

public class OpinBackActivity extends BaseActivity implements View.OnClickListener {

    public TextView tvSubmit;

    public ImageView ivClose;

    @Override public int getLayoutId() {
        return R.layout.d;
    }

    @Override public void initView() {
        fitStatusBar(R.id.p0,0);
        tvSubmit = findViewById(R.id.a);
        tvSubmit.setOnClickListener(this);

        ivClose = findViewById(R.id.d);
        ivClose.setOnClickListener(this);
    }

    @Override public void initData() {

    }

    @Override public void onClick(View v) {
        // Both buttons end the activity; submitting adds only the thank-you toast.
        if (v.getId() == R.id.a) {
            Toast.makeText(context, "感谢您的宝贵意见", Toast.LENGTH_SHORT).show();
            finish();
        } else if (v.getId() == R.id.d) {
            finish();
        }
    }
}
