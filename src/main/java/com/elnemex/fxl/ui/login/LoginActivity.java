/*
 * Login screen offering phone-and-password sign-in and Weixin sign-in. The activity keeps a
 * reference to the fragment on screen and forwards onActivityResult to it, and the fragment passes
 * the result to UMShareAPI so the Weixin authorization callbacks can fire. Weixin login runs in
 * two stages: doOauthVerify, then getPlatformInfo once a unionid is present. The profile fields
 * fill userInfo and are sent with startWxLogin. Either kind of successful login posts
 * UserChangedEvent, opens ResetPhoneActivity when the user has no phone, and finishes the
 * activity.
 */
package com.elnemex.fxl.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.UserDTO;
import com.elnemex.fxl.model.WxInfo;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.mine.ResetPhoneActivity;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;

import de.greenrobot.event.EventBus;

import java.util.Map;

import myutil.util.BkUtil;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class LoginActivity extends ActivityBase {

    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }

    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        fragment = new LoginFragment();
        if (savedInstanceState == null) {
            setSingleFragment(fragment);
        } else {
            // On recreation the freshly built LoginFragment is dropped in favour of the one
            // restored into fragment_container, so results reach the fragment that is actually
            // showing.
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment hands these results to UMShareAPI; the Weixin authorization listeners
        // depend on this forwarding.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static class LoginFragment extends FragmentBase {

        UMShareAPI mShareAPI;
        @ViewInject(R.id.et_phone)
        EditText et_phone;
        @ViewInject(R.id.et_pass)
        EditText et_pass;
        UMWXHandler handler = new UMWXHandler();
        /**
         * The same WxInfo object is reused across attempts; each profile callback overwrites its
         * fields before startWxLogin.
         */
        WxInfo userInfo = new WxInfo();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_login);
            ViewUtils.inject(this, rootView);
            handler.onCreate(getActivity(), PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN));
            init();
            return rootView;
        }


        private void init() {
            // Click handlers and onActivityResult call mShareAPI directly, so it must be set here
            // when the view is created.
            mShareAPI = UMShareAPI.get(getActivity());

        }

        @OnClick(R.id.tv_login_sina)
        public void onWbLoginClicked(View v) {
        }

        @OnClick(R.id.tv_login_qq)
        public void onQQLoginClicked(View v) {
            mShareAPI.deleteOauth(getActivity(), SHARE_MEDIA.WEIXIN, null);
        }

        @OnClick(R.id.tv_login_wx)
        public void onWxLoginClicked(View v) {
            final SHARE_MEDIA media = SHARE_MEDIA.WEIXIN;
            // Second stage: runs with the Weixin profile map, copies its fields into userInfo and
            // logs in to the app server with them.
            UMAuthListener infoListener = new UMAuthListener() {//获取用户信息监听

                @Override
                public void onComplete(SHARE_MEDIA platform, int actions, Map<String, String> data) {
                    userInfo.country = data.get("country");
                    userInfo.nickname = data.get("nickname");
                    userInfo.openid = data.get("openid");
                    userInfo.unionid = data.get("unionid");
                    userInfo.city = data.get("city");
                    userInfo.headimgurl = data.get("headimgurl");
                    userInfo.province = data.get("province");
                    userInfo.sex = Integer.parseInt(data.get("sex"));
                    MyProtocol.startWxLogin(rpc, userInfo, null, new MyProtocol.RegisterLoginListener() {
                        @Override
                        public void onRegisterLogin(Rpc.RpcResult rr, UserDTO user) {
                            if (rr.isSucceed()) {
                                // The user is stored before UserChangedEvent is posted, and before
                                // the phone check reads it.
                                FragmentBase.setUser(user);
                                EventBus.getDefault().post(new Event.UserChangedEvent());
                                // A user without a phone is sent to ResetPhoneActivity. finish
                                // still runs right after, so the login screen closes underneath
                                // it.
                                if (StringUtil.isEmpty(user.getPhone())) {
                                    ResetPhoneActivity.start(getActivity());
                                }
                                getActivity().finish();
                            } else {
                                showError(rr);
                            }
                        }
                    });
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    Toast.makeText(getApplicationContext(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    Toast.makeText(getApplicationContext(), "取消获取用户信息", Toast.LENGTH_SHORT).show();
                }
            };
            UMAuthListener authListener = new UMAuthListener() {//授权监听
                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    // Authorization counts as successful only when the result map has a non-empty
                    // unionid; TextUtils.isEmpty also treats a missing key's null as empty.
                    String uid = data.get("unionid");
                    if (!TextUtils.isEmpty(uid)) {//授权成功
                        UMShareAPI mShareAPI = UMShareAPI.get(getActivity());
                        mShareAPI.getPlatformInfo(getActivity(), media, infoListener);
                    } else {
                        Toast.makeText(getApplicationContext(), "授权失败...", Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    Toast.makeText(getApplicationContext(), "获取授权失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    Toast.makeText(getApplicationContext(), "取消获取授权", Toast.LENGTH_SHORT).show();
                }
            };
            // First stage: the authorization result comes back to authListener after
            // onActivityResult passes it through mShareAPI.
            mShareAPI.doOauthVerify(getActivity(), media, authListener);//授权
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }

        @OnClick(R.id.tv_login)
        public void onLoginClicked(View v) {
            // Checks run in order: phone text present, exactly 11 characters after trimming, then
            // BkUtil.isValidPhone; after that the password must be 6 to 20 characters after
            // trimming. Each failure shows its own toast and returns before any request is sent.
            // For example, "138 0000" keeps its inner space, is 8 long and fails the length check.
            if (et_phone.getText() != null) {
                String phone = et_phone.getText().toString().trim();
                if (!phone.isEmpty() && phone.length() == 11) {
                    if (!BkUtil.isValidPhone(phone)) {
                        showToast("请输入正确的手机号");
                        return;
                    }
                } else {
                    showToast("手机号长度必须为11位");
                    return;
                }
            } else {
                showToast("手机号不能为空");
                return;
            }
            if (et_pass.getText() != null) {
                String pass = et_pass.getText().toString().trim();
                // A valid password falls through the empty branch; only the else branch stops the
                // login.
                if (!pass.isEmpty() && pass.length() >= 6 && pass.length() <= 20) {
                } else {
                    showToast("密码长度为6-20位");
                    return;
                }
            } else {
                showToast("密码不能为空");
                return;
            }
            // Both fields are read and trimmed again, so the values sent match the ones validated
            // above.
            MyProtocol.startWebLogin(rpc, et_phone.getText().toString().trim(), et_pass.getText()
                    .toString().trim(), null, new MyProtocol.RegisterLoginListener() {
                @Override
                public void onRegisterLogin(Rpc.RpcResult rr, UserDTO auser) {
                    if (rr.isSucceed()) {
                        // mUser is set before the push-token update so that getTicket reads the
                        // new user's ticket.
                        mUser = auser;
                        showToast("登录成功!");
                        UMAnaUtil.onEvent(getActivity(), "L4_H_M_L_Success");
                        EventBus.getDefault().post(new Event.UserChangedEvent());
                        if (StringUtil.isEmpty(auser.getPhone())) {
                            ResetPhoneActivity.start(getActivity());
                        }
                        // 更新推送设备
                        MyProtocol.startUpdateUmengToken(rpc, mUser.getTicket(), token, null, new Rpc.RpcResultListener() {
                            @Override
                            public void onRpcResult(Rpc.RpcResult rr) {
                            }
                        });
                        // The activity finishes right after starting the token update without
                        // waiting for it; that listener ignores the result.
                        getActivity().finish();
                    } else {
                        showToast("登录失败!");
                        showError(rr);
                    }
                }
            });
        }

        @OnClick(R.id.tv_regist)
        public void onRegistClicked(View v) {
            // Registration opens LoginSnsPhoneActivity and closes the login screen.
            LoginSnsPhoneActivity.start(getActivity());
            getActivity().finish();
        }

        @OnClick(R.id.iv_back)
        @Override
        public void onBackClicked(View v) {
            super.onBackClicked(v);
        }

    }
}
