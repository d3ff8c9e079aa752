/*
 * Keeps at most one HUD dialog in a static field, and each show dismisses the previous dialog
 * before showing the new one. Loading dialogs stay until they are dismissed or cancelled. Messages
 * are alert dialogs that close themselves after 2 seconds, or a short toast when the context is
 * not an Activity or is finishing. Error and success messages look the same.
 */
package renneren.info.wangchen.simplehud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * One HUD dialog at a time: a loading message that stays until dismissed, or a success/error
 * message that closes after 2 seconds. Without an Activity the message is a toast.
 */
public class SimpleHUD {
    /**
     * Static, so it holds the dialog, and through it its context, until dismiss clears it.
     */
    private static Dialog dialog;

    public static void showLoadingMessage(Context context, String msg, boolean cancelable, DialogInterface.OnCancelListener listener) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(msg);
        pd.setCancelable(cancelable);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(listener);
        show(pd);
    }

    public static void updateLoadingMessage(String msg) {
        // Does nothing when the shown dialog is a message or when none is shown.
        if (dialog instanceof ProgressDialog) {
            ((ProgressDialog) dialog).setMessage(msg);
        }
    }

    public static void showErrorMessage(Context context, String msg) {
        showMessage(context, msg);
    }

    public static void showSuccessMessage(Context context, String msg) {
        showMessage(context, msg);
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog is no longer showing, so later updates never reach a closed
        // dialog.
        dialog = null;
    }

    private static void showMessage(Context context, String msg) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog d = new AlertDialog.Builder(context).setMessage(msg).create();
        show(d);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closes only this message; if a newer dialog replaced it meanwhile, that newer
                // one is left open.
                if (dialog == d) {
                    dismiss();
                }
            }
        }, 2000);
    }

    private static void show(Dialog d) {
        dismiss();
        dialog = d;
        d.show();
    }
}
