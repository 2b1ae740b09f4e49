/*
 * Drives the messaging screens end to end under Robolectric. Users are created through backend
 * posts, one of them logs in, and each test walks from the messages tab of MainActivity into
 * contacts, user search, people nearby, chat or notifications. List rows are read back as the
 * texts they show. IM traffic is injected with TIMStandIn.deliver, and friendships are made
 * through TIMFriendshipManager, so the tests share state with the IM layer, the backend and
 * PreferenceManager, which holds the logged-in phone, IM id and user state. Helpers wait with
 * waitUntil and settle before reading views, so asynchronous loads finish before any assertion
 * runs.
 */
package com.zenvenor.oddjobs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMStandIn;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.zenvenor.oddjobs.activity.Add_Frieng2Activity;
import com.zenvenor.oddjobs.activity.Add_FriengActivity;
import com.zenvenor.oddjobs.activity.ChatActivity;
import com.zenvenor.oddjobs.activity.FJDR_Activity;
import com.zenvenor.oddjobs.activity.LoginActivity;
import com.zenvenor.oddjobs.activity.MainActivity;
import com.zenvenor.oddjobs.activity.MyAttentionActivity;
import com.zenvenor.oddjobs.activity.SystemHelperActivity;
import com.zenvenor.oddjobs.activity.TXL_Activity;
import com.zenvenor.oddjobs.activity.UserCenterActivity;
import com.zenvenor.oddjobs.utils.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts, find users, people nearby, chat, messages tab, notifications. */
public class MessagesJobsTest extends AppTestBase {

    /**
     * Every user registered here shares this password, so login needs only the phone number.
     */
    private static final String PW = "pw123456";
    // ---------------------------------------------------------------- helpers

    /** A user registered on the backend (which also makes the IM account); returns the user record. */
    private static JSONObject register(String phone, String nick, String... coords) {
        // The code returned in the data field must be passed to /Regist, so getCode has to run
        // first.
        String code = post("/getCode", "phone", phone, "type", "1").optString("data");
        List<String> args = new ArrayList<>();
        Collections.addAll(args, "phone", phone, "password", PW, "code", code);
        // Optional coords are appended as further name/value pairs, such as longitude then
        // latitude. With none given, the request carries only phone, password and code, and the
        // user has no location for people-nearby.
        Collections.addAll(args, coords);
        // The record sits at data.user. If registration fails, optJSONObject returns null and the
        // chained call throws a NullPointerException, which fails the test at this point rather
        // than later.
        JSONObject user = post("/Regist", args.toArray(new String[0])).optJSONObject("data").optJSONObject("user");
        // The nickname is set by a separate edit call because registration takes none. The screens
        // asserted on later show this nickname.
        post("/edit", "id", user.optString("id"), "nikename", nick);
        return user;
    }

