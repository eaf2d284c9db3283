/*
 * Dialog built from the dialog_pay layout whose single tv_pay button closes it and then hands the
 * dialog to the caller's LoginListener.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bralerix.facedesign.R;

/**
 * 开通会员提示弹窗
 */
public class LoginDialog extends Dialog {

    public interface LoginListener {
        void onLoginSelected(Dialog dialog);
    }

    public LoginDialog(Context context, final LoginListener listener) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_pay);
        findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the listener can open a login popup or another
                // screen without this dialog still on top.
                dismiss();
                listener.onLoginSelected(LoginDialog.this);
            }
        });
    }
}
