/*
 * Drives the mine tab and the profile, phone, real-name, company-certification and feedback
 * screens through Robolectric, checking both what the screens show and what ends up in the
 * backend's Db. Each test logs in a fresh user, then opens each screen by draining Robolectric's
 * started-activity queues with open or request and building the matching activity by hand, since
 * nothing starts on its own. Results from pickers, the album, the camera and uCrop are handed back
 * with receiveResult, mostly inside choosePicture and fillCompanyForm. The shared sp field reads
 * PreferenceManager so each flow can compare what the app saved locally with the backend record.
 */
package com.zenvenor.oddjobs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.zenvenor.oddjobs.activity.FeedBackActivity;
import com.zenvenor.oddjobs.activity.HYlb_Activity;
import com.zenvenor.oddjobs.activity.LoginActivity;
import com.zenvenor.oddjobs.activity.MainActivity;
import com.zenvenor.oddjobs.activity.MineRZ_Activity;
import com.zenvenor.oddjobs.activity.MineSJRZ_Activity;
import com.zenvenor.oddjobs.activity.MineSetingActivity;
import com.zenvenor.oddjobs.activity.NikeActivity;
import com.zenvenor.oddjobs.activity.CityActivity;
import com.zenvenor.oddjobs.activity.ProvinceActivity;
import com.zenvenor.oddjobs.activity.QYRZ_Activity;
import com.zenvenor.oddjobs.activity.QYRZ_Ok_Activity;
import com.zenvenor.oddjobs.activity.QianMingActivity;
import com.zenvenor.oddjobs.activity.ScaleActivity;
import com.zenvenor.oddjobs.activity.SexActivity;
import com.zenvenor.oddjobs.activity.TownActivity;
import com.zenvenor.oddjobs.backend.Db;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab, the profile, the phone, real-name and company certification, feedback. */
public class ProfileJobsTest extends AppTestBase {

    /**
     * The app's preference store; the tests only read it, to compare locally saved values such as
     * the head picture path, birthday, phone and certification state with the backend's.
     */
    private PreferenceManager sp;

    /**
     * Fetched again before every test, so each test reads the singleton as it stands at that point
     * rather than one kept from an earlier test.
     */
    @Before
    public void readPreferences() {
        sp = PreferenceManager.getInstance();
    }

    // ---- mine tab ----

    @Test
    public void mineTabShowsTheStoredUserAndLeadsToEachEntry() {
        // A new personal user; the last assertion expects userType "1" after every entry has been
        // visited, so opening these screens must not change the account type.
        String id = loginNewUser("13800000030", "pw3000");
        ActivityController<MainActivity> main = mineTab();
        // The tab's root view, whose visible texts decide which set of entries the layout shows
        // for this user type.
        View tab = main.get().findViewById(R.id.activity_mine);
        // With no nickname set, the phone number fills the name field; with no signature and no
        // certification yet, the placeholders show.
        assertEquals("13800000030", text(main.get(), R.id.mobile_num));
        assertEquals("签名", text(main.get(), R.id.qianming));
        assertEquals("立即认证", text(main.get(), R.id.isRenzhen));
        assertEquals("立即认证", text(main.get(), R.id.isQY_renzhen));
        List<String> shown = texts(tab);
        assertTrue(shown.toString(), shown.contains("个人") && shown.contains("实名认证") && shown.contains("企业认证"));
        assertFalse(shown.contains("我的服务") || shown.contains("我的会员") || shown.contains("今日收益"));

        // Both the settings icon and the avatar open the same settings screen; my_comments opens
        // real-name verification and my_user_fankui the company form, whatever the ids suggest.
        click(main.get(), R.id.mine_setting_iv);
        open(main.get(), MineSetingActivity.class);
        click(main.get(), R.id.user_image_iv);
        open(main.get(), MineSetingActivity.class);
        click(main.get(), R.id.my_comments);
        open(main.get(), MineRZ_Activity.class);
        click(main.get(), R.id.my_user_fankui);
        open(main.get(), QYRZ_Activity.class);
        assertEquals("1", backend.db.user(id).get("userType"));
    }

