/*
 * Reuses PicAdapter's grid for PicInfo items. It copies the given list, so later changes to the
 * caller's list do not reach the grid, and it shows each item's thumbnail by overriding getImage.
 */
package com.bralerix.facedesign.adapter;

import android.content.Context;

import com.bralerix.facedesign.info.PicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类图片网格适配器，条目是 PicInfo，显示其缩略图。
 * 持有所给列表的副本，条目只在主线程交接时变化
 */
public class PaperAdapter extends PicAdapter {

    public interface OnItemClickListener extends PicAdapterClickListener {
    }

    public PaperAdapter(Context context, List<PicInfo> list) {
        super(context, new ArrayList<>(list), "paper");
    }

    public void setData(List<PicInfo> list) {
        // Swaps in a copy without notifying the adapter, so the caller must refresh the view
        // afterward.
        this.list = new ArrayList<>(list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setListener(listener);
    }

    @Override
    public Object getImage(int position) {
        return ((PicInfo) list.get(position)).imgSrc;
    }
}
