/*
 * Tests ResetPhoneActivity, which changes or binds the account phone by SMS code. From the
 * settings, a valid new number replaces the old one on the settings screen, in the stored user and
 * on StubServer, where the old number no longer holds a user. A number that already belongs to
 * another account is refused. With nobody logged in, submitting opens the login screen instead.
 */
package com.elnemex.fxl.account;

import android.text.Editable;
import android.widget.EditText;

import com.elnemex.fxl.R;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.mine.ResetPhoneActivity;
import com.elnemex.fxl.ui.mine.UserSettingActivity;
import com.elnemex.fxl.util.SharedPreferencesUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PhoneTest extends AccountBase {

    @Test
    public void changeThePhoneFromTheSettings() {
        String old = "13400000010", phone = "13400000011";
        login(old);
        UserSettingActivity settings = start(UserSettingActivity.class);
        assertEquals(old, text(settings, R.id.tv_phone));
        click(settings, R.id.tv_phone);
        ResetPhoneActivity reset = open(settings, ResetPhoneActivity.class);
        // This number has eleven digits but starts with 12, so the format check rejects it on more
        // than length, before any code is sent.
        type(reset, R.id.et_phone, "12345678901");
        click(reset, R.id.et_getsns);
        waitToast("请输入正确的手机号");
        type(reset, R.id.et_phone, phone);
        click(reset, R.id.et_getsns);
        waitUntil(() -> text(reset, R.id.et_getsns).startsWith("剩余"));
        type(reset, R.id.et_pass, StubServer.lastCode(phone));
        // a digit in the middle taken out and typed again
        Editable code = ((EditText) view(reset, R.id.et_pass)).getText();
        char third = code.charAt(2);
        code.delete(2, 3);
        code.insert(2, String.valueOf(third));
        assertTrue(view(reset, R.id.tv_login).isClickable());
        click(reset, R.id.tv_login);
        waitUntil(reset::isFinishing);
        assertEquals(phone, text(settings, R.id.tv_phone));
        assertEquals(phone, SharedPreferencesUtil.getUser().getPhone());
        // After the change the old number no longer holds a user on the stub.
        assertNull(StubServer.userField(old, "phone"));
        assertEquals(phone, StubServer.userField(phone, "phone"));
    }

    @Test
    public void bindingATakenPhoneFromTheSettingsIsRefused() {
        String taken = "13400000012";
        login(taken);
        // The phone from the first login already belongs to that account; the social login that
        // follows leaves a user with no phone, so the settings offer binding.
        wechatLogin();
        UserSettingActivity settings = start(UserSettingActivity.class);
        assertEquals("去绑定手机", text(settings, R.id.tv_phone));
        click(settings, R.id.tv_phone);
        ResetPhoneActivity bind = open(settings, ResetPhoneActivity.class);
        type(bind, R.id.et_phone, taken);
        click(bind, R.id.et_getsns);
        // The test waits for the code itself rather than the countdown, since only the code is
        // needed before the refusal.
        waitUntil(() -> StubServer.lastCode(taken) != null);
        type(bind, R.id.et_pass, StubServer.lastCode(taken));
        click(bind, R.id.tv_login);
        waitToast("该手机号已被绑定");
    }

    @Test
    public void submitWithNobodyLoggedInAsksForALogin() {
        ResetPhoneActivity bind = start(ResetPhoneActivity.class);
        type(bind, R.id.et_phone, "13400000013");
        type(bind, R.id.et_pass, "123456");
        click(bind, R.id.tv_login);
        // Without a user, the submit starts the login screen instead of sending anything.
        assertEquals(LoginSnsPhoneActivity.class.getName(), next(bind).getComponent().getClassName());
    }
}
