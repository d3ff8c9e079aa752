/*
 * Checks the share screen. The friend button toasts an error while a package with the needed name
 * is missing. Once that package is installed in the shadow package manager, the friend and moments
 * buttons each toast success. The code button opens a dialog showing one mipmap image.
 */
package com.elnemex.fxl.more;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.mine.MineShareActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShareAppTest extends MoreTestBase {

    @Test
    public void shareToFriendAndMomentsAndShowTheQrCode() {
        MineShareActivity share = start(MineShareActivity.class);
        // no WeChat on the phone: nothing is shared
        share.findViewById(R.id.bt_weixin).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // Registering a package with this name in the shadow package manager is enough for the
        // screen to treat the app as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(share.getPackageManager()).installPackage(wechat);
        share.findViewById(R.id.bt_weixin).performClick();
        // Each share reports back asynchronously and adds exactly one toast, so the toast count
        // goes to two and then to three.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.bt_circle).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.bt_code).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        assertEquals(true, code.isShowing());
        ImageView image = (ImageView) code.findViewById(R.id.iv_image);
        // getCreatedFromResId confirms the dialog's image was built from the erwm mipmap, not only
        // that some drawable is set.
        assertEquals(R.mipmap.erwm, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