    @Test
    public void mineTabEntriesFollowTheUserType() {
        String id = loginNewUser("13800000130", "pw3001");
        // The expected figures trace back to these two entries: 500 earned less 120 spent gives
        // the 380 shown as today's earnings, and do_order_count shows the 120 spent.
        backend.db.earn(id, 500, "充值");
        backend.db.spend(id, 120, "发布");
        // Changing the backend record alone is not enough: the tab follows the type saved at
        // login, so relogin waits until the preferences carry the new value.
        backend.db.user(id).put("userType", "2");
        relogin("13800000130", "pw3001", "2");
        ActivityController<MainActivity> main = mineTab();
        List<String> shown = texts(main.get().findViewById(R.id.activity_mine));
        assertTrue(shown.toString(), shown.contains("商家") && shown.contains("我的服务") && shown.contains("全部服务"));
        assertFalse(shown.contains("个人") || shown.contains("今日收益"));

        // Type 3 swaps in the manager entries: earnings and membership appear, and both
        // certification entries and the service list go away.
        backend.db.user(id).put("userType", "3");
        relogin("13800000130", "pw3001", "3");
        MainActivity enterprise = mineTab().get();
        // The earnings arrive by request, so the test polls the text instead of reading it as soon
        // as the tab opens.
        waitUntil(() -> "380".equals(text(enterprise, R.id.today_sy)));
        assertEquals("120", text(enterprise, R.id.do_order_count));
        shown = texts(enterprise.findViewById(R.id.activity_mine));
        assertTrue(shown.toString(), shown.contains("企业经理") && shown.contains("我的会员") && shown.contains("我的二维码"));
        assertFalse(shown.contains("实名认证") || shown.contains("企业认证") || shown.contains("全部服务"));
    }

    // ---- edit the profile ----

    @Test
    public void profileEditsAreStoredAndShownAgain() throws Exception {
        String id = loginNewUser("13800000031", "pw3100");
        ActivityController<MainActivity> main = mineTab();
        click(main.get(), R.id.mine_setting_iv);
        ActivityController<MineSetingActivity> set = open(main.get(), MineSetingActivity.class);
        MineSetingActivity s = set.get();

        // Nickname: clear empties the field before the new name is typed, and saving finishes the
        // screen only once the update has been stored.
        click(s, R.id.nike_lay);
        NikeActivity nike = open(s, NikeActivity.class).get();
        type(nike, R.id.nike_name, "旧名字");
        click(nike, R.id.clear);
        assertEquals("", text(nike, R.id.nike_name));
        type(nike, R.id.nike_name, "小明");
        click(nike, R.id.my_fabu);
        waitUntil(nike::isFinishing);

        click(s, R.id.sex_lay);
        SexActivity sex = open(s, SexActivity.class).get();
        click(sex, R.id.women);
        click(sex, R.id.my_fabu);
        waitUntil(sex::isFinishing);

        click(s, R.id.qianming_lay);
        QianMingActivity qm = open(s, QianMingActivity.class).get();
        // Seventeen characters are typed; the field keeps fifteen, so the counter reads 15 and the
        // stored signature is the first fifteen characters.
        type(qm, R.id.mine_qm, "一二三四五六七八九十一二三四五六七");
        assertEquals("15", text(qm, R.id.count));
        click(qm, R.id.my_fabu);
        waitUntil(qm::isFinishing);

        click(s, R.id.birthday_lay);
        // The birthday row opens a DatePickerDialog rather than a screen; its month counts from
        // zero, so updateDate(1990, 2, 5) means March and shows further down as 1990-03-05.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save goes through a request, hence the wait until the backend field is no longer
        // empty.
        waitUntil(() -> !"".equals(backend.db.user(id).get("birthday")));

        click(s, R.id.imgheader_lay);
        // The head picture goes through the photo-mode dialog and the crop and is then uploaded;
        // the saved path becomes the preference value, and the uploads map must hold a file under
        // it.
        choosePicture(s, "head");
        waitUntil(() -> !"".equals(sp.getHeadImg()));

        Map<String, Object> u = backend.db.user(id);
        assertEquals("小明", u.get("nikename"));
        assertEquals("女", u.get("sex"));
        assertEquals("一二三四五六七八九十一二三四五", u.get("autograph"));
        assertEquals(sp.getBirthday(), u.get("birthday"));
        assertEquals(sp.getHeadImg(), u.get("headImg"));
        assertTrue(uploads().containsKey(sp.getHeadImg()));

        // Pausing and resuming makes the settings screen reload its labels: the signature is cut
        // to six characters plus an ellipsis, and the phone shows its first three and last four
        // digits with four stars between.
        set.pause().resume();
        assertEquals("小明", text(s, R.id.tv_nike));
        assertEquals("女", text(s, R.id.tv_sex));
        assertEquals("一二三四五六···", text(s, R.id.tv_qianming));
        assertEquals("1990-03-05", text(s, R.id.tv_birthday));
        assertEquals("138****0031", text(s, R.id.tv_telephone));
        // Once a nickname exists, the tab shows it in place of the phone number, and it shows the
        // full signature after the 签名: prefix.
        main.pause().resume();
        assertEquals("小明", text(main.get(), R.id.mobile_num));
        assertEquals("签名:一二三四五六七八九十一二三四五", text(main.get(), R.id.qianming));
    }

