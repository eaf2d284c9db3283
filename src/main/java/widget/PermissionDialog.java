/*
 * Dialog explaining the photo-album permission. Its tv_confirm button closes the dialog and then
 * calls the listener, which makes the actual permission request.
 */
package widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bralerix.facedesign.R;

/**
 * 相册权限说明弹窗，确认后由监听者申请权限
 */
public class PermissionDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm(Dialog dialog);
    }

    public PermissionDialog(Context context, final OnConfirmListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_permission);
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is already closed by the time the listener starts
                // the request.
                dismiss();
                listener.onConfirm(PermissionDialog.this);
            }
        });
    }
}
