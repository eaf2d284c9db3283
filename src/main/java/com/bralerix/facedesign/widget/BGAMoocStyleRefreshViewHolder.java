/*
 * Holds the refresh-style settings read by BGARefreshLayout. loadingMoreEnabled gates loading at
 * the bottom of the list, and ultimateColor, a color resource id, becomes the spinner's colour.
 * Set it before passing the holder to setRefreshViewHolder, which reads it only once.
 */
package com.bralerix.facedesign.widget;

import android.content.Context;

/**
 * 刷新控件的样式：加载更多是否可用，刷新图标和刷新完成时的颜色
 */
public class BGAMoocStyleRefreshViewHolder {

    public Context context;
    public boolean loadingMoreEnabled;
    public int originalImage;
    public int ultimateColor;

    public BGAMoocStyleRefreshViewHolder(Context context, boolean loadingMoreEnabled) {
        this.context = context;
        this.loadingMoreEnabled = loadingMoreEnabled;
    }

    public void setOriginalImage(int originalImage) {
        this.originalImage = originalImage;
    }

    public void setUltimateColor(int ultimateColor) {
        this.ultimateColor = ultimateColor;
    }
}