    @Test
    public void profileScreensRefuseEmptyInput() {
        String id = loginNewUser("13800000131", "pw3101");
        MineSetingActivity s = launch(MineSetingActivity.class, null);
        click(s, R.id.nike_lay);
        NikeActivity nike = open(s, NikeActivity.class).get();
        click(nike, R.id.my_fabu);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        click(s, R.id.sex_lay);
        SexActivity sex = open(s, SexActivity.class).get();
        click(sex, R.id.my_fabu);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        click(s, R.id.qianming_lay);
        QianMingActivity qm = open(s, QianMingActivity.class).get();
        // Spaces alone count as an empty signature.
        type(qm, R.id.mine_qm, "   ");
        click(qm, R.id.my_fabu);
        assertEquals("请输入您的个性签名", ShadowToast.getTextOfLatestToast());
        // Empty permission and result arrays mean nothing was granted, which the settings screen
        // reports with a toast.
        s.onRequestPermissionsResult(101, new String[0], new int[0]);   // the album permission prompt was cancelled
        assertEquals("获取读写权限失败，请在手机中设置允许读写", ShadowToast.getTextOfLatestToast());
        // A pause long enough for any stray request to finish before the checks that no screen
        // closed and that nothing reached the backend.
        settle(300);
        assertFalse(nike.isFinishing() || sex.isFinishing() || qm.isFinishing());
        Map<String, Object> u = backend.db.user(id);
        // The three fields joined equal "" only when each is an empty string; a null would read as
        // "null" and fail the check.
        assertEquals("", u.get("nikename") + "" + u.get("sex") + u.get("autograph"));
    }

    // ---- change the phone number ----

    @Test
    public void qqUserSetsAPhoneNumberWithTheCode() throws Exception {
        // A QQ sign-in leaves the account without a phone, which is the case this screen sets one
        // for.
        String id = loginQq("qq-open-32", "QQ用户");
        MineSetingActivity s = launch(MineSetingActivity.class, null);
        click(s, R.id.telephone_lay);
        MineSJRZ_Activity phone = open(s, MineSJRZ_Activity.class).get();
        type(phone, R.id.telephone_num, "13900000032");
        click(phone, R.id.fs_msg);
        // The backend keeps codes under phone#type, and this screen's codes go under #3; the wait
        // ends once one has been stored.
        waitUntil(() -> codes().containsKey("13900000032#3"));
        settle(200);
        // Whatever the real code is, a different six-digit value is typed, so the first submission
        // fails the screen's own check and gives the local toast.
        type(phone, R.id.check_num, "000000".equals(code("13900000032")) ? "111111" : "000000");
        click(phone, R.id.queren_tijiao);
        assertEquals("验证码校验失败", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.telephone_num, "13900000033");   // another number while counting down: no new code
        click(phone, R.id.fs_msg);
        // The right code but the wrong number: the screen sends it, the backend answers 验证码错误, and
        // the account's phone stays empty.
        type(phone, R.id.check_num, code("13900000032"));
        click(phone, R.id.queren_tijiao);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", backend.db.user(id).get("phone"));
        // Back to the number the code was sent to; pressing send again during the countdown sends
        // nothing new, so the same code still matches.
        type(phone, R.id.telephone_num, "13900000032");
        click(phone, R.id.fs_msg);

        type(phone, R.id.check_num, code("13900000032"));
        click(phone, R.id.queren_tijiao);
        // Success finishes the screen and updates both the backend record and the phone saved in
        // the preferences.
        waitUntil(phone::isFinishing);
        assertEquals("13900000032", backend.db.user(id).get("phone"));
        assertEquals("13900000032", sp.getUserPhone());

        // another QQ user: a malformed number is refused, one that is taken gets no code
        loginQq("qq-open-132", "另一个");
        MineSJRZ_Activity other = launch(MineSJRZ_Activity.class, null);
        // Seven digits: refused on the device before any request is made.
        type(other, R.id.telephone_num, "1390000");
        click(other, R.id.fs_msg);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(other, R.id.telephone_num, "13900000032");
        click(other, R.id.fs_msg);
        waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // The map can be empty here only if the code used above was dropped after it succeeded and
        // no code was stored for the number that is already taken.
        assertTrue(codes().isEmpty());
    }

