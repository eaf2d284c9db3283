/*
 * Profile screen. It shows the nickname, avatar and membership state read through PrefUtils from
 * "user_data" and "header_data", and routes taps to feedback, settings, ordering, the terms pages,
 * a clipboard copy or a WeChat authorization request. Actions that need an account check the
 * stored nickname. When it is empty they open a LoginPopupWindow, and that popup sends its clicks
 * back to this same onClick. onStart refreshes the nickname, avatar and membership state whenever
 * the fragment starts. The "showUser" broadcast, registered in initViews and unregistered in
 * onDestroyView, refreshes the nickname and avatar after a login.
 */
package com.bralerix.facedesign.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.facedesign.R;
import com.bralerix.facedesign.activity.OpinBackActivity;
import com.bralerix.facedesign.activity.OrderActivity;
import com.bralerix.facedesign.activity.SettingActivity;
import com.bralerix.facedesign.activity.WebViewActivity;
import com.bralerix.facedesign.base.BaseFragment;
import com.bralerix.facedesign.widget.RoundAngleImageView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.bumptech.glide.Glide;

import utils.PrefUtils;

import ui.LoginPopupWindow;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    public RelativeLayout feedbackLayout;
    public RelativeLayout vipLayout;
    public RelativeLayout loginLayout;
    public RelativeLayout settingLayout;
    public RelativeLayout copyWechatLayout;
    public TextView serviceTermsText;
    public TextView privacyText;
    public TextView nicknameText;
    public TextView vipStatusText;
    public TextView vipDaysText;
    public ImageView vipBadge;
    public RoundAngleImageView avatarView;

    public IWXAPI wxApi;

    /**
     * A new popup replaces this field each time one is shown. The branch that dismisses it needs
     * one of the login branches to have run first.
     */
    public LoginPopupWindow loginPopup;

    public final void initViews(View view) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        feedbackLayout = view.findViewById(R.id.feedback);
        serviceTermsText = view.findViewById(R.id.service_terms);
        privacyText = view.findViewById(R.id.privacy);
        loginLayout = view.findViewById(R.id.go_login);
        nicknameText = view.findViewById(R.id.nickname);
        avatarView = view.findViewById(R.id.avatar);
        vipLayout = view.findViewById(R.id.vip_layout);
        vipBadge = view.findViewById(R.id.vip_badge);
        vipDaysText = view.findViewById(R.id.vip_days_text);
        vipStatusText = view.findViewById(R.id.vip_status_text);
        copyWechatLayout = view.findViewById(R.id.copy_wechat_layout);
        settingLayout = view.findViewById(R.id.setting_layout);
        settingLayout.setOnClickListener(this);
        copyWechatLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        serviceTermsText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);

        //注册广播，接收登陆页面登陆成功后的显示的用户名
        context.registerReceiver(userInfoReceiver,new IntentFilter("showUser"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        // fragment_about must contain a TextView with the id R.id.layout for the status bar
        // placeholder.
        fitStatusBar(v, R.id.layout, 0);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(userInfoReceiver);
    }

    @Override
    public void onClick(View v) {
        // The nickname is re-read on every click. An empty string means no login has been stored.
        String nickname = (String) PrefUtils.get(context, "user_data", "nickname","");
        int id = v.getId();
        if (id == R.id.feedback) {//意见反馈
            if (TextUtils.isEmpty(nickname)){
                // The popup receives this fragment as its click listener, so its buttons are
                // handled further down in this method. On dismiss the background alpha goes back
                // to 1.0.
                loginPopup = new LoginPopupWindow(getActivity(), this);
                loginPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        loginPopup.setBackgroundAlpha(getActivity(), 1.0f);
                    }
                });
            }else {
                startActivity(new Intent(activity, OpinBackActivity.class));
            }
        } else if (id == R.id.go_login) {//登陆界面，跳转微信登陆
            // loginType is written before the login check, so it is 0 here even when the user is
            // already logged in. The membership branch writes 1.
            PrefUtils.put(context, "user_data", "loginType", 0);
            if (TextUtils.isEmpty(nickname)){
                loginPopup = new LoginPopupWindow(getActivity(), this);
                loginPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        loginPopup.setBackgroundAlpha(getActivity(), 1.0f);
                    }
                });
            }else {
                Toast.makeText(context,"已登录账号："+nickname,Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.vip_layout) {//开通会员
            // Acts only when the label holds the text onStart sets for the unpaid state. When the
            // user is already a member, the tap does nothing.
            if ("开通会员".equals(vipStatusText.getText().toString())) {
                PrefUtils.put(context, "user_data", "loginType", 1);
                if (TextUtils.isEmpty(nickname)){
                    loginPopup = new LoginPopupWindow(getActivity(), this);
                    loginPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            loginPopup.setBackgroundAlpha(getActivity(), 1.0f);
                        }
                    });
                }else {
                    startActivity(new Intent(getActivity(), OrderActivity.class));
                }
            }
        } else if (id == R.id.setting_layout) {//设置界面
            if (TextUtils.isEmpty(nickname)){
                loginPopup = new LoginPopupWindow(getActivity(), this);
                loginPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        loginPopup.setBackgroundAlpha(getActivity(), 1.0f);
                    }
                });
            }else {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        } else if (id == R.id.copy_wechat_layout) {
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Uses the legacy android.text.ClipboardManager. The toast is shown whenever setText
            // returns.
            cm.setText("support_001");
            Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();

        } else if (id == R.id.B0) {//弹窗的登陆
            loginPopup.dismiss();
            // This branch only sends the authorization request. Nothing in this method handles the
            // response.
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(getActivity(), "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
            } else {
                // 发送授权登录信息
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
            }
        } else if (id == R.id.service_terms) {//跳转服务条款
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // Both policy pages pass type 1 to WebViewActivity. They differ only in the title and
            // in the source, which is a bundled asset here and a remote page in the next branch.
            intent.putExtra("type",1);
            intent.putExtra("url","file:///android_asset/yh.html");
            intent.putExtra("title","服务政策");
            startActivity(intent);
        } else if (id == R.id.privacy) {//跳转隐私协议
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("type",1);
            intent.putExtra("url","https://privacy.example/policy.html");
            intent.putExtra("title","隐私协议");
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //判断是否有微信授权登陆
        String nickname = (String) PrefUtils.get(context, "user_data", "nickname","");
        if (!TextUtils.isEmpty(nickname)){
            nicknameText.setText(nickname);
        }else {
            nicknameText.setText("未登录");
        }
        String headimgurl = (String) PrefUtils.get(context, "user_data", "headimgurl","");
        if (!TextUtils.isEmpty(headimgurl)){
            Glide.with(context).load(headimgurl).into(avatarView);
        }else {
            avatarView.setImageResource(R.mipmap.default_avatar);
        }

        //判断支付结果
        boolean payResult = (boolean) PrefUtils.get(context,"header_data","pay_result",false);
        if (payResult) {
            //支付成功，更改界面相关信息
            vipBadge.setVisibility(View.VISIBLE);
            vipStatusText.setText("我的会员");
            vipDaysText.setVisibility(View.VISIBLE);
            // Values 0 to 3 select one of four plan labels. For example, 2 selects the 365-day
            // label. Any other value leaves the text unchanged.
            int saveData = (int) PrefUtils.get(context,"header_data","save_data",0);
            if (saveData == 0) {
                vipDaysText.setText("30天会员");
            } else if (saveData == 1) {
                vipDaysText.setText("180天会员");
            } else if (saveData == 2) {
                vipDaysText.setText("365天会员");
            } else if (saveData == 3) {
                vipDaysText.setText("永久会员");
            }
        }else {
            vipBadge.setVisibility(View.GONE);
            vipDaysText.setVisibility(View.GONE);
            vipStatusText.setText("开通会员");
        }
    }

    //广播接收器
    public BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //刷新用户昵称和头像
            String nickname = (String) PrefUtils.get(AboutFragment.this.context, "user_data", "nickname","");
            if (!TextUtils.isEmpty(nickname)){
                nicknameText.setText(nickname);
            }else {
                nicknameText.setText("未登录");
            }
            String headimgurl = (String) PrefUtils.get(AboutFragment.this.context, "user_data", "headimgurl","");
            if (!TextUtils.isEmpty(headimgurl)){
                Glide.with(AboutFragment.this.context).load(headimgurl).into(avatarView);
            }else {
                avatarView.setImageResource(R.mipmap.default_avatar);
            }
        }
    };
}
