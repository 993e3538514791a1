/*
 * Robolectric tests that drive the account screens against the Backend server: log in, password
 * reset by SMS code, password change and logout from settings, profile editing, and avatar upload.
 * Each test opens activities, types into fields, clicks views and waits for the outcome. It then
 * checks the server record through Backend.state() and the local preferences. Child screens are
 * reached by reading the intent the previous activity started and opening it, so every hop between
 * screens is asserted.
 */
package com.welteria.healthLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welteria.healthLife.ui.activity.ForgetPwdActivity2;
import com.welteria.healthLife.ui.activity.LoginActivity;
import com.welteria.healthLife.ui.activity.MainActivity;
import com.welteria.healthLife.ui.activity.ModifyInfoActivity;
import com.welteria.healthLife.ui.activity.MyInfoActivity;
import com.welteria.healthLife.ui.activity.SettingActivity;
import com.welteria.healthLife.ui.fragment.MineFragment;
import com.welteria.healthLife.utils.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import server.Backend;

/** A2 log in, A3 forgot password, A4 settings, A5 edit my profile. */
public class AccountJobsTest extends AppTest {

    /**
     * Logged out, the mine tab shows the login button. A wrong password keeps the login screen
     * open with no session. The right one records the login on the server and keeps only the
     * username locally, and the tab then shows the member header and level.
     */
    @Test
    public void a2LogInFromTheMineTabShowsTheMember() {
        ActivityController<MainActivity> main = mineTab();
        View mine = mineView(main.get());
        waitFor("logged-out layout", () -> mine.findViewById(R.id.tv_login).getVisibility() == View.VISIBLE
                && mine.findViewById(R.id.layout_my_invitation).getVisibility() == View.GONE);
        mine.findViewById(R.id.tv_login).performClick();
        Intent intent = started(main.get());
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Main is paused and stopped as if the login screen covered it, so the later restart and
        // resume replay the return to the tab.
        main.pause().stop();

        LoginActivity login = open(LoginActivity.class, intent);
        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_pwd, "654321");
        login.findViewById(R.id.tv_login).performClick();
        waitFor("wrong password answer", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(loginMobile());

        type(login, R.id.et_pwd, "123456");
        login.findViewById(R.id.tv_login).performClick();
        waitFor("login finished", login::isFinishing);
        assertEquals("13800000001", loginMobile());
        assertEquals("13800000001", pref("username"));
        // pref maps a missing key to an empty string, so this shows no password is stored on the
        // device.
        assertEquals("", pref("password"));

        main.restart().resume();
        waitFor("member header", () -> texts(mine).contains("张伟") && texts(mine).contains("普通会员"));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_login).getVisibility());
    }

    /**
     * An unknown phone gets a not-registered toast and no code. A known one gets a code that the
     * test reads from the server state and enters. The next screen receives flag 0, meaning reset,
     * and is titled for recovering the password.
     */
    @Test
    public void a3ForgotPasswordSetsANewOneThatLogsIn() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_forget_pwd).performClick();
        type(login, R.id.et_forget_phone, "13800000009");
        login.findViewById(R.id.tv_code).performClick();
        waitFor("unknown phone answer", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Backend.state().smsCode("13800000009"));

        type(login, R.id.et_forget_phone, "13800000002");
        login.findViewById(R.id.tv_code).performClick();
        waitFor("SMS code", () -> Backend.state().smsCode("13800000002") != null);
        type(login, R.id.et_code, Backend.state().smsCode("13800000002"));
        login.findViewById(R.id.tv_next).performClick();
        waitFor("code accepted", login::isFinishing);
        Intent next = started(login);
        assertEquals(ForgetPwdActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000002", next.getStringExtra("phone"));
        assertEquals(0, next.getIntExtra("flag", -1));

        ForgetPwdActivity2 reset = open(ForgetPwdActivity2.class, next);
        assertEquals("找回密码", text(reset, R.id.tv_title));
        type(reset, R.id.et_pwd, "654321");
        type(reset, R.id.et_pwd_again, "654321");
        reset.findViewById(R.id.tv_complete).performClick();
        waitFor("password reset", reset::isFinishing);
        // The new password reaches the server before the reset screen hands back to login, and it
        // then works for logging in.
        assertEquals("654321", field("13800000002", "password"));
        Intent back = started(reset);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        logIn(open(LoginActivity.class, back), "13800000002", "654321");
        assertEquals("13800000002", loginMobile());
    }

    /**
     * Settings reuses the SMS screen with the logged-in phone filled in, and passes flag 1. The
     * password screen is then titled for changing the password and returns to settings.
     */
    @Test
    public void a4ChangePasswordFromSettings() {
        logIn(open(LoginActivity.class, new Intent()), "13800000001", "123456");
        SettingActivity setting = openSetting();
        setting.findViewById(R.id.layout_modify_pwd).performClick();
        Intent verify = started(setting);
        LoginActivity sms = open(LoginActivity.class, verify);
        assertEquals("修改密码", text(sms, R.id.tv_title));
        assertEquals("13800000001", text(sms, R.id.et_forget_phone));

        sms.findViewById(R.id.tv_code).performClick();
        waitFor("SMS code", () -> Backend.state().smsCode("13800000001") != null);
        type(sms, R.id.et_code, Backend.state().smsCode("13800000001"));
        sms.findViewById(R.id.tv_next).performClick();
        waitFor("code accepted", sms::isFinishing);
        Intent next = started(sms);
        assertEquals(ForgetPwdActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("flag", -1));

        ForgetPwdActivity2 change = open(ForgetPwdActivity2.class, next);
        assertEquals("修改密码", text(change, R.id.tv_title));
        type(change, R.id.et_pwd, "112233");
        type(change, R.id.et_pwd_again, "112234");
        change.findViewById(R.id.tv_complete).performClick();
        // Checked without waiting, so the mismatch is caught on the device as soon as the button
        // is tapped.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_pwd_again, "112233");
        change.findViewById(R.id.tv_complete).performClick();
        waitFor("password changed", change::isFinishing);
        assertEquals("112233", field("13800000001", "password"));
        assertEquals("", pref("password"));
        assertEquals(SettingActivity.class.getName(), started(change).getComponent().getClassName());
    }

    /**
     * Logging out clears the server's login member and the stored username, then closes settings.
     * Back on the tab, the login button returns and the user block hides.
     */
    @Test
    public void a4LogOutLeavesTheMineTabLoggedOut() {
        logIn(open(LoginActivity.class, new Intent()), "13800000001", "123456");
        ActivityController<MainActivity> main = mineTab();
        View mine = mineView(main.get());
        waitFor("member header", () -> texts(mine).contains("张伟"));
        mine.findViewById(R.id.layout_setting).performClick();
        Intent intent = started(main.get());
        main.pause().stop();

        SettingActivity setting = open(SettingActivity.class, intent);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.tv_logout).getVisibility());
        setting.findViewById(R.id.tv_logout).performClick();
        waitFor("logged out", setting::isFinishing);
        assertNull(loginMobile());
        assertEquals("", pref("username"));

        main.restart().resume();
        waitFor("logged-out layout", () -> mine.findViewById(R.id.tv_login).getVisibility() == View.VISIBLE
                && mine.findViewById(R.id.layout_user).getVisibility() == View.GONE);
        // the family account, tapped after the logout, asks to log in
        mine.findViewById(R.id.layout_my_family_account).performClick();
        assertEquals(LoginActivity.class.getName(), started(main.get()).getComponent().getClassName());
    }

    /**
     * The member logged in here shows as a plain registered user. The invitation row opens a
     * prompt whose confirm button leads to the profile screen.
     */
    @Test
    public void a5CompleteMyProfileFromTheInvitationPrompt() {
        logIn(open(LoginActivity.class, new Intent()), "13800000004", "123456");
        ActivityController<MainActivity> main = mineTab();
        View mine = mineView(main.get());
        waitFor("member header", () -> texts(mine).contains("138****0004") && texts(mine).contains("注册用户"));
        mine.findViewById(R.id.layout_my_invitation).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.tv_complete_confirm).performClick();
        Intent intent = started(main.get());
        assertEquals(MyInfoActivity.class.getName(), intent.getComponent().getClassName());

        MyInfoActivity info = open(MyInfoActivity.class, intent);
        waitFor("profile", () -> "13800000004".equals(text(info, R.id.tv_phone)));
        info.findViewById(R.id.layout_realname).performClick();
        Intent modifyIntent = started(info);
        ModifyInfoActivity modify = open(ModifyInfoActivity.class, modifyIntent);
        assertEquals("姓名", text(modify, R.id.tv_title));
        type(modify, R.id.et_content, "赵六");
        modify.findViewById(R.id.tv_save).performClick();
        // The result is handed to the profile screen with receiveResult, which runs its
        // onActivityResult with the new name.
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        shadowOf(info).receiveResult(modifyIntent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("赵六", text(info, R.id.tv_realname));

        // The two ID numbers differ only in the last character. The first is rejected on the
        // device with a toast checked at once; the second is saved to the server's name and
        // attributeValue0 fields and to the idcard preference.
        type(info, R.id.et_idcard, "440106199208151230");
        info.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_idcard, "440106199208151235");
        info.findViewById(R.id.tv_submit).performClick();
        waitFor("saved", () -> "个人信息修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("赵六", field("13800000004", "name"));
        assertEquals("440106199208151235", field("13800000004", "attributeValue0"));
        assertEquals("440106199208151235", pref("idcard"));
        assertEquals(MainActivity.class.getName(), started(info).getComponent().getClassName());
    }

    /**
     * Each of four seeded members saves an unedited profile and gets the success toast. Resetting
     * ShadowToast stops the previous member's toast from satisfying the wait.
     */
    @Test
    public void seededMembersSaveTheirProfileUnchanged() {
        for (String mobile : new String[] {"13800000001", "13800000002", "13800000003", "13800000005"}) {
            logIn(open(LoginActivity.class, new Intent()), mobile, "123456");
            MyInfoActivity info = open(MyInfoActivity.class, new Intent());
            waitFor("profile", () -> mobile.equals(text(info, R.id.tv_phone)));
            ShadowToast.reset();
            info.findViewById(R.id.tv_submit).performClick();
            waitFor("saved", () -> "个人信息修改成功".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /**
     * Tapping submit while this thread holds the monitor of Backend.state() for 300 ms, then
     * letting the profile load, must leave the stored name, email and ID unchanged.
     */
    @Test
    public void profileSubmittedBeforeItLoadsLeavesTheMemberAsHeWas() throws Exception {
        logIn(open(LoginActivity.class, new Intent()), "13800000001", "123456");
        MyInfoActivity info;
        synchronized (Backend.state()) {
            // the stand-in answers nothing meanwhile: 提交 is tapped before the profile comes
            info = open(MyInfoActivity.class, new Intent());
            info.findViewById(R.id.tv_submit).performClick();
            Thread.sleep(300);
        }
        waitFor("profile", () -> "zhangwei".equals(text(info, R.id.tv_username)));
        assertEquals("张伟", field("13800000001", "name"));
        assertEquals("zhangwei@example.com", field("13800000001", "email"));
        assertEquals("110105199003071239", field("13800000001", "attributeValue0"));
    }

    /**
     * Replacing the username with one another member holds makes the server refuse with a
     * username-taken toast, and the stored username stays as it was.
     */
    @Test
    public void profileSaveShowsTheServersAnswerForATakenUsername() {
        logIn(open(LoginActivity.class, new Intent()), "13800000001", "123456");
        MyInfoActivity info = open(MyInfoActivity.class, new Intent());
        waitFor("profile", () -> "zhangwei".equals(text(info, R.id.tv_username)));
        info.findViewById(R.id.layout_username).performClick();
        Intent modifyIntent = started(info);
        assertEquals("用户名", modifyIntent.getStringExtra("title"));
        shadowOf(info).receiveResult(modifyIntent, Activity.RESULT_OK, new Intent().putExtra("content", "lina"));
        info.findViewById(R.id.tv_submit).performClick();
        waitFor("server answer", () -> "该用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("zhangwei", field("13800000001", "username"));
    }

    /**
     * External storage is marked mounted first. The avatar flow picks from the gallery, then a
     * crop intent follows, and the 250x250 bitmap returned in the data extra is uploaded.
     */
    @Test
    public void avatarUploadBecomesTheMembersIcon() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logIn(open(LoginActivity.class, new Intent()), "13800000001", "123456");
        MyInfoActivity info = open(MyInfoActivity.class, new Intent());
        waitFor("profile", () -> "zhangwei".equals(text(info, R.id.tv_username)));
        info.findViewById(R.id.layout_avatar).performClick();
        clickText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地获取");
        Intent pick = started(info);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        Intent crop = started(info);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        waitFor("icon uploaded", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String icon = field("13800000001", "icon");
        // The icon field must be a URL the server serves: status 200 and a non-empty body.
        HttpURLConnection served = (HttpURLConnection) new URL(icon).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(served.getInputStream().readAllBytes().length > 0);
    }

    /**
     * Opening the reset screen without SMS verification gets a verify-phone-first answer from the
     * server, and the screen stays open. Two codes are then requested, the second after 61 s of
     * idle looper time. The first code is refused, and the password stays as seeded.
     */
    @Test
    public void passwordResetNeedsTheLatestSmsCodeValidated() {
        Intent direct = new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity2.class);
        direct.putExtra("phone", "13800000001");
        direct.putExtra("flag", 0);
        ForgetPwdActivity2 reset = open(ForgetPwdActivity2.class, direct);
        type(reset, R.id.et_pwd, "654321");
        type(reset, R.id.et_pwd_again, "654321");
        reset.findViewById(R.id.tv_complete).performClick();
        waitFor("server answer", () -> "请先验证手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());

        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_forget_pwd).performClick();
        type(login, R.id.et_forget_phone, "13800000001");
        login.findViewById(R.id.tv_code).performClick();
        // The send button stays disabled while its countdown runs, which here marks the code as
        // sent.
        waitFor("first code", () -> !login.findViewById(R.id.tv_code).isEnabled());
        String old = Backend.state().smsCode("13800000001");
        // Advances the main looper past the countdown so the send button can be tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        login.findViewById(R.id.tv_code).performClick();
        waitFor("second code", () -> !login.findViewById(R.id.tv_code).isEnabled());
        assertFalse(old.equals(Backend.state().smsCode("13800000001")));
        type(login, R.id.et_code, old);
        login.findViewById(R.id.tv_next).performClick();
        waitFor("old code answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("123456", field("13800000001", "password"));
    }

    /**
     * Builds MainActivity, taps the mine tab icon, and waits until MineFragment has a view.
     */
    private static ActivityController<MainActivity> mineTab() {
        ActivityController<MainActivity> main = build(MainActivity.class, null);
        main.get().findViewById(R.id.iv_my).performClick();
        waitFor("mine tab", () -> mineView(main.get()) != null);
        return main;
    }

    /**
     * Returns null until a MineFragment is attached and has created its view.
     */
    private static View mineView(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Opens settings through the mine tab row, using the intent that row started.
     */
    private static SettingActivity openSetting() {
        ActivityController<MainActivity> main = mineTab();
        mineView(main.get()).findViewById(R.id.layout_setting).performClick();
        return open(SettingActivity.class, started(main.get()));
    }

    /**
     * Waits for the login screen to finish, which these tests treat as a successful login.
     */
    private static void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor("login finished", login::isFinishing);
    }

    /**
     * Depth-first walk that clicks a TextView whose text matches exactly; it is used on the avatar
     * dialog's decor view.
     */
    private static void clickText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            }
            if (child instanceof ViewGroup) {
                clickText((ViewGroup) child, text);
            }
        }
    }

    /**
     * A missing key reads as an empty string, so an empty result cannot tell an absent value from
     * an empty one.
     */
    private static String pref(String key) {
        return (String) SharedPreferenceUtils.get(RuntimeEnvironment.getApplication(), key, "");
    }

    /** A member's field as the server holds it (read as JSON text: the server's gson classes live outside the sandbox). */
    private static String field(String phone, String key) {
        return fieldOf(state("member", phone), key);
    }

    /**
     * Null when the server holds no login member, as after a logout or a failed login.
     */
    private static String loginMobile() {
        return fieldOf(state("loginMember"), "mobile");
    }

    /**
     * A null record gives null. A record without the key, or one that is not JSON, fails the test
     * with an AssertionError.
     */
    private static String fieldOf(Object record, String key) {
        try {
            return record == null ? null : new JSONObject(record.toString()).getString(key);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