    // ---- real-name verification ----

    @Test
    public void realNameNeedsAValidIdNumber() {
        String id = loginNewUser("13800000033", "pw3300");
        ActivityController<MainActivity> main = mineTab();
        click(main.get(), R.id.my_comments);
        MineRZ_Activity rz = open(main.get(), MineRZ_Activity.class).get();
        type(rz, R.id.name_edit, "张三");
        // Four refused inputs: seventeen characters, eighteen digits ending in 1 where the valid
        // number ends in X, month 13, and letters; each gives the same toast.
        for (String bad : new String[]{"11010519491231002", "110105194912310021", "11010519491331002X", "abc"}) {
            type(rz, R.id.idcard_rdit, bad);
            click(rz, R.id.my_fabu);
            assertEquals(bad, "身份证号校验失败", ShadowToast.getTextOfLatestToast());
        }
        // Waits for any request to finish, then confirms that none of the refused numbers reached
        // the record.
        settle(300);
        assertEquals("", backend.db.user(id).get("idCard"));

        // The X check character is accepted; success stores both the name and the number and
        // closes the screen.
        type(rz, R.id.idcard_rdit, "11010519491231002X");
        click(rz, R.id.my_fabu);
        waitUntil(rz::isFinishing);
        assertEquals("11010519491231002X", backend.db.user(id).get("idCard"));
        assertEquals("张三", backend.db.user(id).get("name"));
        main.pause().resume();
        assertEquals("已认证", text(main.get(), R.id.isRenzhen));
        click(main.get(), R.id.my_comments);
        MineRZ_Activity again = open(main.get(), MineRZ_Activity.class).get();
        // Reopening after a successful verification shows the stored number and hides the submit
        // button.
        assertEquals("11010519491231002X", text(again, R.id.idcard_rdit));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.my_fabu).getVisibility());
    }

    // ---- company certification ----

    @Test
    public void companyCertificationIsAppliedReviewedAndShown() throws Exception {
        String id = loginNewUser("13800000034", "pw3400");
        ActivityController<MainActivity> main = mineTab();
        click(main.get(), R.id.my_user_fankui);
        ActivityController<QYRZ_Activity> form = open(main.get(), QYRZ_Activity.class);
        fillCompanyForm(form, "星辰科技");
        click(form.get(), R.id.queren_tijiao);
        waitUntil(form.get()::isFinishing);
        Map<String, Object> u = backend.db.user(id);
        // State 1 is the pending application, which the tab shows as 审核中.
        assertEquals(1, u.get("state"));
        main.pause().resume();
        assertEquals("审核中", text(main.get(), R.id.isQY_renzhen));
        // Empties the start queue so that the check below sees only what the next click starts.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // screens started before (the queue is the application's)
        }
        click(main.get(), R.id.my_user_fankui);
        // While the application is under review, the entry opens nothing.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // review returns true only when a pending application was decided; the wait then relies on
        // the app picking up state 2 into its preferences while it is in the background.
        toBackground();
        assertTrue(backend.review(id, true));
        waitUntil(() -> sp.getUserState() == 2);
        // restart runs onRestart before resume, so the tab reloads and shows the accepted state.
        main.restart().resume();
        assertEquals("已认证", text(main.get(), R.id.isQY_renzhen));
        click(main.get(), R.id.my_user_fankui);
        // Once accepted, the entry opens the result screen, which fills from a request; hence the
        // wait for the company name.
        QYRZ_Ok_Activity ok = open(main.get(), QYRZ_Ok_Activity.class).get();
        waitUntil(() -> "星辰科技".equals(text(ok, R.id.company_name)));
        assertEquals("0-20人", text(ok, R.id.gs_gm));
        assertEquals("李四", text(ok, R.id.real_name));
        assertFalse(text(ok, R.id.hy_lb).isEmpty());
        // A second review finds nothing pending and returns false.
        assertFalse(backend.review(id, false));
    }

    @Test
    public void rejectedCertificationCanBeAppliedAgain() throws Exception {
        String id = loginNewUser("13800000134", "pw3401");
        // Nothing has been applied for yet, so there is nothing to review.
        assertFalse(backend.review(id, true));
        ActivityController<MainActivity> main = mineTab();
        click(main.get(), R.id.my_user_fankui);
        ActivityController<QYRZ_Activity> form = open(main.get(), QYRZ_Activity.class);
        // An empty form is refused first for its industry.
        click(form.get(), R.id.queren_tijiao);
        assertEquals("请选择公司/店铺所属行业类别", ShadowToast.getTextOfLatestToast());
        fillCompanyForm(form, "月亮小店");
        // Emptying only the contact phone of an otherwise complete form shows that this field is
        // checked on its own.
        type(form.get(), R.id.connect_phone, "");
        click(form.get(), R.id.queren_tijiao);
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
        type(form.get(), R.id.connect_phone, "13800000134");
        click(form.get(), R.id.queren_tijiao);
        waitUntil(form.get()::isFinishing);

        toBackground();
        // Rejecting moves the state to 3, and the tab then offers to apply again.
        assertTrue(backend.review(id, false));
        waitUntil(() -> sp.getUserState() == 3);
        main.restart().resume();
        assertEquals("审批失败,再次认证", text(main.get(), R.id.isQY_renzhen));
        click(main.get(), R.id.my_user_fankui);
        // Unlike the pending case, the entry opens the form again; the backend state stays 3 until
        // a new application is sent.
        open(main.get(), QYRZ_Activity.class);
        assertEquals(3, backend.db.user(id).get("state"));
    }

    // ---- feedback ----

    @Test
    public void feedbackIsSentUnlessEmpty() {
        String id = loginNewUser("13800000035", "pw3500");
        MineSetingActivity s = launch(MineSetingActivity.class, null);
        click(s, R.id.give_me_lay);
        FeedBackActivity fb = open(s, FeedBackActivity.class).get();
        // Whitespace alone is refused on the device.
        type(fb, R.id.mine_qm, "  ");
        click(fb, R.id.tijiao);
        assertEquals("请输入您的反馈意见", ShadowToast.getTextOfLatestToast());
        // Waits out any request, then confirms that the refused feedback stored nothing.
        settle(300);
        assertTrue(backend.db.feedbacks.isEmpty());
        type(fb, R.id.mine_qm, "希望增加夜间模式");
        click(fb, R.id.tijiao);
        waitUntil(fb::isFinishing);
        // The single record carries the user's id and login phone next to the text.
        Map<String, Object> f = backend.db.feedbacks.get(0);
        assertEquals(id, f.get("userId"));
        assertEquals("13800000035", f.get("phone"));
        assertEquals("希望增加夜间模式", f.get("content"));
    }

    // ---- helpers ----

    /** Industry, name, size, description, area, address, contact and the five pictures. */
    private void fillCompanyForm(ActivityController<QYRZ_Activity> form, String name) throws Exception {
        QYRZ_Activity f = form.get();
        // The industry and scale pickers are started for a result, so their intents come from the
        // for-result queue, and each picker's result is handed back with receiveResult.
        click(f, R.id.hy_lb);
        ShadowActivity.IntentForResult req = request(f, HYlb_Activity.class.getName());
        HYlb_Activity hy = Robolectric.buildActivity(HYlb_Activity.class, req.intent).setup().get();
        ListView list = hy.findViewById(R.id.year_list);
        // The industry list fills from a request, so the test waits for it; the scale list is used
        // at once.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        pick(list, 0);
        shadowOf(f).receiveResult(req.intent, shadowOf(hy).getResultCode(), shadowOf(hy).getResultIntent());
        click(f, R.id.gs_gm);
        req = request(f, ScaleActivity.class.getName());
        ScaleActivity sc = Robolectric.buildActivity(ScaleActivity.class, req.intent).setup().get();
        pick(sc.findViewById(R.id.year_list), 0);
        shadowOf(f).receiveResult(req.intent, shadowOf(sc).getResultCode(), shadowOf(sc).getResultIntent());
        // The area chain is started without asking for a result: the town pick closes it, and the
        // form reads the chosen area when it resumes.
        click(f, R.id.sz_area);
        ProvinceActivity pr = open(f, ProvinceActivity.class).get();
        pick(pr.findViewById(R.id.year_list), 0);
        CityActivity ci = open(pr, CityActivity.class).get();
        pick(ci.findViewById(R.id.year_list), 0);
        TownActivity to = open(ci, TownActivity.class).get();
        pick(to.findViewById(R.id.year_list), 0);
        form.pause().resume();
        assertFalse(text(f, R.id.sz_area).isEmpty());
        type(f, R.id.company_name, name);
        type(f, R.id.dscpt_mine, "软件开发");
        type(f, R.id.xx_address, "科技路1号");
        type(f, R.id.real_name, "李四");
        type(f, R.id.connect_phone, "13800000999");
        // Five picture slots, filled in this order; the last one, i == 4, is taken with the camera
        // so that both paths run.
        int[] slots = {R.id.img4, R.id.img5, R.id.img3, R.id.img2, R.id.img1};
        for (int i = 0; i < slots.length; i++) {
            click(f, slots[i]);
            choosePicture(f, (i == 4 ? "camera" : "slot") + i);
        }
        // Each slot's preview becomes visible once its crop result has been handled.
        int[] shown = {R.id.sfz_z, R.id.sfz_f, R.id.mtz, R.id.yyzz, R.id.gs_logo};
        for (int view : shown) {
            waitUntil(() -> f.findViewById(view).getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Picks from the album (or, for a "camera…" name, takes a photo) in the open PhotoModeFragment;
     * the system hands back the file, then uCrop's result.
     */
    private void choosePicture(Activity a, String name) throws Exception {
        // Lets the photo-mode dialog be added before it is looked up by its tag.
        settle(50);
        DialogFragment mode = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("photoModeFragment");
        // The scanner provider is registered under the media store authority before the shot, so
        // the call made for the file output Uri gets an answer.
        if (name.startsWith("camera")) {
            Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
            click(mode.getView().findViewById(R.id.photo_camera));
            ShadowActivity.IntentForResult shot = request(a, MediaStore.ACTION_IMAGE_CAPTURE);
            // The picture is written where the capture intent asks, and the result carries no
            // data, as a camera that saved to EXTRA_OUTPUT returns.
            Uri target = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            java.nio.file.Files.copy(png(name).toPath(), new File(target.getPath()).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        } else {
            // The album pick answers with a file Uri of a freshly written PNG.
            click(mode.getView().findViewById(R.id.photo_album));
            ShadowActivity.IntentForResult pickReq = request(a, Intent.ACTION_GET_CONTENT);
            shadowOf(a).receiveResult(pickReq.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(name))));
        }
        // Either path must then start uCrop with its request code; the output file already exists
        // before the crop returns, and the result hands the same Uri back.
        ShadowActivity.IntentForResult cropReq = request(a, "com.yalantis.ucrop.UCropActivity");
        assertEquals(UCrop.REQUEST_CROP, cropReq.requestCode);
        Uri out = cropReq.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertTrue(new File(out.getPath()).exists());
        shadowOf(a).receiveResult(cropReq.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        settle(100);
    }

    /**
     * The system's media scanner, which Android asks (MediaStore.scanFile) when a file:// camera
     * output goes out in an intent; it answers with the file's Uri.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        /**
         * Uses arg as a file path and answers with its file Uri under EXTRA_STREAM; method and
         * extras are ignored.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true lets the provider's registration complete; the other operations do
         * nothing.
         */
        public boolean onCreate() { return true; }
        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** The next activity the screen started for a result, matched by component class or action. */
    private static ShadowActivity.IntentForResult request(Activity a, String what) {
        ShadowActivity.IntentForResult r;
        // Entries that do not match are taken off the queue and lost, so callers must ask in the
        // order the screen started them.
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
            // Intents with an explicit component match by class name; implicit ones, such as the
            // album and camera intents, match by action.
            String c = r.intent.getComponent() == null ? r.intent.getAction() : r.intent.getComponent().getClassName();
            if (what.equals(c)) return r;
        }
        // fail throws, so the return below is there only for the compiler.
        fail("nothing started for " + what);
        return null;
    }

    /** Starts the activity the screen asked for (skipping earlier, already handled starts). */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent next;
        // Like request, but over the plain start queue; earlier starts of other screens are
        // skipped and dropped.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                // setup runs create, start and resume, so the returned screen is ready for clicks.
                return Robolectric.buildActivity(type, next).setup();
            }
        }
        fail("expected " + type.getSimpleName() + " to start");
        return null;
    }

    /**
     * The pauses let the tab's posted work and requests settle before and after switching to the
     * user centre.
     */
    private ActivityController<MainActivity> mineTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(200);
        click(main.get(), R.id.user_center);
        settle(200);
        return main;
    }

    /** Logs in again through LoginActivity (the backend's user record changed). */
    private void relogin(String phone, String password, String userType) {
        // Logs in again with the given credentials; waiting until the saved type matches shows
        // that a fresh login answer was stored.
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.user_name, phone);
        type(login, R.id.pswd, password);
        click(login, R.id.login);
        waitUntil(() -> userType.equals(sp.getuserType()));
        settle(300);
    }

    /** Signs in with QQ (the sign-in stand-in answers with this openid): a user without a phone. */
    private String loginQq(String openId, String name) {
        // The QQ sign-in reads these two properties for the account it reports.
        System.setProperty("oddjobs.sso.qq.openid", openId);
        System.setProperty("oddjobs.sso.qq.name", name);
        try {
            LoginActivity login = launch(LoginActivity.class, null);
            click(login, R.id.qq_login);
            waitUntil(() -> sp.getIsLogn());
            settle(300);
        } finally {
            System.clearProperty("oddjobs.sso.qq.openid");
            System.clearProperty("oddjobs.sso.qq.name");
        }
        // A QQ account has no phone until one is set.
        assertEquals("", sp.getUserPhone());
        return sp.getUserId();
    }

    private static void pick(ListView list, int position) {
        // Builds the row view fresh, with no recycled view, and clicks it; idling the main looper
        // runs whatever the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private File png(String name) throws Exception {
        // A 12×12 RGB PNG with one pixel set, written to the cache directory; an earlier file of
        // the same name is overwritten.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        BufferedImage img = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 3, 0x3366cc);
        ImageIO.write(img, "png", f);
        return f;
    }

    @SuppressWarnings("unchecked")
    private <T> Map<String, T> dbField(String name) throws Exception {
        // Reads a private Db field by reflection; the cast is unchecked, so the value type is
        // whatever the caller assumes.
        Field f = Db.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Map<String, T>) f.get(backend.db);
    }

    private Map<String, byte[]> uploads() throws Exception {
        // Uploaded file bytes keyed by the stored path, which is how the head picture check finds
        // its upload.
        return dbField("uploads");
    }

    /** Codes the SMS stand-in "sent" (the backend keeps them by phone#type). */
    private Map<String, String> codes() throws Exception {
        return dbField("codes");
    }

    private String code(String phone) throws Exception {
        // Only the codes of this screen's kind, stored under phone#3.
        return codes().get(phone + "#3");
    }
}
