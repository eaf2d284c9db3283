/*
 * Lets the user pick a photo, sends it to a remote endpoint that turns it into an anime-style
 * portrait, and then shows, shares or saves the result. onClick routes every button. Picking a
 * photo first checks a media permission and then launches PicListActivity. Generating passes
 * through flags stored in PrefUtils (design_time, a fixed expiry cutoff and pay_result) before
 * uploadImage runs. uploadImage does the network and file work on executor and reports back
 * through handler: what 1 means success with the path in obj, and what 2 means failure. imagePath
 * and resultPath are the shared state; share and save need both, and resultPath is written on the
 * worker thread.
 */
package com.bralerix.facedesign.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bralerix.facedesign.R;
import com.bralerix.facedesign.activity.OrderActivity;
import com.bralerix.facedesign.activity.PicListActivity;
import com.bralerix.facedesign.base.BaseFragment;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import utils.Base64Utils;
import utils.DateUtils;
import utils.HttpUtils;
import utils.ImageUtils;
import utils.NetworkUtils;
import utils.PrefUtils;

import widget.LoadingDialog;
import ui.LoginPopupWindow;
import widget.PermissionDialog;

import org.json.JSONException;
import org.json.JSONObject;

import auth.AccessTokenProvider;
import com.bumptech.glide.Glide;

/**
 * 头像制作页面
 */
