/*
 * Shows one wallpaper full screen: a page address arrives in the intent, a background thread
 * fetches that HTML page, and the image URL pulled from it is loaded into ivPic with Glide. A long
 * press offers save to gallery, set as wallpaper or share. After a fixed cutoff time, each of
 * these first goes through a prompt dialog and a rewarded video ad, and the download starts only
 * when the ad closes. Background results reach the UI through mHandler, whose message codes 1 to 5
 * each map to one UI update. downLoadPath is written by getPicUrl and read by every download, so
 * it stays null until the page has been parsed.
 */
package com.bralerix.facedesign.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;
import com.bralerix.facedesign.R;
import com.bralerix.facedesign.ad.ADManager;
import com.bralerix.facedesign.base.BaseActivity;
import utils.DateUtils;
import com.bralerix.facedesign.util.DownloadUtil;
import com.bralerix.facedesign.widget.BottomDialog1;
import widget.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PicActivity extends BaseActivity {
    private ImageView ivPic;
    private RelativeLayout rlShow;
    /**
     * Address of the HTML page holding the wallpaper, not of the image itself; it is read from the
     * "picPath" intent extra.
     */
    private String picPath;
    /**
     * Base name for the downloaded file; ".jpg" is appended, and the result also becomes the
     * gallery title when saving.
     */
    private String picName;
    /**
     * Image URL found in the page by getPicUrl; null until that background parse finishes.
     */
    private String downLoadPath;
    private LoadingDialog loadingView;
    public static final String TAG = "ADManager";
    /**
     * Fetched from the ADManager singleton each time showAd runs; the ad callbacks use it to
     * reload the video.
     */
    private ADManager manager;
    private int type = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays the content out at full screen and hides the status bar while the picture is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The permission request is asynchronous, so onCreate continues without waiting for the
        // user's answer.
        verifyStoragePermissions(this);

    }

    @Override
    public void initView() {
        rlShow = findViewById(R.id.rl_show);
        ivPic = findViewById(R.id.iv_pic);
        // Stays visible until handler message 5 arrives with the parsed image URL, so initView
        // must have created it before that message is handled.
        loadingView = new LoadingDialog(this, R.style.CustomDialog);
        loadingView.show();

        ivPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BottomDialog1 dialog = new BottomDialog1(context, R.style.ShareDialog);
                dialog.setOnEditListener(new BottomDialog1.EditListener() {


                    @Override
                    public void save() {
                        dialog.dismiss();
                        type = 1;
                        // dateToTimestamp yields seconds, hence the multiplication by 1000 to
                        // compare with currentTimeMillis; before the cutoff the download runs at
                        // once, after it the ad prompt comes first.
                        if (System.currentTimeMillis() > DateUtils.dateToTimestamp("yyyy-MM-dd", "2021-12-11") * 1000L) {
                            showAdDialog(1);
                        } else {
                            downLoadPic(1, picName, downLoadPath);
                        }

                    }

                    @Override
                    public void set() {
                        dialog.dismiss();
                        type = 2;
                        if (System.currentTimeMillis() > DateUtils.dateToTimestamp("yyyy-MM-dd", "2021-12-11") * 1000L) {
                            // Same cutoff rule as save, with 2 routing the finished download to
                            // the wallpaper branch.
                            showAdDialog(2);
                        } else {
                            downLoadPic(2, picName, downLoadPath);
                        }

                    }


                    @Override
                    public void share() {
                        dialog.dismiss();
                        type = 3;
                        if (System.currentTimeMillis() > DateUtils.dateToTimestamp("yyyy-MM-dd", "2021-12-11") * 1000L) {
                            // Same cutoff rule, with 3 routing the finished download to sharePic.
                            showAdDialog(3);
                        } else {
                            downLoadPic(3, picName, downLoadPath);
                        }

                    }
                });

                dialog.show();
                // Returning true consumes the long press, so lifting the finger does not also
                // click and close the screen.
                return true;
            }
        });

        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A short tap anywhere on the picture closes the screen.
                finish();
            }
        });
        // Hides rlShow after 3000 ms, whether or not the image has finished loading.
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * 显示广告提示弹窗
     *
     * @param videoType 下载方式 1：保存  2：设置   3：分享
     */
    private void showAdDialog(int videoType) {
        Dialog aDialog = new Dialog(context);
        aDialog.setContentView(R.layout.dialog_ad1);
        // Outside taps cannot dismiss it, so tv_look is the only way forward; a back press still
        // cancels it by the Dialog default, and then nothing is downloaded.
        aDialog.setCanceledOnTouchOutside(false);
        TextView viewLook = aDialog.findViewById(R.id.tv_look);
        viewLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDialog.dismiss();
                showAd(videoType);
            }
        });
        aDialog.show();
    }

    /**
     * 显示穿山甲激励视频广告
     *
     * @param videoType 下载方式 1：保存  2：设置   3：分享
     */
    private void showAd(int videoType) {
        manager = ADManager.getInstance();
        // All three must hold: loaded flag, non-null ad and a ready ad. Otherwise only the else
        // branch logs, and the user gets no download and no message.
        if (manager.loadSuccess && manager.mttRewardAd != null && manager.mttRewardAd.isReady()) {
            manager.mttRewardAd.showRewardAd(PicActivity.this, new TTRewardedAdListener() {
                @Override
                public void onRewardedAdShow() {
                    Log.e(TAG, "激励onRewardedAdShow");
                }

                @Override
                public void onRewardedAdShowFail(AdError adError) {
                    int errCode = 0;
                    String errMsg = "";
                    if (adError != null) {
                        errCode = adError.thirdSdkErrorCode;
                        errMsg = adError.thirdSdkErrorMessage;
                    }

                    Log.e(TAG, "激励onRewardedAdShowFail！, errCode: " + errCode + ", errMsg: " + errMsg);
                    //展示失败时重新加载广告
                    manager.loadCSJVideoAd("946833811");

                }

                @Override
                public void onRewardClick() {
                    Log.e(TAG, "激励onRewardClick");
                }

                @Override
                public void onRewardedAdClosed() {
                    Log.e(TAG, "激励onRewardedAdClosed");
                    // A shown rewarded ad cannot be shown again, so a new one is requested before
                    // the download starts.
                    manager.loadCSJVideoAd("946833811");
                    // The download is tied to closing the ad, not to onRewardVerify, so it runs
                    // after every close.
                    downLoadPic(videoType, picName, downLoadPath);
                }

                @Override
                public void onVideoComplete() {
                    Log.e(TAG, "激励onVideoComplete");
                }

                @Override
                public void onVideoError() {
                    Log.e(TAG, "激励onVideoError");
                }

                @Override
                public void onRewardVerify(RewardItem rewardItem) {
                    // Custom data is only logged; for the "gdt" network the transaction id is
                    // printed, and other networks fall through the switch.
                    Map<String, Object> customData = rewardItem.getCustomData();
                    if (customData != null) {
                        String adnName = (String) customData.get("adnName");
                        switch (adnName) {
                            case "gdt": {
                                String transId = (String) customData.get("transId");
                                Log.e(TAG, "rewardItem " + adnName + ": " + transId);
                                break;
                            }
                        }
                    }
                    Log.e(TAG, "onRewardVerify");
                }

                @Override
                public void onSkippedVideo() {

                }

            });
            // These diagnostics run right after showRewardAd is called, not after the ad has
            // finished.
            Log.e(TAG, "获取展示广告对应的adn的值: " + manager.mttRewardAd.getAdNetworkPlatformId());
            Log.e(TAG, "获取展示广告对应的代码位：" + manager.mttRewardAd.getAdNetworkRitId());
            Log.e(TAG, "预估ecpm价格: " + manager.mttRewardAd.getPreEcpm());
        } else {
            Log.e(TAG, "-----------------------广告加载失败------------------------");
        }
    }

    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * 在需要时申请存储权限
     */
    public void verifyStoragePermissions(Activity activity) {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only the write permission is checked, but both read and write are requested together
            // when it is missing.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param type  下载方式 1：保存  2：设置   3：分享
     * @param fileName  下载文件名
     * @param url   下载url
     */

    private void downLoadPic(final int type, final String fileName, String url) {
        // App-specific external storage, so the file lives under the app's own directory, in a
        // WallPaper subfolder.
        String path = getExternalFilesDir(null) + File.separator + "WallPaper";
        DownloadUtil.get().download(url, path, fileName + ".jpg", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.e("yanwei", "onDownloadSuccess");
                if (type == 1) {
                    try {
                        // Copies the file into the system media store under the title fileName +
                        // ".jpg". If the file cannot be found, the method returns early and no
                        // toast is shown.
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName + ".jpg", null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Asks the media scanner to index the downloaded file as well, then posts
                    // message 2 so the toast is shown from the handler.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                    mHandler.sendEmptyMessage(2);
                } else if (type == 2) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(PicActivity.this);
                    try {
                        // Rebuilds the same path the download wrote to, so it points at the file
                        // just downloaded.
                        String path = getExternalFilesDir(null) + File.separator + "WallPaper" + File.separator + fileName + ".jpg";
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        wallpaperManager.setBitmap(bitmap);
                        // Message 3 reports success and message 4 reports an IOException from
                        // setBitmap, both shown as toasts through the handler.
                        mHandler.sendEmptyMessage(3);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(4);
                    }
                } else {
                    String path = getExternalFilesDir(null) + File.separator + "WallPaper" + File.separator + fileName + ".jpg";
                    // Any type other than 1 or 2 ends up here, so 3 shares the file.
                    sharePic(context, path);
                }
            }

            @Override
            public void onDownloading(int progress) {
                Log.e("yanwei", "onDownloading");
            }

            @Override
            public void onDownloadFailed(Exception e) {
                // A failed download is only logged; the user sees no message.
                Log.e("yanwei", "onDownloadFailed = "+e.getMessage());
            }
        });
    }

    public static final String MIME_TYPE_IMAGE = "image/jpeg";

    public static int sharePic(Context context, String path) {
        File file = new File(path);
        // A missing file returns before any intent is built, so nothing is shown to the user.
        if (!file.exists()) {
            return 0;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        shareIntent.setType(MIME_TYPE_IMAGE);
        // The chooser is titled with the app name. It is started only if some activity can handle
        // the image share, which avoids ActivityNotFoundException.
        Intent intent = Intent.createChooser(shareIntent, context.getString(R.string.app_name));
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
        return 0;
    }


    /**
     * Created during field initialisation on the main thread, so the no-arg Handler binds to the
     * main looper and every case below may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    rlShow.setVisibility(View.GONE);
                    break;

                case 2:
                    Toast.makeText(context, "已保存系统相册", Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    Toast.makeText(PicActivity.this, "更改壁纸成功", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(PicActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // msg.obj is the URL string from getPicUrl, which is "" when the page could
                    // not be loaded; the loading dialog is dismissed in either case.
                    String imgUrl = (String) msg.obj;
                    Glide.with(context).load(imgUrl).into(ivPic);
                    loadingView.dismiss();
                    break;
            }
        }
    };

    @Override
    public void initData() {
        picPath = getIntent().getStringExtra("picPath");
        picName = getIntent().getStringExtra("picName");

        // Network access is not allowed on the main thread, so the page is fetched on a plain
        // thread and the result is handed back as message 5.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String picUrl = getPicUrl(picPath);
                Message message = new Message();
                message.what = 5;
                message.obj = picUrl;
                mHandler.sendMessage(message);
            }
        }).start();


    }

    private String getPicUrl(String url) {
        //解析页面，取出壁纸图片的地址
        Document doc = null;
        try {
            // An empty or malformed url makes Jsoup throw IllegalArgumentException; a network
            // failure throws IOException. Both leave doc null.
            doc = Jsoup.connect(url).get();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Any failure shows a toast and returns "", which still goes on to message 5 and ends the
        // loading dialog.
        if (TextUtils.isEmpty(url) || doc == null) {
            //在后台线程中调用，提示需切回主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "壁纸无法加载，请检查网络", Toast.LENGTH_SHORT).show();
                }
            });
            return "";
        }
        Elements elementsByClass = doc.getElementsByClass("arc_main_pic_img");
        // Takes the img elements under the element with class arc_main_pic_img. attr returns the
        // src of the first match that has one, or "" if none do.
        Elements element = elementsByClass.select("img");
        downLoadPath = element.attr("src");
        Log.e("yanwei","playPath = "+downLoadPath);
        return downLoadPath;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_pic;
    }
}
