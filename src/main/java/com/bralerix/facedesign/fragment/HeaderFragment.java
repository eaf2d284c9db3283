/*
 * Shows a three-column grid of remote avatar pictures in five categories, and opens HeaderActivity
 * with the tapped picture's URL. loadPicUrls rebuilds picUrls for a category number. Each category
 * button sets the title, rebuilds the list and passes it to the adapter with a short tag. The
 * login area stores loginType 1 and either shows LoginPopupWindow or opens OrderActivity; the
 * R.id.B0 branch closes that popup and starts the WX auth request. loadPicUrls must run before
 * initViews, because the adapter is built from picUrls.
 */
package com.bralerix.facedesign.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.facedesign.R;
import com.bralerix.facedesign.activity.HeaderActivity;
import com.bralerix.facedesign.activity.OrderActivity;
import com.bralerix.facedesign.adapter.PicAdapter;
import com.bralerix.facedesign.base.BaseFragment;
import com.bralerix.facedesign.util.SpaceItemDecoration;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import utils.HttpUtils;
import utils.PrefUtils;

import ui.LoginPopupWindow;

/**
 * 头像
 */
public class HeaderFragment extends BaseFragment implements View.OnClickListener {

    public TextView latestButton;// 最新头像
    public TextView hotButton;// 最热头像
    public TextView personalityButton;// 个性头像
    public TextView girlButton;// 女生头像
    public TextView cuteButton;// 可爱头像

    public RelativeLayout loginArea;

    public RecyclerView recyclerView;
    public PicAdapter adapter;

    public TextView titleView;//顶部名称

    /**
     * Replaced by a new list on every loadPicUrls call; the item click listener reads this field,
     * so it sees the newest list.
     */
    public List<String> picUrls;

    public IWXAPI wxApi;

    public LoginPopupWindow loginPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_header, container, false);
        fitStatusBar(view, R.id.status_bar, 0);
        // Must come before initViews, which hands picUrls to the new adapter.
        loadPicUrls(1);
        initViews(view);
        return view;
    }

    /**
     * Numbers run from 1 to one below the loop bound. For example, type 1 gives hzx1 through
     * hzx128, which is 128 entries; the other counts are 138, 106, 231 and 62. Type 4 uses .jpg
     * and the rest use .jpeg. Any type outside 1 to 5 leaves an empty list.
     */
    public final void loadPicUrls(int type) {
        picUrls = new ArrayList<>();
        if (type == 1) {
            for (int i = 1; i < 129; i++) {
                // Every category is served from HttpUtils.HOST on port 18040, so changing a
                // category's size only needs its loop bound.
                picUrls.add("http://" + HttpUtils.HOST + ":18040/wp-content/uploads/hzx" + i + ".jpeg");
            }
        } else if (type == 2) {
            for (int i = 1; i < 139; i++) {
                picUrls.add("http://" + HttpUtils.HOST + ":18040/wp-content/uploads/hzr" + i + ".jpeg");
            }
        } else if (type == 3) {
            for (int i = 1; i < 107; i++) {
                picUrls.add("http://" + HttpUtils.HOST + ":18040/wp-content/uploads/hgx" + i + ".jpeg");
            }
        } else if (type == 4) {
            for (int i = 1; i < 232; i++) {
                picUrls.add("http://" + HttpUtils.HOST + ":18040/wp-content/uploads/hql" + i + ".jpg");
            }
        } else if (type == 5) {
            for (int i = 1; i < 63; i++) {
                picUrls.add("http://" + HttpUtils.HOST + ":18040/wp-content/uploads/hka" + i + ".jpeg");
            }
        }
    }

    public final void initViews(View view) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        latestButton = view.findViewById(R.id.tv_latest);
        hotButton = view.findViewById(R.id.tv_hot);
        personalityButton = view.findViewById(R.id.tv_personality);
        girlButton = view.findViewById(R.id.tv_girl);
        cuteButton = view.findViewById(R.id.tv_cute);
        titleView = view.findViewById(R.id.tv_title);

        latestButton.setOnClickListener(this);
        hotButton.setOnClickListener(this);
        personalityButton.setOnClickListener(this);
        girlButton.setOnClickListener(this);
        cuteButton.setOnClickListener(this);

        loginArea = view.findViewById(R.id.rl_login_area);
        loginArea.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.rcv_pic);
        // Three pictures per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);//网格显示，每行3个
        // Adds spacing of 10 between grid items through SpaceItemDecoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));

        // The starting tag zx matches category 1, which onCreateView loaded.
        adapter = new PicAdapter(getContext(), picUrls, "zx");
        adapter.setListener(new PicAdapter.PicAdapterClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), HeaderActivity.class);
                // position indexes the picUrls field, which stays aligned with the grid only while
                // updateData receives that same list.
                intent.putExtra("headerPath", picUrls.get(position));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_latest) {
            // Each category branch keeps this order: set the title, rebuild picUrls, then call
            // updateData with the new list and tag. Without updateData, the grid would show old
            // data while taps read the new list.
            titleView.setText("\u6700\u65b0\u5934\u50cf");
            loadPicUrls(1);
            adapter.updateData(picUrls, "zx");
        } else if (i == R.id.tv_hot) {
            titleView.setText("\u6700\u70ed\u5934\u50cf");
            loadPicUrls(2);
            adapter.updateData(picUrls, "zr");
        } else if (i == R.id.tv_personality) {
            titleView.setText("\u4e2a\u6027\u5934\u50cf");
            loadPicUrls(3);
            adapter.updateData(picUrls, "gx");
        } else if (i == R.id.tv_girl) {
            titleView.setText("\u5973\u751f\u5934\u50cf");
            loadPicUrls(4);
            adapter.updateData(picUrls, "girl");
        } else if (i == R.id.tv_cute) {
            titleView.setText("\u53ef\u7231\u5934\u50cf");
            loadPicUrls(5);
            adapter.updateData(picUrls, "ka");
        } else if (i == R.id.rl_login_area) {

            // Written before the nickname check, so loginType is 1 whichever screen follows.
            PrefUtils.put(context, "user_data", "loginType", 1);
            String nickname = (String) PrefUtils.get(context, "user_data", "nickname", "");//昵称
            if (TextUtils.isEmpty(nickname)) {
                // The popup receives this fragment; its dismiss listener sets the background alpha
                // back to 1.0.
                loginPopup = new LoginPopupWindow(getActivity(), this);
                loginPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        loginPopup.setBackgroundAlpha(getActivity(), 1.0f);
                    }
                });
            } else {
                startActivity(new Intent(getActivity(), OrderActivity.class));
            }
        }else if (i == R.id.B0) {
            // loginPopup is assigned only by the login-area branch, so this branch relies on that
            // popup having been opened first.
            loginPopup.dismiss();
            if (!wxApi.isWXAppInstalled()) {//未安装微信
                Toast.makeText(getActivity(), "\u60a8\u7684\u8bbe\u5907\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
            } else {
                //获取授权信息
                SendAuth.Req req = new SendAuth.Req();
                // Requests the user-info scope with the same fixed state string as DesignFragment.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
            }
        }
    }
}