    /** Logs an existing user in through LoginActivity. */
    private static void login(String phone) {
        // Passing null launches the screen without extras.
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.user_name, phone);
        type(login, R.id.pswd, PW);
        click(login, R.id.login);
        // Login completes asynchronously. The stored phone changing to this one is the signal that
        // the login response has been handled.
        waitUntil(() -> phone.equals(PreferenceManager.getInstance().getUserPhone()));
        settle(300);
    }

    /** The user's IM id as the app keeps it. */
    private static String myImId() {
        return PreferenceManager.getInstance().getTim_userid();
    }

    /** MainActivity with the messages tab opened. */
    private static MainActivity messagesTab() {
        return messagesTabController().get();
    }

    /**
     * Callers that must pause and resume MainActivity around child screens keep this controller,
     * as back does.
     */
    private static ActivityController<MainActivity> messagesTabController() {
        // setup runs create, start and resume, so the tab bar exists before the messages tab is
        // clicked.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(200);
        click(main.get(), R.id.message);
        settle(300);
        return main;
    }

    /** Back from the screen to the activity below it, which pauses while covered and resumes. */
    private static void back(Activity from, ActivityController<?> below) {
        // Finishing alone runs no lifecycle callbacks here, so pause and destroy are invoked by
        // hand. The activity below then goes through pause, stop, restart and resume, and the
        // tests check what it shows after resuming.
        from.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(from);
        below.pause().stop().restart().resume();
        settle(100);
    }

    /** The list's rows once it holds n of them, each as the texts it shows. */
    private static List<List<String>> rows(ListView list, int n) {
        // The wait is for an exact count, so passing 0 waits for an empty list.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        settle(100);
        List<List<String>> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row is built fresh with a null convertView and flattened by texts into its
            // visible strings, so assertions match on what the user would read.
            out.add(texts(a.getView(i, null, list)));
        }
        return out;
    }

    /** Taps the view with this id in the list's row. */
    private static void tapRow(ListView list, int row, int id) {
        // The row is inflated anew from the adapter rather than taken from the screen. The click
        // therefore reaches the listener that the adapter attaches to that copy.
        click(list.getAdapter().getView(row, null, list).findViewById(id));
        settle(100);
    }

    /**
     * Both callbacks are ignored, and the settle gives the request time to complete. Tests check
     * the outcome later through the friend list or the contacts screen.
     */
    private static void addFriend(String imId) {
        TIMAddFriendRequest req = new TIMAddFriendRequest();
        req.setIdentifier(imId);
        TIMFriendshipManager.getInstance().addFriend(Collections.singletonList(req),
                new TIMValueCallBack<List<TIMFriendResult>>() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess(List<TIMFriendResult> r) {
                    }
                });
        settle(50);
    }

    /**
     * Returns every notification posted so far, read through Robolectric's shadow of the system
     * NotificationManager.
     */
    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    // ---------------------------------------------------------------- contacts

    @Test
    public void contactsListFriendsAndARowOpensTheChat() {
        JSONObject li = register("13900000002", "小李");
        loginNewUser("13900000001", PW);
        // Only the IM friend list is touched here, so the contacts screen must pick the friend up
        // from it.
        addFriend(li.optString("tim_userid"));

        MainActivity main = messagesTab();
        click(main, R.id.msg_txl);
        TXL_Activity txl = follow(main, TXL_Activity.class);
        ListView list = txl.findViewById(R.id.list_view);
        List<List<String>> rows = rows(list, 1);
        assertTrue(rows.toString(), rows.get(0).contains("小李"));

        // The item view of row 0 opens the chat with that friend.
        tapRow(list, 0, R.id.item);
        ChatActivity chat = follow(txl, ChatActivity.class);
        settle(100);
        assertEquals("小李", text(chat, R.id.chat_title));
        // When the chat is opened from contacts with an existing friend, the profile button is
        // hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.chat_profile).getVisibility());
    }

    // ---------------------------------------------------------------- find users

    @Test
    public void findUsersByKeywordPageByPageAndARowOpensTheProfile() {
        // Eleven users share the keyword, so results span two pages of ten. For example, i=1 gives
        // phone 13900000101 and i=11 gives 13900000111, neither of which collides with the two
        // users below.
        for (int i = 1; i <= 11; i++) {
            register(String.format("139000001%02d", i), "工友" + i);
        }
        JSONObject li = register("13900000002", "小李");
        loginNewUser("13900000001", PW);
        MainActivity main = messagesTab();
        click(main, R.id.msg_txl);
        TXL_Activity txl = follow(main, TXL_Activity.class);
        click(txl, R.id.search_iv);
        Add_FriengActivity add = follow(txl, Add_FriengActivity.class);
        click(add, R.id.search_sjhAnduser);
        Add_Frieng2Activity search = follow(add, Add_Frieng2Activity.class);
        ListView list = search.findViewById(R.id.list_view);

        type(search, R.id.edit_search, "工友");
        ((EditText) search.findViewById(R.id.edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first search returns page one, which holds 10 of the 11 matches.
        assertEquals(10, rows(list, 10).size());
        ((TwinklingRefreshLayout) search.findViewById(R.id.refresh_layout)).startLoadMore();
        // Load-more appends page two, so the eleventh row holds the last registered user.
        assertTrue(rows(list, 11).get(10).contains("工友11"));

        // a new search starts again at page 1 and replaces the list; by phone number too
        type(search, R.id.edit_search, "13900000002");
        ((EditText) search.findViewById(R.id.edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(rows(list, 1).get(0).contains("小李"));
        tapRow(list, 0, R.id.item);
        UserCenterActivity profile = follow(search, UserCenterActivity.class);
        // The profile screen receives the IM id, not the backend user id, in the extra named id.
        assertEquals(li.optString("tim_userid"), profile.getIntent().getStringExtra("id"));

        type(search, R.id.edit_search, "无此人");
        ((EditText) search.findViewById(R.id.edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no match must empty the list, replacing the previous result.
        rows(list, 0);
    }

    // ---------------------------------------------------------------- people nearby

    @Test
    public void peopleNearbyNearestFirstAndARowAddsTheFriendAndOpensTheChat() {
        // Both users sit at the same latitude. The one at longitude 116.4005 is expected first at
        // 256m, and the one at 116.5000 second at 9Km, so distances below a kilometre show in
        // metres and larger ones in Km.
        register("13900000003", "老王", "longitude", "116.5000", "latitude", "39.9087");
        JSONObject li = register("13900000002", "小李", "longitude", "116.4005", "latitude", "39.9087");
        loginNewUser("13900000001", PW);
        MainActivity main = messagesTab();
        click(main, R.id.msg_txl);
        TXL_Activity txl = follow(main, TXL_Activity.class);
        click(txl, R.id.search_iv);
        Add_FriengActivity add = follow(txl, Add_FriengActivity.class);
        click(add, R.id.add_fjdr);
        FJDR_Activity fjdr = follow(add, FJDR_Activity.class);
        ListView list = fjdr.findViewById(R.id.list_view);
        List<List<String>> rows = rows(list, 2);
        assertTrue(rows.toString(), rows.get(0).contains("小李") && rows.get(0).contains("256m"));
        assertTrue(rows.toString(), rows.get(1).contains("老王") && rows.get(1).contains("9Km"));

        // Tapping a nearby user both opens the chat and adds them as a friend, which the
        // friend-list check below confirms.
        tapRow(list, 0, R.id.item);
        ChatActivity chat = follow(fjdr, ChatActivity.class);
        assertEquals("小李", text(chat, R.id.chat_title));
        assertEquals(li.optString("tim_userid"), chat.getIntent().getStringExtra("identify"));
        List<String> friends = new ArrayList<>();
        // The callback collects nicknames. The settle gives it time to run before the single-entry
        // list is compared.
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(List<TIMUserProfile> r) {
                for (TIMUserProfile p : r) {
                    friends.add(p.getNickName());
                }
            }
        });
        settle(50);
        assertEquals(Collections.singletonList("小李"), friends);
    }

    // ---------------------------------------------------------------- chat

    @Test
    public void chatShowsTheConversationSendsTextAndReceivesReplies() {
        JSONObject li = register("13900000002", "小李");
        String liIm = li.optString("tim_userid");
        loginNewUser("13900000001", PW);
        String me = myImId();
        addFriend(liIm);
        // The friend's message is delivered before any screen opens, so the chat must load earlier
        // history, not only live messages.
        TIMStandIn.deliver(liIm, me, "你好");
        MainActivity main = messagesTab();
        click(main, R.id.msg_txl);
        TXL_Activity txl = follow(main, TXL_Activity.class);
        ListView friends = txl.findViewById(R.id.list_view);
        rows(friends, 1);
        tapRow(friends, 0, R.id.item);
        ChatActivity chat = follow(txl, ChatActivity.class);
        ListView list = chat.findViewById(R.id.chat_list);
        assertTrue(rows(list, 1).get(0).contains("你好"));

        // An empty input is refused with a toast, and no row is added.
        click(chat, R.id.chat_send);  // nothing typed: refused
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are trimmed: the new row shows only the inner text, and the input is
        // cleared after sending.
        type(chat, R.id.chat_input, "  在的  ");
        click(chat, R.id.chat_send);
        assertTrue(rows(list, 2).get(1).contains("在的"));
        assertEquals("", text(chat, R.id.chat_input));
        // A reply arriving while the chat is open appears as the third row.
        TIMStandIn.deliver(liIm, me, "明天见");
        assertTrue(rows(list, 3).get(2).contains("明天见"));

        // the other side holds the conversation: the reply is unread there
        login("13900000002");
        TIMConversation theirs = TIMManager.getInstance().getConversation(TIMConversationType.C2C, me);
        List<String> texts = new ArrayList<>();
        // getLastMsgs yields the newest message first. Each text is tagged < when sent by this
        // side and > when received, giving the reply, the app user's text, then the greeting.
        for (TIMMessage m : theirs.getLastMsgs(10)) {
            texts.add(m.getElement(0).getText() + (m.isSelf() ? "<" : ">"));
        }
        assertEquals(Arrays.asList("明天见<", "在的>", "你好<"), texts);
        // On the friend's side only the one message received from the app user is unread; the
        // friend's own two messages do not count.
        assertEquals(1, theirs.getUnreadMessageNum());
    }

    // ---------------------------------------------------------------- messages tab

    @Test
    public void messagesTabListsConversationsWithUnreadCountsAndOpeningOneReadsIt() {
        JSONObject liUser = register("13900000002", "小李");
        String li = liUser.optString("tim_userid");
        String wang = register("13900000003", "老王").optString("tim_userid");
        String myId = loginNewUser("13900000001", PW);
        String me = myImId();
        // Two messages from one sender and one from another give per-conversation unread counts of
        // 2 and 1.
        TIMStandIn.deliver(li, me, "在吗");
        TIMStandIn.deliver(li, me, "有活吗");
        TIMStandIn.deliver(wang, me, "收到");
        // This system notice and the follow notice below make the system and follow badges each
        // read 1.
        backend.db.notice(myId, "欢迎使用零工");
        // a followed industry's new odd job comes as a follow notice
        post("/dlgisAttention", "userId", myId, "industryId", "101");
        String liId = liUser.optString("id");
        // The poster is credited 1000 so that the reward payment goes through.
        backend.db.earn(liId, 1000, "test");
        String job = post("/add", "userId", liId, "title", "打扫卫生", "content", "两居室", "reward", "50",
                "industryId", "101").optJSONObject("data").optString("id");
        post("/oddjobpayReward", "id", job);

        ActivityController<MainActivity> controller = messagesTabController();
        MainActivity main = controller.get();
        View badge = main.findViewById(R.id.new_message_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", text(main, R.id.msg_system_unread));
        assertEquals("1", text(main, R.id.msg_attention_unread));
        ListView list = main.findViewById(R.id.msg_list);
        List<List<String>> rows = rows(list, 2);
        // Conversations are ordered by latest message, so the sender who wrote last comes first
        // despite fewer unread. Each row's first text is the nickname.
        assertEquals("老王", rows.get(0).get(0));
        assertTrue(rows.toString(), rows.get(0).containsAll(Arrays.asList("收到", "1")));
        assertEquals("小李", rows.get(1).get(0));
        assertTrue(rows.toString(), rows.get(1).containsAll(Arrays.asList("有活吗", "2")));

        // Opening the conversation shows its two messages. After returning, its count of 2 is
        // gone, but the tab badge stays visible because the other conversation and both notices
        // are still unread.
        tapRow(list, 1, R.id.conv_item);
        ChatActivity chat = follow(main, ChatActivity.class);
        assertEquals("小李", text(chat, R.id.chat_title));
        assertEquals(2, rows(chat.findViewById(R.id.chat_list), 2).size());
        back(chat, controller);
        rows = rows(list, 2);
        assertFalse(rows.toString(), rows.get(1).contains("2"));
        assertEquals(View.VISIBLE, badge.getVisibility());

        // the system and follow entries open their screens and read their notices
        click(main, R.id.msg_system);
        // Opening the system screen and returning must hide the system unread count, and the
        // follow screen does the same for the follow count.
        back(follow(main, SystemHelperActivity.class), controller);
        assertEquals(View.GONE, main.findViewById(R.id.msg_system_unread).getVisibility());
        click(main, R.id.msg_attention);
        MyAttentionActivity followed = follow(main, MyAttentionActivity.class);
        assertTrue(rows(followed.findViewById(R.id.list), 1).get(0).contains("打扫卫生"));
        back(followed, controller);
        assertEquals(View.GONE, main.findViewById(R.id.msg_attention_unread).getVisibility());
        tapRow(list, 0, R.id.conv_item);
        back(follow(main, ChatActivity.class), controller);
        // With every conversation and notice read, the badge becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // a message while on another tab raises the badge
        click(main, R.id.main_page_bt);
        TIMStandIn.deliver(li, me, "人呢");
        settle(100);
        assertEquals(View.VISIBLE, badge.getVisibility());
        click(main, R.id.message);
        assertTrue(rows(list, 2).get(0).containsAll(Arrays.asList("小李", "人呢", "1")));
    }

    // ---------------------------------------------------------------- notifications

    @Test
    public void aMessageInTheBackgroundRaisesANotificationThatOpensMain() {
        String li = register("13900000002", "小李").optString("tim_userid");
        String myId = loginNewUser("13900000001", PW);
        String me = myImId();
        launch(MainActivity.class, null);
        settle(200);
        // toBackground runs after the activity has resumed, so an incoming message now has to
        // produce a notification.
        toBackground();
        TIMStandIn.deliver(li, me, "在吗");
        settle(100);
        List<Notification> all = notifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("小李", shadowOf(n).getContentTitle().toString());
        assertEquals("在吗", shadowOf(n).getContentText().toString());
        // The notification's PendingIntent is unwrapped to its saved Intent to check that tapping
        // it targets MainActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // the certification results arrive as system messages and set the user's state
        post("/apply", "userId", myId, "name", "零工公司");
        assertTrue(backend.review(myId, false));
        settle(100);
        assertEquals(3, PreferenceManager.getInstance().getUserState());
        // The review result also raises a notification carrying the system-message title.
        assertEquals("系统消息", shadowOf(notifications().get(0)).getContentTitle().toString());
        post("/apply", "userId", myId, "name", "零工公司");
        assertTrue(backend.review(myId, true));
        settle(100);
        assertEquals(2, PreferenceManager.getInstance().getUserState());
    }

    @Test
    public void noNotificationInTheForegroundNorForOnesOwnMessage() {
        String li = register("13900000002", "小李").optString("tim_userid");
        loginNewUser("13900000001", PW);
        String me = myImId();
        launch(MainActivity.class, null);
        settle(200);
        // A message arriving while MainActivity is in front raises no notification.
        TIMStandIn.deliver(li, me, "在吗");
        settle(100);
        assertTrue(notifications().isEmpty());

        toBackground();
        // Even in the background, the user's own text message must raise no notification when it
        // comes back through MessageEvent.
        TIMMessage mine = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText("我发的");
        mine.addElement(elem);
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, li).sendMessage(mine,
                new TIMValueCallBack<TIMMessage>() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess(TIMMessage m) {
                        MessageEvent.getInstance().onNewMessage(m);  // the SDK's echo of one's own message
                    }
                });
        settle(100);
        assertTrue(notifications().isEmpty());
    }
}
