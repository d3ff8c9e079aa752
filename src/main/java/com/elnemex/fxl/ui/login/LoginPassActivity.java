/*
 * Password login screen: the activity carries an int "type" extra into its single
 * LoginPassFragment, which holds the phone and password fields. Text watchers on both fields
 * toggle the login button, and the phone watcher also strips a trailing non-digit. A click checks
 * the phone and password, calls MyProtocol.startWebLogin, and on success stores the user, records
 * an analytics event and posts Event.UserChangedEvent. If the returned user has no phone, it also
 * opens ResetPhoneActivity before closing. The forgot-password link switches to
 * LoginForgetPass1Activity and closes this screen.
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
import com.elnemex.fxl.base.Event;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.model.UserDTO;
import com.elnemex.fxl.protocol.MyProtocol;
import com.elnemex.fxl.ui.mine.ResetPhoneActivity;
import com.elnemex.fxl.umhelper.UMAnaUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import myutil.util.BkUtil;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.PhoneUtil;
import renneren.com.o2o.util.StringUtil;

public class LoginPassActivity extends ActivityBase {
    public static void start(Context context, int regularOrNew) {
        Intent starter = new Intent(context, LoginPassActivity.class);
        starter.putExtra("type", regularOrNew);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // The fragment is added only on first creation, because the system restores an existing
        // fragment after recreation.
        if (savedInstanceState == null) {
            setSingleFragment(new LoginPassFragment());
        }
    }

    public static class LoginPassFragment extends FragmentBase {
        @ViewInject(R.id.et_phone)
        EditText et_phone;
        @ViewInject(R.id.et_pass)
        EditText et_pass;
        @ViewInject(R.id.tv_login)
        TextView tv_login;
        int type = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_login_pass);
            // The current value 0 is the fallback when the intent has no "type" extra.
            type = getActivity().getIntent().getIntExtra("type", type);
            ViewUtils.inject(this, rootView);
            setLoginButton();
            return rootView;
        }

        private void setLoginButton() {
            tv_login.setSelected(false);
            // The button starts disabled and is re-evaluated by whichever watcher fires on the
            // next edit.
            tv_login.setClickable(false);
            et_phone.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // This check needs only non-empty phone and password and does not test the
                    // phone format, which the password watcher does. The button state therefore
                    // reflects whichever field changed last.
                    if (StringUtil.isNotEmpty(charSequence) && charSequence.length() > 0 &&
                            StringUtil.isNotEmpty(et_pass.getText())) {
                        tv_login.setSelected(true);
                        tv_login.setClickable(true);
                    } else {
                        tv_login.setSelected(false);
                        tv_login.setClickable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only the last character is inspected. Typing "138a" removes the "a" and
                    // leaves "138", but pasted "1a2" is kept as it is because it ends in a digit.
                    if (editable == null || editable.length() <= 0) return;
                    char c = editable.toString().charAt(editable.length() - 1);
                    if (c < '0' || c > '9') {
                        // The delete fires the watcher again; the new last character is then
                        // checked, so repeated trailing non-digits are removed one by one.
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
            });
            et_pass.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Enabling from this field also requires the current phone text to pass
                    // PhoneUtil.isMobilePhone, so an incomplete number keeps the button disabled.
                    if (charSequence.length() > 0 && StringUtil.isNotEmpty(et_phone.getText()) && PhoneUtil.isMobilePhone(et_phone.getText().toString())) {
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

        @Override
        @OnClick(R.id.ll_back)
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }

        @OnClick(R.id.tv_login)
        public void onLoginClicked(View v) {
            if (et_phone.getText() != null) {
                String phone = et_phone.getText().toString().trim();
                // The phone is trimmed first, so " 13800000000 " counts as 11 characters;
                // BkUtil.isValidPhone is tried only once the length is right.
                if (phone.isEmpty() || phone.length() != 11) {
                    showToast("手机号长度必须为11位");
                } else if (!BkUtil.isValidPhone(phone)) {
                    showToast("请输入正确的手机号");
                } else if (et_pass.getText() == null || !StringUtil.isNotEmpty(et_pass.getText().toString().trim())) {
                    showToast("密码不能为空");
                } else {
                    String pass = et_pass.getText().toString().trim();
                    // The waiting indicator is hidden at the start of the callback, on both
                    // success and failure.
                    showWaiting();
                    MyProtocol.startWebLogin(rpc, phone, pass, null, new MyProtocol.RegisterLoginListener() {
                        @Override
                        public void onRegisterLogin(Rpc.RpcResult rr, UserDTO auser) {
                            hideWaiting();
                            if (rr.isSucceed()) {
                                // The user is kept before UserChangedEvent is posted.
                                setUser(auser);
                                showToast("登录成功!");
                                // Records a successful-login analytics event through UMAnaUtil
                                // with the "L4_H_M_L_Success" key.
                                UMAnaUtil.onEvent(getActivity(), "L4_H_M_L_Success");
                                EventBus.getDefault().post(new Event.UserChangedEvent());
                                // An account without a phone is sent to ResetPhoneActivity. It is
                                // started before this activity finishes, so the next screen is the
                                // phone setup.
                                if (StringUtil.isEmpty(auser.getPhone()))
                                    ResetPhoneActivity.start(getActivity());
                                getActivity().finish();
                            } else {
                                showError(rr);
                            }
                        }
                    });
                }
            } else {
                showToast("手机号不能为空");
            }

        }

        @OnClick(R.id.tv_forget)
        public void onForgetClicked(View v) {
            // The heading text is passed on as the "title" shown in the recovery steps. Finishing
            // here means backing out of recovery does not return to this screen.
            LoginForgetPass1Activity.start(getActivity(), "忘记密码？");
            getActivity().finish();
        }
    }
}
