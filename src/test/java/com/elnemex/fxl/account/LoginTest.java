/*
 * Drives both login paths end to end against StubServer and checks that each leaves a user the app
 * keeps. The code path goes from the phone screen to the code screen and back to the mine tab,
 * which then shows the masked phone. The social path first stores a user without a phone and opens
 * the bind screen; a second social login with the same account then skips that screen.
 * FragmentBase.mUser holds the current user and SharedPreferencesUtil the stored one. Clearing the
 * former and calling MyApplication.initStatic acts as a fresh start.
 */
package com.elnemex.fxl.account;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.login.LoginSnsSnsActivity;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.mine.ResetPhoneActivity;
import com.elnemex.fxl.util.SharedPreferencesUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AccountBase {

    @Test
    public void smsCodeLoginIsKept() {
        String phone = "13800000001";
        MainActivity main = mineTab();
        assertEquals("立即登录", text(main, R.id.tv_name));
        click(main, R.id.ll_header);
        LoginSnsPhoneActivity first = open(main, LoginSnsPhoneActivity.class);
        // A seven-digit number must leave the login button unclickable; typing the full eleven
        // digits enables it.
        type(first, R.id.et_phone, "1380000");
        assertFalse(view(first, R.id.tv_login).isClickable());
        type(first, R.id.et_phone, phone);
        click(first, R.id.tv_login);
        LoginSnsSnsActivity second = open(first, LoginSnsSnsActivity.class);
        assertEquals(phone, text(second, R.id.et_phone));
        // The code is read from the stub after the screen requests it, so the test later types
        // exactly the code the server issued.
        String code = StubServer.lastCode(phone);

        // an empty code leaves the button off and the server refuses it, as it does a wrong one
        assertFalse(view(second, R.id.tv_login).isClickable());
        click(second, R.id.tv_login);
        waitToast("验证码错误");
        // Picks a six-digit code sure to differ from the issued one: if the server issued 000000
        // the test types 111111, otherwise 000000.
        type(second, R.id.et_pass, code.equals("000000") ? "111111" : "000000");
        click(second, R.id.tv_login);
        waitToast("验证码错误");
        // Neither refusal may leave a user set.
        assertNull(FragmentBase.mUser);

        type(second, R.id.et_pass, code);
        click(second, R.id.tv_login);
        waitToast("登录成功!");
        // Success closes both login screens, which leaves the mine tab in front.
        assertTrue(second.isFinishing() && first.isFinishing());
        // The tab masks the middle four digits of the phone: 13800000001 becomes 138****0001.
        assertEquals("138****0001", text(main, R.id.tv_name));

        // a new start restores the user from the preferences
        String ticket = FragmentBase.mUser.getTicket();
        FragmentBase.mUser = null;
        // Only the stored copy is left at this point, so the same ticket proves the login was
        // written out at sign-in.
        MyApplication.initStatic();
        assertEquals(ticket, FragmentBase.mUser.getTicket());
        assertEquals("138****0001", text(mineTab(), R.id.tv_name));
    }

    @Test
    public void wechatLoginThenBindsAPhone() {
        String phone = "13900000002";
        LoginSnsPhoneActivity login = start(LoginSnsPhoneActivity.class);
        click(login, R.id.tv_wx_login);
        ResetPhoneActivity bind = open(login, ResetPhoneActivity.class);
        // The login screen closes as the bind screen opens, and the user from the social login is
        // already stored before any phone is bound.
        assertTrue(login.isFinishing());
        assertEquals("Test User", SharedPreferencesUtil.getUser().getName());
        assertEquals("绑定手机", text(bind, R.id.tv_title));

        type(bind, R.id.et_phone, phone);
        click(bind, R.id.et_getsns);
        // The send button switches to a countdown once the code request goes out; waiting for it
        // makes sure the stub holds the code before the test reads it.
        waitUntil(() -> text(bind, R.id.et_getsns).startsWith("剩余"));
        type(bind, R.id.et_pass, "");
        click(bind, R.id.tv_login);
        waitToast("验证码不能为空");
        type(bind, R.id.et_pass, StubServer.lastCode(phone));
        click(bind, R.id.tv_login);
        waitUntil(bind::isFinishing);
        assertEquals(phone, SharedPreferencesUtil.getUser().getPhone());

        // the same WeChat account again: the user with that phone, so no bind screen
        FragmentBase.setUser(null);
        LoginSnsPhoneActivity again = start(LoginSnsPhoneActivity.class);
        click(again, R.id.tv_wx_login);
        waitUntil(again::isFinishing);
        assertEquals(phone, FragmentBase.mUser.getPhone());
        // With the phone already bound, the social login must finish without starting any further
        // screen.
        assertNull(next(again));
    }
}
