/*
 * Pads every grid item by half the spacing on each side, so neighbours end up one full space
 * apart; for example, space 10 gives 5 pixels per side and 10 between items.
 */
package com.bralerix.facedesign.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格条目间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving drops an odd remainder; for example, space 7 gives 3 per side.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
