package com.elnemex.fxl.account;

import com.elnemex.fxl.R;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.mine.ResetPhoneActivity;
import com.elnemex.fxl.ui.mine.UserSettingActivity;
import com.elnemex.fxl.util.SharedPreferencesUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PhoneTest extends AccountBase {

    @Test
    public void changeThePhoneFromTheSettings() {
        String old = "13400000010", phone = "13400000011";
        login(old);
        UserSettingActivity settings = start(UserSettingActivity.class);
        assertEquals(old, text(settings, R.id.tv_phone));
        click(settings, R.id.tv_phone);
        ResetPhoneActivity reset = open(settings, ResetPhoneActivity.class);
        type(reset, R.id.et_phone, "12345678901");
        click(reset, R.id.et_getsns);
        waitToast("请输入正确的手机号");
        type(reset, R.id.et_phone, phone);
        click(reset, R.id.et_getsns);
        waitUntil(() -> text(reset, R.id.et_getsns).startsWith("剩余"));
        type(reset, R.id.et_pass, StubServer.lastCode(phone));
        click(reset, R.id.tv_login);
        waitUntil(reset::isFinishing);
        assertEquals(phone, text(settings, R.id.tv_phone));
        assertEquals(phone, SharedPreferencesUtil.getUser().getPhone());
        assertNull(StubServer.userField(old, "phone"));
        assertEquals(phone, StubServer.userField(phone, "phone"));
    }

    @Test
    public void bindingATakenPhoneFromTheSettingsIsRefused() {
        String taken = "13400000012";
        login(taken);
        wechatLogin();
        UserSettingActivity settings = start(UserSettingActivity.class);
        assertEquals("去绑定手机", text(settings, R.id.tv_phone));
        click(settings, R.id.tv_phone);
        ResetPhoneActivity bind = open(settings, ResetPhoneActivity.class);
        type(bind, R.id.et_phone, taken);
        click(bind, R.id.et_getsns);
        waitUntil(() -> StubServer.lastCode(taken) != null);
        type(bind, R.id.et_pass, StubServer.lastCode(taken));
        click(bind, R.id.tv_login);
        waitToast("该手机号已被绑定");
    }
}
