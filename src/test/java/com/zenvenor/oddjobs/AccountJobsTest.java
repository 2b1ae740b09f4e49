/*
 * Drives the account screens end to end. Each test launches and clicks screens, follows the screen
 * each one starts, and checks the outcome in two places: the preference store and the backend's
 * database. The database also shows what screens don't, such as the SMS code sent to a phone or a
 * user's password and points balance. Social-login identities are passed in as system properties
 * and cleared after every test. Checks that depend on a request wait for a condition or a toast
 * instead of asserting at once.
 */
package com.zenvenor.oddjobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.TIMStandIn;
import com.zenvenor.oddjobs.activity.AppGuideActivity;
import com.zenvenor.oddjobs.activity.GH_LoginActivity;
import com.zenvenor.oddjobs.activity.GH_Move_JfActivity;
import com.zenvenor.oddjobs.activity.LoginActivity;
import com.zenvenor.oddjobs.activity.MainActivity;
import com.zenvenor.oddjobs.activity.MineJFActivity;
import com.zenvenor.oddjobs.activity.MineSetingActivity;
import com.zenvenor.oddjobs.activity.PawdForgetActivity;
import com.zenvenor.oddjobs.activity.PawdSetActivity;
import com.zenvenor.oddjobs.activity.RegisterActivity;
import com.zenvenor.oddjobs.activity.WelcomActivity;
import com.zenvenor.oddjobs.fragment.MainPageFragment;
import com.zenvenor.oddjobs.fragment.NearFragment;
import com.zenvenor.oddjobs.utils.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, login in every form, register, passwords, GH points, offline, logout. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Shorthand for the app's preference singleton.
     */
    private static PreferenceManager sp() {
        return PreferenceManager.getInstance();
    }

    @After
    public void clearSignIn() {
        // Tests set these identities before pressing a social-login button. Clearing them keeps
        // one test's identity out of the next.
        System.clearProperty("oddjobs.sso.qq.openid");
        System.clearProperty("oddjobs.sso.qq.name");
        System.clearProperty("oddjobs.sso.wechat.openid");
        System.clearProperty("oddjobs.sso.wechat.name");
    }

    /** Waits for a toast with this text (the backend's msg or the screen's own check). */
    private static void waitToast(String text) {
        // The text is compared first, so a null toast simply keeps the wait going.
        waitUntil(() -> text.equals(toast()));
    }

    private Map<String, Object> userByPhone(String phone) {
        // A linear scan over all users that returns the first one whose phone field matches, or
        // null when none does.
        for (Map<String, Object> u : backend.db.users.values()) {
            if (phone.equals(u.get("phone"))) return u;
        }
        return null;
    }

    /** The splash: its 2 s timer, then the screen it starts. */
    private static Activity splash() {
        WelcomActivity welcome = launch(WelcomActivity.class, null);
        // Waits 2300 ms, a little past the 2 s timer, so the next screen has been started before
        // the caller follows it.
        settle(2300);
        return welcome;
    }

    // ---- launch ----

    @Test
    public void launchShowsGuideOnceThenHomeWithLoginGates() {
        Activity welcome = splash();
        Activity guide = follow(welcome, AppGuideActivity.class);
        // The first launch of a version goes to the guide, and the splash has finished itself.
        assertTrue(welcome.isFinishing());
        click(guide, R.id.guide_skip);
        MainActivity main = follow(guide, MainActivity.class);
        settle(300);
        // Each of these three tabs needs a login, so tapping it while signed out starts
        // LoginActivity.
        for (int tab : new int[]{R.id.add_more, R.id.message, R.id.user_center}) {
            click(main, tab);
            follow(main, LoginActivity.class);
        }
        click(main, R.id.near_bt);
        settle(300);
        // The nearby tab opens without a login: its fragment is added and no screen is started.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NearFragment));
        assertNull(shadowOf(main).getNextStartedActivity());
        main.recreate();   // turned: the open tabs are restored, no second home tab is laid over them
        settle(100);
        // recreate replaces the activity, so the new instance is looked up among the resumed ones.
        MainActivity turned = (MainActivity) resumed.stream().filter(a -> a instanceof MainActivity).findFirst().get();
        // Two fragments: home from the first launch plus nearby, with no extra home added on
        // restore.
        assertEquals(2, turned.getSupportFragmentManager().getFragments().size());
        click(turned, R.id.main_page_bt);
        // After tapping home, only the home fragment is shown. The != holds when a fragment is
        // home and not hidden, or is another tab and hidden.
        assertTrue(turned.getSupportFragmentManager().getFragments().stream()
                .allMatch(f -> f.isHidden() != f instanceof MainPageFragment));
        // second launch of the same version: straight home
        follow(splash(), MainActivity.class);
    }

    // ---- silent re-login at launch ----

    @Test
    public void relaunchLogsInAgainForEachStoredLoginType() {
        String id = loginNewUser("13800000001", "pass01");
        // The nickname is changed on the backend after login, so seeing it locally proves the
        // relaunch asked the server again.
        backend.db.user(id).put("nikename", "新昵称");
        splash();
        waitUntil(() -> "新昵称".equals(sp().getNickname()));
        assertTrue(sp().getIsLogn());

        System.setProperty("oddjobs.sso.qq.openid", "qq-relaunch");
        System.setProperty("oddjobs.sso.qq.name", "小Q");
        click(launch(LoginActivity.class, null), R.id.qq_login);
        // Login type 1 is the one this button stores.
        waitUntil(() -> sp().getUserLoginType() == 1 && sp().getIsLogn());
        String qqUser = sp().getUserId();
        // Blanking the user id lets the wait below see the relaunch restore it.
        sp().setUserId("");
        splash();
        waitUntil(() -> qqUser.equals(sp().getUserId()));

        GH_LoginActivity gh = launch(GH_LoginActivity.class, null);
        type(gh, R.id.user_name, "gh_li");
        type(gh, R.id.pswd, "123456");
        click(gh, R.id.login);
        // Type 3 marks the partner login.
        waitUntil(() -> sp().getUserLoginType() == 3 && sp().getIsLogn());
        String ghUser = sp().getUserId();
        sp().setUserId("");
        splash();
        waitUntil(() -> ghUser.equals(sp().getUserId()));
    }

    @Test
    public void refusedReloginClearsTheSession() {
        String id = loginNewUser("13800000002", "pass02");
        // Changing the password on the backend makes the stored one stale. The silent relogin at
        // launch is then refused and the session and IM id are cleared.
        backend.db.user(id).put("password", "changed-elsewhere");
        splash();
        waitUntil(() -> !sp().getIsLogn());
        assertEquals("", sp().getUserId());
        assertEquals("", sp().getTim_userid());

        GH_LoginActivity gh = launch(GH_LoginActivity.class, null);
        type(gh, R.id.user_name, "gh_wang");
        type(gh, R.id.pswd, "654321");
        click(gh, R.id.login);
        waitUntil(() -> sp().getIsLogn());
        // The same for a partner session: a stale stored password gets the relogin refused, which
        // also clears the stored partner open id.
        sp().setUserLoginPawd("stale");
        splash();
        waitUntil(() -> !sp().getIsLogn());
        assertEquals("", sp().getGhOpenId());
    }

    // ---- phone + password ----

    @Test
    public void phoneLoginThenImLogin() {
        // Registers straight through the backend with the code it returns, so this test starts
        // from an existing user.
        String code = post("/getCode", "phone", "13800000003", "type", "1").optString("data");
        post("/Regist", "phone", "13800000003", "password", "pass03", "code", code);
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.user_name, "13800000003");
        type(login, R.id.pswd, "wrong");
        click(login, R.id.login);
        // A wrong password keeps the screen open and shows the backend's message.
        waitToast("密码错误");
        assertFalse(sp().getIsLogn());
        assertFalse(login.isFinishing());

        type(login, R.id.pswd, "pass03");
        click(login, R.id.login);
        waitUntil(login::isFinishing); // finishes once the IM login succeeded
        assertEquals(userByPhone("13800000003").get("id"), sp().getUserId());
        // Type 0 marks phone-and-password login, and the stored login name is the phone.
        assertEquals(0, sp().getUserLoginType());
        assertEquals("13800000003", sp().getUserLoginName());
        assertEquals(userByPhone("13800000003").get("tim_userid"), sp().getTim_userid());
    }

    @Test
    public void loginRefusesUnknownPhoneAndEmptyFields() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.login);
        // These checks run on the screen with no wait: empty user name first, then empty password.
        // Only after both does the backend answer about the unknown phone.
        assertEquals("请输入用户名", toast());
        type(login, R.id.user_name, "13800000099");
        click(login, R.id.login);
        assertEquals("请输入密码", toast());
        type(login, R.id.pswd, "x");
        click(login, R.id.login);
        waitToast("该手机号未注册");
        assertFalse(sp().getIsLogn());
    }

    // ---- QQ / WeChat ----

    @Test
    public void qqAndWechatLoginCreateTheUserOnFirstUse() {
        System.setProperty("oddjobs.sso.qq.openid", "qq-openid-1");
        System.setProperty("oddjobs.sso.qq.name", "QQ用户");
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.qq_login);
        waitUntil(login::isFinishing);
        String qqUser = sp().getUserId();
        // The first social login creates a backend user that carries the open id, and the display
        // name becomes the nickname.
        assertEquals("qq-openid-1", backend.db.user(qqUser).get("qqOpenId"));
        assertEquals("QQ用户", sp().getNickname());
        assertEquals(1, sp().getUserLoginType());

        LoginActivity again = launch(LoginActivity.class, null);
        click(again, R.id.qq_login);
        waitUntil(again::isFinishing);
        assertEquals(qqUser, sp().getUserId());
        // A second login with the same open id finds that user. The count taken here checks that
        // the next login adds exactly one user.
        int users = backend.db.users.size();

        System.setProperty("oddjobs.sso.wechat.openid", "wx-openid-1");
        System.setProperty("oddjobs.sso.wechat.name", "微信用户");
        LoginActivity wx = launch(LoginActivity.class, null);
        click(wx, R.id.wx_login);
        waitUntil(wx::isFinishing);
        assertEquals(users + 1, backend.db.users.size());
        assertEquals("wx-openid-1", backend.db.user(sp().getUserId()).get("wxOpenId"));
        // Type 2 marks the other social login.
        assertEquals(2, sp().getUserLoginType());
    }

    // ---- register ----

    @Test
    public void registerWithTheSmsCode() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.register);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        type(reg, R.id.telephone_num, "13800000005");
        click(reg, R.id.getcode);
        waitToast("验证码已发送");
        type(reg, R.id.pswd, "pass05");
        // Codes are keyed as phone#type. Registration uses type 1 and password reset uses type 2.
        type(reg, R.id.checknum, backend.db.codes.get("13800000005#1"));
        click(reg, R.id.regist);
        waitUntil(reg::isFinishing);
        Map<String, Object> u = userByPhone("13800000005");
        assertEquals("pass05", u.get("password"));
        assertTrue(sp().getIsLogn());
        assertEquals(u.get("id"), sp().getUserId());
        assertEquals("13800000005", sp().getUserLoginName());   // so the next launch logs in again
    }

    @Test
    public void registerRefusesTakenPhoneWrongCodeAndBadNumber() {
        loginNewUser("13800000006", "pass06");
        int users = backend.db.users.size();
        RegisterActivity reg = launch(RegisterActivity.class, null);
        type(reg, R.id.telephone_num, "12345");
        click(reg, R.id.getcode);
        // A malformed number is refused on the screen, so the toast is there at once.
        assertEquals("手机号码格式不正确", toast());
        type(reg, R.id.telephone_num, "13800000006");
        click(reg, R.id.getcode);
        // A taken number is refused by the backend when the code is requested.
        waitToast("该手机号已注册");
        type(reg, R.id.pswd, "p");
        type(reg, R.id.checknum, "000000");
        click(reg, R.id.regist);
        // No code was issued to this screen, so its own check refuses the code at once.
        assertEquals("验证码校验失败", toast());

        RegisterActivity other = launch(RegisterActivity.class, null);
        type(other, R.id.telephone_num, "13800000007");
        click(other, R.id.getcode);
        waitToast("验证码已发送");
        String code = backend.db.codes.get("13800000007#1");
        type(other, R.id.pswd, "p");
        // Picks a code that must differ from the one sent: 222222 if the sent code is 111111,
        // otherwise 111111.
        type(other, R.id.checknum, code.equals("111111") ? "222222" : "111111");
        click(other, R.id.regist);
        assertEquals("验证码校验失败", toast());
        type(other, R.id.telephone_num, "13800000015");   // edited after the code went to ...07
        type(other, R.id.checknum, code);
        click(other, R.id.regist);
        // The right code now passes the screen's check. The backend keys codes by phone, though,
        // so it rejects the code for the edited number.
        waitToast("验证码错误");
        settle(300);
        // The settle lets late requests finish. No user was added by any refused attempt.
        assertEquals(users, backend.db.users.size());
    }

    // ---- forgotten password ----

    @Test
    public void forgottenPasswordResetWithCodeThenLogin() {
        loginNewUser("13800000008", "old08");
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.forget_pawd);
        PawdForgetActivity forget = follow(login, PawdForgetActivity.class);
        type(forget, R.id.telephone_num, "13800000008");
        click(forget, R.id.getcode);
        waitToast("验证码已发送");
        type(forget, R.id.check_num, backend.db.codes.get("13800000008#2"));
        type(forget, R.id.new_password, "new08");
        type(forget, R.id.password, "new08");
        click(forget, R.id.next);
        waitToast("密码重置成功");
        assertEquals("new08", userByPhone("13800000008").get("password"));
        // After a reset the screen moves on to login, where the new password works.
        LoginActivity again = follow(forget, LoginActivity.class);
        type(again, R.id.user_name, "13800000008");
        type(again, R.id.pswd, "new08");
        click(again, R.id.login);
        waitUntil(again::isFinishing);
        assertEquals(userByPhone("13800000008").get("id"), sp().getUserId());
    }

    @Test
    public void forgottenPasswordRefusesUnknownPhoneWrongCodeAndMismatch() {
        loginNewUser("13800000009", "old09");
        PawdForgetActivity forget = launch(PawdForgetActivity.class, null);
        type(forget, R.id.telephone_num, "13800000010");
        click(forget, R.id.getcode);
        waitToast("该手机号未注册");

        forget = launch(PawdForgetActivity.class, null);
        type(forget, R.id.telephone_num, "13800000009");
        click(forget, R.id.getcode);
        waitToast("验证码已发送");
        String code = backend.db.codes.get("13800000009#2");
        // The same trick as in registration yields a code that must be wrong.
        type(forget, R.id.check_num, code.equals("111111") ? "222222" : "111111");
        click(forget, R.id.next);
        assertEquals("验证码校验失败", toast());
        type(forget, R.id.check_num, code);
        type(forget, R.id.new_password, "a1");
        type(forget, R.id.password, "a2");
        click(forget, R.id.next);
        // Mismatched new passwords are caught on the screen, and the backend password stays the
        // old one.
        assertEquals("两次输入密码不相符", toast());
        settle(300);
        assertEquals("old09", userByPhone("13800000009").get("password"));
        // the number changed to another user's after the code came: still counting down, no new code
        post("/Regist", "phone", "13800000016", "password", "old16", "code",
                post("/getCode", "phone", "13800000016", "type", "1").optString("data"));
        type(forget, R.id.telephone_num, "13800000016");
        click(forget, R.id.getcode);
        // Only the confirm field is retyped, so both password fields read a1 and the screen's
        // checks pass. The backend then rejects the code sent for the other number, and that
        // user's password stays.
        type(forget, R.id.password, "a1");
        click(forget, R.id.next);
        waitToast("验证码错误");
        assertEquals("old16", userByPhone("13800000016").get("password"));
    }

    // ---- change password ----

    @Test
    public void changePasswordFromSettingsChecksTheOldOne() {
        String id = loginNewUser("13800000011", "old11");
        MineSetingActivity settings = launch(MineSetingActivity.class, null);
        click(settings, R.id.seting_pswd);
        PawdSetActivity set = follow(settings, PawdSetActivity.class);
        type(set, R.id.old_pswd, "bad");
        type(set, R.id.new_pswd, "new11");
        type(set, R.id.check_new_pswd, "new11");
        click(set, R.id.queren_tijiao);
        // A wrong old password is refused by the backend and nothing changes.
        waitToast("原密码错误");
        assertEquals("old11", backend.db.user(id).get("password"));
        type(set, R.id.check_new_pswd, "other");
        click(set, R.id.queren_tijiao);
        // The old password is still wrong, yet the mismatch toast appears at once, so the screen
        // checks the two new passwords before sending anything.
        assertEquals("新密码两次输入不相符", toast());

        type(set, R.id.old_pswd, "old11");
        type(set, R.id.check_new_pswd, "new11");
        click(set, R.id.queren_tijiao);
        waitToast("密码修改成功");
        assertTrue(set.isFinishing());
        assertEquals("new11", backend.db.user(id).get("password"));
    }

    // ---- GH partner login ----

    @Test
    public void ghPartnerLoginMakesOrFindsTheAppUser() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.gh_login);
        GH_LoginActivity gh = follow(login, GH_LoginActivity.class);
        type(gh, R.id.user_name, "gh_zhang");
        type(gh, R.id.pswd, "000000");
        click(gh, R.id.login);
        // Partner credentials are checked by the backend, and a wrong password leaves the user
        // signed out.
        waitToast("广惠账号或密码错误");
        assertFalse(sp().getIsLogn());

        type(gh, R.id.pswd, "123456");
        click(gh, R.id.login);
        waitUntil(gh::isFinishing);
        String id = sp().getUserId();
        // The partner open id is kept both on the backend user and locally, together with login
        // type 3 and the partner name.
        assertEquals("gh_openid_1001", backend.db.user(id).get("ghOpenId"));
        assertEquals("gh_openid_1001", sp().getGhOpenId());
        assertEquals(3, sp().getUserLoginType());
        assertEquals("gh_zhang", sp().getGHpname());

        GH_LoginActivity again = launch(GH_LoginActivity.class, null);
        type(again, R.id.user_name, "gh_zhang");
        type(again, R.id.pswd, "123456");
        click(again, R.id.login);
        waitUntil(again::isFinishing);
        // A second partner login finds the same app user.
        assertEquals(id, sp().getUserId());
    }

    // ---- move GH points ----

    @Test
    public void moveGhPointsIntoThePointsAccount() {
        String id = loginNewUser("13800000012", "pass12");
        MineJFActivity jf = launch(MineJFActivity.class, null);
        click(jf, R.id.beizhu);
        GH_LoginActivity gh = follow(jf, GH_LoginActivity.class);
        type(gh, R.id.user_name, "gh_zhang");
        type(gh, R.id.pswd, "123456");
        // This button in the partner login leads on to the transfer screen.
        click(gh, R.id.login_zhuanjifen);
        waitUntil(gh::isFinishing);
        GH_Move_JfActivity move = follow(gh, GH_Move_JfActivity.class);
        assertEquals("可用积分500", text(move, R.id.jf_sy));
        type(move, R.id.ji_count, "501");
        click(move, R.id.move);
        // The screen shows 500 available points and refuses 501 itself.
        assertEquals("广惠网账户积分余额不足", toast());
        type(move, R.id.ji_count, "200");
        click(move, R.id.move);
        waitUntil(move::isFinishing);
        assertEquals(200, backend.db.balance(id));
        // Moving 200 leaves 200 in the app balance and 300 of the partner's 500.
        assertEquals(300, post("/getGhpoints", "name", "gh_zhang", "passwd", "123456")
                .optJSONObject("data").optInt("order_amount"));
        MineJFActivity after = launch(MineJFActivity.class, null);
        // A fresh points screen shows the new balance once it has loaded.
        waitUntil(() -> "200".equals(text(after, R.id.jf_count)));
    }

    @Test
    public void ghUserMovesWithStoredAccountAndCannotOverdraw() {
        GH_LoginActivity gh = launch(GH_LoginActivity.class, null);
        type(gh, R.id.user_name, "gh_wang");
        type(gh, R.id.pswd, "654321");
        click(gh, R.id.login);
        waitUntil(gh::isFinishing);
        MineJFActivity jf = launch(MineJFActivity.class, null);
        click(jf, R.id.beizhu);
        GH_Move_JfActivity move = follow(jf, GH_Move_JfActivity.class);
        // After a partner login, the transfer screen loads the stored account's 80 points by
        // itself.
        waitUntil(() -> "可用积分80".equals(text(move, R.id.jf_sy)));
        click(move, R.id.all_move);
        // all_move fills in the whole available balance.
        assertEquals("80", text(move, R.id.ji_count));
        click(move, R.id.move);
        waitUntil(move::isFinishing);
        assertEquals(80, backend.db.balance(sp().getUserId()));
        // the backend refuses a transfer over the balance the screen no longer knows about
        assertEquals("广惠网账户积分余额不足", post("/getCommonPointsByUser", "userId", sp().getUserId(),
                "order_amount", "1", "name", "gh_wang", "passwd", "654321").optString("msg"));
        assertEquals(80, backend.db.balance(sp().getUserId()));
        // With the stored partner password changed, the screen's balance query is refused. The
        // transfer tried after that moves nothing.
        sp().setGHpasswd("changed");   // changed on the GH site: the points never come
        GH_Move_JfActivity stale = launch(GH_Move_JfActivity.class, null);
        waitToast("广惠账号或密码错误");
        click(stale, R.id.all_move);
        type(stale, R.id.ji_count, "5");
        click(stale, R.id.move);
        settle(300);
        assertEquals(80, backend.db.balance(sp().getUserId()));
    }

    // ---- forced offline ----

    @Test
    public void kickedAccountSeesTheDialogOnEveryScreenAndLandsOnLogin() {
        loginNewUser("13800000013", "pass13");
        String tim = sp().getTim_userid();
        MainActivity main = launch(MainActivity.class, null);
        MineSetingActivity settings = launch(MineSetingActivity.class, null);
        settle(300);
        // Both screens are open before the kick, so each can react to it.
        TIMStandIn.kick(tim);
        settle(300);
        // The kick alone clears the session.
        assertFalse(sp().getIsLogn());
        assertEquals("", sp().getUserId());
        String msg = main.getString(R.string.accout_login_other);
        // each open screen's receiver shows its own dialog; its OK opens LoginActivity from that screen
        int shown = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && msg.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shown++;
            }
        }
        settle(100);
        // At least one matching dialog must have been found for each of the two screens.
        assertTrue(shown >= 2);
        for (Activity screen : new Activity[]{main, settings}) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("loginOut", false));
            // Each OK starts login with loginOut set and finishes the screen it came from.
            assertTrue(screen.isFinishing());
        }
    }

    // ---- log out ----

    @Test
    public void logOutFromSettingsClearsTheSession() {
        loginNewUser("13800000014", "pass14");
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.user_center); // logged in: the mine tab opens without asking
        settle(300);
        click(main, R.id.mine_setting_iv);
        MineSetingActivity settings = follow(main, MineSetingActivity.class);
        // kill logs out and clears the session and the IM signature before login opens.
        click(settings, R.id.kill);
        waitUntil(settings::isFinishing);
        assertFalse(sp().getIsLogn());
        assertEquals("", sp().getUserId());
        assertEquals("", sp().getTim_sige());
        LoginActivity login = follow(settings, LoginActivity.class);
        click(login, R.id.back);
        // Back from that login returns to home.
        follow(login, MainActivity.class);
    }
}
