/*
 * Covers the user-centre and notice screens: browsing history, followed posts, the QR code, the
 * system-message list and another user's profile. Data is seeded through backend posts and direct
 * edits to backend.db, a user logs in with loginNewUser, and each test opens screens through
 * MainActivity tabs or by launching an activity with an id extra, following started activities
 * with follow. The list helpers here skip ListView header views, so row indexes count only data
 * rows. waitUntil holds back assertions until asynchronous loads and IM callbacks have finished.
 */
package com.zenvenor.oddjobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.zenvenor.oddjobs.activity.BD_XQActivity;
import com.zenvenor.oddjobs.activity.ChatActivity;
import com.zenvenor.oddjobs.activity.DL_XQ_Activity;
import com.zenvenor.oddjobs.activity.ErWeiMaActivity;
import com.zenvenor.oddjobs.activity.JobInfoActivity;
import com.zenvenor.oddjobs.activity.MainActivity;
import com.zenvenor.oddjobs.activity.MineHistoryActivity;
import com.zenvenor.oddjobs.activity.MyAttentionActivity;
import com.zenvenor.oddjobs.activity.SystemHelperActivity;
import com.zenvenor.oddjobs.activity.UserCenterActivity;
import com.zenvenor.oddjobs.activity.YB_XQ_Activity;
import com.zenvenor.oddjobs.utils.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing history, followed posts, my QR code, system messages, another user's profile. */
public class MineJobsTest extends AppTestBase {

    // ---------------------------------------------------------------- setup through the backend

    /** Registers a user on the backend with a nickname and signature; returns the user's id. */
    private static String register(String phone, String nick) {
        // getCode must run first, because /Regist requires the code from its data field.
        String code = post("/getCode", "phone", phone, "type", "1").optString("data");
        String id = post("/Regist", "phone", phone, "password", "pw123456", "code", code)
                .optJSONObject("data").optJSONObject("user").optString("id");
        // The signature is the nickname plus a fixed suffix, which the profile test expects to
        // read back.
        post("/edit", "id", id, "nikename", nick, "autograph", nick + "的签名");
        return id;
    }

    /** A published (paid) odd job or companion post of the user; returns its id. */
    private String paidPost(String userId, boolean oddJob, String title, String industryId) {
        // Crediting 1000 first lets the publish fee be paid. A post counts as published only once
        // paid, which is why the followed-posts test leaves out an unpaid job.
        backend.db.earn(userId, 1000, "test");
        // Odd jobs and companion posts use different publish and pay endpoints but send the same
        // fields. industryId may be empty for companion posts.
        String id = post(oddJob ? "/add" : "/partnerpublish", "userId", userId, "title", title,
                "content", title + "详情", "reward", "50", "industryId", industryId)
                .optJSONObject("data").optString("id");
        post(oddJob ? "/oddjobpayReward" : "/partnerpayReward", "id", id);
        return id;
    }

    /**
     * Passes a single string extra, from which the detail and profile screens read the post or
     * user id.
     */
    private static <T extends Activity> T open(Class<T> type, String extra, String value) {
        return launch(type, new Intent().putExtra(extra, value));
    }

    /**
     * Reads the total count at data.total. optInt yields 0 when the field is absent.
     */
    private static int total(JSONObject page) {
        return page.optJSONObject("data").optInt("total");
    }

    /** The list's rows once it holds n of them, each as the texts it shows. */
    private static List<List<String>> rows(final ListView list, final int n) {
        // The count leaves out header views, so n is the number of data rows.
        waitUntil(() -> list.getAdapter() != null && rowCount(list) == n);
        settle(100);
        List<List<String>> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // The loop starts after the headers. For example, with one header and an adapter count of
        // 3, i runs over 1 and 2, and two rows are returned.
        for (int i = list.getHeaderViewsCount(); i < a.getCount(); i++) {
            out.add(texts(a.getView(i, null, list)));
        }
        return out;
    }

