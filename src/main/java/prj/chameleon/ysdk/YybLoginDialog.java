/*
 * Builds the login picker dialog: the Builder collects two click listeners and a cancelable flag,
 * and create() puts them on the positive and negative buttons of a new dialog.
 */
package prj.chameleon.ysdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The QQ / WeChat login picker: two buttons, each calling its listener with the dialog. */
public class YybLoginDialog extends AlertDialog {

    /**
     * Protected, so code outside the package and its subclasses gets the dialog through
     * Builder.create().
     */
    protected YybLoginDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private DialogInterface.OnClickListener qqListener;
        private DialogInterface.OnClickListener wxListener;
        /**
         * Defaults to true, so the back key dismisses the dialog unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setQqLoginListener(DialogInterface.OnClickListener listener) {
            qqListener = listener;
            return this;
        }

        public Builder setWxLoginListener(DialogInterface.OnClickListener listener) {
            wxListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call makes a new dialog. A listener left unset is passed as null; that button still
         * shows, and a click just dismisses the dialog.
         */
        public YybLoginDialog create() {
            YybLoginDialog dialog = new YybLoginDialog(context);
            dialog.setButton(BUTTON_POSITIVE, "QQ登录", qqListener);
            dialog.setButton(BUTTON_NEGATIVE, "微信登录", wxListener);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
