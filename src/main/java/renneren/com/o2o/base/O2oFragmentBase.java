/*
 * Base fragment giving subclasses an Rpc, an EventBus subscription and UI helpers. onCreateView
 * creates the Rpc if missing, registers with the default EventBus and sets translucent bars on API
 * 19+; onDestroyView reverses the first two, so rpc is usable only between those callbacks. Resume
 * and pause report page start and end to the analytics agent under the class name. The rest are
 * dialogs, toasts and input checks that report failure by toast.
 */
package renneren.com.o2o.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnemex.fxl.util.Util;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import renneren.com.o2o.util.ChoiceResult;
import renneren.com.o2o.util.StringUtil;

/**
 * Fragment帮助类
 */
public abstract class O2oFragmentBase extends Fragment {

    /**
     * Null before onCreateView and after onDestroyView.
     */
    protected Rpc rpc;
    protected View rootView;
    Object obj;

    public O2oFragmentBase() {
        super();
    }

    public O2oApplicationBase app() {
        // Throws if the fragment is not attached, or if the application does not extend
        // O2oApplicationBase.
        return (O2oApplicationBase) getActivity().getApplication();
    }

    protected View setRootView(int resid) {
        // Inflated without a parent, so the root's layout params are not resolved against a
        // container.
        rootView = getActivity().getLayoutInflater().inflate(resid, null);
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 在onCreateView中初始化rpc，防止子类没有初始化
        if (rpc == null) {
            rpc = new Rpc(getActivity());
        }

        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice, so a recreated view relies on that pairing.
        EventBus.getDefault().register(this);

        // API 19及以上设置透明状态栏，没有虚拟导航栏时再设置透明导航栏
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The navigation bar is made translucent only when Util reports none exists.
            if (!Util.navigationBarExist(getActivity())) {
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }

        // The Fragment default returns null, so subclasses that show content must return their own
        // view after this setup.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * EventBus finds subscriber methods named onEvent, so this catch-all lets register succeed and
     * receives every posted event unless a subclass overrides it.
     */
    public void onEvent(Object o) {
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);

        if (rpc != null) {
            // Released and nulled so a later onCreateView builds a new Rpc.
            rpc.onDestroy();
            rpc = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The class name is the page name, so each subclass is reported as its own page.
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getClass().getName());
    }

    protected abstract void showWaiting();

    protected abstract void hideWaiting();

    protected void todo() {
        todo("\ufffd\ufffd\ufffd\ufef9\u00fb\ufffd\ufffd\ufffd\ufffd\u0176");
    }

    protected void todo(String s) {
        Toast.makeText(getActivity(), "todo: " + StringUtil.safeString(s), Toast.LENGTH_SHORT).show();
    }

    protected void showError(Rpc.RpcResult rr) {
        // Delegates to Rpc's static helper with the host activity.
        Rpc.showError(getActivity(), rr);
    }

    protected void showError(Rpc.RpcResult rr, int length) {
        Rpc.showError(getActivity(), rr, length);
    }

    protected void showToast(String s) {
        Toast toast = Toast.makeText(getActivity(), StringUtil.safeString(s), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * cr.idx marks the preselected item; the title view is a 44dp black bar with white 20sp text
     * padded 15dp on the left.
     */
    protected void showChoiceDialog(final ChoiceResult cr, final ChoiceResult.ChoiceListener listener) {

        final TextView txtView = new TextView(getActivity());
        txtView.setText(cr.title);
        txtView.setTextSize(20);
        txtView.setBackgroundColor(0xff000000);
        txtView.setTextColor(0xffffffff);
        txtView.setHeight(com.elnemex.fxl.util.PixelUtils.dp2px(44));
        txtView.setPadding(com.elnemex.fxl.util.PixelUtils.dp2px(15), 0, 0, 0);
        txtView.setGravity(Gravity.CENTER_VERTICAL);

        new AlertDialog.Builder(getActivity()).setCustomTitle(txtView)
                .setSingleChoiceItems(cr.items, cr.idx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cr is updated in place, so the listener and any caller holding cr see
                        // the chosen index.
                        cr.idx = which;
                        dialog.dismiss();

                        if (listener != null) {
                            listener.onChoiceResult(cr);
                        }
                    }
                }).show();
    }

    /**
     * Same as showChoiceDialog but as a plain list: cr.idx is written on tap, never used to
     * preselect.
     */
    protected void showListDialog(final ChoiceResult cr, final ChoiceResult.ChoiceListener listener) {

        final TextView txtView = new TextView(getActivity());
        txtView.setText(cr.title);
        txtView.setTextSize(20);
        txtView.setBackgroundColor(0xff000000);
        txtView.setTextColor(0xffffffff);
        txtView.setHeight(com.elnemex.fxl.util.PixelUtils.dp2px(44));
        txtView.setPadding(com.elnemex.fxl.util.PixelUtils.dp2px(15), 0, 0, 0);
        txtView.setGravity(Gravity.CENTER_VERTICAL);

        new AlertDialog.Builder(getActivity()).setCustomTitle(txtView)
                .setItems(cr.items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cr.idx = which;
                        dialog.dismiss();

                        if (listener != null) {
                            listener.onChoiceResult(cr);
                        }
                    }
                }).show();
    }

    /**
     * Example: an empty s shows tip and returns false.
     */
    protected boolean checkInputValid(String s, String tip) {
        boolean valid = true;
        if (StringUtil.isEmpty(s)) {
            showToast(tip);
            valid = false;
        }
        return valid;
    }

    protected boolean checkInputValid(EditText et, String tip) {
        // Trimmed first, so input of only spaces counts as empty.
        return checkInputValid(et.getText().toString().trim(), tip);
    }

    /**
     * Shows tip and returns false when StringUtil.isEqual reports a mismatch.
     */
    protected boolean checkInputEqual(String s1, String s2, String tip) {
        boolean valid = true;
        if (!StringUtil.isEqual(s1, s2)) {
            showToast(tip);
            valid = false;
        }
        return valid;
    }
}
