/*
 * Bottom-sheet dialog with save, set-wallpaper, share and cancel actions; the first three forward
 * to an EditListener, and cancel just dismisses the dialog.
 */
package com.bralerix.facedesign.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.facedesign.R;

/**
 * 底部弹窗：保存、设置壁纸、分享
 */
public class BottomDialog1 extends Dialog implements View.OnClickListener {

    public interface EditListener {
        void save();

        void set();

        void share();
    }

    public EditListener editListener;

    public BottomDialog1(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_bottom);
        // Bottom gravity plus a full-width layout make the dialog span the bottom of the screen
        // like a sheet.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_set).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setOnEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_save) {
            // editListener must be set before any tap, since it is called without a null check;
            // the dialog stays open after these three actions.
            editListener.save();
        } else if (id == R.id.tv_set) {
            editListener.set();
        } else if (id == R.id.tv_share) {
            editListener.share();
        } else {
            // Any other view, which here is tv_cancel, closes the dialog.
            dismiss();
        }
    }
}
