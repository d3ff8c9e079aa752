/*
 * First step of resetting or changing a password. The user enters an 11-digit phone number and a
 * check code is requested. On success the flow moves to LoginForgetPass2Activity, carrying the
 * phone and the title. The title passed to start is shown as the heading. When it equals "修改密码"
 * (change password), the phone is prefilled from mUser and locked. Next stays unselected and
 * unclickable until the field holds exactly 11 characters, and a watcher removes a non-digit typed
 * at the end.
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import myutil.util.BkUtil;

import renneren.com.o2o.base.Rpc;
import renneren.com.o2o.util.StringUtil;

public class LoginForgetPass1Activity extends ActivityBase {

    public static void start(Context context, String title) {
        Intent starter = new Intent(context, LoginForgetPass1Activity.class);
        starter.putExtra("title", title);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();
        if (savedInstanceState == null) {
            setSingleFragment(new LoginForgetPassFragment());
        }
    }


    public static class LoginForgetPassFragment extends FragmentBase {

        @ViewInject(R.id.tv_login)
        TextView tv_login;
        @ViewInject(R.id.et_phone)
        EditText et_phone;
        @ViewInject(R.id.tv_title)
        TextView tv_title;
        String title;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setRootView(R.layout.fragment_login_forget_1);
            title = getActivity().getIntent().getStringExtra("title");
            ViewUtils.inject(this, rootView);
            tv_title.setText(title);
            setLoginButton();
            return rootView;
        }


        private void setLoginButton() {
            tv_login.setText("下一步");
            tv_login.setSelected(false);
            // This runs after ViewUtils.inject in onCreateView. setOnClickListener makes a view
            // clickable, so clearing the flag only holds because it comes after the click handler
            // is attached.
            tv_login.setClickable(false);
            et_phone.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Next is enabled only at exactly 11 characters: 10 digits leave it disabled,
                    // 11 enable it, and a 12th disables it again.
                    if(StringUtil.isNotEmpty(s) && s.length() == 11){
                        tv_login.setSelected(true);
                        tv_login.setClickable(true);
                    }else {
                        tv_login.setSelected(false);
                        tv_login.setClickable(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (null != s && s.length() > 0) {
                        // Only the last character is checked, so typing a letter at the end
                        // removes it; for example, "138a" becomes "138". The delete fires the
                        // watcher again, and that call stops because the last character is now a
                        // digit or the text is empty.
                        final char ch = s.toString().charAt(s.length() - 1);
                        if (ch < '0' || ch > '9') {
                            s.delete(s.length() - 1, s.length());
                        }
                    }
                }
            });
            if ("修改密码".equals(title)) {
                // setText fires the watcher, so a stored 11-character phone enables Next even
                // though the field is then disabled. This path needs mUser to be set.
                et_phone.setText(mUser.getPhone());
                et_phone.setEnabled(false);
            }
        }


        @OnClick(R.id.tv_login)
        public void onNextClicked(View v) {
            if (et_phone.getText() != null) {
                final String phone = et_phone.getText().toString().trim();
                // The button already needs 11 characters to be clickable, but the length and
                // BkUtil.isValidPhone checks run again here before anything is sent.
                if (!phone.isEmpty() && phone.length() == 11) {
                    if (!BkUtil.isValidPhone(phone)) {
                        showToast("请输入正确的手机号");
                        return;
                    }
                } else {
                    showToast("手机号长度必须为11位");
                    return;
                }
                // The waiting indicator is hidden in the callback on both success and failure.
                showWaiting();
                MyProtocol.startStartSendCheckCode(rpc, phone, null, new MyProtocol.SendCheckCodeListener() {
                    @Override
                    public void onSendCheckCode(Rpc.RpcResult rr) {
                        hideWaiting();
                        if (rr.isSucceed()) {
                            // The phone and title are passed on, so the next step uses the same
                            // number and keeps the same heading.
                            LoginForgetPass2Activity.start(getActivity(), phone, title);
                        } else {
                            showToast("发送失败");
                        }
                    }
                });
            } else {
                showToast("手机号不能为空");
            }
        }

        @OnClick(R.id.iv_back)
        @Override
        public void onBackClicked(View sender) {
            super.onBackClicked(sender);
        }
    }

}
