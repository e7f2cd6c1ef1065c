/*
 * Exercises the me tab and the screens it opens under Robolectric: user details and version check,
 * download and install hand-off, logout, profile edits, password change, avatar and share, QR
 * login and the company product check. Each test starts a fresh back end and clears camera.frame,
 * and most log in before building MainActivity and switching to the me tab. Each next screen is
 * built from the intent the previous activity recorded, so a test follows the same chain of
 * intents a user would. For scans, cameraSees writes a QR image to a temporary file named in
 * camera.frame, and scan runs the scanner and feeds its result back to the asking activity.
 */
package com.tc.xty.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.login.YWLoginState;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jl.jlgtpt.R;
import com.tc.xty.LoginHelper;
import com.tc.xty.TestServer;
import com.tc.xty.qrcode.android.CaptureActivity;
import com.tc.xty.utils.Constant;
import com.tc.xty.utils.HttpTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import backend.Backend;

/** The me tab: version, logout, profile, password, avatar and share, QR login and the company check. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Application context used to read the stored current-user values through Constant.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestServer.start();
        // Cleared so that a test which does not call cameraSees starts without a frame from an
        // earlier test.
        System.clearProperty("camera.frame");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Points the camera stand-in at a frame showing a QR code of text. */
    static void cameraSees(String text) throws Exception {
        // Encodes the text as a 240 by 240 matrix and writes it as binary PGM. The P5 header gives
        // width, height and maximum grey 255, followed by one byte per pixel, row by row: 0 for a
        // set module and 255 for a clear one.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        ByteArrayOutputStream pgm = new ByteArrayOutputStream();
        pgm.write(("P5\n" + m.getWidth() + " " + m.getHeight() + "\n255\n").getBytes("US-ASCII"));
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                pgm.write(m.get(x, y) ? 0 : 255);
            }
        }
        // Each call writes a new temp file, and the property is then pointed at it, so a later
        // call in the same test replaces the frame.
        File frame = File.createTempFile("frame", ".pgm");
        Files.write(frame.toPath(), pgm.toByteArray());
        System.setProperty("camera.frame", frame.getPath());
    }

    /** Runs the scanner that intent starts and hands its result back to the activity that asked. */
    static void scan(Activity from, Intent capture) throws Exception {
        // Checks that the intent targets the scanner before building it, then waits until the
        // scanner finishes.
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        TestServer.waitFor(() -> scanner.isFinishing() ? true : null);
        // Hands the scanner's result code and result intent to from, matched to the request that
        // capture was started with.
        shadowOf(from).receiveResult(capture, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private MainActivity meTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work the tab switch posted before callers read the tab's
        // views.
        main.findViewById(R.id.main_tab_me).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsUserAndNewVersionAndOpensHelp() throws Exception {
        // A server version above the installed one turns the version text into the new-version
        // notice. The wait gives null while the text still starts with 1. and otherwise returns
        // the text to compare.
        backend.db.put("versionNo", "1.0.2");
        TestServer.login("1001", "zs1001");
        MainActivity main = meTab();
        assertEquals("张三", text(main, R.id.about_me_contact_name));
        assertEquals("您的信通云号：1001", text(main, R.id.about_me_contact_phone));
        assertEquals("检测到新版本", TestServer.waitFor(() -> text(main, R.id.app_version).startsWith("1.") ? null : text(main, R.id.app_version)));

        // Help and company info each start an activity with a url extra built from the server
        // base. Company info adds the user's company id C01.
        main.findViewById(R.id.help).performClick();
        assertEquals(backend.base() + "/pages/helper/public/helpInfoHot.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        main.findViewById(R.id.companyInfo).performClick();
        assertEquals(backend.base() + "/pages/company/info.html?compId=C01", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        backend.db.put("versionNo", "1.0.2");
        TestServer.login("1001", "zs1001");
        MainActivity main = meTab();
        // The update screen is built from the intent that the check-update click started. The wait
        // joins installed and latest version only once the latest has loaded.
        TestServer.waitFor(() -> "检测到新版本".equals(text(main, R.id.app_version)) ? true : null);
        main.findViewById(R.id.check_update).performClick();
        AppManagerActivity update = Robolectric.buildActivity(AppManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("1.0.0 → 1.0.2", TestServer.waitFor(() -> text(update, R.id.tv_last_version).isEmpty() ? null
                : text(update, R.id.tv_current_version) + " → " + text(update, R.id.tv_last_version)));

        update.findViewById(R.id.btn_update).performClick();
        // The download finishes after the click returns, so the install intent is waited for. It
        // must carry the package MIME type and a file under external storage whose bytes equal the
        // base64-decoded apkPackage from the server db.
        Intent install = TestServer.waitFor(() -> shadowOf(update).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getPath(), apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertArrayEquals(Base64.getDecoder().decode(backend.db.getString("apkPackage")), Files.readAllBytes(apk.toPath()));

        // downloaded again over the package of the first time
        AppManagerActivity again = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // This screen is built without an intent and downloads again while the first file is still
        // there. It must still produce an install intent with the same bytes.
        again.findViewById(R.id.btn_update).performClick();
        Intent second = TestServer.waitFor(() -> shadowOf(again).getNextStartedActivity());
        assertNotNull(second);
        assertArrayEquals(Base64.getDecoder().decode(backend.db.getString("apkPackage")), Files.readAllBytes(new File(second.getData().getPath()).toPath()));
    }

    @Test
    public void logoutClearsUserAndReturnsThroughSplashToLogin() throws Exception {
        TestServer.login("1001", "zs1001");
        MainActivity main = meTab();
        // Logout is clicked only once the version check has settled on 1.0.0 and the button has a
        // listener attached.
        TestServer.waitFor(() -> text(main, R.id.app_version).equals("1.0.0") && main.findViewById(R.id.btn_logout).hasOnClickListeners() ? true : null);
        main.findViewById(R.id.btn_logout).performClick();
        // Logout clears the stored jid and password to empty strings and sets LoginHelper's
        // auto-login state to idle. It then finishes the main screen and starts the splash, which
        // in turn starts the login screen.
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", Constant.getCurrentUserJid(ctx));
        assertEquals("", Constant.getCurrentUserPassword(ctx));
        assertEquals(YWLoginState.idle, LoginHelper.getInstance().getAutoLoginState());
        assertTrue(main.isFinishing());
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        assertEquals(LoginActivity.class.getName(), TestServer.nextStarted().getComponent().getClassName());
    }

    private UserProfileActivity profile() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.user_info).performClick();
        // The profile screen is built from the intent started by the user-info row.
        return Robolectric.buildActivity(UserProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void profileRenamesCompanyShowsFaceRowAndUploadsPhoto() throws Exception {
        TestServer.login("1001", "zs1001");
        UserProfileActivity act = profile();
        // Employee 1001 sees the company name and the face row. The nickname row is not clickable
        // for this user.
        assertEquals("建龙钢铁", text(act, R.id.user_compName));
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_face).getVisibility());
        assertFalse(act.findViewById(R.id.rl_nickname).isClickable());

        act.findViewById(R.id.rl_compName).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("建龙钢铁集团");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("建龙钢铁集团", TestServer.waitFor(() -> text(act, R.id.user_compName).equals("建龙钢铁") ? null : text(act, R.id.user_compName)));
        assertEquals("建龙钢铁集团", Constant.getCurrentUserCompanyName(ctx));
        assertEquals("建龙钢铁集团", backend.find("orgs", "orgId", "C01").getString("orgName"));

        act.findViewById(R.id.user_head_avatar).performClick();
        // Item 0 starts the camera. The 60 by 60 bitmap returned in the data extra is uploaded and
        // stored base64 for 1001. After that, the photo url for 1001 resolves to the server's
        // photoFile.do path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(act).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3388CC);
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        TestServer.waitFor(() -> backend.find("photos", "empNo", "1001"));
        byte[] stored = Base64.getDecoder().decode(backend.find("photos", "empNo", "1001").getString("data"));
        assertTrue(stored.length > 0);
        String url = TestServer.waitFor(() -> HttpTools.getPhotoByJid("1001"));
        assertEquals(backend.base() + "/hr/emp/photoFile.do?empNo=1001", url);
    }

    /** Off the network, neither the camera's photo nor a cropped album picture is reported as saved. */
    @Test
    public void photoUploadThatFailsSaysSo() throws Exception {
        TestServer.login("1001", "zs1001");
        UserProfileActivity act = profile();
        // The server is stopped only after the profile has loaded, so only the uploads fail.
        backend.stop();
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // With toasts reset first, the wait returns only a toast raised by this upload.
        ShadowToast.reset();
        act.findViewById(R.id.user_head_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals("头像上传失败", TestServer.waitFor(ShadowToast::getTextOfLatestToast));

        ShadowToast.reset();
        act.findViewById(R.id.user_head_avatar).performClick();
        // Item 1 picks from the album. Its result with a content uri is answered first, then the
        // next started activity's result with the bitmap, each through the intent the screen last
        // started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals("头像上传失败", TestServer.waitFor(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void outsideUserChangesNickname() throws Exception {
        // This phone-number account shows the other-company entry, hides the face row, and gets no
        // dialog from the company row. The nickname can still be changed, and the new name reaches
        // the screen, the stored user name and the server's employee record.
        TestServer.login("15900002222", "cc2222");
        UserProfileActivity act = profile();
        assertEquals(View.VISIBLE, act.findViewById(R.id.open_other_company).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.rl_face).getVisibility());
        act.findViewById(R.id.rl_compName).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        act.findViewById(R.id.rl_nickname).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("陈晨晨");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("陈晨晨", TestServer.waitFor(() -> text(act, R.id.user_nickname).equals("陈晨") ? null : text(act, R.id.user_nickname)));
        assertEquals("陈晨晨", Constant.getCurrentUserName(ctx));
        assertEquals("陈晨晨", backend.employee("15900002222").getString("name"));
    }

    private UserPasswordUpdateActivity passwordScreen(String old, String pwd, String sure) throws Exception {
        // Starts from a new profile screen and fills the old, new and confirm fields before
        // pressing the button. Callers that need the server's reply wait on the returned activity.
        UserProfileActivity profile = profile();
        profile.findViewById(R.id.rl_udpPassword).performClick();
        UserPasswordUpdateActivity act = Robolectric.buildActivity(UserPasswordUpdateActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) act.findViewById(R.id.old_password)).setText(old);
        ((EditText) act.findViewById(R.id.new_password)).setText(pwd);
        ((EditText) act.findViewById(R.id.sure_password)).setText(sure);
        act.findViewById(R.id.userpasswordBtn).performClick();
        return act;
    }

    @Test
    public void passwordChangeStoresAndLogsInWithNewPassword() throws Exception {
        TestServer.login("1002", "ls1002");
        UserPasswordUpdateActivity act = passwordScreen("ls1002", "new1002", "new1002");
        // After a successful change the screen finishes and both the stored and the server
        // password hold the new value. Logging in again with it must work.
        TestServer.waitFor(() -> act.isFinishing() ? true : null);
        assertEquals("new1002", Constant.getCurrentUserPassword(ctx));
        assertEquals("new1002", backend.employee("1002").getString("password"));
        TestServer.login("1002", "new1002");
    }

    @Test
    public void passwordMismatchOrEmptyOrWrongOldChangesNothing() throws Exception {
        TestServer.login("1002", "ls1002");
        // All three toasts are read without waiting, so each refusal has happened by the time the
        // click returns. The sleep leaves time for any late request to reach the server before its
        // password is checked.
        passwordScreen("ls1002", "new1002", "new1003");
        assertEquals("两次输入的密码不一致,请重新输入！", ShadowToast.getTextOfLatestToast());
        passwordScreen("ls1002", "", "");
        assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
        passwordScreen("wrong", "new1002", "new1002");
        assertEquals("原密码输入错误！", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals("ls1002", backend.employee("1002").getString("password"));
    }

    @Test
    public void avatarAndShareScreensFromMeTab() throws Exception {
        TestServer.login("1001", "zs1001");
        MainActivity main = meTab();
        // The avatar opens a screen hosting AvatarFragment. The recommend row opens the share
        // screen, and its share button starts a chooser that wraps an ACTION_SEND whose text ends
        // with the server's package download path.
        main.findViewById(R.id.about_me_avatar).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class, open).setup().get();
        assertTrue(avatar.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof AvatarFragment);
        assertNotNull(avatar.findViewById(R.id.avatar_image));

        main.findViewById(R.id.recommend_friends).performClick();
        ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(backend.base() + "/download/xty.apk"));
        share.findViewById(R.id.action_back).performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void qrLoginSignsInTheScannedSession() throws Exception {
        TestServer.login("1001", "zs1001");
        MainActivity main = meTab();
        // After the scan, the server records a QR login for the scanned text, with empNo set to
        // the scanning employee 1001.
        cameraSees("a1b2c3d4-web-session");
        main.findViewById(R.id.qrcode_ll).performClick();
        scan(main, shadowOf(main).getNextStartedActivity());
        TestServer.waitFor(() -> backend.find("qrLogins", "uuid", "a1b2c3d4-web-session"));
        assertEquals("1001", backend.find("qrLogins", "uuid", "a1b2c3d4-web-session").getString("empNo"));
    }

    @Test
    public void companyCheckShowsProductOrRejectsCodeOrCloses() throws Exception {
        TestServer.login("1001", "zs1001");
        // The code is base64 of three parts separated by #. The second part is passed on as
        // singleNo, and the product screen shows the values the server holds for it.
        cameraSees(Base64.getEncoder().encodeToString("C01#0131#456".getBytes("UTF-8")));
        CompanyActivity act = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        scan(act, shadowOf(act).getNextStartedActivity());
        Intent info = shadowOf(act).getNextStartedActivity();
        assertEquals("0131", info.getStringExtra("singleNo"));
        CompanyInfoActivity shown = Robolectric.buildActivity(CompanyInfoActivity.class, info).setup().get();
        assertEquals("HRB400E", TestServer.waitFor(() -> text(shown, R.id.tv_paihao).isEmpty() ? null : text(shown, R.id.tv_paihao)));
        assertEquals("冀B12345", text(shown, R.id.tv_chehao));
        // Closing the product screen sets its result, and delivering that result finishes the
        // check screen too.
        shown.back(null);
        shadowOf(act).receiveResult(info, shadowOf(shown).getResultCode(), null);
        assertTrue(act.isFinishing());

        // A code with only two parts is refused with a format toast, and the screen finishes.
        cameraSees(Base64.getEncoder().encodeToString("C01#0131".getBytes("UTF-8")));
        CompanyActivity wrong = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        scan(wrong, shadowOf(wrong).getNextStartedActivity());
        assertEquals("扫瞄的二维码格式不对！", ShadowToast.getTextOfLatestToast());
        assertTrue(wrong.isFinishing());

        // With no frame set, the scanner is left with back. A result with no data then finishes
        // the check screen.
        System.clearProperty("camera.frame");
        CompanyActivity cancelled = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        Intent capture = shadowOf(cancelled).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        scanner.onBackPressed();
        shadowOf(cancelled).receiveResult(capture, shadowOf(scanner).getResultCode(), null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void companyCheckWithAnEmptyReplySaysTheQueryFailed() throws Exception {
        TestServer.login("1001", "zs1001");
        // An empty body from the product-order query makes the product screen show its
        // query-failed toast. The extras are given directly instead of coming from a scan.
        backend.route("/public/productOrder/queryProductOrder.do", req -> "");
        ShadowToast.reset();
        Robolectric.buildActivity(CompanyInfoActivity.class,
                new Intent().putExtra("compId", "C01").putExtra("singleNo", "0131").putExtra("fireNo", "456")).setup();
        assertEquals("查询失败！", TestServer.waitFor(ShadowToast::getTextOfLatestToast));
    }
}
