/*
 * Covers the three-step password reset: step one takes the phone, step two the SMS code and step
 * three the new password twice. Reached from the password login while logged out, the flow closes
 * all three steps and reopens the password login. There only the new password works, and the login
 * survives a fresh start. Reached from the settings while logged in, the phone is filled in and
 * locked, and finishing returns to the settings without any login screen. Codes are always read
 * from StubServer after the app has sent them.
 */
package com.elnemex.fxl.account;

import android.os.Looper;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.base.MyApplication;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.login.LoginForgetPass1Activity;
import com.elnemex.fxl.ui.login.LoginForgetPass2Activity;
import com.elnemex.fxl.ui.login.LoginPassActivity;
import com.elnemex.fxl.ui.login.LoginResetPassActivity;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.mine.UserSettingActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordTest extends AccountBase {

    @Test
    public void forgottenPasswordThenPasswordLoginIsKept() {
        String phone = "13700000003";
        // The login creates the account on the stub first; clearing the user afterwards leaves the
        // app logged out while the phone stays known to the server.
        login(phone);
        FragmentBase.setUser(null);
        LoginSnsPhoneActivity sms = start(LoginSnsPhoneActivity.class);
        click(sms, R.id.tv_pass_login);
        LoginPassActivity pass = open(sms, LoginPassActivity.class);
        click(pass, R.id.tv_forget);
        LoginForgetPass1Activity step1 = open(pass, LoginForgetPass1Activity.class);
        assertEquals("忘记密码？", text(step1, R.id.tv_title));
        type(step1, R.id.et_phone, phone);
        click(step1, R.id.tv_login);
        LoginForgetPass2Activity step2 = open(step1, LoginForgetPass2Activity.class);
        assertEquals(phone, text(step2, R.id.tv_phone));
        type(step2, R.id.et_pass, StubServer.lastCode(phone));
        click(step2, R.id.tv_login);
        LoginResetPassActivity step3 = open(step2, LoginResetPassActivity.class);
        // A three-character password is refused, because the rule asks for 6 to 20 characters.
        type(step3, R.id.et_pass1, "abc");
        type(step3, R.id.et_pass2, "abc");
        click(step3, R.id.tv_login);
        waitToast("密码须为6-20位");
        type(step3, R.id.et_pass1, "secret12");
        type(step3, R.id.et_pass2, "secret12");
        click(step3, R.id.tv_login);
        waitToast("密码修改成功");
        // Success closes every reset step at once, not just the last one.
        assertTrue(step1.isFinishing() && step2.isFinishing() && step3.isFinishing());

        // The password login screen is started from step three, after the reset.
        LoginPassActivity again = open(step3, LoginPassActivity.class);
        type(again, R.id.et_phone, phone);
        click(again, R.id.tv_login);
        // Only the phone is filled in, so the empty password is refused before any call.
        waitToast("密码不能为空");
        // This password is one character off the new one; since the button is clickable, the
        // refusal that follows comes from the server.
        type(again, R.id.et_pass, "secret13");
        assertTrue(view(again, R.id.tv_login).isClickable());
        click(again, R.id.tv_login);
        waitToast("手机号或密码错误");
        type(again, R.id.et_pass, "secret12");
        click(again, R.id.tv_login);
        waitToast("登录成功!");
        assertTrue(again.isFinishing());
        // kept for the next start
        FragmentBase.mUser = null;
        MyApplication.initStatic();
        assertEquals(phone, FragmentBase.mUser.getPhone());
    }

    @Test
    public void changePasswordFromTheSettings() {
        String phone = "13700000004";
        login(phone);
        UserSettingActivity settings = start(UserSettingActivity.class);
        click(settings, R.id.tv_mw);
        LoginForgetPass1Activity step1 = open(settings, LoginForgetPass1Activity.class);
        assertEquals("修改密码", text(step1, R.id.tv_title));
        assertEquals(phone, text(step1, R.id.et_phone));
        // The phone is filled in from the logged-in account and cannot be edited.
        assertFalse(view(step1, R.id.et_phone).isEnabled());
        click(step1, R.id.tv_login);
        LoginForgetPass2Activity step2 = open(step1, LoginForgetPass2Activity.class);
        // once the countdown is over the code can be sent again, and then not before the next one ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        click(step2, R.id.et_getsns);
        // A new countdown starts and the button stays unclickable until it runs out.
        waitUntil(() -> text(step2, R.id.et_getsns).startsWith("重新发送（"));
        assertFalse(view(step2, R.id.et_getsns).isClickable());
        // The code is read after the resend, so it is the latest one issued.
        String code = StubServer.lastCode(phone);

        // a wrong code is only refused at the last step; the user goes back and types it again
        type(step2, R.id.et_pass, code.equals("000000") ? "111111" : "000000");
        click(step2, R.id.tv_login);
        LoginResetPassActivity wrong = open(step2, LoginResetPassActivity.class);
        type(wrong, R.id.et_pass1, "changed1");
        type(wrong, R.id.et_pass2, "changed1");
        click(wrong, R.id.tv_login);
        waitToast("验证码错误");
        // The test types the right code into step two again, as the user would on going back.
        type(step2, R.id.et_pass, code);
        click(step2, R.id.tv_login);
        LoginResetPassActivity step3 = open(step2, LoginResetPassActivity.class);
        type(step3, R.id.et_pass1, "changed1");
        type(step3, R.id.et_pass2, "changed1");
        click(step3, R.id.tv_login);
        waitToast("密码修改成功");
        // still logged in: back to the settings, no login screen
        assertTrue(step1.isFinishing() && step2.isFinishing() && step3.isFinishing());
        // No login screen may be started after the change while the user stays logged in.
        assertNull(next(step3));
    }
}
