/*
 * Shows one avatar image full screen, loaded by Glide from the headerPath extra. Tapping the
 * picture closes the screen. Tapping save downloads the image into the app's external files
 * directory and inserts it into the system gallery. Download callbacks arrive on a background
 * thread, so each result is passed as a message code to a handler made on the main thread: 1 means
 * saved and 2 means failed, and each shows a toast.
 */
package com.bralerix.facedesign.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bralerix.facedesign.R;
import com.bralerix.facedesign.base.BaseActivity;
import com.bralerix.facedesign.util.DownloadUtil;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 头像大图，点击关闭，可保存到相册
 */
public class HeaderActivity extends BaseActivity implements View.OnClickListener {

    public ImageView headerView;
    public String headerPath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_header;
    }

    @Override
    public void initView() {
        headerView = findViewById(R.id.iv_pic);
        // The image and the save button share one listener, and onClick tells them apart by id.
        headerView.setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // saveHeader reuses headerPath as both the download URL and the source of the saved file
        // name.
        headerPath = getIntent().getStringExtra("headerPath");
        Glide.with(context).load(headerPath).into(headerView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_save) {
            saveHeader();
        } else {
            finish();
        }
    }

    /**
     * 下载头像并保存到系统相册
     */
    public void saveHeader() {
        // The last path segment becomes the file name; for example, a path ending in /img/a1.jpg
        // is saved as header/a1.jpg.
        String name = Uri.parse(headerPath).getLastPathSegment();
        DownloadUtil.get().download(headerPath, getExternalFilesDir(null) + File.separator + "header", name,
            new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    try {
                        // Copies the downloaded file into MediaStore with its file name as the
                        // title. FileNotFoundException is the only checked failure, and it maps to
                        // code 2.
                        MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                        handler.sendEmptyMessage(1);
                    } catch (FileNotFoundException e) {
                        handler.sendEmptyMessage(2);
                    }
                }

                @Override
                public void onDownloading(int progress) {

                }

                @Override
                public void onDownloadFailed(Exception e) {
                    handler.sendEmptyMessage(2);
                }
            });
    }

    /**
     * Created on the thread that constructs the activity, so handleMessage runs there and can show
     * toasts. Any code other than 1 shows the failure toast.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                Toast.makeText(context, "已保存系统相册", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
