/*
 * Runs the first step of phone-code login: an activity hosting one fragment where the user types
 * an 11-digit number, requests an SMS code, and on success moves to LoginSnsSnsActivity with that
 * number. The fragment also offers password login and a WeChat login that chains three calls:
 * OAuth through UMShareAPI, then a profile fetch, then the server login with the filled WxInfo.
 * The static flag FragmentBase.isGettingTicket is shared with the second screen. start() sets it,
 * and the back key, the back button, password login or the second screen's successful login clear
 * it. onActivityResult forwards to mShareAPI so the SDK can deliver its authorization result to
 * the listeners.
 */
package com.elnemex.fxl.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.UserDTO;
import com.elnemex.fxl.model.WxInfo;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.mine.ResetPhoneActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.Map;

import myutil.util.BkUtil;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class LoginSnsPhoneActivity extends ActivityBase {

    /**
     * Opens the screen only while the shared flag is false and sets it before launching, so
     * repeated calls do nothing until some path clears it.
     */
    public static void start(Context context) {
        if (!FragmentBase.isGettingTicket) {
            FragmentBase.isGettingTicket = true;
            Intent starter = new Intent(context, LoginSnsPhoneActivity.class);
            context.startActivity(starter);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        setSwipeBackEnable(false);
        // A fresh start adds the fragment; on recreation the fragment manager restores the
        // existing one, and adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            setSingleFragment(new LoginSnsFragment());
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key clears the flag so a later start() can open this screen again; every other
        // key passes straight to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentBase.isGettingTicket = false;
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    public final static class LoginSnsFragment extends FragmentBase {

        @ViewInject(R.id.et_phone)
        EditText et_phone;
        @ViewInject(R.id.tv_login)
        TextView tv_login;
        @ViewInject(R.id.tv_pass_login)
        TextView tv_pass_login;
        @ViewInject(R.id.ll_sns)
        View ll_sns;





        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_login_sns);
            ViewUtils.inject(this, rootView);
            ll_sns.setVisibility(View.GONE);

            // Must run after ViewUtils.inject, because it uses the injected et_phone and tv_login.
            setLoginButton();

            //获取第三方平台登录权限
            mShareAPI = UMShareAPI.get(getActivity());

            tv_pass_login.setVisibility(View.VISIBLE);

            return rootView;
        }

        private void setLoginButton() {
            tv_login.setText("发送验证码");
            tv_login.setSelected(false);
            tv_login.setClickable(false);
            // The send button starts disabled and is enabled only while the text is exactly 11
            // characters long. For example, "1381234567" (10) stays off and one more digit turns
            // it on.
            et_phone.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (StringUtil.isNotEmpty(s) && s.length() == 11) {
                        tv_login.setSelected(true);
                        tv_login.setClickable(true);
                    } else {
                        tv_login.setSelected(false);
                        tv_login.setClickable(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null && s.length() > 0) {
                        // Only the last character is checked. Typing "a" after "138" deletes it
                        // and leaves "138", and that deletion calls onTextChanged again, which
                        // re-evaluates the button.
                        char tmp = s.toString().charAt(s.length() - 1);
                        if (tmp < '0' || tmp > '9') {
                            s.delete(s.length() - 1, s.length());
                        }
                    }
                }
            });
        }

        @Override
        @OnClick(R.id.btn_back)
        public void onBackClicked(View sender) {
            isGettingTicket = false;
            super.onBackClicked(sender);
        }

        @OnClick(R.id.tv_pass_login)
        public void onPassClicked(View v) {
            // The mode argument 0 differs from the 1 passed by the second screen. Clearing the
            // flag before finishing lets start() open a login screen again later.
            LoginPassActivity.start(getActivity(), 0);
            isGettingTicket = false;
            getActivity().finish();
        }


        @OnClick(R.id.tv_login)
        public void onNextClicked(View v) {
            // Checks run in order: non-null text, trimmed length of exactly 11, then
            // BkUtil.isValidPhone. Each failure shows its own toast and sends no request.
            if (et_phone.getText() != null) {
                String phone = et_phone.getText().toString().trim();
                if (!phone.isEmpty() && phone.length() == 11) {
                    if (!BkUtil.isValidPhone(phone)) {
                        showToast("请输入正确的手机号");
                    } else {
                        // The waiting indicator stays up until the callback calls hideWaiting,
                        // whether or not the send succeeds.
                        showWaiting();
                        MyProtocol.startSendLoginPwd(rpc, phone, null, new MyProtocol.SendCheckCodeListener() {
                            @Override
                            public void onSendCheckCode(Rpc.RpcResult rr) {
                                hideWaiting();
                                if (rr.isSucceed()) {
                                    // This activity is not finished here and the flag stays set.
                                    // The second screen closes it through ActivityHelper once
                                    // login completes.
                                    LoginSnsSnsActivity.start(getActivity(), phone);
                                } else {
                                    showToast("发送失败");
                                }
                            }
                        });
                    }
                } else {
                    showToast("手机号长度必须为11位");
                }
            } else {
                showToast("手机号不能为空");
            }
        }

        private boolean isNum(int keyCode) {
            if (keyCode <= KeyEvent.KEYCODE_9 && keyCode >= KeyEvent.KEYCODE_0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Filled field by field from the profile map and reused on every WeChat attempt, so a
         * later attempt overwrites the earlier values.
         */
        WxInfo userInfo = new WxInfo();
        UMShareAPI mShareAPI;
        @OnClick(R.id.tv_wx_login)
        public void onWxLoginClicked(View v) {

            final SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
            // authorize first, then fetch the user info and log in with it
            UMAuthListener umAuthListener = new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    userInfo.country = data.get("country");
                    userInfo.nickname = data.get("nickname");
                    userInfo.openid = data.get("openid");
                    userInfo.unionid = data.get("unionid");
                    userInfo.city = data.get("city");
                    userInfo.headimgurl = data.get("headimgurl");
                    userInfo.province = data.get("province");
                    // Integer.parseInt throws NumberFormatException if "sex" is absent or not
                    // numeric, and startWxLogin is then never reached.
                    userInfo.sex = Integer.parseInt(data.get("sex"));

                    MyProtocol.startWxLogin(rpc, userInfo, null, new MyProtocol.RegisterLoginListener() {
                        @Override
                        public void onRegisterLogin(Rpc.RpcResult rr, UserDTO user) {
                            if (rr.isSucceed()) {
                                // After storing the user, the code posts UserChangedEvent so
                                // subscribers refresh. An account with no phone is sent to
                                // ResetPhoneActivity before this screen finishes.
                                mUser = user;
                                setUser(user);
                                EventBus.getDefault().post(new Event.UserChangedEvent());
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
            UMAuthListener authListener = new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    // The profile fetch goes ahead only when the OAuth result carries a non-empty
                    // unionid; otherwise a toast reports authorization failure. A cancel shows
                    // nothing.
                    String uid = data.get("unionid");
                    if(!TextUtils.isEmpty(uid)){
                        UMShareAPI mShareAPI = UMShareAPI.get(getActivity());
                        mShareAPI.getPlatformInfo(getActivity(), share_media, umAuthListener);
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "授权失败...", Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    Toast.makeText(getApplicationContext(), "获取授权失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {

                }
            };
            // Entry point of the chain. Its result arrives through onActivityResult below.
            mShareAPI.doOauthVerify(getActivity(),share_media, authListener);
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Without this forwarding, UMShareAPI never receives the authorization result and
            // neither listener runs.
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
    }

}