    private static int rowCount(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static void clickRow(ListView list, int row) {
        // The row index is shifted past the headers, so row 0 with one header clicks position 1.
        int pos = row + list.getHeaderViewsCount();
        // performItemClick fires the list's OnItemClickListener with the shifted position as both
        // position and id, unlike a click on a child view of the row.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        settle(50);
    }

    /**
     * Launches a fresh MainActivity and selects the tab by its button id, so each call yields a
     * new instance.
     */
    private static MainActivity tab(int id) {
        MainActivity main = launch(MainActivity.class, null);
        click(main, id);
        settle(300);
        return main;
    }

    private static List<String> friends() {
        // The reference stays null until a callback fires, which is what waitUntil polls for. An
        // error sets an empty list, so the wait still ends.
        final AtomicReference<List<String>> out = new AtomicReference<>();
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                out.set(new ArrayList<String>());
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                List<String> ids = new ArrayList<>();
                // Identifiers are collected, not nicknames, so callers compare against IM ids.
                for (TIMUserProfile p : result) ids.add(p.getIdentifier());
                out.set(ids);
            }
        });
        waitUntil(() -> out.get() != null);
        return out.get();
    }

    // ---------------------------------------------------------------- browsing history

    @Test
    public void historyListsViewedPostsNewestFirstOpensThemAndDeletes() {
        String poster = register("13800000001", "老王");
        String job = paidPost(poster, true, "搬家帮手", "102");
        String trip = paidPost(poster, false, "周末爬山", "");
        backend.db.grantService(poster, "1");
        backend.db.grantService(poster, "3");
        String recruit = post("/zrc_publish", "userId", poster, "title", "仓库管理员", "content", "x",
                "salary", "4000", "education", "大专", "provincename", "广东省", "cityname", "深圳市")
                .optJSONObject("data").optString("id");
        String life = post("/publish", "userId", poster, "title", "老王理发", "content", "剪发八折",
                "location", "南山区", "startDate", "2025-01-01", "endDate", "2025-12-31")
                .optJSONObject("data").optString("id");
        // loginNewUser returns the backend id, which the history queries use.
        String me = loginNewUser("13900000001", "pw123456");
        // the odd job viewed again moves back to the top and is listed once
        view(me, DL_XQ_Activity.class, job);
        view(me, YB_XQ_Activity.class, trip);
        view(me, JobInfoActivity.class, recruit);
        view(me, BD_XQActivity.class, life);
        view(me, DL_XQ_Activity.class, job);

        MainActivity main = tab(R.id.user_center);
        click(main, R.id.my_history);
        MineHistoryActivity history = follow(main, MineHistoryActivity.class);
        ListView list = history.findViewById(R.id.list_view);
        List<List<String>> shown = rows(list, 4);
        assertTrue(shown.toString(), shown.get(0).containsAll(Arrays.asList("搬家帮手", "搬家帮手详情", "2次")));
        assertTrue(shown.toString(), shown.get(1).containsAll(Arrays.asList("老王理发", "剪发八折", "南山区",
                "2025.01.01 — 2025.12.31")));
        assertTrue(shown.toString(), shown.get(2).containsAll(Arrays.asList("仓库管理员", "4000", "大专",
                "广东省 深圳市", "老王")));
        assertTrue(shown.toString(), shown.get(3).containsAll(Arrays.asList("周末爬山", "周末爬山详情")));

        // Each history row must open the detail screen for its post type, passing the post id as
        // the extra.
        Class<?>[] screens = {DL_XQ_Activity.class, BD_XQActivity.class, JobInfoActivity.class, YB_XQ_Activity.class};
        String[] ids = {job, life, recruit, trip};
        for (int i = 0; i < 4; i++) {
            clickRow(list, i);
            // getNextStartedActivity takes started intents in order, so each click is checked
            // against its own intent.
            Intent next = shadowOf(history).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(ids[i], next.getStringExtra("id"));
        }

        // The delete button clears the whole history, shows a success toast and closes the screen,
        // after which the backend total reads 0.
        click(history, R.id.my_fabu);
        waitUntil(history::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, total(post("/allLookHistory", "userId", me)));
    }

    /** Opens the post's detail screen and waits until the backend has put it on top of the history. */
    private static void view(String me, Class<? extends Activity> detail, String id) {
        // The view is recorded when the detail screen loads. Polling until this id is the first
        // history entry keeps the order of successive views deterministic.
        open(detail, "id", id);
        waitUntil(() -> {
            JSONObject top = post("/allLookHistory", "userId", me).optJSONObject("data").optJSONArray("list").optJSONObject(0);
            return top != null && id.equals(top.optString("id"));
        });
        settle(100);
    }

    // ---------------------------------------------------------------- followed posts

    @Test
    public void followedPostsShowOnlyPublishedPostsOfFollowedIndustries() {
        String poster = register("13800000003", "老张");
        // Only the paid odd job in followed industry 101 and the recruitment post should show. The
        // job in 102 and the unpaid job in 101 must not.
        String followed = paidPost(poster, true, "家里大扫除", "101");
        paidPost(poster, true, "搬钢琴", "102");
        post("/add", "userId", poster, "title", "未付款的保洁", "content", "x", "reward", "50", "industryId", "101");
        // The recruitment post below carries no industry field. It is expected to appear through
        // the approved application in industry 201, which the user follows.
        post("/apply", "userId", poster, "name", "张记家政", "industryId", "201");
        backend.review(poster, true);
        backend.db.grantService(poster, "1");
        String job = post("/zrc_publish", "userId", poster, "title", "保洁主管", "content", "管理",
                "salary", "5000").optJSONObject("data").optString("id");
        String me = loginNewUser("13900000003", "pw123456");
        // Odd-job industries are followed through /dlgisAttention and application industries
        // through /isAttention.
        post("/dlgisAttention", "userId", me, "industryId", "101");
        post("/isAttention", "userId", me, "industryId", "201");

        MainActivity main = tab(R.id.message);
        click(main, R.id.msg_attention);
        MyAttentionActivity attention = follow(main, MyAttentionActivity.class);
        ListView list = attention.findViewById(R.id.list);
        // The later recruitment post is listed before the earlier odd job.
        List<List<String>> shown = rows(list, 2);
        assertTrue(shown.toString(), shown.get(0).containsAll(Arrays.asList("保洁主管", "管理")));
        assertTrue(shown.toString(), shown.get(1).containsAll(Arrays.asList("家里大扫除", "家里大扫除详情")));

        // Rows are inflated fresh and their item view clicked. Each post type opens its own detail
        // screen with the post id.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item).performClick();
        assertEquals(job, follow(attention, JobInfoActivity.class).getIntent().getStringExtra("id"));
        list.getAdapter().getView(1, null, list).findViewById(R.id.item).performClick();
        assertEquals(followed, follow(attention, DL_XQ_Activity.class).getIntent().getStringExtra("id"));
    }

    // ---------------------------------------------------------------- my QR code

    @Test
    public void qrCodeOfAnEnterpriseUserDecodesToTheUserId() throws Exception {
        String id = register("13900000004", "某公司");
        // Setting userType to 3 directly in the backend record is what gives this user the QR
        // entry. A newly registered user has none, as the next test checks.
        backend.db.user(id).put("userType", "3");
        assertEquals(id, loginNewUser("13900000004", "pw123456"));

        MainActivity main = tab(R.id.user_center);
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_erweima).getVisibility());
        click(main, R.id.my_erweima);
        ErWeiMaActivity qr = follow(main, ErWeiMaActivity.class);
        // The bitmap is read back from the ImageView and decoded with ZXing, proving that the
        // image encodes exactly the backend user id.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.erweima_img)).getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        String decoded = new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals(id, decoded);

        // Tapping the screen view closes the QR activity.
        click(qr, R.id.screen);
        assertTrue(qr.isFinishing());
    }

    @Test
    public void personalUserHasNoQrCodeEntry() {
        loginNewUser("13900000005", "pw123456");
        MainActivity main = tab(R.id.user_center);
        assertEquals(View.GONE, main.findViewById(R.id.my_erweima).getVisibility());
    }

    // ---------------------------------------------------------------- system messages

    @Test
    public void systemMessagesShowTheBackendsNoticesNewestFirst() {
        String me = loginNewUser("13900000006", "pw123456");
        // The user publishes a task that another user then takes and confirms. Each of these two
        // steps raises one system notice, so the unread count reads 2.
        String task = paidPost(me, true, "陪跑", "112");
        String taker = register("13800000006", "小赵");
        assertEquals(1, post("/order", "userId", taker, "taskId", task, "type", "0").optInt("ret"));
        assertEquals(1, post("/oddjobsingleconfirm", "userId", taker, "taskId", task).optInt("ret"));
        settle(200);

        MainActivity main = tab(R.id.message);
        assertEquals("2", text(main, R.id.msg_system_unread));
        click(main, R.id.msg_system);
        SystemHelperActivity messages = follow(main, SystemHelperActivity.class);
        List<List<String>> shown = rows(messages.findViewById(R.id.list), 2);
        assertEquals("小赵已确认完成《陪跑》,请您确认", shown.get(0).get(0));
        assertEquals("您发布的任务《陪跑》已被小赵接单", shown.get(1).get(0));
        // Notice times are shown to the minute in the form yyyy-MM-dd HH:mm.
        assertTrue(shown.toString(), shown.get(0).get(1).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        // After the list was opened once, a new MainActivity shows the system count hidden.
        messages.finish();
        main = tab(R.id.message);
        assertEquals(View.GONE, main.findViewById(R.id.msg_system_unread).getVisibility());
    }

    @Test
    public void systemMessagesPageByTenAndRefreshGoesBackToTheFirstPage() {
        String me = loginNewUser("13900000007", "pw123456");
        // Twelve notices give a first page of ten, newest first, and a second page of two.
        for (int i = 1; i <= 12; i++) backend.db.notice(me, "通知" + i);
        SystemHelperActivity messages = launch(SystemHelperActivity.class, null);
        ListView list = messages.findViewById(R.id.list);
        TwinklingRefreshLayout refresh = messages.findViewById(R.id.refresh_layout);
        assertEquals("通知12", rows(list, 10).get(0).get(0));
        // With the endpoint unreachable, load-more fails with an error dialog. The page number
        // must not advance, so the next load-more asks for page 2 again.
        backend.unreachable.add("/oddjob_system_messsage");   // a failed load-more: the next one asks for page 2 again
        refresh.startLoadMore();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        backend.unreachable.clear();

        refresh.startLoadMore();
        List<List<String>> all = rows(list, 12);
        assertEquals("通知1", all.get(11).get(0));
        // A third load-more finds nothing further, and the count stays at 12.
        refresh.startLoadMore();
        settle(500);
        assertEquals(12, rowCount(list));

        // Refresh reloads only the first page, bringing the list back to ten rows.
        refresh.startRefresh();
        rows(list, 10);
    }

    // ---------------------------------------------------------------- another user's profile

    @Test
    public void otherUsersProfileShowsTheirPostsAddsFriendAndSaysHi() {
        String poster = register("13800000008", "老周");
        backend.db.grantService(poster, "1");
        String job = post("/zrc_publish", "userId", poster, "title", "前台接待", "content", "x",
                "salary", "3000-5000").optJSONObject("data").optString("id");
        String trip = paidPost(poster, false, "骑行", "");
        // The profile and chat are keyed by the IM id taken from the backend record, not by the
        // backend id.
        String posterIm = (String) backend.db.user(poster).get("tim_userid");
        loginNewUser("13900000008", "pw123456");

        JobInfoActivity jobInfo = open(JobInfoActivity.class, "id", job);
        waitUntil(() -> texts(jobInfo.getWindow().getDecorView()).contains("前台接待"));
        // The publisher view on the job screen opens that user's profile.
        click(jobInfo.findViewById(R.id.push_man));
        UserCenterActivity profile = follow(jobInfo, UserCenterActivity.class);
        assertEquals(posterIm, profile.getIntent().getStringExtra("id"));
        ListView list = profile.findViewById(R.id.user_list);
        List<List<String>> shown = rows(list, 2);
        assertEquals("老周", text(profile, R.id.mobile_num));
        assertEquals("老周的签名", text(profile, R.id.qianming));
        assertEquals(profile.getString(R.string.persion), text(profile, R.id.user_stater));
        // Both posts count toward the published total of 2.
        assertEquals(profile.getString(R.string.ta_published, "2"), text(profile, R.id.my_constom_tv));
        // The companion post is listed first, then the recruitment post.
        assertTrue(shown.toString(), shown.get(0).contains("骑行"));

        clickRow(list, 0);
        assertEquals(trip, follow(profile, YB_XQ_Activity.class).getIntent().getStringExtra("id"));
        clickRow(list, 1);
        assertEquals(job, follow(profile, JobInfoActivity.class).getIntent().getStringExtra("id"));

        // Adding the user from the profile must show up in the IM friend list.
        click(profile, R.id.add_as_friend);
        settle(100);
        assertTrue(friends().contains(posterIm));

        click(profile, R.id.dazhaohu);
        ChatActivity chat = follow(profile, ChatActivity.class);
        assertEquals("老周", text(chat, R.id.chat_title));
        assertEquals(posterIm, chat.getIntent().getStringExtra("identify"));

        // 资料 on the chat opens the friend's profile to delete; deleting closes the chat
        type(chat, R.id.chat_input, "你好");
        click(chat, R.id.chat_send);
        // Once the user is a friend, the chat's profile button opens the profile in delete mode.
        // Deleting finishes that screen with a result the chat acts on by closing, after which the
        // messages tab lists no conversation.
        click(chat, R.id.chat_profile);
        settle(50);
        UserCenterActivity del = follow(chat, UserCenterActivity.class);
        assertEquals(del.getString(R.string.delete_friend), text(del, R.id.add_as_friend));
        waitUntil(() -> "老周".equals(text(del, R.id.mobile_num)));
        click(del, R.id.add_as_friend);
        waitUntil(del::isFinishing);
        assertEquals("删除好友成功", toast());
        // The finished profile's result is handed to the chat explicitly, so the chat's result
        // handling runs before its state is checked.
        shadowOf(chat).receiveResult(del.getIntent(),
                shadowOf(del).getResultCode(), shadowOf(del).getResultIntent());
        assertTrue(chat.isFinishing());
        assertFalse(friends().contains(posterIm));
        rows((ListView) tab(R.id.message).findViewById(R.id.msg_list), 0);
    }

    @Test
    public void chatWithANonFriendOpensTheProfileToAddAndUnknownUserLeavesButtonsIdle() {
        String poster = register("13800000009", "老吴");
        String posterIm = (String) backend.db.user(poster).get("tim_userid");
        loginNewUser("13900000009", "pw123456");
        // This profile is opened by the IM id of a non-friend. From the chat, the profile button
        // then shows the add-friend label instead of delete.
        UserCenterActivity profile = open(UserCenterActivity.class, "id", posterIm);
        waitUntil(() -> "老吴".equals(text(profile, R.id.mobile_num)));
        click(profile, R.id.dazhaohu);
        ChatActivity chat = follow(profile, ChatActivity.class);
        click(chat, R.id.chat_profile);
        settle(50);
        UserCenterActivity add = follow(chat, UserCenterActivity.class);
        assertEquals(posterIm, add.getIntent().getStringExtra("id"));
        assertEquals("加为好友", text(add, R.id.add_as_friend));

        // An unknown id shows a not-found toast and leaves both buttons idle: nothing starts and
        // the screen stays open.
        UserCenterActivity nobody = open(UserCenterActivity.class, "id", "u404");
        waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(nobody, R.id.dazhaohu);
        click(nobody, R.id.add_as_friend);
        assertNull(shadowOf(nobody).getNextStartedActivity());
        assertFalse(nobody.isFinishing());
    }
}
