/*
 * Popup listing the eleven categories, with every item wired to one click listener supplied by the
 * caller. setSelectedItem highlights the item at a given position. The activity window is dimmed
 * to half alpha as soon as the popup is built.
 */
package ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralerix.facedesign.R;

/**
 * 分类选择弹窗，显示时窗口变暗
 */
public class ClassPopupWindow extends PopupWindow {

    /**
     * Order matters: an index into this array is the position that setSelectedItem takes and that
     * the caller maps to a page, so position 2 is couple and position 7 is funny.
     */
    public static final int[] ITEM_IDS = {R.id.female, R.id.male, R.id.couple, R.id.infant, R.id.comic,
        R.id.cute_pat, R.id.personality, R.id.funny, R.id.smoke, R.id.cute_baby, R.id.wry_neck};

    public ClassPopupWindow(Activity activity, View.OnClickListener listener) {
        // The final true makes the popup focusable, so it takes touches and back presses while
        // shown.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_class, null),
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int id : ITEM_IDS) {
            getContentView().findViewById(id).setOnClickListener(listener);
        }
        setOutsideTouchable(true);
        // Dimming happens at construction rather than at show, and nothing in this class restores
        // the alpha, so the caller must set it back to 1.
        setBackgroundAlpha(activity, 0.5f);
    }

    /**
     * 标记当前选中的分类
     */
    public void setSelectedItem(int position) {
        for (int i = 0; i < ITEM_IDS.length; i++) {
            // Exactly one item is selected for a position from 0 to 10; any other value clears
            // them all.
            getContentView().findViewById(ITEM_IDS[i]).setSelected(i == position);
        }
    }

    public void setBackgroundAlpha(Activity activity, float alpha) {
        ScreenUtils.setBackgroundAlpha(activity, alpha);
    }
}
