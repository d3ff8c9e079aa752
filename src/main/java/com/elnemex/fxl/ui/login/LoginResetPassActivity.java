/*
 * Final step of password recovery: takes the phone and code ("sns") from the intent and asks for
 * the new password twice. Two text watchers record each field's length in check1 and check2, and
 * checkLength enables the button only when both lengths are equal and non-zero. A click compares
 * the trimmed texts and, if they match, calls MyProtocol.startResetPassword with the phone, code
 * and password. On success it may open LoginPassActivity, closes both earlier recovery screens
 * through ActivityHelper, and finishes itself.
 */
package com.elnemex.fxl.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.elnemex.fxl.ui.ActivityHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class LoginResetPassActivity extends ActivityBase {
    public static void start(Context context, String phone, String sns) {
        Intent starter = new Intent(context, LoginResetPassActivity.class);
        starter.putExtra("phone", phone);
        starter.putExtra("sns", sns);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // Adding the fragment only on first creation avoids a second copy when the system restores
        // the activity.
        if (savedInstanceState == null) {
            setSingleFragment(new LoginResetPassFragment());
        }
    }


    public static class LoginResetPassFragment extends FragmentBase {
        @ViewInject(R.id.et_pass1)
        EditText et_pass1;
        @ViewInject(R.id.et_pass2)
        EditText et_pass2;
        @ViewInject(R.id.tv_login)
        TextView tv_login;
        String phone;
        String sns;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_login_reset_pass);

            // Both extras come from LoginForgetPass2Activity, where "sns" holds the six-character
            // code typed on that screen.
            phone = getActivity().getIntent().getStringExtra("phone");
            sns = getActivity().getIntent().getStringExtra("sns");
            ViewUtils.inject(this, rootView);
            setNextButton();
            return rootView;
        }

        /**
         * Current lengths of the two password fields, written by their watchers and read by
         * checkLength; 0 stands for an empty field.
         */
        int check1 = 0;
        int check2 = 0;

        private void setNextButton() {
            tv_login.setSelected(false);
            tv_login.setClickable(false);
            et_pass1.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (StringUtil.isEmpty(charSequence)) {
                        check1 = 0;
                    } else {
                        check1 = charSequence.length();
                    }
                    checkLength();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            et_pass2.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (StringUtil.isEmpty(charSequence)) {
                        check2 = 0;
                    } else {
                        check2 = charSequence.length();
                    }
                    checkLength();

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }


        private void checkLength() {
            // Lengths only are compared, so "abc" and "xyz" enable the button; the actual contents
            // are compared on click.
            if (check1 >= 1 && check1 == check2) {
                tv_login.setSelected(true);
                tv_login.setClickable(true);
            } else {
                tv_login.setSelected(false);
                tv_login.setClickable(false);
            }
        }

        @OnClick(R.id.tv_login)
        public void onNextClicked(View v) {
            // Texts are trimmed before comparing, so "abc " matches "abc". When they differ the
            // click shows nothing and sends no request.
            if (et_pass1.getText().toString().trim().equals(et_pass2.getText().toString().trim())) {
                showWaiting();
                MyProtocol.startResetPassword(rpc, phone, sns, et_pass1.getText().toString().trim(), null,
                        new Rpc.RpcResultListener() {
                            @Override
                            public void onRpcResult(Rpc.RpcResult rr) {
                                hideWaiting();
                                if (rr.isSucceed()) {
                                    showToast("密码修改成功");
                                    // When mUser is null, the login screen is opened with type 0
                                    // so the user can sign in with the new password.
                                    if (mUser==null)
                                    LoginPassActivity.start(getActivity(), 0);
                                    // The two earlier recovery screens are closed as well, so
                                    // going back does not land on a used verification step.
                                    ActivityHelper.getActivityHelper().finishActivity(LoginForgetPass2Activity.class);
                                    ActivityHelper.getActivityHelper().finishActivity(LoginForgetPass1Activity.class);
                                    getActivity().finish();
                                } else {
                                    showError(rr);
                                }
                            }
                        });

            }
        }

        @Override
        @OnClick(R.id.ll_back)
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }

    }
}