public class DesignFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the picked photo at first, then the generated picture once handler receives message 1.
     */
    public ImageView headerImage;//选择的图片

    public TextView generateButton;// 制作头像按钮
    public TextView saveButton;// 保存按钮
    public TextView shareButton;// 分享按钮
    public TextView hintView;
    public TextView selectPicButton;//选择图片按钮

    /**
     * Stays empty until showSelectedImage runs; every action that needs a picture calls isEmpty on
     * it, so it must never be set to null.
     */
    public String imagePath = "";//选择的图片地址

    public LoadingDialog loadingDialog;

    /**
     * Created in onCreateView; runs the upload task off the main thread.
     */
    public ThreadPoolExecutor executor;

    /**
     * Read from and written back to the PrefUtils key index under header_data, so result file
     * names keep counting upward across launches.
     */
    public int imageIndex;//生成的头像的编号
    /**
     * Stays null until the first successful generation; share and save test it with
     * TextUtils.isEmpty, which treats null as empty.
     */
    public String resultPath; //生成的结果图片地址

    public IWXAPI wxApi;

    /**
     * Assigned only in showLoginDialog when no nickname is stored; the R.id.B0 branch of onClick
     * dismisses it.
     */
    public LoginPopupWindow loginPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_design,container,false);
        fitStatusBar(view, R.id.status_bar, 0);
        loadingDialog = new LoadingDialog(getContext(), R.style.LoadingDialog);
        // Core size 20, maximum 60, and a bounded queue of 50. Threads beyond 20 start only once
        // 50 tasks are waiting, and with the default handler the 111th outstanding task is
        // rejected. The next line lets idle core threads end after 10 seconds.
        executor = new ThreadPoolExecutor(20, 60, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(50));
        executor.allowCoreThreadTimeOut(true);
        initViews(view);
        return view;
    }

    public final void initViews(View view) {
        // Must exist before any R.id.B0 click, because that branch calls isWXAppInstalled and
        // sendReq on it.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        headerImage = view.findViewById(R.id.iv_header_pic);
        generateButton = view.findViewById(R.id.tv_generate_header);
        hintView = view.findViewById(R.id.tv_hint);
        selectPicButton = view.findViewById(R.id.tv_select_pic);
        shareButton = view.findViewById(R.id.tv_share);
        saveButton = view.findViewById(R.id.tv_save);

        // All four buttons share onClick, which dispatches on the view id.
        saveButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        selectPicButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * 显示选择的图片
     */
    public void showSelectedImage(String picPath) {
        // Stored before decoding, so generate, share and save use the new path even when decoding
        // fails.
        imagePath = picPath;

        // Decodes at full size; decodeFile returns null for an unreadable file, and a null bitmap
        // clears the ImageView.
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);

        // 将Bitmap显示在ImageView上
        headerImage.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        long time = System.currentTimeMillis();
        // dateToTimestamp is scaled by 1000L, so its result is treated as seconds and compared
        // with time in milliseconds. Before the cutoff, generation needs no payment; after it,
        // pay_result decides.
        long expireTime = DateUtils.dateToTimestamp("yyyy-MM-dd", "2025-09-17") * 1000L;
        // Defaults to false, so a user counts as unpaid until true has been stored under
        // header_data.
        boolean payResult = (Boolean) PrefUtils.get(context, "header_data", "pay_result", false);//用户是否已经支付
        int i = v.getId();
        if (i == R.id.tv_select_pic) {
            //权限判断，根据系统版本做区分
            int permissionCheck;
            // Below API 33 the check uses WRITE_EXTERNAL_STORAGE, and from 33 on it uses
            // READ_MEDIA_IMAGES. The request in the dialog below uses the same split, so the check
            // and the grant always match.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
            }

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The system request is made only after the user confirms PermissionDialog. The
                // result goes to the host activity with request code 10000, and the user must tap
                // again to open the picker.
                PermissionDialog permissionDialog = new PermissionDialog(context, dialog -> {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 10000);
                    }
                });
                permissionDialog.show();
            } else {
                hintView.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), PicListActivity.class);
                // Request code 1; hintView is hidden before the picker opens.
                startActivityForResult(intent, 1);
            }
        } else if (i == R.id.tv_generate_header) {
            // Defaults to true, so a fresh install skips showDesignTimeDialog; the dialog appears
            // only after false has been stored, and confirming it stores true again.
            boolean designTime = (boolean) PrefUtils.get(context, "header_data", "design_time", true);
            if (!designTime) {
                showDesignTimeDialog();
            } else {
                // Example: after the cutoff, an unpaid user gets showLoginDialog and nothing is
                // uploaded. A paid user takes the same path as anyone before the cutoff.
                if (time > expireTime) { //超出有效期,弹支付弹窗
                    if (!payResult) {//未支付
                        showLoginDialog();
                    } else {
                        if (imagePath.isEmpty()) {
                            Toast.makeText(context, "\u8bf7\u5148\u9009\u62e9\u56fe\u7247", Toast.LENGTH_SHORT).show();
                        } else {
                            // The loading dialog is shown before the network check and dismissed
                            // on both outcomes: right below when offline, or in handler once the
                            // upload ends.
                            loadingDialog.show();
                            boolean netAvailable = NetworkUtils.isNetworkAvailable(context);
                            if (netAvailable) {
                                uploadImage();
                            } else {
                                loadingDialog.dismiss();
                                Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                } else {
                    if (imagePath.isEmpty()) {
                        Toast.makeText(context, "\u8bf7\u5148\u9009\u62e9\u56fe\u7247", Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.show();
                        boolean netAvailable = NetworkUtils.isNetworkAvailable(context);
                        if (netAvailable) {
                            uploadImage();
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        } else if (i == R.id.tv_share) {
            if (imagePath.isEmpty()) {
                Toast.makeText(context, "\u8bf7\u5148\u9009\u62e9\u56fe\u7247", Toast.LENGTH_SHORT).show();
            } else {
                // resultPath is set only by a finished generation, so sharing needs both a picked
                // photo and a made result.
                if (TextUtils.isEmpty(resultPath)) {
                    Toast.makeText(context, "\u8bf7\u5148\u5236\u4f5c\u5934\u50cf", Toast.LENGTH_SHORT).show();
                } else {
                    // Shares the decoded result bitmap through ImageUtils.shareImage with the
                    // label design.
                    Bitmap bitmap = BitmapFactory.decodeFile(resultPath);
                    ImageUtils.shareImage(context, bitmap, "design");
                }
            }
        } else if (i == R.id.tv_save) {
            if (imagePath.isEmpty()) {
                Toast.makeText(context, "\u8bf7\u5148\u9009\u62e9\u56fe\u7247", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(resultPath)) {
                    Toast.makeText(context, "\u8bf7\u5148\u5236\u4f5c\u5934\u50cf", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Copies the result file into the system image store, titled with its file
                        // name; on FileNotFoundException the method returns before the saved
                        // toast.
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), resultPath, new File(resultPath).getName(), null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    Toast.makeText(context, "\u5934\u50cf\u5df2\u4fdd\u5b58\u81f3\u672c\u5730", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (i == R.id.B0) {
            // loginPopup is assigned only in showLoginDialog, so this branch relies on that popup
            // having been shown first.
            loginPopup.dismiss();
            if (!wxApi.isWXAppInstalled()) {//未安装微信
                Toast.makeText(getActivity(), "\u60a8\u7684\u8bbe\u5907\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
            } else {
                //获取授权信息
                SendAuth.Req req = new SendAuth.Req();
                // Requests the user-info scope; the state string is sent exactly as written.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
            }
        }
    }

    /**
     * 登录弹窗
     */
    public final void showLoginDialog() {
        // Shows the dialog_pay layout. Tapping tv_pay stores loginType 1, then opens
        // LoginPopupWindow when no nickname is stored, or OrderActivity otherwise.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_pay);
        dialog.setCanceledOnTouchOutside(false);
        TextView payButton = dialog.findViewById(R.id.tv_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Written before the nickname check, so loginType is 1 whichever screen follows.
                PrefUtils.put(context, "user_data", "loginType", 1);
                String nickname = (String) PrefUtils.get(context, "user_data", "nickname", "");//昵称
                if (TextUtils.isEmpty(nickname)) {
                    loginPopup = new LoginPopupWindow(getActivity(), DesignFragment.this);
                    loginPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    // On dismiss, the activity's background alpha is set back to 1.0 through the
                    // popup.
                    loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            loginPopup.setBackgroundAlpha(getActivity(), 1.0f);
                        }
                    });
                } else {
                    startActivity(new Intent(getActivity(), OrderActivity.class));
                }

            }
        });
        dialog.show();
    }

    /**
     * 提示弹窗，确认后开始制作
     */
    public final void showDesignTimeDialog() {
        // Confirming stores design_time true and then starts the upload directly, without the
        // expiry and pay_result checks that onClick applies.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_design_time_expire);
        dialog.setCanceledOnTouchOutside(false);
        TextView confirmButton = dialog.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PrefUtils.put(context, "header_data", "design_time", true);
                if (imagePath.isEmpty()) {
                    Toast.makeText(context, "\u8bf7\u5148\u9009\u62e9\u56fe\u7247", Toast.LENGTH_SHORT).show();
                } else {
                    loadingDialog.show();
                    boolean netAvailable = NetworkUtils.isNetworkAvailable(context);
                    if (netAvailable) {
                        uploadImage();
                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        dialog.show();
    }

    /**
     * 上传图片
     */
    public final void uploadImage() {

        // Returns at once; the outcome reaches the UI only through handler messages.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //获取token
                String token = AccessTokenProvider.getAccessToken();

                // An empty string from requestAnimeImage, or a response without an image field,
                // makes the JSON step throw, which ends in message 2.
                String result = requestAnimeImage(token);

                try {
                    JSONObject jObject = new JSONObject(result);
                    String imgStr = (String) jObject.get("image");

                    // Defaults to 0, so the first result is named a0.jpg.
                    imageIndex = (int) PrefUtils.get(context, "header_data", "index", 0);

                    // Example: index 3 gives the app's external files folder, then header, then
                    // a3.jpg. The path is built before the folder exists, and mkdir creates only
                    // that last level.
                    resultPath = context.getExternalFilesDir(null) + File.separator + "header" + File.separator + "a" + imageIndex + ".jpg";
                    File fileDir = new File(context.getExternalFilesDir(null), "header");
                    if (!fileDir.exists()) {
                        fileDir.mkdir();
                    }

                    // Writes the base64 image from the response into the file at resultPath.
                    Base64Utils.decodeToFile(imgStr, resultPath);


                    //保存完 发送消息通知
                    Message message = new Message();
                    message.what = 1;
                    message.obj = resultPath;
                    // Sent before the index increments, so handler loads the file just written.
                    handler.sendMessage(message);

                    //编号加一
                    imageIndex++;
                    PrefUtils.put(context, "header_data", "index", imageIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON failures post what 2 so the loading dialog closes.
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * 请求百度ai生成二次元图片
     */
    public final String requestAnimeImage(String accessToken) {
        // Reads the file at imagePath, base64-encodes it and URL-encodes that into a form body
        // image=…, then posts it with the token. Any exception yields an empty string, which
        // uploadImage's parsing turns into message 2.
        String param, imgStr, imgParam;
        try {
            //获取图片文件内容,参数需要进行BASE64编码。
            imgStr = Base64Utils.encode(ImageUtils.readFileBytes(imagePath));

            Log.e("jdoe", "imgStr = " + imgStr);
            //将参数信息进行转码
            imgParam = URLEncoder.encode(imgStr, "UTF-8");

            Log.e("jdoe", "imgParam = " + imgParam);
            // The request body carries the single form parameter image.
            param = "image=" + imgParam;
            //调用接口获取响应数据
            return HttpUtils.post("https://aip.baidubce.com/rest/2.0/image-process/v1/selfie_anime", accessToken, param);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the fragment. That is why the worker posts here instead of touching views.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://生成完毕
                    loadingDialog.dismiss();
                    String path = (String) msg.obj;
                    // Glide reloads the result from its file path instead of reusing a decoded
                    // bitmap.
                    Glide.with(context).load(path).into(headerImage);
                    Toast.makeText(context, "\u5df2\u4fdd\u5b58\u81f3\u672c\u5730", Toast.LENGTH_SHORT).show();
                    break;
                case 2://失败
                    loadingDialog.dismiss();
                    // Every failure shows this same long toast, whatever its cause.
                    Toast.makeText(context, "\u56fe\u7247\u5927\u5c0f\u8d85\u51fa\u9650\u5236\uff0c\u6700\u5927\u4e3a10M", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
