/*
 * Second step of password recovery: shows the phone number and heading passed in the intent,
 * starts a 90-second countdown on the resend control, and lets the user enter a six-character
 * code. The activity only hosts LoginForgetPass2Fragment, and the fragment reads its extras from
 * the hosting activity's intent. Resending goes through MyProtocol.startStartSendCheckCode and
 * restarts the countdown only on success. The next button validates the displayed phone and
 * forwards the phone and the typed code to LoginResetPassActivity.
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
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.protocol.MyProtocol;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import myutil.util.BkUtil;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class LoginForgetPass2Activity extends ActivityBase {
    /**
     * title is stored under the "title" key and shown as this screen's heading.
     */
    public static void start(Context context, String phone, String title) {
        // Both values travel as intent extras; the fragment reads them back under the same "phone"
        // and "title" keys.
        Intent starter = new Intent(context, LoginForgetPass2Activity.class);
        starter.putExtra("phone", phone);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // The fragment is added only on first creation; after a recreation the system restores the
        // fragment it already had, so adding another would stack a duplicate.
        if (savedInstanceState == null) {
            setSingleFragment(new LoginForgetPass2Fragment());
        }
    }


    public static class LoginForgetPass2Fragment extends FragmentBase {
        String phone;
        String title;
        String ophone;

        @ViewInject(R.id.et_pass)
        EditText et_pass;
        @ViewInject(R.id.tv_login)
        TextView tv_login;
        @ViewInject(R.id.et_getsns)
        TextView et_getsns;
        @ViewInject(R.id.tv_phone)
        TextView tv_phone;
        @ViewInject(R.id.tv_title)
        TextView tv_title;
        String pass;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_login_forget_2);
            ViewUtils.inject(this, rootView);
            // The phone is kept in ophone and shown in tv_phone; both click handlers later read
            // the number back from tv_phone's text, not from this field.
            ophone = getActivity().getIntent().getStringExtra("phone");
            title = getActivity().getIntent().getStringExtra("title");
            ViewUtils.inject(this, rootView);
            tv_title.setText(title);
            tv_phone.setText(ophone);
            setLoginBtn();
            startTimer();
            return rootView;
        }

        private void startTimer() {
            // Selected plus not clickable marks the resend control as counting down;
            // TimeCount.onFinish reverses both flags.
            et_getsns.setSelected(true);
            et_getsns.setClickable(false);
            // 90000 ms in steps of 1000 ms gives roughly one label update per second for 90
            // seconds.
            TimeCount timer = new TimeCount(90000, 1000, et_getsns);
            timer.start();
        }

        /**
         * 利用倒计时处理90秒倒计时
         */
        class TimeCount extends CountDownTimer {
            /**
             * Receives the resend view through the constructor and shadows the fragment field of
             * the same name.
             */
            TextView et_getsns;

            public TimeCount(long millisInFuture, long countDownInterval, TextView et_getsns) {
                super(millisInFuture, countDownInterval);
                this.et_getsns = et_getsns;
            }

            @Override
            public void onFinish() {//计时完毕时触发
                et_getsns.setText("重新发送");
                et_getsns.setClickable(true);
                et_getsns.setSelected(false);
            }

            @Override
            public void onTick(long millisUntilFinished) {//计时过程显示
                // Integer division drops the fraction, so 45500 ms left shows as 45.
                et_getsns.setText("重新发送（" + millisUntilFinished / 1000 + "）");
            }
        }


        private void setLoginBtn() {
            // The next button starts disabled because the code field is empty when the view is
            // built.
            tv_login.setSelected(false);
            tv_login.setClickable(false);
            et_pass.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Only exactly six characters enable the button; five or seven both disable it
                    // again.
                    if (StringUtil.isNotEmpty(charSequence) && charSequence.length() == 6) {
                        tv_login.setSelected(true);
                        tv_login.setClickable(true);
                    } else {
                        tv_login.setSelected(false);
                        tv_login.setClickable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

        @OnClick(R.id.et_getsns)
        public void onGetSnsClicked(View v) {
            // The number must be 11 characters and then pass BkUtil.isValidPhone before a new code
            // is requested.
            if (tv_phone.getText() != null) {
                String phone = tv_phone.getText().toString().trim();
                if (phone.isEmpty() || phone.length() != 11) {
                    showToast("手机号长度必须为11位");
                } else if (!BkUtil.isValidPhone(phone)) {
                    showToast("请输入正确的手机号");
                } else {
                    // The resend control is clickable only after the countdown finished. On
                    // failure it stays clickable, so the user can retry, and only a successful
                    // send starts a new countdown.
                    MyProtocol.startStartSendCheckCode(rpc, phone, null, new MyProtocol.SendCheckCodeListener() {
                        @Override
                        public void onSendCheckCode(Rpc.RpcResult rr) {
                            if (rr.isSucceed()) {
                                startTimer();
                            } else
                                showToast("发送失败");
                        }
                    });
                }
            } else {
                showToast("手机号不能为空");
            }
        }

        @Override
        @OnClick(R.id.ll_back)
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }

        @OnClick(R.id.tv_login)
        public void onNextClicked(View v) {
            // Cleared on every click, so a failed check leaves the field null rather than holding
            // an older number.
            phone = null;
            if (tv_phone.getText() != null) {
                phone = tv_phone.getText().toString();
                phone = phone.trim();
                if (phone.isEmpty() || phone.length() != 11) {
                    showToast("手机号长度必须为11位");
                } else if (!BkUtil.isValidPhone(phone)) {
                    showToast("请输入正确的手机号");
                } else {
                    pass = null;
                    if (et_pass.getText() != null) {
                        pass = et_pass.getText().toString();
                        // The typed code is passed as the second argument, which
                        // LoginResetPassActivity stores under its "sns" extra and sends along with
                        // the new password.
                        LoginResetPassActivity.start(getActivity(), phone, pass);
                    } else {
                        showToast("验证码不能为空");
                    }
                }
            } else {
                showToast("手机号不能为空");
            }

        }
    }

}
