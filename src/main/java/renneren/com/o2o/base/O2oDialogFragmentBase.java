/*
 * Base dialog fragment with helpers for inflating a layout into rootView, looking up views there,
 * a full-screen style, a progress dialog and toasts. onCreateView returns null, so a subclass must
 * override it to supply content.
 */
package renneren.com.o2o.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Fragment帮助类
 */
public abstract class O2oDialogFragmentBase extends DialogFragment {

    private ProgressDialog progressDialog;
    protected ViewGroup rootView;

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while detached.
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }

    protected void setRootView(int resid) {
        // Inflated without a parent, so the root element's layout params are not resolved against
        // a container.
        rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(resid, null);
    }

    protected View findViewById(int resid) {
        View v = null;
        // Returns null until setRootView has run.
        if (rootView != null) {
            v = rootView.findViewById(resid);
        }
        return v;
    }

    protected void setFullScreen() {
        // setStyle only takes effect if called before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    public void showWaiting() {
        // Indeterminate and not cancelable, so only hideWaiting closes it.
        progressDialog = ProgressDialog.show(getActivity(), "", "努力加载中...", true, false);
    }

    public void showWaiting(String text, DialogInterface.OnCancelListener cancelListener) {
        // Cancelable: Back or an outside touch closes it and runs cancelListener.
        progressDialog = ProgressDialog.show(getActivity(), "", text, true, true, cancelListener);
    }

    public void hideWaiting() {
        // dismiss removes the dialog's window, and a later showWaiting replaces this field with a
        // new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
