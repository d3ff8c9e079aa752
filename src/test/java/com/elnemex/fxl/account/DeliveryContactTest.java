/*
 * Checks the delivery contact screen that opens from the user settings. It refuses a short phone
 * number, then a blank address, and stays open until all three fields pass; it closes once the
 * save succeeds. On a second visit the saved name, phone and address must be loaded back into the
 * fields.
 */
package com.elnemex.fxl.account;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.mine.ResetPostActivity;
import com.elnemex.fxl.ui.mine.UserSettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeliveryContactTest extends AccountBase {

    @Test
    public void deliveryContactIsReadAndSaved() {
        login("13300000014");
        UserSettingActivity settings = start(UserSettingActivity.class);
        click(settings, R.id.tv_post);
        ResetPostActivity post = open(settings, ResetPostActivity.class);
        // A freshly logged-in account starts with empty fields, so the later read-back proves the
        // values came from this save.
        assertEquals("", text(post, R.id.et_name));
        type(post, R.id.et_name, "Wang Li");
        type(post, R.id.et_phone, "1330000");
        type(post, R.id.et_addr, "1 Park Road");
        click(post, R.id.bt_cancle);
        waitToast("请输入正确的手机号");
        type(post, R.id.et_phone, "13300000015");
        type(post, R.id.et_addr, "");
        click(post, R.id.bt_cancle);
        waitToast("请输入姓名和地址信息");
        // A refused save must leave the screen open so the user can correct the fields.
        assertFalse(post.isFinishing());
        type(post, R.id.et_addr, "1 Park Road");
        click(post, R.id.bt_cancle);
        waitToast("保存成功");
        assertTrue(post.isFinishing());

        // read back on the next visit
        click(settings, R.id.tv_post);
        ResetPostActivity again = open(settings, ResetPostActivity.class);
        // The saved values appear only after the screen loads them, so the test polls the name
        // before it checks the other two fields at once.
        waitUntil(() -> "Wang Li".equals(text(again, R.id.et_name)));
        assertEquals("13300000015", text(again, R.id.et_phone));
        assertEquals("1 Park Road", text(again, R.id.et_addr));
    }
}
