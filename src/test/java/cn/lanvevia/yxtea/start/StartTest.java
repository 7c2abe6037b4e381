/*
 * Robolectric tests of the app's start-up and account flows. They cover the first-run guide, the
 * splash with its version check and APK download, login by SMS code and by password, registration,
 * password reset and leaving through the back key. Tests run real activities and fragments against
 * the YXServer test server, whose AccountApi holds the accounts, version reply and issued codes
 * that assertions read back. Server replies are asynchronous, so the helpers reset ShadowToast
 * before a click and then use waitFor until a toast or a finishing activity shows.
 * SharedPreferences written through SPUtils (GUIDE_IS_OPEN, UID, MOBILE) decide where the splash
 * leads, so tests set or remove these keys before launching.
 */
package cn.lanvevia.yxtea.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import cn.lanvevia.android.comm.event.SwitchUIEvent;
import cn.lanvevia.android.comm.utils.SPUtils;
import cn.lanvevia.yxtea.AppTestBase;
import cn.lanvevia.yxtea.R;
import cn.lanvevia.yxtea.activity.LoginActivity;
import cn.lanvevia.yxtea.activity.StartActivity;
import cn.lanvevia.yxtea.activity.TeachInfoActivity;
import cn.lanvevia.yxtea.core.CompressUrl;
import cn.lanvevia.yxtea.fragment.FragmentMainFragment;
import cn.lanvevia.yxtea.fragment.GuideUIFragment;
import cn.lanvevia.yxtea.fragment.HelpWebViewFragment;
import cn.lanvevia.yxtea.fragment.LoginFragmentWithPassword;
import cn.lanvevia.yxtea.fragment.LoginFragmentWithSMS;
import cn.lanvevia.yxtea.fragment.LostPassWordFragment;
import cn.lanvevia.yxtea.fragment.MoreClassRoomOrderFragment;
import cn.lanvevia.yxtea.fragment.RegisterFragment;
import cn.lanvevia.yxtea.fragment.RegisterSuccessActivity;
import cn.lanvevia.yxtea.fragment.SplashActivity;
import yxserver.AccountApi;
import yxserver.YXServer;

public class StartTest extends AppTestBase {
    /**
     * Seeded account used for login and reset; the password tests show its password is "123456".
     */
    static final String MOBILE = "13800000000";

    /**
     * Application context used for SPUtils and for system services.
     */
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks and waits until the latest toast reads the given text. */
    static void clickToast(View v, final String toast) throws Exception {
        // Reset first so an earlier toast with the same text cannot end the wait at once.
        ShadowToast.reset();
        click(v);
        // Gives the server reply up to 5000 ms to produce the toast; waitFor handles the timeout.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    static String code(String purpose, String mobile) {
        // Codes are keyed "purpose:mobile", e.g. "login:13800000000"; the result is null when none
        // was issued for that pair, which the unknown-number checks rely on.
        return AccountApi.codes.get(purpose + ":" + mobile);
    }

