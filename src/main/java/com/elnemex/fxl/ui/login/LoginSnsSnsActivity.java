/*
 * Runs the second step of phone-code login: it shows the number passed in the "phone" extra,
 * accepts a 6-character code and logs in with startPhoneLogin. A 90-second countdown starts as
 * soon as the view is built, because the previous screen has just sent a code, and the same
 * countdown restarts after each successful resend. On login success the code stores the user,
 * posts UserChangedEvent and clears the shared isGettingTicket flag. It then finishes both this
 * activity and the LoginSnsPhoneActivity left open beneath it.
 */
package com.elnemex.fxl.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.ActivityBase;
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.UserDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.ActivityHelper;
import com.elnemex.fxl.ui.mine.ResetPhoneActivity;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import myutil.util.BkUtil;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class LoginSnsSnsActivity extends ActivityBase {

    /**
     * The "phone" key must match the one read in onCreateView.
     */
    public static void start(Context context, String phone) {
        Intent starter = new Intent(context, LoginSnsSnsActivity.class);
        starter.putExtra("phone", phone);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        if (savedInstanceState == null) {
            setSingleFragment(new LoginSnsFragment());
        }
    }


    public final static class LoginSnsFragment extends FragmentBase {

        @ViewInject(R.id.et_phone)
        TextView et_phone;
        @ViewInject(R.id.tv_login)
        TextView tv_login;
        @ViewInject(R.id.et_pass)
        EditText et_pass;
        @ViewInject(R.id.et_getsns)
        TextView et_getsns;

        String phone;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_login_sns_2);
            // Read from the hosting activity's intent before the view is built, and shown in
            // et_phone, which the handlers below re-read as the number to use.
            phone = getActivity().getIntent().getStringExtra("phone");
            ViewUtils.inject(this, rootView);
            et_phone.setText(phone);
            setLoginBtn();
            // Starts the countdown at once, since the code was already sent before this screen
            // opened.
            startTimer();
            return rootView;
        }

        private void setLoginBtn() {
            tv_login.setSelected(false);
            tv_login.setClickable(false);
            et_pass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The button is enabled only while the code is exactly 6 characters long,
                    // wherever the edit was made.
                    if (s.length() == 6) {
                        tv_login.setSelected(true);
                        tv_login.setClickable(true);
                    } else {
                        tv_login.setSelected(false);
                        tv_login.setClickable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        @Override
        @OnClick(R.id.btn_back)
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }


        @OnClick(R.id.tv_login)
        public void onNextClicked(View v) {
            // The number is re-read from the display field and put through the same checks as the
            // first screen. The code itself is not checked here, because the button is clickable
            // only while it has 6 characters.
            if (et_phone.getText() != null) {
                String phone = et_phone.getText().toString().trim();
                if (!phone.isEmpty() && phone.length() == 11) {
                    if (!BkUtil.isValidPhone(phone)) {
                        showToast("请输入正确的手机号");
                    } else {
                        if (et_pass.getText() != null) {
                            String pass = et_pass.getText().toString();
                            MyProtocol.startPhoneLogin(rpc, phone, pass, null, new MyProtocol.RegisterLoginListener() {
                                @Override
                                public void onRegisterLogin(Rpc.RpcResult rr, UserDTO auser) {
                                    if (rr.isSucceed()) {
                                        setUser(auser);
                                        showToast("登录成功!");
                                        UMAnaUtil.onEvent(getActivity(), "L4_H_M_L_Success");
                                        EventBus.getDefault().post(new Event.UserChangedEvent());
                                        if (StringUtil.isEmpty(auser.getPhone())) {
                                            ResetPhoneActivity.start(getActivity());
                                        }
                                        // Clearing the flag here lets
                                        // LoginSnsPhoneActivity.start() work on the next login.
                                        isGettingTicket = false;
                                        getActivity().finish();
                                        // Closes the first screen, which stayed open while this
                                        // one ran.
                                        ActivityHelper.getActivityHelper().finishActivity(LoginSnsPhoneActivity.class);
                                    } else {
                                        showError(rr);
                                    }
                                }
                            });

                        } else {
                            showToast("验证码不能为空");
                        }
                    }
                } else {
                    showToast("手机号长度必须为11位");
                }
            } else {
                showToast("手机号不能为空");
            }
        }

        @OnClick(R.id.tv_pass_login)
        public void onPassClicked(View v) {
            // Leaving for password login also closes both login screens and clears the flag.
            LoginPassActivity.start(getActivity(), 1);
            isGettingTicket = false;
            getActivity().finish();
            ActivityHelper.getActivityHelper().finishActivity(LoginSnsPhoneActivity.class);
        }

        @OnClick(R.id.et_getsns)
        public void onGetSnsClicked(View v) {
            if (et_phone.getText() != null) {
                String phone = et_phone.getText().toString().trim();
                if (!phone.isEmpty() && phone.length() == 11) {
                    if (!BkUtil.isValidPhone(phone)) {
                        showToast("请输入正确的手机号");
                    } else {
                        // The countdown restarts only after the server reports success. A failure
                        // leaves the resend control as it was and shows a toast.
                        MyProtocol.startSendLoginPwd(rpc, phone, null, new MyProtocol.SendCheckCodeListener() {
                            @Override
                            public void onSendCheckCode(Rpc.RpcResult rr) {
                                if (rr.isSucceed()) {
                                    startTimer();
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

        /**
         * The resend control is disabled and marked selected for the countdown, and each call
         * creates and starts a new TimeCount.
         */
        private void startTimer() {
            et_getsns.setSelected(true);
            et_getsns.setClickable(false);
            // 90000 ms total with a 1000 ms tick gives one label update per second for about 90
            // seconds.
            TimeCount time = new TimeCount(90000, 1000, et_getsns);
            time.start();
        }

        /**
         * Holds its own reference to the resend view, passed in by startTimer, and only changes
         * that view's text and state.
         */
        class TimeCount extends CountDownTimer {

            TextView et_getsns;

            public TimeCount(long millisInFuture, long countDownInterval, TextView et_getsns) {
                super(millisInFuture, countDownInterval);
                this.et_getsns = et_getsns;
            }

            @Override
            public void onFinish() {
                // At the end the label changes to the resend prompt and the control becomes
                // clickable and unselected again.
                et_getsns.setText("重新发送");
                et_getsns.setClickable(true);
                et_getsns.setSelected(false);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates. With 45500 ms left the label shows 45.
                et_getsns.setText("重新发送（" + millisUntilFinished / 1000 + "）");
            }
        }

    }

}
