package com.bralerix.facedesign.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.facedesign.R;
import com.bralerix.facedesign.activity.PicActivity;
import com.bralerix.facedesign.adapter.PaperAdapter;
import com.bralerix.facedesign.base.BaseFragment;
import com.bralerix.facedesign.info.PicInfo;
import utils.NetworkUtils;
import com.bralerix.facedesign.util.SpaceItemDecoration;
import com.bralerix.facedesign.widget.BGAMoocStyleRefreshViewHolder;
import com.bralerix.facedesign.widget.BGARefreshLayout;
import widget.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PicFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate{

    private BGARefreshLayout mRefreshLayout;
    private RecyclerView rvPic;

    private LoadingDialog loadingView;
    public String path = "https://sj.enterdesk.com/xiaomi/";
    private int page = 7;
    private PaperAdapter mAdapter;
    private ThreadPoolExecutor poolExecutor;
    private List<PicInfo> mList;
    /**
     * Created on the main thread, so handleMessage runs there. Worker threads report through it, with
     * the page number in arg1: 1 with the parsed page in obj, 88 when the fetch failed.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    if (loadingView.isShowing()){
                        loadingView.dismiss();
                    }
                    // Page 7 is the first page, so page 7 here ends a pull-to-refresh and
                    // replaces the list, and any later page ends a load-more and appends.
                    if (msg.arg1 == 7){
                        mRefreshLayout.endRefreshing();
                        mList.clear();
                    }else {
                        mRefreshLayout.endLoadingMore();
                    }
                    mList.addAll((List<PicInfo>) msg.obj);
                    Log.e("devlog","mList.size = "+mList.size());
                    // The adapter keeps its own copy; setData hands it mList here, on the main
                    // thread, and a full notify redraws everything fetched so far.
                    if (mList.size() > 0){
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        Toast.makeText(context,"无搜索结果",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 88:
                    loadingView.dismiss();
                    if (msg.arg1 == 7){
                        mRefreshLayout.endRefreshing();
                    }else {
                        mRefreshLayout.endLoadingMore();
                    }
                    Toast.makeText(context,"网络加载错误",Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    mRefreshLayout.endLoadingMore();
                    if (mList.size() > 0){
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pic,container,false);
        fitStatusBar(view, R.id.tv_status_bar, 0);
        mList = new ArrayList<>();
        loadingView = new LoadingDialog(getContext(), R.style.CustomDialog);
        // Up to 20 threads run at once. More are added only once 50 tasks are queued, and with 60
        // running and 50 queued, execute throws RejectedExecutionException. Idle threads end
        // after 10 seconds.
        poolExecutor = new ThreadPoolExecutor(20,60,10L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(50));
        poolExecutor.allowCoreThreadTimeOut(true);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder bgaMoocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(context, true);
        bgaMoocStyleRefreshViewHolder.setOriginalImage(R.mipmap.icon_wallpaper);
        bgaMoocStyleRefreshViewHolder.setUltimateColor(R.color.color_end);
        // 设置刷新控件
        mRefreshLayout.setRefreshViewHolder(bgaMoocStyleRefreshViewHolder);
        rvPic = view.findViewById(R.id.rv_pic);
        GridLayoutManager manager = new GridLayoutManager(context,3);
        rvPic.setLayoutManager(manager);
        rvPic.addItemDecoration(new SpaceItemDecoration(10));
        mAdapter = new PaperAdapter(context,mList);
        mAdapter.setOnItemClickListener(new PaperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(),PicActivity.class);
                intent.putExtra("type",position);
                // position indexes mList, the list the adapter shows.
                intent.putExtra("picPath",mList.get(position).getPicPath());
                intent.putExtra("picName","pager"+position);
                startActivity(intent);
            }
        });
        rvPic.setAdapter(mAdapter);

        // Dismissed by message 1 or 88, or at once when offline.
        loadingView.show();
        if (NetworkUtils.isNetworkAvailable(context)){
            page = 7;
            getPicData(page);
        }else {
            loadingView.dismiss();
            Toast.makeText(context,"网络异常，请检查网络",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Page 7 fetches path + "7.html", and each load-more moves to the next number.
     */
    private void getPicData(final int page) {
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = path + page+".html";
                doRequest(url, page);
            }
        });
    }

    /**
     * Runs on a pool thread and leaves mList alone: it hands the parsed page to the main thread,
     * where page 7 replaces the list (a refresh) and later pages append.
     */
    private void doRequest(String url, int page){
        List<PicInfo> pageList = new ArrayList<>();
        Document doc = null;
        try {
            doc = Jsoup.connect(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Jsoup throws IOException on connection or HTTP errors. doc then stays null and only
        // message 88 is sent.
        if (doc == null){
            mHandler.obtainMessage(88, page, 0).sendToTarget();
        }else {
            Elements elements = doc.getElementsByClass("egeli_pic_m center")
                    .select("div > dl > dd > a");
            // No matches still sends message 1, which shows the no-results toast when mList is
            // then empty.
            if (elements.size() > 0){
                for (Element element : elements){
                    String href = element.attr("href");
                    Elements img = element.select("img");
                    String imgSrc = img.attr("src");
                    Log.e("devlog","href : "+href +"                 img : "+imgSrc);
                    pageList.add(new PicInfo(href,imgSrc));
                }
            }
            mHandler.obtainMessage(1, page, 0, pageList).sendToTarget();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (NetworkUtils.isNetworkAvailable(context)){
            // Resetting to 7 makes the answer replace the old list.
            page = 7;
            getPicData(page);
        }else {
            mRefreshLayout.endRefreshing();
            Toast.makeText(context,"网络异常，请检查网络",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (NetworkUtils.isNetworkAvailable(context)){
            // Advances before fetching, so the field holds the page being loaded.
            page ++;
            getPicData(page);
        }else {
            mRefreshLayout.endLoadingMore();
            Toast.makeText(context,"网络异常，请检查网络",Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