    /** A later run without a stored user: the splash leads to the SMS login screen. */
    static LoginActivity openLogin() throws Exception {
        // Marks the guide as seen so the launch goes to the splash instead of the guide.
        SPUtils.put(ctx(), "GUIDE_IS_OPEN", true);
        // Each call takes one queued started intent off the list; the empty loop drains them so
        // next(start) sees only what this launch starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // forget what earlier screens started
        }
        final StartActivity start = launchApp();
        // The splash finishes only after its version check, so the wait is longer than for
        // ordinary replies.
        waitFor(() -> start.isFinishing(), 8000);
        LoginActivity login = (LoginActivity) next(start);
        pass(300);
        return login;
    }

    /** Logs in from the password screen; returns the activity that opened, or null. */
    static Activity passwordLogin(LoginActivity login, String mobile, String password) throws Exception {
        type(login, R.id.et_login_phone, mobile);
        type(login, R.id.et_login_password, password);
        ShadowToast.reset();
        click(login.findViewById(R.id.bt_login));
        // Ends on either outcome: the activity finishing means login succeeded, any toast means it
        // was refused.
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 5000);
        // null tells callers a toast came instead of a new screen; they then read that toast.
        return login.isFinishing() ? next(login) : null;
    }

    static void sendRegisterCode(LoginActivity login, String mobile) throws Exception {
        type(login, R.id.et_phone, mobile);
        // The send-code button is enabled only for a valid mobile, so this fails early on a bad
        // argument.
        assertTrue(login.findViewById(R.id.iv_get_vcode).isEnabled());
        ShadowToast.reset();
        click(login.findViewById(R.id.iv_get_vcode));
        // Waits for any toast, sent or refused; callers check its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
    }

    /** Fills the register form of the given screen and submits it. */
    static void fillRegister(LoginActivity login, String code, String pwd, String pwd2, boolean agree) throws Exception {
        type(login, R.id.et_vcode, code);
        type(login, R.id.et_password, pwd);
        type(login, R.id.et_repassword, pwd2);
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(agree);
        // No wait follows: local form checks toast at once, while server-side refusals need a
        // waitFor by the caller, as the wrong-code case in registerRulesAndBrowsing does.
        ShadowToast.reset();
        click(login.findViewById(R.id.bt_register));
    }

    @Test
    public void firstRunGuideLeadsToSmsLogin() throws Exception {
        StartActivity start = launchApp();
        pass(300);
        assertEquals(GuideUIFragment.class, top(start));
        // One dot per guide page, so the guide has four pages.
        assertEquals(4, ((LinearLayout) start.findViewById(R.id.ll_guide_points)).getChildCount());
        ViewPager pager = (ViewPager) start.findViewById(R.id.vp_guide_bg);
        pager.setCurrentItem(2);
        pass(300);
        // Page index 2 is not the last one, so the guide must still be open.
        assertFalse(start.isFinishing());
        pager.setCurrentItem(3);
        pass(1000);
        // Reaching page index 3 stores the guide as seen and moves on to the login screen.
        assertTrue((boolean) SPUtils.get(ctx(), "GUIDE_IS_OPEN", false));
        assertTrue(start.isFinishing());
        LoginActivity login = (LoginActivity) next(start);
        pass(300);
        assertEquals(LoginFragmentWithSMS.class, top(login));
        assertTrue(screenText(login).contains("获取验证码"));
    }

    @Test
    public void splashOffersTheNewerVersionDownloadsAndInstallsIt() throws Exception {
        // A version reply that the splash treats as newer, so the update dialog is offered.
        AccountApi.version.addProperty("v", "1.4.1");
        SPUtils.put(ctx(), "GUIDE_IS_OPEN", true);
        StartActivity start = launchApp();
        assertEquals(SplashActivity.class, top(start));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新版本：1.4.1", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("更新时间:2016-06-01\n版本描述:"));
        // An earlier download, cut short, left a partial file at the download path.
        java.lang.reflect.Field path = SplashActivity.class.getDeclaredField("DOWNLOAD_FILE_PATH");
        path.setAccessible(true);
        File stale = new File((String) path.get(null));
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[100]);
        // Accepting starts the download into the path that already holds the 100 stale bytes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download ends by starting the installer for a result, which the wait detects.
        waitFor(() -> shadowOf(start).peekNextStartedActivityForResult() != null, 8000);
        assertTrue(ShadowToast.showedToast("下载成功"));
        assertEquals("下载完成", text(start, R.id.tv));
        Intent install = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The installer is given the same path the stale file used.
        assertEquals(stale.getPath(), apk.getPath());
        // The file must equal the seeded APK bytes decoded from base64, so the 100 stale bytes
        // were fully replaced, not appended to.
        assertArrayEquals(YXServer.b64(server.seed.getAsJsonObject("files").get("yxtea-1.4.0.apk").getAsString()), Files.readAllBytes(apk.toPath()));
        // Back from the installer: the splash goes on (no user stored: the SMS login).
        shadowOf(start).receiveResult(install, Activity.RESULT_CANCELED, null);
        waitFor(() -> start.isFinishing(), 5000);
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashGoesOnWithoutUpdateWhenRefusedCurrentOrServerDown() throws Exception {
        // "1.5" is offered as an update, then refused with the negative button.
        AccountApi.version.addProperty("v", "1.5");
        SPUtils.put(ctx(), "GUIDE_IS_OPEN", true);
        StartActivity start = launchApp();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> start.isFinishing(), 5000);

        // Reset so the null check below cannot be met or failed by the dialog from the first
        // launch.
        ShadowAlertDialog.reset();
        AccountApi.version.addProperty("v", "1.4.0.1");
        LoginActivity login = openLogin();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(LoginFragmentWithSMS.class, top(login));

        // With the server down the splash toasts "服务异常" but still reaches the login, since
        // openLogin waits for it to finish.
        server.stop();
        ShadowToast.reset();
        openLogin();
        assertTrue(ShadowToast.showedToast("服务异常"));
    }

    @Test
    public void splashGoesOnAfterABadVersionReplyOrAnUpdateWithoutNetwork() throws Exception {
        // A non-JSON version reply shows "错误号：6" and the splash still goes on.
        server.route("getVersion", p -> new YXServer.Raw("text/html", "oops"));
        ShadowToast.reset();
        openLogin();
        assertTrue(ShadowToast.showedToast("错误号：6"));
        // The route returns null; openLogin must still reach the login screen.
        server.route("getVersion", p -> null);
        openLogin();

        AccountApi.version.addProperty("v", "1.4.1");
        server.route("getVersion", p -> AccountApi.version);
        StartActivity start = launchApp();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000);
        // The network is removed after the dialog shows but before it is accepted, so the update
        // attempt finds no network, toasts and goes on to the login.
        shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> start.isFinishing(), 5000);
        assertTrue(ShadowToast.showedToast("网络不可用，请检查网络设置"));
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheGuideOrTheSplashEarlyStartsNothingLater() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("cn.lanvevia.yxtea", StartActivity.class.getName());
        // Built through a controller so the guide can be paused, stopped and destroyed on demand.
        ActivityController<StartActivity> guide = Robolectric.buildActivity(StartActivity.class, launcher).setup();
        pass(300);
        ((ViewPager) guide.get().findViewById(R.id.vp_guide_bg)).setCurrentItem(3);
        pass(300);
        // Destroying the guide 300 ms after its last page shows must cancel what it would do next:
        // after another 1000 ms the flag is still unset and nothing was started.
        guide.pause().stop().destroy();
        pass(1000);
        assertFalse((boolean) SPUtils.get(ctx(), "GUIDE_IS_OPEN", false));
        assertNull(shadowOf(guide.get()).getNextStartedActivity());

        SPUtils.put(ctx(), "GUIDE_IS_OPEN", true);
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class, launcher).setup();
        pass(500);
        // Destroyed 500 ms into the splash; 3500 ms later it must still have started no screen.
        splash.pause().stop().destroy();
        pass(3500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void splashOpensTheMainScreenForAStoredUser() throws Exception {
        SPUtils.put(ctx(), "GUIDE_IS_OPEN", true);
        // A stored UID and MOBILE make the splash open the main screen instead of the login.
        SPUtils.put(ctx(), "UID", "1");
        SPUtils.put(ctx(), "MOBILE", MOBILE);
        StartActivity start = launchApp();
        waitFor(() -> start.isFinishing(), 8000);
        StartActivity main = (StartActivity) next(start);
        pass(500);
        assertEquals(FragmentMainFragment.class, top(main));
    }

    @Test
    public void smsCodeLogin() throws Exception {
        LoginActivity login = openLogin();
        Button send = (Button) login.findViewById(R.id.bt_send_code);
        type(login, R.id.et_phone, MOBILE);
        click(send);
        // The countdown label shows the server accepted the send and issued a code.
        waitFor(() -> send.getText().toString().startsWith("重新获取("), 5000);
        type(login, R.id.et_code, code("login", MOBILE));
        click(byText(login, "登录"));
        waitFor(() -> login.isFinishing(), 5000);
        // Login stores both the uid and the mobile in preferences.
        assertEquals("1", SPUtils.getUid(ctx()));
        assertEquals(MOBILE, SPUtils.get(ctx(), "MOBILE", ""));
        StartActivity main = (StartActivity) next(login);
        pass(500);
        assertEquals(FragmentMainFragment.class, top(main));
    }

    @Test
    public void smsRulesMobilePatternCountdownEndAndWrongOrReusedCode() throws Exception {
        LoginActivity login = openLogin();
        Button send = (Button) login.findViewById(R.id.bt_send_code);
        EditText phone = (EditText) login.findViewById(R.id.et_phone);
        // Disabled while the mobile field is empty.
        assertFalse(send.isEnabled());
        // Ten digits, a leading 2, twelve digits and a letter each fail the mobile pattern, so the
        // button stays disabled.
        for (String bad : new String[]{"1380000000", "23800000000", "138000000001", "1380000000a"}) {
            phone.setText(bad);
            assertFalse(bad, send.isEnabled());
        }
        phone.setText(MOBILE);
        assertTrue(send.isEnabled());
        click(send);
        // The countdown starts at 59 and locks the mobile field while it runs.
        waitFor(() -> "重新获取(59)".equals(send.getText().toString()), 5000);
        assertFalse(phone.isEnabled());
        // Advancing the main looper by 60 s ends the countdown: the label returns and the field
        // unlocks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(phone.isEnabled());
        String code = code("login", MOBILE);

        // A six-digit code that differs from the issued one: "222222" if the issued code is
        // "111111", else "111111".
        type(login, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        clickToast(byText(login, "登录"), "验证码错误");
        type(login, R.id.et_code, code);
        click(byText(login, "登录"));
        waitFor(() -> login.isFinishing(), 5000);

        // Without a UID the next splash leads to the login instead of the main screen.
        SPUtils.remove(ctx(), "UID");
        LoginActivity again = openLogin();
        type(again, R.id.et_phone, MOBILE);
        // The code already used for the login above is refused a second time.
        type(again, R.id.et_code, code);
        clickToast(byText(again, "登录"), "验证码错误");
        assertFalse(again.isFinishing());
        type(again, R.id.et_phone, "13900000009");
        clickToast(again.findViewById(R.id.bt_send_code), "该手机号尚未注册");
        // No login code is issued for the unregistered number.
        assertNull(code("login", "13900000009"));
    }

    @Test
    public void leavingLoginOrRegisterBeforeTheReply() throws Exception {
        LoginActivity login = openLogin();
        click(byText(login, "密码登录"));
        type(login, R.id.et_login_phone, MOBILE);
        type(login, R.id.et_login_password, "123456");
        // Clicked without waiting, then the fragment is popped, so the reply arrives after the
        // password screen is gone and must neither finish the activity nor change the top
        // fragment.
        login.findViewById(R.id.bt_login).performClick();
        login.getSupportFragmentManager().popBackStackImmediate();
        pass(1500);
        assertEquals(LoginFragmentWithSMS.class, top(login));
        assertFalse(login.isFinishing());

        click(byText(login, "注册"));
        String mobile = "13912345678";
        sendRegisterCode(login, mobile);
        type(login, R.id.et_vcode, code("register", mobile));
        type(login, R.id.et_password, "abc123");
        type(login, R.id.et_repassword, "abc123");
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        // Same for registration: the screen is left before the reply, yet the account is still
        // created on the server.
        login.findViewById(R.id.bt_register).performClick();
        login.getSupportFragmentManager().popBackStackImmediate();
        pass(1500);
        assertEquals(LoginFragmentWithSMS.class, top(login));
        assertNotNull(AccountApi.byMobile(mobile));
    }

    @Test
    public void codeRequestsLostOnTheNetworkCanBeRetried() throws Exception {
        LoginActivity login = openLogin();
        click(byText(login, "密码登录"));
        click(byText(login, "注册"));
        // With the server down the register code request fails.
        server.stop();
        sendRegisterCode(login, "13912345678");
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        // The send button stays clickable so the request can be retried.
        assertTrue(login.findViewById(R.id.iv_get_vcode).isClickable());
        login.onBackPressed();
        pass(300);
        click(byText(login, "忘记密码"));
        type(login, R.id.et_phone, MOBILE);
        clickToast(login.findViewById(R.id.bt_send_code), "发送失败");
        // The reset screen's send button is enabled again after the failed send.
        assertTrue(login.findViewById(R.id.bt_send_code).isEnabled());
    }

    @Test
    public void passwordLoginAndItsLinks() throws Exception {
        LoginActivity login = openLogin();
        click(byText(login, "密码登录"));
        assertEquals(LoginFragmentWithPassword.class, top(login));
        click(byText(login, "注册"));
        assertEquals(RegisterFragment.class, top(login));
        login.onBackPressed();
        pass(300);
        click(byText(login, "忘记密码"));
        assertEquals(LostPassWordFragment.class, top(login));
        login.onBackPressed();
        pass(300);
        click(byText(login, "验证码登录"));
        assertEquals(LoginFragmentWithSMS.class, top(login));
        click(byText(login, "密码登录"));

        // Local checks run in this order: empty mobile, a mobile starting with 12, empty password,
        // then the server's refusal of a wrong password; each returns null.
        assertNull(passwordLogin(login, "", "123456"));
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(passwordLogin(login, "12800000000", "123456"));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(passwordLogin(login, MOBILE, ""));
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(passwordLogin(login, MOBILE, "654321"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        StartActivity main = (StartActivity) passwordLogin(login, MOBILE, "123456");
        pass(500);
        assertEquals(FragmentMainFragment.class, top(main));
        assertEquals("1", SPUtils.getUid(ctx()));
    }

    @Test
    public void registerFromTheSmsScreenThenCompleteTheProfile() throws Exception {
        LoginActivity login = openLogin();
        click(byText(login, "注册"));
        assertEquals(RegisterFragment.class, top(login));
        String mobile = "13912345678";
        sendRegisterCode(login, mobile);
        // The success toast joins the text and the mobile with two spaces.
        assertEquals("验证码已发送到手机  " + mobile, ShadowToast.getTextOfLatestToast());
        assertTrue(text(login, R.id.iv_get_vcode).startsWith("重新获取("));

        click(login.findViewById(R.id.tx_xieyi));
        assertEquals(HelpWebViewFragment.class, top(login));
        assertTrue(screenText(login).contains("注册协议"));
        // The agreement link loads CompressUrl.getDocAgreement() in the help web view.
        assertEquals(CompressUrl.getDocAgreement(), shadowOf((android.webkit.WebView) login.findViewById(R.id.id_web)).getLastLoadedUrl());
        login.onBackPressed();
        pass(300);
        assertEquals(RegisterFragment.class, top(login));

        fillRegister(login, code("register", mobile), "abc123", "abc123", true);
        waitFor(() -> top(login) == RegisterSuccessActivity.class, 5000);
        // Registration success clears the back stack, so back cannot return to the form.
        assertEquals(0, login.getSupportFragmentManager().getBackStackEntryCount());
        // The server stores the MD5 of the password, not the password itself.
        assertEquals(YXServer.md5("abc123"), AccountApi.byMobile(mobile).get("password").getAsString());
        assertTrue(screenText(login).contains("注册成功"));

        // "完善资料" logs in as the new account, opens the main screen and then TeachInfoActivity on
        // top of it.
        click(byText(login, "完善资料"));
        waitFor(() -> login.isFinishing(), 5000);
        String uid = AccountApi.byMobile(mobile).get("id").getAsString();
        assertEquals(uid, SPUtils.getUid(ctx()));
        StartActivity main = (StartActivity) next(login);
        pass(500);
        assertEquals(FragmentMainFragment.class, top(main));
        assertTrue(next(main) instanceof TeachInfoActivity);
    }

    @Test
    public void registerRulesAndBrowsing() throws Exception {
        LoginActivity login = openLogin();
        click(byText(login, "密码登录"));
        click(byText(login, "注册"));
        sendRegisterCode(login, MOBILE);
        // The seeded mobile is already registered, so no code is sent.
        assertEquals("手机号码已被注册", ShadowToast.getTextOfLatestToast());

        String mobile = "13700000001";
        sendRegisterCode(login, mobile);
        String code = code("register", mobile);
        fillRegister(login, "", "abc123", "abc123", true);
        // An empty code is refused before any password check.
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        // Digits only, letters only, 4 characters, 17 characters and an underscore each break the
        // 6-to-16 letters-and-digits rule.
        for (String bad : new String[]{"123456", "abcdef", "ab12", "abcdefgh123456789", "abc_123"}) {
            fillRegister(login, code, bad, bad, true);
            assertEquals(bad, "密码必须是6到16,字母加数字组合", ShadowToast.getTextOfLatestToast());
        }
        fillRegister(login, code, "abc123", "abc124", true);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        fillRegister(login, code, "abc123", "abc123", false);
        assertEquals("请认真阅读并同意使用协议后再注册", ShadowToast.getTextOfLatestToast());
        // A well-formed but wrong code passes the local checks and is refused by the server, so
        // the toast is awaited and no account is created.
        fillRegister(login, code.equals("111111") ? "222222" : "111111", "abc123", "abc123", true);
        waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNull(AccountApi.byMobile(mobile));

        // Sixteen characters with an upper-case letter is accepted, the longest length the rule
        // allows.
        fillRegister(login, code, "Abcdefgh12345678", "Abcdefgh12345678", true);
        waitFor(() -> top(login) == RegisterSuccessActivity.class, 5000);
        click(byText(login, "随便逛逛"));
        waitFor(() -> login.isFinishing(), 5000);
        StartActivity main = (StartActivity) next(login);
        pass(500);
        assertEquals(FragmentMainFragment.class, top(main));
        // "随便逛逛" opens only the main screen, with no profile screen started on top.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void resetPasswordFromSettings() throws Exception {
        StartActivity main = openMain();
        // Tab index 4 holds the "设置" entry used below.
        FragmentMainFragment.instance.setTabSelection(4);
        pass(300);
        click(byText(main, "设置"));
        click(byText(main, "账号管理"));
        click(byText(main, "修改密码"));
        LoginActivity login = (LoginActivity) next(main);
        pass(300);
        assertEquals(LostPassWordFragment.class, top(login));
        // The reset screen arrives with the stored mobile already filled in.
        assertEquals(MOBILE, text(login, R.id.et_phone));
        clickToast(login.findViewById(R.id.bt_send_code), "验证码已发送到手机  " + MOBILE);
        String code = code("reset", MOBILE);

        type(login, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        type(login, R.id.et_password, "new2pass");
        // A valid new password with a wrong code is refused by the server.
        clickToast(login.findViewById(R.id.re_password), "验证码错误");
        type(login, R.id.et_password, "newpass");
        // Letters only breaks the reset screen's 6-to-18 rule, a wider range than registration's 6
        // to 16.
        clickToast(login.findViewById(R.id.re_password), "密码必须是6到18,字母加数字组合");
        type(login, R.id.et_code, code);
        type(login, R.id.et_password, "new2pass");
        clickToast(login.findViewById(R.id.re_password), "密码修改成功,请重新登录  ");
        assertEquals(YXServer.md5("new2pass"), AccountApi.byMobile(MOBILE).get("password").getAsString());
        // A successful reset finishes the main screen, clears the stored uid and shows the SMS
        // login.
        assertTrue(main.isFinishing());
        assertEquals("", SPUtils.getUid(ctx()));
        assertEquals(LoginFragmentWithSMS.class, top(login));

        click(byText(login, "密码登录"));
        // The old password no longer works; only the new one logs in.
        assertNull(passwordLogin(login, MOBILE, "123456"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(passwordLogin(login, MOBILE, "new2pass") instanceof StartActivity);
    }

    @Test
    public void resetPasswordFromLoginRefusesAnUnknownMobile() throws Exception {
        LoginActivity login = openLogin();
        click(byText(login, "密码登录"));
        click(byText(login, "忘记密码"));
        type(login, R.id.et_phone, "13900000009");
        // A well-formed but unregistered number is refused by the server.
        clickToast(login.findViewById(R.id.bt_send_code), "手机号不存在");
        type(login, R.id.et_phone, "12900000009");
        // A number starting with 12 fails the local format check before any request.
        clickToast(login.findViewById(R.id.bt_send_code), "请输入正确的号码");
        assertNull(code("reset", "13900000009"));
    }

    @Test
    public void backOnARootScreenAsksThenLeaves() throws Exception {
        LoginActivity login = openLogin();
        click(byText(login, "密码登录"));
        // Back from the password screen returns to the SMS screen, the root of the login activity.
        login.onBackPressed();
        pass(300);
        assertEquals(LoginFragmentWithSMS.class, top(login));
        ShadowToast.reset();
        // The first back at the root only toasts; the second kills the process.
        login.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        login.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Clears the recorded kill so the check at the end of the test starts clean.
        ShadowProcess.clearKilledProcesses();

        // A fragment that handles back itself: the classroom orders opened alone lead to the main screen.
        SPUtils.put(ctx(), "UID", "1");
        // Extra "whatfragment" 2 opens the activity straight on the classroom orders.
        StartActivity orders = launch(StartActivity.class, new Intent(ctx(), StartActivity.class).putExtra("whatfragment", 2));
        pass(500);
        assertEquals(MoreClassRoomOrderFragment.class, top(orders));
        Fragment first = orders.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Switching to the same fragment class puts a new instance on top.
        orders.onEventMainThread(SwitchUIEvent.newInstance(MoreClassRoomOrderFragment.class, StartActivity.class));
        pass(500);
        assertEquals(MoreClassRoomOrderFragment.class, top(orders));
        assertNotSame(first, orders.getSupportFragmentManager().findFragmentById(android.R.id.content));
        // Back from the orders opened alone leads to the main fragment instead of leaving the app.
        orders.onBackPressed();
        pass(500);
        assertEquals(FragmentMainFragment.class, top(orders));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
