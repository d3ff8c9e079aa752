/*
 * Checks the update entry in the settings screen against the stub server. The outcome depends on
 * the installed version code and on the channel in the app's manifest metadata. The check helper
 * taps the entry and returns the new dialog, or null when only a toast appeared, so one helper
 * serves both outcomes. The first test changes the channel metadata between two checks to reach a
 * dialog whose update button opens nothing.
 */
package com.elnemex.fxl.more;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.mine.UserSettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends MoreTestBase {

    /** Taps "check for updates" in the settings and waits for the dialog or the toast. */
    static Dialog check(UserSettingActivity settings) {
        // These snapshots are taken before the tap. A new dialog differs by identity from before,
        // and a toast raises the count above toasts.
        Dialog before = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        settings.findViewById(R.id.tv_updates).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before || ShadowToast.shownToastCount() > toasts);
        // A result of null means the reply produced a toast rather than a dialog.
        return ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void aNewerVersionOffersItsDownloadForTheChannel() {
        login("13800000006");
        UserSettingActivity settings = start(UserSettingActivity.class);
        Dialog dialog = check(settings);
        assertEquals("已有最新版本：1.1.4", ((TextView) dialog.findViewById(R.id.tv_new)).getText().toString());
        assertEquals("新增活动日历，修复已知问题。", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.tv_update).performClick();
        Intent download = next(settings);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download address ends with ch02, the channel the build reports before the metadata
        // is changed below.
        assertEquals("http://127.0.0.1:" + StubServer.PORT + "/m/page/d/ch02", download.getDataString());
        // Tapping update closes the dialog. The second check below shows it also closes when
        // nothing is opened.
        assertFalse(dialog.isShowing());

        // a build of a channel the server has no download for: the tap does nothing
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "ch09");
        // This check runs with ch09 in the shadow's stored metadata. It still shows a dialog, but
        // its update tap fires no intent.
        dialog = check(settings);
        dialog.findViewById(R.id.tv_update).performClick();
        assertNull(next(settings));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSameOrANewerInstalledVersionIsUpToDate() {
        login("13800000007");
        UserSettingActivity settings = start(UserSettingActivity.class);
        // With the version code set to 114, the server's offer counts as the same version or
        // older. The check ends in the up-to-date toast, and check returns null.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 114;
        assertNull(check(settings));
        assertEquals("当前版本已经是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
