/*
 * Drives the app's money screens under Robolectric against the in-memory backend from AppTestBase.
 * It covers the points balance and history, adding, masking and deleting bank cards, withdrawal at
 * a points ratio, paying a post or service package by points, Alipay or WeChat, and the member
 * list. Each test logs in a fresh phone number and seeds backend.db directly with balances via
 * earn, user types or granted services. It then clicks through screens, launching each started
 * intent by hand and keeping a controller where a screen must later be paused and resumed.
 * Assertions check both the shown text and the backend state, such as the balance and whether a
 * post is listed.
 */
package com.zenvenor.oddjobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.zenvenor.oddjobs.activity.AddBankCardActivity;
import com.zenvenor.oddjobs.activity.AllServiceActivity;
import com.zenvenor.oddjobs.activity.ChatActivity;
import com.zenvenor.oddjobs.activity.DeleteBankCardActivity;
import com.zenvenor.oddjobs.activity.GH_LoginActivity;
import com.zenvenor.oddjobs.activity.GH_Move_JfActivity;
import com.zenvenor.oddjobs.activity.MainActivity;
import com.zenvenor.oddjobs.activity.MineBankCardActivity;
import com.zenvenor.oddjobs.activity.MineJFActivity;
import com.zenvenor.oddjobs.activity.MineServiceActivity;
import com.zenvenor.oddjobs.activity.MyMemberActivity;
import com.zenvenor.oddjobs.activity.PayActivity;
import com.zenvenor.oddjobs.activity.PaySuccessActivity;
import com.zenvenor.oddjobs.activity.TX_CardActivity;
import com.zenvenor.oddjobs.fragment.BankDialogFragment;
import com.zenvenor.oddjobs.utils.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points, bank cards, withdrawal, payment, service packages, members. */
public class MoneyJobsTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    /** Logs a new user in (with the given user type on the backend) and opens the mine tab. */
    private MainActivity mineTab(String phone, String userType) {
        // The verification code comes back in the getCode response's data field, so registration
        // needs no message step.
        String code = post("/getCode", "phone", phone, "type", "1").optString("data");
        post("/Regist", "phone", phone, "password", "pw123456", "code", code);
        // userType is written straight into the backend's user map after registration but before
        // login, so the login and the mine tab already see it; every user with that phone gets it.
        backend.db.users.values().stream().filter(u -> phone.equals(u.get("phone")))
                .forEach(u -> u.put("userType", userType));
        loginNewUser(phone, "pw123456");
        MainActivity main = launch(MainActivity.class, null);
        // Switching to the user-center tab brings up the buttons the tests click next (my_jifen,
        // my_bank_card, all_serivce, my_vip).
        click(main, R.id.user_center);
        settle(200);
        return main;
    }

    /**
     * Reads the id stored by the login, so it only means something after loginNewUser; every
     * backend call and seeding step in these tests is keyed by it.
     */
    private static String uid() {
        return PreferenceManager.getInstance().getUserId();
    }

    /** Starts what the activity asked for and keeps its controller (to resume it later). */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Checking the class first gives a clear failure if the click started a different screen;
        // getNextStartedActivity consumes the intent, so it can be read only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen is built with the intent that was actually started, so its extras reach it,
        // and setup drives it to the resumed state.
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The user comes back to a screen: pause and resume it. */
    private static void back(ActivityController<?> c) {
        // Pausing and resuming mimics the user returning, so screens that load in onResume fetch
        // their data again.
        c.pause().resume();
        settle(100);
    }

    /**
     * Returns null when nothing was started, which lets tests assert that a click opened no
     * screen.
     */
    private static String nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The list of a shown dialog fragment, once its rows are there. */
    private static ListView dialogList(FragmentActivity host, String tag, int rows) {
        settle(100);
        // The cast and the getView call assume the dialog is already shown under this tag
        // ("PayMode" or "Bank" here).
        DialogFragment f = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        // Both dialogs keep their rows in a ListView with the id year_list.
        ListView list = (ListView) f.getView().findViewById(R.id.year_list);
        // Rows arrive asynchronously, so the wait is for at least the expected count, not an exact
        // one.
        waitUntil(() -> list.getAdapter().getCount() >= rows);
        settle(100);
        return list;
    }

    /** The row view as the list shows it (made by the adapter when the list is not laid out). */
    private static View row(ListView list, int position) {
        // getChildAt takes an index among visible children, so the position is offset by the first
        // visible one; an unlaid list has no children and the adapter builds the row instead.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        return v != null ? v : list.getAdapter().getView(position, null, list);
    }

    private String addCard(String number) {
        // Posts straight to the backend, skipping the form, and returns the new card's id; bank id
        // "6" later shows as 招商银行 in the withdrawal test.
        return post("/userBank", "userId", uid(), "name", "张三", "cardNumber", number, "bankCardId", "6")
                .optJSONObject("data").optString("id");
    }

    /** A post of this kind as its publish form creates it (unpaid until PayActivity pays it). */
    private String newPost(String path, String reward) {
        // Creates the post through the backend and returns the id it assigned, which payFor and
        // listed use.
        return post(path, "userId", uid(), "title", "搬家帮手", "dscpt", "周末搬家", "reward", reward,
                "contacter", "张三", "mobile", "13800000000", "beginDate", "2030-1-1", "endDate", "2030-1-2",
                "location", "北京市朝阳区", "provincename", "北京市", "cityname", "北京市", "industryId", "102")
                .optJSONObject("data").optString("id");
    }

    private boolean listed(String path, String postId) {
        // A post counts as listed when its id, in quotes, appears anywhere in the first page of up
        // to 50 rows; the quotes keep a shorter id from matching inside a longer one.
        return post(path, "userId", uid(), "page", "1", "pageSize", "50").toString().contains("\"" + postId + "\"");
    }

    /** PayActivity as the odd-job (type 3) or companion (type 4) publish form starts it. */
    private PayActivity payFor(String postId, String reward, int type) {
        // The id, reward and type extras are what the screen reads to show the amount and choose
        // points or money.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("id", postId).putExtra("reward", reward).putExtra("type", type);
        PayActivity pay = launch(PayActivity.class, i);
        settle(300);
        return pay;
    }

    /** Opens the pay mode list and picks the row (0 points, 1 WeChat, 2 Alipay). */
    private static ListView pickMode(PayActivity pay, int position) {
        click(pay, R.id.pay_mode_layout);
        // Waits until all three pay modes are in the list.
        ListView list = dialogList(pay, "PayMode", 3);
        // A negative position only opens the list, leaving the caller to inspect its rows.
        if (position >= 0) {
            click(row(list, position).findViewById(R.id.item));
            settle(100);
        }
        return list;
    }

    // ------------------------------------------------------------------ points account

    @Test
    public void pointsAccountShowsBalanceHistoryPagesAndEntries() {
        MainActivity main = mineTab("13900000041", "1");
        // Seven rewards of 100 make a balance of 700 and more history entries than one page holds.
        for (int i = 1; i <= 7; i++) backend.db.earn(uid(), 100, "奖励" + i);
        click(main, R.id.my_jifen);
        ActivityController<MineJFActivity> jfc = open(main, MineJFActivity.class);
        MineJFActivity jf = jfc.get();
        waitUntil(() -> "700".equals(text(jf, R.id.jf_count)));
        ListView list = (ListView) jf.findViewById(R.id.list_view);
        // The first page holds five entries, newest first, so 奖励7 down to 奖励3 show and 奖励2 does
        // not.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        settle(100);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("奖励7") && shown.contains("+100") && shown.contains("700"));
        assertFalse(shown.contains("奖励2"));
        // Loading the points screen also stores the withdrawal ratio 1.5 and the balance 700 in
        // preferences, which the withdrawal screen reads later.
        assertEquals(1.5f, PreferenceManager.getInstance().getTXbili(), 0.001);
        assertEquals(700, PreferenceManager.getInstance().getAccount());

        assertEquals(View.VISIBLE, jf.findViewById(R.id.look_more).getVisibility());
        // look_more fetches page 2, appending the last two entries (5 + 2 = 7), and then hides
        // because nothing is left.
        click(jf, R.id.look_more);
        waitUntil(() -> list.getAdapter().getCount() == 7);
        assertEquals(View.GONE, jf.findViewById(R.id.look_more).getVisibility());
        back(jfc);   // a return shows the first page again, not page 2 twice
        // After the resume the list is reloaded from page 1; the settle and second check make sure
        // no late page 2 is appended afterwards.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        settle(300);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, jf.findViewById(R.id.look_more).getVisibility());

        click(jf, R.id.my_bank_card);
        assertEquals(MineBankCardActivity.class.getName(), nextStarted(jf));
        click(jf, R.id.tixian);
        assertEquals(TX_CardActivity.class.getName(), nextStarted(jf));
        // Without a stored open id, beizhu goes to GH_LoginActivity with from set to 100; once one
        // is stored, it goes to GH_Move_JfActivity with type 2.
        click(jf, R.id.beizhu);
        Intent gh = shadowOf(jf).getNextStartedActivity();
        assertEquals(GH_LoginActivity.class.getName(), gh.getComponent().getClassName());
        assertEquals(100, gh.getIntExtra("from", 0));
        PreferenceManager.getInstance().setGhOpenId("gh_" + uid());
        click(jf, R.id.beizhu);
        gh = shadowOf(jf).getNextStartedActivity();
        assertEquals(GH_Move_JfActivity.class.getName(), gh.getComponent().getClassName());
        assertEquals(2, gh.getIntExtra("type", 0));
    }

    // ------------------------------------------------------------------ bank cards

    @Test
    public void bankCardIsAddedListedMaskedAndDeleted() {
        MainActivity main = mineTab("13900000042", "1");
        click(main, R.id.my_bank_card);
        ActivityController<MineBankCardActivity> cards = open(main, MineBankCardActivity.class);
        MineBankCardActivity listScreen = cards.get();
        ListView list = (ListView) listScreen.findViewById(R.id.list_view);
        settle(300);
        // A fresh user holds no cards, so the list starts empty.
        assertEquals(0, list.getAdapter().getCount());

        click(listScreen, R.id.search_iv);
        // The search_iv button on the card list opens the add form.
        AddBankCardActivity add = follow(listScreen, AddBankCardActivity.class);
        type(add, R.id.card_name, "张三");
        type(add, R.id.bank_num, "6222021234567890");
        click(add, R.id.tv_bank_name);
        ListView banks = dialogList(add, "Bank", BankDialogFragment.BANKS.length);
        // Clicking row 5 of the bank dialog picks 招商银行 and writes its name into the form.
        banks.performItemClick(row(banks, 5), 5, 5);
        settle(100);
        assertEquals("招商银行", text(add, R.id.tv_bank_name));
        click(add, R.id.do_next);
        // A successful add finishes the form, which is the sign the backend accepted it.
        waitUntil(add::isFinishing);

        // Resuming the list screen reloads it, so the new card appears without a restart.
        back(cards);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        settle(100);
        // Only the last four digits are shown: 6222021234567890 becomes **** **** **** 7890, and
        // the full number appears nowhere in the row.
        assertTrue(texts(list).toString(), texts(list).contains("**** **** **** 7890"));
        assertFalse(texts(list).toString().contains("6222021234567890"));

        click(row(list, 0).findViewById(R.id.item));
        // The card list starts the delete screen with the card in its extras, so that intent is
        // launched by hand.
        Intent toDelete = shadowOf(listScreen).getNextStartedActivity();
        DeleteBankCardActivity del = launch(DeleteBankCardActivity.class, toDelete);
        assertEquals("**** **** **** 7890", text(del, R.id.bank_card_num));
        click(del, R.id.del_bank_card);
        waitUntil(del::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(del).getResultCode());
        assertEquals("删除成功", toast());
        // Robolectric does not deliver results on its own; feeding RESULT_OK back makes the list
        // reload and empty.
        shadowOf(listScreen).receiveResult(toDelete, Activity.RESULT_OK, null);
        waitUntil(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void bankCardFormRefusesMissingOrShortInput() {
        // The form can be opened directly, so no card list is needed for the checks.
        loginNewUser("13900000043", "pw123456");
        AddBankCardActivity add = launch(AddBankCardActivity.class, null);
        click(add, R.id.do_next);
        assertEquals("请输入持卡人姓名", toast());
        type(add, R.id.card_name, "张三");
        click(add, R.id.do_next);
        assertEquals("请输入银行卡号", toast());
        // Ten digits are refused as a wrong number, while eleven (62220212345) pass to the bank
        // check, so the length check falls between them.
        type(add, R.id.bank_num, "6222021234");
        click(add, R.id.do_next);
        assertEquals("银行卡号错误,请重新输入", toast());
        type(add, R.id.bank_num, "62220212345");
        click(add, R.id.do_next);
        assertEquals("请选择银行", toast());
        assertFalse(add.isFinishing());

        // the same card twice: the backend refuses it and the form stays open
        addCard("62220212345");
        // Calls the bank dialog's callback directly instead of opening the dialog; the same number
        // was just added through addCard, so the backend refuses it with 该银行卡已添加.
        add.onBankTypeChangeComplete("1", "中国工商银行");
        click(add, R.id.do_next);
        waitUntil(() -> "该银行卡已添加".equals(toast()));
        assertFalse(add.isFinishing());
    }

    // ------------------------------------------------------------------ withdrawal

    @Test
    public void withdrawalToAPickedCardTakesPointsAtTheRatio() {
        MainActivity main = mineTab("13900000044", "1");
        // A balance of 1000 and one card are seeded before the points screen loads.
        backend.db.earn(uid(), 1000, "充值");
        addCard("6222021234567890");
        click(main, R.id.my_jifen);
        ActivityController<MineJFActivity> jfc = open(main, MineJFActivity.class);
        MineJFActivity jf = jfc.get();
        waitUntil(() -> "1000".equals(text(jf, R.id.jf_count)));

        click(jf, R.id.tixian);
        TX_CardActivity tx = follow(jf, TX_CardActivity.class);
        click(tx, R.id.card_info);
        Intent pickIntent = shadowOf(tx).getNextStartedActivity();
        // The extra from set to "Tx" makes the card list a picker: tapping a card finishes it with
        // result code 215 and the card in the result intent.
        assertEquals("Tx", pickIntent.getStringExtra("from"));
        MineBankCardActivity pick = launch(MineBankCardActivity.class, pickIntent);
        ListView cards = (ListView) pick.findViewById(R.id.list_view);
        waitUntil(() -> cards.getAdapter().getCount() == 1);
        settle(100);
        click(row(cards, 0).findViewById(R.id.item));
        assertTrue(pick.isFinishing());
        assertEquals(215, shadowOf(pick).getResultCode());
        // The picked card's result is passed back to the withdrawal screen by hand, which then
        // shows the tail number and bank name.
        shadowOf(tx).receiveResult(pickIntent, 215, shadowOf(pick).getResultIntent());
        assertEquals("尾号7890储蓄卡", text(tx, R.id.card_wh));
        assertEquals("招商银行", text(tx, R.id.bank_name));

        type(tx, R.id.tx_count, "100");
        // 100 withdrawn at ratio 1.5 costs 150 points, leaving 1000 − 150 = 850.0.
        assertEquals("实际消耗150积分,剩余850.0积分", text(tx, R.id.can_use));
        assertTrue(tx.findViewById(R.id.btn).isEnabled());
        click(tx, R.id.btn);
        waitUntil(tx::isFinishing);
        // The backend deducted the same 150 points.
        assertEquals(850, backend.db.balance(uid()));

        back(jfc);
        waitUntil(() -> "850".equals(text(jf, R.id.jf_count)));
        ListView history = (ListView) jf.findViewById(R.id.list_view);
        waitUntil(() -> history.getAdapter().getCount() == 2);
        settle(100);
        // History is newest first, so the withdrawal is row 0 with -150 and the card tail in its
        // text.
        List<String> shown = texts(row(history, 0));
        assertTrue(shown.toString(), shown.contains("-150") && shown.contains("提现到尾号7890的银行卡"));
    }

    @Test
    public void withdrawalRefusesSmallAmountsShortBalanceAndNoCard() {
        loginNewUser("13900000045", "pw123456");
        backend.db.earn(uid(), 200, "充值");
        // The points screen is never opened here, so the balance and ratio it would store are set
        // by hand for the withdrawal screen.
        PreferenceManager.getInstance().setAccount(200);
        PreferenceManager.getInstance().setTXbili(1.5f);
        TX_CardActivity tx = launch(TX_CardActivity.class, null);
        View btn = tx.findViewById(R.id.btn);
        // Amounts below 100 are refused and the button stays disabled.
        type(tx, R.id.tx_count, "99");
        assertEquals("提现金额不能低于100元", text(tx, R.id.can_use));
        assertFalse(btn.isEnabled());
        // 134 × 1.5 = 201 exceeds the balance of 200, while 133 × 1.5 = 199.5 fits and enables the
        // button.
        type(tx, R.id.tx_count, "134");
        assertEquals("实际消耗201积分,剩余积分不足", text(tx, R.id.can_use));
        assertFalse(btn.isEnabled());
        type(tx, R.id.tx_count, "133");
        assertTrue(btn.isEnabled());
        click(btn);
        // The amount is valid but no card was picked, so the click only shows a toast.
        assertEquals("请选择银行卡", toast());
        // Zero disables the button again.
        type(tx, R.id.tx_count, "0");
        assertFalse(btn.isEnabled());

        // a card the user does not hold is refused by the backend, and nothing is taken
        JSONObject refused = post("/userCash", "userId", uid(), "cardNumber", "6222020000000000", "account", "133");
        assertEquals(0, refused.optInt("ret"));
        assertEquals(200, backend.db.balance(uid()));
    }

    // ------------------------------------------------------------------ payment

    @Test
    public void payingAPostWithPointsPublishesIt() {
        loginNewUser("13900000046", "pw123456");
        backend.db.earn(uid(), 100, "充值");
        // The post is created unpaid, so it is not yet in the user's order list.
        String postId = newPost("/add", "40");
        assertFalse(listed("/oddjob_user_order", postId));
        PayActivity pay = payFor(postId, "40", 3);
        // For type 3 the reward shows as points, 40.0积分.
        assertEquals("40.0积分", text(pay, R.id.pay_count));
        ListView modes = pickMode(pay, -1);
        List<String> first = texts(row(modes, 0));
        // With 100 points against a cost of 40, the points row shows the balance and its
        // recommended badge.
        assertTrue(first.toString(), first.contains("积分支付") && first.contains("剩余积分100"));
        assertEquals(View.VISIBLE, row(modes, 0).findViewById(R.id.tuijian).getVisibility());
        assertTrue(texts(row(modes, 1)).contains("微信支付"));
        assertTrue(texts(row(modes, 2)).contains("支付宝支付"));
        click(row(modes, 0).findViewById(R.id.item));
        assertEquals("积分支付", text(pay, R.id.pay_mode));

        click(pay, R.id.go_pay);
        waitUntil(pay::isFinishing);
        PaySuccessActivity done = follow(pay, PaySuccessActivity.class);
        assertEquals("发布成功", text(done, R.id.function_name_tv));
        // Paying by points took 40 of 100, leaving 60, and the post is now listed.
        assertEquals(60, backend.db.balance(uid()));
        assertTrue(listed("/oddjob_user_order", postId));
    }

    @Test
    public void tooFewPointsAreRefusedAndKeepTheWithdrawalRatio() {
        loginNewUser("13900000047", "pw123456");
        backend.db.earn(uid(), 100, "充值");
        // A companion post with a reward of 120, more than the balance of 100.
        String postId = newPost("/partnerpublish", "120");
        PayActivity pay = payFor(postId, "120", 4);
        ListView modes = pickMode(pay, -1);
        // The points row says the balance is short and drops its badge, but it can still be
        // picked; the refusal comes only on payment.
        assertTrue(texts(row(modes, 0)).contains("余额不足，剩余积分100"));
        assertEquals(View.GONE, row(modes, 0).findViewById(R.id.tuijian).getVisibility());
        click(row(modes, 0).findViewById(R.id.item));
        click(pay, R.id.go_pay);
        waitUntil(() -> "积分不足".equals(toast()));
        assertFalse(pay.isFinishing());
        assertEquals(100, backend.db.balance(uid()));
        assertFalse(listed("/oddjob_user_order", postId));

        // the mode list stores the withdrawal ratio (list index 2), which the withdrawal screen uses
        assertEquals(1.5f, PreferenceManager.getInstance().getTXbili(), 0.001);
        // 100 × 1.5 = 150 is more than the 100 points held, so the withdrawal is refused.
        TX_CardActivity tx = launch(TX_CardActivity.class, null);
        type(tx, R.id.tx_count, "100");
        assertEquals("实际消耗150积分,剩余积分不足", text(tx, R.id.can_use));
        assertFalse(tx.findViewById(R.id.btn).isEnabled());
    }

    @Test
    public void alipayAnswersUnpaidAndWechatFindsNoApp() {
        loginNewUser("13900000048", "pw123456");
        String postId = newPost("/partnerpublish", "20");
        PayActivity pay = payFor(postId, "20", 4);
        // Picking Alipay switches the amount to money, 20元, instead of points.
        pickMode(pay, 2);
        assertEquals("支付宝支付", text(pay, R.id.pay_mode));
        assertEquals("20元", text(pay, R.id.pay_count));
        // With no preset result, PayTask answers in a way the screen reports as 取消支付, and the
        // screen stays open with nothing started.
        click(pay, R.id.go_pay);
        waitUntil(() -> "取消支付".equals(toast()));
        assertFalse(pay.isFinishing());
        assertNull(nextStarted(pay));

        // a payment still being confirmed is said so, and nothing is shown as paid
        PayTask.setNextResult("8000");
        click(pay, R.id.go_pay);
        waitUntil(() -> "支付结果确认中".equals(toast()));
        assertNull(nextStarted(pay));

        pickMode(pay, 1);
        assertEquals("微信支付", text(pay, R.id.pay_mode));
        click(pay, R.id.go_pay);
        // With WeChat and no app to receive the request, the screen finishes without starting
        // anything, after storing type 4 in the application's mType.
        waitUntil(pay::isFinishing);
        assertNull(nextStarted(pay));
        assertEquals(4, OddJobsApplication.getInstance().mType);
        assertFalse(listed("/oddjob_user_order", postId));
        // Nothing was paid: the post stays unlisted and the balance stays at 0.
        assertEquals(0, backend.db.balance(uid()));
    }

    // ------------------------------------------------------------------ service packages

    @Test
    public void buyingAServicePackageWithPointsGivesItsQuota() {
        MainActivity main = mineTab("13900000049", "2");
        backend.db.earn(uid(), 100, "充值");
        click(main, R.id.all_serivce);
        AllServiceActivity all = follow(main, AllServiceActivity.class);
        ListView packages = (ListView) all.findViewById(R.id.list_view);
        // The package list loads four packages; row 0 is the 求职招聘栏目 package at 30元/10条.
        waitUntil(() -> packages.getAdapter().getCount() == 4);
        settle(100);
        List<String> first = texts(row(packages, 0));
        assertTrue(first.toString(), first.contains("求职招聘栏目") && first.contains("30元/10条")
                && first.contains("您的求职招聘栏目服务包1月"));
        assertTrue(texts(row(packages, 3)).contains("本地生活栏目"));

        // Buying opens the pay screen at 30 points; paying without picking a mode uses points, 100
        // − 30 = 70.
        click(row(packages, 0).findViewById(R.id.buy));
        PayActivity pay = follow(all, PayActivity.class);
        settle(300);
        assertEquals("30.0积分", text(pay, R.id.pay_count));
        click(pay, R.id.go_pay);
        waitUntil(pay::isFinishing);
        PaySuccessActivity done = follow(pay, PaySuccessActivity.class);
        // A package payment reports 支付成功, not the 发布成功 shown for posts.
        assertEquals("支付成功", text(done, R.id.function_name_tv));
        assertEquals(70, backend.db.balance(uid()));

        click(done, R.id.manage);
        MineServiceActivity mine = follow(done, MineServiceActivity.class);
        ListView held = (ListView) mine.findViewById(R.id.list_view);
        waitUntil(() -> held.getAdapter().getCount() == 1);
        settle(100);
        List<String> shown = texts(row(held, 0));
        assertTrue(shown.toString(), shown.contains("求职招聘栏目") && shown.contains("10条"));
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("到期时间：20")));
        // The package gave a quota of 10 for type 1, while type 2 stays at 0.
        assertEquals(10, post("/getMylastNum", "userId", uid(), "type", "1").optJSONObject("data").optInt("lastnum"));
        assertEquals(0, post("/getMylastNum", "userId", uid(), "type", "2").optJSONObject("data").optInt("lastnum"));
    }

    // ------------------------------------------------------------------ members

    @Test
    public void membersAreListedAndOpenAChat() {
        String code = post("/getCode", "phone", "13900000051", "type", "1").optString("data");
        post("/Regist", "phone", "13900000051", "password", "pw123456", "code", code);
        // Only one user is registered at this point, so the first entry of the users map is the
        // member.
        Map<String, Object> member = backend.db.users.values().iterator().next();
        member.put("nikename", "会员小王");
        member.put("sex", "男");
        backend.db.grantService((String) member.get("id"), "3");

        // Logged in with user type "3", the owner sees the my_vip entry on the mine tab.
        MainActivity main = mineTab("13900000050", "3");
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_vip).getVisibility());
        click(main, R.id.my_vip);
        MyMemberActivity members = follow(main, MyMemberActivity.class);
        ListView list = (ListView) members.findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        settle(100);
        assertTrue(texts(list).toString(), texts(list).contains("会员小王"));

        click(row(list, 0).findViewById(R.id.item));
        settle(300);
        Intent chat = shadowOf(members).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the member's tim_userid as identify and the nickname as name,
        // and the chat screen shows that name as its title.
        assertEquals(member.get("tim_userid"), chat.getStringExtra("identify"));
        assertEquals("会员小王", chat.getStringExtra("name"));
        assertEquals("会员小王", text(launch(ChatActivity.class, chat), R.id.chat_title));
    }
}
