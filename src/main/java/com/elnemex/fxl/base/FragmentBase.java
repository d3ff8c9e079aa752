/*
 * Abstract base fragment that keeps login state in static fields shared by every fragment in the
 * process. setUser also saves the user through SharedPreferencesUtil. It shows the same
 * WindowManager waiting overlay as the activity base and removes it on pause. showError turns an
 * RPC status code into a toast or a forced re-login, then reports the error through MyProtocol.
 * Permission requests all use one request code, and their first result goes to
 * requestPermissionListener.
 */
package com.elnemex.fxl.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.elnemex.fxl.R;
import com.elnemex.fxl.model.PageDTO;
import com.elnemex.fxl.model.UserDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.view.AlertDialogUtils;
import com.elnemex.fxl.util.SharedPreferencesUtil;
import com.umeng.message.UmengRegistrar;

import de.greenrobot.event.EventBus;

import renneren.com.o2o.base.O2oFragmentBase;
import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public abstract class FragmentBase extends O2oFragmentBase {

    /**
     * These statics are shared by all fragments, so a change made through one fragment is seen by
     * every other.
     */
    public static int cityId = 1;
    public static boolean set = false;
    public static UserDTO mUser;
    public static String token;
    public static boolean isGettingTicket=false;
    View waitView;
    boolean isWaiting=false;
    /**
     * Both requestPermission and requestPermissionSelfdialog use this code, and
     * onRequestPermissionsResult handles only this code, passing any other to the superclass.
     */
    private final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 1110;
    /**
     * Set by subclasses before requesting. While it is null, results are dropped.
     */
    protected RequestPermissionListener requestPermissionListener;

    /**
     * A non-null user clears isGettingTicket, and null logs out. Either way the value is also
     * saved through SharedPreferencesUtil.
     */
    public static void setUser(UserDTO user) {
        mUser = user;
        if(user!=null){
            isGettingTicket=false;
        }
        SharedPreferencesUtil.setUser(user);
    }

    public static UserDTO getUser() {
        return mUser;
    }

    public static String getTicket() {
        // Returns "" while logged out, so callers never receive null from this path.
        return mUser == null ? "" : mUser.getTicket();
    }

    @Override
    protected void showWaiting() {
        showWaiting(true);
    }

    protected final Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Example: a Refresh with page.nextOffset 20 gives 0; any other mode with the same page gives
     * 20; a null page always gives 0.
     */
    protected int prepareOffset(PageDTO page, Rpc.RequestMode requestMode) {
        return page == null || requestMode == Rpc.RequestMode.Refresh ? 0
                : page.nextOffset;
    }

    protected final void showWaiting(boolean isBlur) {
        if (!isWaiting) {
            isWaiting = true;
            try {
                WindowManager.LayoutParams lp;
                if (isBlur) {
                    lp = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            PixelFormat.TRANSLUCENT);
                } else {
                    lp = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                            PixelFormat.TRANSLUCENT);
                }

                // If the fragment is detached, getActivity() is null. The throw lands in the
                // catch, which resets isWaiting.
                WindowManager mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                if (waitView == null) {
                    waitView = View.inflate(getActivity(), R.layout.waiting_new, null);
                }
                mWindowManager.addView(waitView, lp);
            } catch (Throwable e) {
                isWaiting = false;
                Log.e("e", "[showWaiting]");
            }
        }
    }

    @Override
    protected final void hideWaiting() {
        isWaiting = false;
        try {
            if (waitView != null) {
                WindowManager mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.removeView(waitView);
                waitView = null;
            }
        } catch (Throwable e) {
            Log.e("e", "[showWaiting]", e);
        }
    }

    @Override
    public MyApplication app() {
        // Returns null while the fragment is detached from its activity.
        return getActivity() == null ? null : (MyApplication) getActivity().getApplication();
    }

    protected void setRefreshScheme(SwipeRefreshLayout refreshLayout){
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * MainActivity always handles back itself. Any other activity that is the task root opens
     * MainActivity and finishes, and otherwise takes normal back.
     */
    public void onBackClicked(View sender) {
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                getActivity().onBackPressed();
                return;
            }
            if (getActivity().isTaskRoot()) {
                MainActivity.start(getActivity());
                getActivity().finish();
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    public Context getSafeActivity() {
        // Falls back to the application context when detached, so callers always get a Context.
        return getActivity() != null ? getActivity() : MyApplication.context();
    }

    @Override
    public void showError(Rpc.RpcResult rr) {
        showError(rr, 0);
    }

    @Override
    public void showError(Rpc.RpcResult rr, int length) {
        // The code stays 0 when rr or its header is null, which is shown as a network error.
        int code = 0;
        if (rr != null && rr.header != null) {
            code = rr.header.statusCode;
        }

        if (code == 0) {
            showToast("网络连接出错");
        } else if (code == 100) {
            setUser(null);
            EventBus.getDefault().post(new Event.UserChangedEvent());
            LoginSnsPhoneActivity.start(getActivity());
        } else if (code > 100 && code < 200) {
            showToast(rr.header.msg);
        } else if (code >= 200) {
            showToast("哎呀，我们出错了！");
        }



        //记录消息
        String err;
        // The report text is the full response JSON when present, otherwise the status code as
        // text (a header code of 100 with no JSON gives "100"), otherwise "unknown error".
        if (rr != null && rr.responseJo != null) {
            err=rr.responseJo.toString();
        } else if (rr != null) {
            err= rr.header != null ? "" + rr.header.statusCode : "unknown error";
        } else
            err="unknown error";

        // The report goes out with type 3, and its listener ignores the result.
        MyProtocol.startAddAppError(rpc, 3, err, null, new Rpc.RpcResultListener() {
            @Override
            public void onRpcResult(Rpc.RpcResult rr) {
            }
        });
    }

    @Override
    public void onPause() {
        // The overlay is removed on pause, so its window is not left attached after the fragment
        // leaves the screen.
        hideWaiting();
        super.onPause();
    }

    public boolean checkLogin() {
        if (mUser == null) {
            LoginSnsPhoneActivity.start(getActivity());
            return false;
        } else
            return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static String getToken(Context context) {
        // The registration ID is looked up only while the cached token is empty, so an empty
        // result is looked up again on the next call.
        if (StringUtil.isEmpty(token)) {
            token = UmengRegistrar.getRegistrationId(context);
        }
        return token;
    }

    protected boolean checkPermision(String... requesrPermission) {
        return PermissionChecker.lacksPermissions(getContext(),requesrPermission);
    }

    protected void requestPermission(String rationale, String... requestPermission){
        // Requests whichever of the requestPermission arguments are still missing. The rationale
        // is not used.
        String[] permissions = PermissionChecker.lacksPermissionsString(getContext(), requestPermission);
        requestPermission(permissions,rationale,REQUEST_STORAGE_WRITE_ACCESS_PERMISSION);
    }

    public interface RequestPermissionListener{
        void onRequestPermissionSuccess();
        void onRequestPermissionFailed();
    }

    private void requestPermission(String[] permission, String rationale, int requestCode) {
            requestPermissions(permission, requestCode);
    }

    protected void requestPermissionSelfdialog(String permission, String rationale) {
        requestPermissionSelfdialog(permission, rationale, REQUEST_STORAGE_WRITE_ACCESS_PERMISSION);
    }

    /**
     * For READ_PHONE_STATE a dialog shows the rationale first, and the system request happens only
     * on OK. Cancel does nothing, so neither listener fires. Other permissions are requested
     * directly, without the rationale.
     */
    private void requestPermissionSelfdialog(final String permission, String rationale, final int requestCode){
        if(Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            AlertDialogUtils.startAlert(getContext(), "权限拒绝", rationale, new AlertDialogUtils.OkListener() {
                @Override
                public void onOkClicked() {
                    requestPermissions(new String[]{permission}, requestCode);
                }
            }, new AlertDialogUtils.CancleListener() {
                @Override
                public void onCancleClicked() {
                }
            });
        }else{
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_WRITE_ACCESS_PERMISSION) {
            // Only the first grant result is read. An empty result array calls neither listener.
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(requestPermissionListener != null)
                        requestPermissionListener.onRequestPermissionSuccess();
                }else {
                    if(requestPermissionListener != null)
                        requestPermissionListener.onRequestPermissionFailed();
                }
            }
        }else
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
