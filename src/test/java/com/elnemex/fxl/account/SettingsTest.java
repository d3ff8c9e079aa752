/*
 * Exercises UserSettingActivity under Robolectric. Avatars are picked from the camera or the
 * gallery, cropped and uploaded. The camera waits on a permission request. Nickname, sex and
 * children are saved to StubServer. The screen must also cope when the session ends or the server
 * is stopped. The helpers drive the dialogs and result Intents: choose picks an item in the latest
 * alert dialog, forResult takes the next started-for-result Intent and checks its action, cropped
 * answers the crop and waits for a new avatar URL, and pickDate drives the birthday picker.
 * MediaProvider answers the media store authority so that the camera path gets a content Uri.
 */
package com.elnemex.fxl.account;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.base.FragmentBase;
import com.elnemex.fxl.server.StubServer;
import com.elnemex.fxl.ui.login.LoginSnsPhoneActivity;
import com.elnemex.fxl.ui.mine.UserSettingActivity;
import com.elnemex.fxl.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AccountBase {

    @Test
    public void avatarFromCameraOrGalleryIsCroppedAndUploaded() throws Exception {
        String phone = "13500000007";
        login(phone);
        UserSettingActivity settings = start(UserSettingActivity.class);
        // Granted up front so no permission request comes between the dialog choice and the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Item 1 of the avatar dialog is the camera and item 0 the gallery; with external storage
        // not mounted, the camera path stops with a toast.
        choose(settings, R.id.rl_por, 1);
        waitToast("sd卡不存在");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaProvider under MediaStore.AUTHORITY once storage is mounted, so the app's
        // media store calls get an answer.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);

        // the camera cancelled: nothing to crop
        choose(settings, R.id.rl_por, 1);
        // A cancelled capture must start nothing further, neither crop nor upload.
        shadowOf(settings).receiveResult(forResult(settings, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        choose(settings, R.id.rl_por, 1);
        shadowOf(settings).receiveResult(forResult(settings, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        // A successful capture leads to a crop of the cached avatar file, asked for at a width of
        // 256.
        Intent crop = forResult(settings, "com.android.camera.action.CROP");
        assertTrue(crop.getData().getPath().endsWith("/fxl/image_cache/avatar_portfolio.jpg"));
        assertEquals(256, crop.getIntExtra("outputX", 0));
        cropped(settings, crop, "");
        String fromCamera = FragmentBase.mUser.getHeadimgUrl();
        assertEquals(fromCamera, StubServer.userField(phone, "headimgUrl"));
        assertEquals(fromCamera, SharedPreferencesUtil.getUser().getHeadimgUrl());
        // The temporary file written for the upload must not be held open by the process
        // afterwards.
        assertFalse(heldOpen(settings.getFilesDir() + "/tmp/temp.jpg"));

        choose(settings, R.id.rl_por, 0);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(settings).receiveResult(forResult(settings, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(picked));
        crop = forResult(settings, "com.android.camera.action.CROP");
        assertEquals(picked, crop.getData());
        // Passing the camera URL as the old value makes the wait end only once the gallery upload
        // replaces it.
        cropped(settings, crop, fromCamera);
        assertEquals(FragmentBase.mUser.getHeadimgUrl(), StubServer.userField(phone, "headimgUrl"));
    }

    @Test
    public void theCameraOpensOnceTheUserAllowsWhatItAsksFor() {
        login("13500000009");
        UserSettingActivity settings = start(UserSettingActivity.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        // No permissions are granted in this test, so choosing the camera makes the screen request
        // them.
        choose(settings, R.id.rl_por, 1);
        // the user allows the camera and the storage, and would refuse the location and the phone
        List<String> allowed = Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        // Answers each requested permission in order: granted if it is in the allowed list, denied
        // otherwise. For example, camera, write storage and location would get granted, granted
        // and denied.
        int[] answers = new int[asked.requestedPermissions.length];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = allowed.contains(asked.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        // forResult fails unless the capture Intent was started, so the three allowed permissions
        // must be enough for the camera.
        forResult(settings, MediaStore.ACTION_IMAGE_CAPTURE);
    }

    @Test
    public void nicknameSexAndChildrenAreSavedAndShownAgain() throws Exception {
        String phone = "13500000008";
        login(phone);
        UserSettingActivity settings = start(UserSettingActivity.class);
        // Before they are set, the nickname shows the masked phone and the sex shows a prompt.
        assertEquals("135****0008", text(settings, R.id.tv_nick));
        assertEquals("去设置性别", text(settings, R.id.tv_sex));
        // A single space counts as an empty nickname.
        nickname(settings, " ");
        waitToast("昵称不可为空");
        nickname(settings, "Anna");
        waitUntil(() -> "Anna".equals(text(settings, R.id.tv_nick)));
        choose(settings, R.id.tv_sex, 1);
        waitUntil(() -> "女".equals(text(settings, R.id.tv_sex)));
        // Choosing item 1 in the sex dialog is stored on the server as "2".
        assertEquals("2", StubServer.userField(phone, "sex"));

        click(settings, R.id.sp_tj);
        assertEquals("1", text(settings, R.id.tv_num));
        // tx_back saves the open child form, and a form without a child nickname is refused.
        click(settings, R.id.tx_back);
        waitToast("请设置宝宝昵称");
        View form = view(settings, R.id.sl);
        ((TextView) form.findViewById(R.id.et_kid)).setText("Mia");
        // DatePickerDialog months count from 0, so month 2 is shown as 03: 2015, 2, 7 appears as
        // 2015/03/07.
        pickDate(form, 2015, 2, 7);
        form.findViewById(R.id.tv_kid_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(settings, R.id.tx_back);
        waitToast("保存成功");
        assertEquals(View.GONE, form.getVisibility());
        // The second child gets only a name; the list then holds two rows, and the count shows 2.
        click(settings, R.id.sp_tj);
        ((TextView) form.findViewById(R.id.et_kid)).setText("Leo");
        click(settings, R.id.tx_back);
        waitToast("保存成功");
        LinearLayout rows = view(settings, R.id.ll_childs);
        assertEquals(2, rows.getChildCount());
        assertEquals("2", text(settings, R.id.tv_num));
        assertChild(rows.getChildAt(0), "Mia", "2015/03/07", "女");

        // the picker opens on the stored birthday; the new one is saved with the list
        assertEquals(20150307, pickDate(rows.getChildAt(0), 2016, 4, 1));
        click(settings, R.id.tx_back);
        waitToast("保存成功");
        // Deleting asks for confirmation, and only the positive button removes the row and the
        // child's name from the server list.
        rows.getChildAt(1).findViewById(R.id.buttonDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows.getChildCount() == 1);
        assertFalse(StubServer.userField(phone, "baby").contains("Leo"));

        // A fresh screen must show what the server and storage kept.
        UserSettingActivity again = start(UserSettingActivity.class);
        assertEquals("Anna", text(again, R.id.tv_nick));
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("1", text(again, R.id.tv_num));
        assertChild(((LinearLayout) view(again, R.id.ll_childs)).getChildAt(0), "Mia", "2016/05/01", "女");

        // the session ended on the server: the typed child stays, no success is claimed, login opens
        click(again, R.id.sp_tj);
        View form2 = view(again, R.id.sl);
        ((TextView) form2.findViewById(R.id.et_kid)).setText("Tom");
        // After StubServer.reset the save fails as an ended session. The user is cleared in memory
        // and in storage, the form keeps the typed text, and the login screen starts.
        StubServer.reset();
        click(again, R.id.tx_back);
        waitUntil(() -> FragmentBase.mUser == null);
        assertNull(SharedPreferencesUtil.getUser());
        assertNotEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form2.getVisibility());
        assertEquals("Tom", ((TextView) form2.findViewById(R.id.et_kid)).getText().toString());
        assertEquals(LoginSnsPhoneActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void aChildDeletedOfflineStaysAndCanBeDeletedAgain() throws Exception {
        login("13500000009");
        UserSettingActivity settings = start(UserSettingActivity.class);
        for (String name : new String[]{"Mia", "Leo"}) {
            click(settings, R.id.sp_tj);
            ((TextView) view(settings, R.id.sl).findViewById(R.id.et_kid)).setText(name);
            click(settings, R.id.tx_back);
            waitToast("保存成功");
        }
        LinearLayout rows = view(settings, R.id.ll_childs);
        // With the stub stopped, each delete fails with a network error; the row must stay both
        // times, so a failed delete can be tried again.
        StubServer.stop();
        try {
            for (int k = 0; k < 2; k++) {
                // Clears earlier toasts so that the second pass waits for a new error toast rather
                // than matching the first.
                ShadowToast.reset();
                rows.getChildAt(1).findViewById(R.id.buttonDelete).performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitToast("网络连接出错");
                assertEquals(2, rows.getChildCount());
            }
        } finally {
            // The restart sits in finally, so later tests get a server on StubServer.PORT even
            // when an assertion here fails.
            StubServer.start(StubServer.PORT);
        }
    }

    /** The device's media store: a file handed to the camera by an app aimed at an older Android is scanned to a content address. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Answers every method with the same content Uri under EXTRA_STREAM; the other provider
         * methods return null, 0 or true and take part in no test.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * Returning true marks the provider as loaded.
         */
        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static void choose(UserSettingActivity settings, int id, int item) {
        click(settings, id);
        // Clicks the item in whichever alert dialog opened last, so the click on the row must open
        // that dialog first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Lets the work the chosen item starts run before the caller checks for toasts or started
        // Intents.
        idle(100);
    }

    static Intent forResult(Activity a, String action) {
        // Takes and removes the next recorded started-for-result Intent; if none was started, the
        // result is null and reading .intent fails the test.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        return started;
    }

    /** The crop screen hands back the 256x256 picture in "data"; waits for the upload to replace the avatar. */
    static void cropped(Activity a, Intent crop, String before) {
        // A 256 by 256 bitmap matches the size the crop asked for.
        Bitmap picture = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // Waits until the avatar URL differs from before, which happens once the upload has
        // replaced it.
        waitUntil(() -> !before.equals(FragmentBase.mUser.getHeadimgUrl()));
    }

    /** Whether the process still holds the file open: Linux lists each open file in /proc/self/fd. */
    static boolean heldOpen(String path) throws IOException {
        // Each fd link resolves to a real path, so the file name is made canonical before the two
        // are compared.
        String file = new File(path).getCanonicalPath();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // A descriptor can close while the listing runs, including the stream's own,
                    // and then reading its link fails; such entries are skipped.
                    if (file.equals(Files.readSymbolicLink(fd).toString())) return true;
                } catch (IOException closed) {
                }
            }
        }
        return false;
    }

    static void nickname(UserSettingActivity settings, String name) {
        click(settings, R.id.tv_nick);
        // The nickname editor is the latest dialog, not an alert dialog, so it is found through
        // ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_content)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        idle(100);
    }

    /** Opens the row's birthday picker, picks the date and returns the date it opened on, as yyyyMMdd. */
    static int pickDate(View row, int year, int month, int day) {
        row.findViewById(R.id.tv_kidb_bir).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker shown = picker.getDatePicker();
        // Encodes the opened date as yyyyMMdd, adding 1 because getMonth counts from 0: year 2015,
        // month index 2 and day 7 give 20150307.
        int opened = shown.getYear() * 10000 + (shown.getMonth() + 1) * 100 + shown.getDayOfMonth();
        // updateDate also takes a zero-based month, so callers pass month index 4 for May.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        return opened;
    }

    static void assertChild(View row, String name, String birthday, String sex) {
        // Reads the three fields of one child row as shown text.
        assertEquals(name, ((TextView) row.findViewById(R.id.et_kid)).getText().toString());
        assertEquals(birthday, ((TextView) row.findViewById(R.id.tv_kidb_bir)).getText().toString());
        assertEquals(sex, ((TextView) row.findViewById(R.id.tv_kid_sex)).getText().toString());
    }
}
