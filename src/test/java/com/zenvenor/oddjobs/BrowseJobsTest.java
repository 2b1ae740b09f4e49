/*
 * Covers the browse side of the app end to end: home, search, the odd-job, companion, local-life
 * and recruitment lists, their details, and follow state. Each test first publishes its data on
 * the backend through post and direct access to backend.db, then drives the screens. It checks
 * what the lists show and what the backend records. List rows are rebuilt through each adapter's
 * getView, so the checks read adapter output rather than laid-out children. The filter screens'
 * results are passed back by hand with receiveResult. Failures are made by adding paths to
 * backend.unreachable and waiting for the network alert.
 */
package com.zenvenor.oddjobs;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.activity.BDSHActivity;
import com.zenvenor.oddjobs.activity.BannerInfoActivity;
import com.zenvenor.oddjobs.activity.BD_XQActivity;
import com.zenvenor.oddjobs.activity.DL_XQ_Activity;
import com.zenvenor.oddjobs.activity.DaLingGongActivity;
import com.zenvenor.oddjobs.activity.JobInfoActivity;
import com.zenvenor.oddjobs.activity.LoginActivity;
import com.zenvenor.oddjobs.activity.MainActivity;
import com.zenvenor.oddjobs.activity.MineSetingActivity;
import com.zenvenor.oddjobs.activity.SearchActivity;
import com.zenvenor.oddjobs.activity.SearchResultActivity;
import com.zenvenor.oddjobs.activity.TabsActivity;
import com.zenvenor.oddjobs.activity.UserCenterActivity;
import com.zenvenor.oddjobs.activity.YBActivity;
import com.zenvenor.oddjobs.activity.YB_XQ_Activity;
import com.zenvenor.oddjobs.activity.ZR_JZZW_Activity;
import com.zenvenor.oddjobs.activity.ZR_ZW_Activity;
import com.zenvenor.oddjobs.activity.ZRcActivity;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, lists and details, on posts published through the backend stand-in. */
public class BrowseJobsTest extends AppTestBase {

    /**
     * Counter for poster phone numbers. It is static, so numbers keep rising across the tests in
     * one JVM even though each test resets the backend; the first gives 13900000001.
     */
    private static int phones = 0;

    @Before
    public void clearTabs() {
        // DaLingGongActivity keeps its tabs in static lists (one app process per test)
        Tools.tabs.clear();
        Tools.moretabs.clear();
    }

    /** A user registered on the backend only (a poster); returns the user id. */
    private String poster(String nick) {
        String phone = "1390000" + String.format("%04d", ++phones);
        // The same code-then-register steps as loginNewUser, but without logging in: this user
        // exists only on the backend.
        String code = post("/getCode", "phone", phone, "type", "1").optString("data");
        JSONObject u = post("/Regist", "phone", phone, "password", "pw1234", "code", code)
                .optJSONObject("data").optJSONObject("user");
        String id = u.optString("id");
        // Sets the nickname straight in the backend's store and credits 100000 through earn, so
        // every reward this poster pays below can go through.
        backend.db.user(id).put("nikename", nick);
        backend.db.earn(id, 100000, "test");
        return id;
    }

    /** A paid odd job in Beijing at the given point; returns its id. */
    private static String oddJob(String uid, String title, String industry, String lng, String lat) {
        // Publishes a task and then pays its reward; industryListPagingDistanceAndCity checks that
        // a task left unpaid stays out of the lists.
        String id = post("/add", "userId", uid, "title", title, "content", title + "的说明", "reward", "20",
                "industryId", industry, "provincename", "北京市", "cityname", "北京市", "location", "东城区某街",
                "longitude", lng, "latitude", lat, "startDate", "2026-08-01", "endDate", "2026-08-10",
                "contacter", "张三", "phone", "13900001111").optJSONObject("data").optString("id");
        // The pay call must answer ret 1, or the setup fails right here.
        assertEquals(1, post("/oddjobpayReward", "id", id, "userId", uid).optInt("ret"));
        return id;
    }

    private static String partner(String uid, String title) {
        // A companion post paid like an odd job; the fixed place 朝阳公园 is what the detail check
        // reads back.
        String id = post("/partnerpublish", "userId", uid, "title", title, "dscpt", title + "的说明", "reward", "5",
                "provincename", "北京市", "cityname", "北京市", "location", "朝阳公园", "longitude", "116.48",
                "latitude", "39.94", "beginDate", "2026-08-02", "endDate", "2026-08-03", "phone", "13900002222")
                .optJSONObject("data").optString("id");
        assertEquals(1, post("/partnerpayReward", "id", id, "userId", uid).optInt("ret"));
        return id;
    }

    private String life(String uid, String title) {
        // Before publishing, gives the user the first service whose type is 2.
        backend.db.grantService(uid, firstService(2));
        return post("/publish", "userId", uid, "title", title, "dscpt", title + "的介绍", "provincename", "北京市",
                "cityname", "北京市", "location", "王府井", "longitude", "116.41", "latitude", "39.91",
                "beginDate", "2026-08-05", "endDate", "2026-08-06").optJSONObject("data").optString("id");
    }

    private String job(String uid, String title, String industry, String education, String salary) {
        // Same as life, with the first service of type 1.
        backend.db.grantService(uid, firstService(1));
        return post("/zrc_publish", "userId", uid, "title", title, "dscpt", title + "职责", "industryId", industry,
                "education", education, "salary", salary, "workYear", "1-3年", "provincename", "北京市",
                "cityname", "北京市", "county", "东城区", "location", "东单大厦").optJSONObject("data").optString("id");
    }

    private String firstService(int type) {
        // Walks backend.db.services in map order and returns the first match's id as a string; no
        // match fails the setup.
        for (java.util.Map<String, Object> s : backend.db.services.values()) {
            if (((Number) s.get("type")).intValue() == type) return String.valueOf(s.get("id"));
        }
        throw new AssertionError("no service of type " + type);
    }

    /** The home screen after the location has come in. */
    private static MainActivity home() {
        MainActivity main = launch(MainActivity.class, null);
        // Waits until the app has stored a city name before the lists are used.
        waitUntil(() -> !PreferenceManager.getInstance().getCityName().isEmpty());
        settle(300);
        return main;
    }

    /** Opens the odd-jobs-by-industry screen from home and picks its second tab (搬家搬运). */
    private static DaLingGongActivity industryScreen(MainActivity main) {
        click(main, R.id.dalingong);
        DaLingGongActivity d = follow(main, DaLingGongActivity.class);
        TabLayout tabs = (TabLayout) d.findViewById(R.id.tablayout_tl);
        // The tabs load from the backend; the test waits for all 10 before reading tab 1.
        waitUntil(() -> tabs.getTabCount() == 10);
        assertEquals("搬家搬运", tabs.getTabAt(1).getText().toString());
        settle(600); // the first tab's list comes in before the user picks another
        tabs.getTabAt(1).select();
        settle(300);
        return d;
    }

    /** The list's data rows (headers left out), each made by its adapter. */
    private static List<View> rows(ListView list) {
        ListAdapter a = list.getAdapter();
        List<View> out = new ArrayList<>();
        // The bounds skip headers at the start and footers at the end. For example, 1 header, 3
        // rows and no footer give a count of 4 and i from 1 to 3. A null convertView makes getView
        // build a fresh row, so these are not the views on screen.
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
            out.add(a.getView(i, null, list));
        }
        return out;
    }

    private static List<String> rowTexts(ListView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) out.addAll(texts(row));
        return out;
    }

    private static List<String> titles(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Throws if a row has no view with that id.
        for (View row : rows(list)) out.add(((TextView) row.findViewById(id)).getText().toString());
        return out;
    }

    /** The industry's follow state for the user, as the backend lists it under this path. */
    private static int isattention(String path, String uid, String id) {
        // Looks the industry up by id in the list that the path returns for the user.
        org.json.JSONArray l = post(path, "userId", uid).optJSONObject("data").optJSONArray("list");
        for (int i = 0; i < l.length(); i++) {
            if (id.equals(l.optJSONObject(i).optString("id"))) return l.optJSONObject(i).optInt("isattention");
        }
        throw new AssertionError("no industry " + id);
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static SearchResultActivity search(Activity from, String keyword) {
        // Assumes the caller has just clicked a search entry. It follows that start, types the
        // keyword, searches, and follows the result screen.
        SearchActivity s = follow(from, SearchActivity.class);
        type(s, R.id.main_search, keyword);
        click(s, R.id.search_tv);
        return follow(s, SearchResultActivity.class);
    }

    /** Search from home (mixed) and from the list screens, matching on the keyword sent. */
    @Test
    public void searchFromHomeAndLists() {
        String p = poster("老王");
        // Of the seven posts, exactly one of each kind contains 搬家, so the mixed search below must
        // show 4 rows.
        oddJob(p, "搬家帮手", "102", "116.40", "39.91");
        oddJob(p, "遛狗", "111", "116.40", "39.91");
        partner(p, "周末搬家");
        partner(p, "周末爬山");
        life(p, "搬家公司优惠");
        job(p, "搬家司机", "341", "高中", "3000-5000");
        job(p, "厨师", "341", "高中", "3000-5000");
        MainActivity main = home();
        click(main, R.id.main_search);
        SearchResultActivity r = search(main, "搬家");
        ListView l = list(r, R.id.list);
        waitUntil(() -> l.getAdapter().getCount() == 4);
        List<String> shown = rowTexts(l);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("搬家帮手", "周末搬家", "搬家公司优惠", "搬家司机")));
        l.performItemClick(null, 1, 0); // a mixed row opens the detail of its kind (newest first: the job, then life)
        // The mixed search opens BD_XQActivity for that row.
        follow(r, BD_XQActivity.class);

        // odd jobs (type 1) from the industry screen's search icon
        click(main, R.id.dalingong);
        // The industry screen's own search, reached from its search icon.
        DaLingGongActivity d = follow(main, DaLingGongActivity.class);
        click(d, R.id.search_iv);
        r = search(d, "遛狗");
        ListView l1 = list(r, R.id.list);
        // Only one post matches 遛狗.
        waitUntil(() -> l1.getAdapter().getCount() == 1);
        assertEquals("遛狗", ((TextView) rows(l1).get(0).findViewById(R.id.tv_cntent)).getText().toString());
        // Clicks the row's item view, which is where the row handles its click.
        rows(l1).get(0).findViewById(R.id.item).performClick();
        follow(r, DL_XQ_Activity.class);

        // recruitment (type 2) and companions (type 4)
        click(main, R.id.zhaorencai);
        ZRcActivity z = follow(main, ZRcActivity.class);
        click(z, R.id.search_iv);
        r = search(z, "搬家");
        ListView l2 = list(r, R.id.list);
        // Only one of the two jobs contains 搬家.
        waitUntil(() -> l2.getAdapter().getCount() == 1);
        assertTrue(rowTexts(l2).contains("搬家司机"));
        click(main, R.id.yueban);
        YBActivity y = follow(main, YBActivity.class);
        click(y, R.id.search_iv);
        r = search(y, "爬山");
        ListView l4 = list(r, R.id.list);
        // Only one companion post contains 爬山.
        waitUntil(() -> l4.getAdapter().getCount() == 1);
        assertTrue(rowTexts(l4).contains("周末爬山"));
    }

    /** Search rules: a blank keyword is refused; the history keeps each word once, reopens and deletes. */
    @Test
    public void searchHistoryAndBlankKeyword() {
        MainActivity main = home();
        click(main, R.id.main_search);
        SearchActivity s = follow(main, SearchActivity.class);
        type(s, R.id.main_search, "   ");
        click(s, R.id.search_tv);
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        // A refused search starts no result screen.
        assertNull(shadowOf(s).getNextStartedActivity());
        // 保洁 is entered twice; the check below expects it once, in the order the words were first
        // entered.
        for (String k : new String[]{"保洁", "家教", "保洁"}) {
            type(s, R.id.main_search, k);
            click(s, R.id.search_tv);
            follow(s, SearchResultActivity.class);
        }
        assertEquals(Arrays.asList("保洁", "家教"), texts(s.findViewById(R.id.tagFlowLayout2)));
        // the soft keyboard's action button searches too
        type(s, R.id.main_search, "家教");
        ((TextView) s.findViewById(R.id.main_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard action sends the typed word as the keyWord extra.
        assertEquals("家教", follow(s, SearchResultActivity.class).getIntent().getStringExtra("keyWord"));

        // the history is there when the screen opens again; a tag searches at once
        click(main, R.id.main_search);
        SearchActivity again = follow(main, SearchActivity.class);
        ViewGroup tags = (ViewGroup) again.findViewById(R.id.tagFlowLayout2);
        assertEquals(Arrays.asList("保洁", "家教"), texts(tags));
        // Child 1 is 家教.
        click(tags.getChildAt(1));
        SearchResultActivity r = follow(again, SearchResultActivity.class);
        assertEquals("家教", r.getIntent().getStringExtra("keyWord"));
        // Searching from a history tag also finishes the search screen.
        assertTrue(again.isFinishing());

        click(main, R.id.main_search);
        SearchActivity third = follow(main, SearchActivity.class);
        // After delete the tags are empty, and the next open is still empty, so the deletion was
        // stored.
        click(third, R.id.delete);
        assertTrue(texts(third.findViewById(R.id.tagFlowLayout2)).isEmpty());
        click(main, R.id.main_search);
        assertTrue(texts(follow(main, SearchActivity.class).findViewById(R.id.tagFlowLayout2)).isEmpty());
    }

    /** Odd-job and companion search results load their next page; a refresh after no match shows the new post. */
    @Test
    public void searchPagesAndRefreshAfterNoMatch() {
        String p = poster("老孙");
        // 11 posts of each kind, one more than a page of 10, so a load-more must bring exactly one
        // more row.
        for (int i = 0; i < 11; i++) {
            oddJob(p, "遛狗" + i, "111", "116.40", "39.91");
            partner(p, "爬山" + i);
        }
        MainActivity main = home();
        click(main, R.id.dalingong);
        DaLingGongActivity d = follow(main, DaLingGongActivity.class);
        click(d, R.id.search_iv);
        loadMore(search(d, "遛狗"));
        click(main, R.id.yueban);
        YBActivity y = follow(main, YBActivity.class);
        click(y, R.id.search_iv);
        loadMore(search(y, "爬山"));

        click(main, R.id.main_search);
        SearchResultActivity r = search(main, "司机");
        ListView l = list(r, R.id.list);
        waitUntil(() -> l.getChildCount() == 1); // the no-data row
        // Published after the empty result was shown, so only the refresh can bring it in.
        job(p, "货车司机", "341", "高中", "3000-5000");
        ((TwinklingRefreshLayout) r.findViewById(R.id.refresh_layout)).startRefresh();
        // A null item is what the test treats as the no-data row; waits for a real item.
        waitUntil(() -> l.getAdapter().getItem(0) != null);
        settle(100);
        // getChildAt reads the laid-out row, unlike rows(), so this checks what the list actually
        // shows.
        assertEquals("货车司机", ((TextView) l.getChildAt(0).findViewById(R.id.zp_zw)).getText().toString());
    }

    /** Waits for the first page of ten, pulls up, and waits for the eleventh row. */
    private static void loadMore(SearchResultActivity r) {
        ListView l = list(r, R.id.list);
        // A first page holds 10 rows.
        waitUntil(() -> l.getAdapter().getCount() == 10);
        ((TwinklingRefreshLayout) r.findViewById(R.id.refresh_layout)).startLoadMore();
        waitUntil(() -> l.getAdapter().getCount() == 11);
    }

    /** Industry tabs, each tab's tasks nearest first, follow and unfollow; the screen opens twice. */
    @Test
    public void oddJobsByIndustry() {
        String p = poster("老李");
        // Two tasks share the first tab's industry at different points; one more belongs to the
        // second tab.
        oddJob(p, "远处保洁", "101", "116.60", "39.99");
        oddJob(p, "近处保洁", "101", "116.40", "39.91");
        oddJob(p, "搬冰箱", "102", "116.40", "39.91");
        // A logged-in user, so follow requests count for an account.
        String me = loginNewUser("13800000017", "pw1234");
        MainActivity main = home();
        click(main, R.id.dalingong);
        DaLingGongActivity d = follow(main, DaLingGongActivity.class);
        TabLayout tabs = (TabLayout) d.findViewById(R.id.tablayout_tl);
        waitUntil(() -> tabs.getTabCount() == 10);
        ListView l = list(d, R.id.list_view);
        waitUntil(() -> l.getAdapter().getCount() == 2);
        assertEquals("家政保洁", tabs.getTabAt(0).getText().toString());
        // Nearest first: 近处保洁 comes before 远处保洁.
        assertEquals(Arrays.asList("近处保洁", "远处保洁"), titles(l, R.id.tv_cntent));
        tabs.getTabAt(1).select();
        waitUntil(() -> l.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("搬冰箱"), titles(l, R.id.tv_cntent));
        // Leaves the screen so the next visit builds a new activity.
        click(d, R.id.back);

        // a second visit shows the same tabs; follow there
        DaLingGongActivity d2 = industryScreen(main);
        assertEquals("关注", text(d2, R.id.attention));
        click(d2, R.id.attention);
        waitUntil(() -> "取消关注".equals(text(d2, R.id.attention)));
        // Checks the follow on the backend as well as the button text.
        assertEquals(1, isattention("/lggetIndustryList", me, "102"));

        // a third visit keeps the follow state; unfollowing works
        DaLingGongActivity d3 = industryScreen(main);
        assertEquals("取消关注", text(d3, R.id.attention));
        click(d3, R.id.attention);
        waitUntil(() -> "关注".equals(text(d3, R.id.attention)));
        // The unfollow also reaches the backend.
        assertEquals(0, isattention("/lggetIndustryList", me, "102"));

        // edit the tabs: move 宠物照看 up from the more list; the screen comes back with it first
        click(d3, R.id.add_title);
        TabsActivity t = follow(d3, TabsActivity.class);
        // Tapping a tag in the more list moves it into the tabs; back then opens a new industry
        // screen.
        tapTag(t.getWindow().getDecorView(), R.id.tagFlowLayout2, "宠物照看");
        click(t, R.id.back);
        DaLingGongActivity d4 = follow(t, DaLingGongActivity.class);
        TabLayout tabs4 = (TabLayout) d4.findViewById(R.id.tablayout_tl);
        // One tab more than the 10 at the start.
        waitUntil(() -> tabs4.getTabCount() == 11);
        assertEquals("宠物照看", tabs4.getTabAt(0).getText().toString());
    }

    /** Industry list rules: paging by totalPage, nearest first with m/Km, only paid tasks of the user's city. */
    @Test
    public void industryListPagingDistanceAndCity() {
        String p = poster("老钱");
        for (int i = 0; i < 12; i++) {
            // Twelve tasks along one latitude, each 0.005 degrees further east (116.3975,
            // 116.4025, ...); 12 is a page of 10 plus 2.
            oddJob(p, "保洁" + i, "101", String.format("%.4f", 116.3975 + i * 0.005), "39.9087");
        }
        // Never paid, so the list must leave it out.
        post("/add", "userId", p, "title", "未付款", "reward", "20", "industryId", "101", "cityname", "北京市");
        // Paid but in another city, so only the city rule keeps it out.
        String sh = post("/add", "userId", p, "title", "上海保洁", "reward", "20", "industryId", "101",
                "cityname", "上海市", "longitude", "121.47", "latitude", "31.23").optJSONObject("data").optString("id");
        post("/oddjobpayReward", "id", sh);
        MainActivity main = home();
        click(main, R.id.dalingong);
        DaLingGongActivity d = follow(main, DaLingGongActivity.class);
        ListView l = list(d, R.id.list_view);
        waitUntil(() -> l.getAdapter().getCount() == 10);
        List<String> first = titles(l, R.id.tv_cntent);
        assertEquals("保洁0", first.get(0));
        assertEquals("保洁9", first.get(9));
        // The first task is at distance zero, shown as 0m.
        assertEquals("0m", ((TextView) rows(l).get(0).findViewById(R.id.distance)).getText().toString());
        String second = ((TextView) rows(l).get(1).findViewById(R.id.distance)).getText().toString();
        // 0.005 degrees of longitude at this latitude is about 427 m, so the pattern accepts 420
        // to 429 m.
        assertTrue(second, second.matches("42\\dm"));
        // The tenth task is 9 steps east, about 3.84 km; the expected 3Km means the fraction is
        // dropped rather than rounded.
        assertEquals("3Km", ((TextView) rows(l).get(9).findViewById(R.id.distance)).getText().toString());
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) d.findViewById(R.id.refresh_layout);
        refresh.startLoadMore();
        waitUntil(() -> l.getAdapter().getCount() == 12);
        // The second page brings the remaining two, in the same order.
        assertEquals(Arrays.asList("保洁10", "保洁11"), titles(l, R.id.tv_cntent).subList(10, 12));
        // past the last page nothing more is asked for
        refresh.startLoadMore();
        // No call should go out, so a fixed settle is used to show the count stays at 12.
        settle(1500);
        assertEquals(12, l.getAdapter().getCount());
        refresh.startRefresh();
        // A refresh goes back to a first page of 10.
        waitUntil(() -> l.getAdapter().getCount() == 10);
        // another tab, picked after a load-more, starts from its first page
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000)); // the spinner closes
        // A load-more again, so the tab switch below starts from 12 loaded rows.
        refresh.startLoadMore();
        waitUntil(() -> l.getAdapter().getCount() == 12);
        ((TabLayout) d.findViewById(R.id.tablayout_tl)).getTabAt(1).select();
        // The second tab's industry has no task here, so 0 shows that the tab's own first page
        // replaced the 12 rows.
        waitUntil(() -> l.getAdapter().getCount() == 0);
    }

    /** The odd-job detail from its industry tab, then "take this order"; viewing is in the history. */
    @Test
    public void oddJobDetailAndTakeOrder() {
        String p = poster("老张");
        // A task in the second tab's industry, which industryScreen selects.
        String task = oddJob(p, "搬冰箱", "102", "116.40", "39.91");
        String me = loginNewUser("13800000018", "pw1234");
        MainActivity main = home();
        DaLingGongActivity d = industryScreen(main);
        ListView l = list(d, R.id.list_view);
        waitUntil(() -> l.getAdapter().getCount() == 1);
        rows(l).get(0).findViewById(R.id.item).performClick();
        DL_XQ_Activity x = follow(d, DL_XQ_Activity.class);
        // Waits for the detail data to fill the title before checking the other fields.
        waitUntil(() -> "搬冰箱".equals(text(x, R.id.mtitle)));
        assertEquals("20积分", text(x, R.id.reward));
        assertEquals("搬冰箱的说明", text(x, R.id.content));
        assertEquals("老张", text(x, R.id.tv_name));
        assertEquals("东城区某街", text(x, R.id.address));
        // Opening the detail recorded a view for the logged-in user, and this task comes first in
        // their history.
        assertEquals(task, post("/allLookHistory", "userId", me).optJSONObject("data").optJSONArray("list")
                .optJSONObject(0).optString("id"));

        click(x, R.id.wy_jd);
        // The take button hides once the order succeeds.
        waitUntil(() -> x.findViewById(R.id.wy_jd).getVisibility() == View.GONE);
        assertEquals("恭喜您接单成功！", ShadowToast.getTextOfLatestToast());
        // The new order is this user's first and has status 1.
        assertEquals("1", post("/orders", "userId", me).optJSONObject("data").optJSONArray("list")
                .optJSONObject(0).optString("status"));
    }

    /** Taking an odd job: one's own task is refused on the screen; a taken task can't be taken again; login first. */
    @Test
    public void oddJobTakeRefused() {
        String other = poster("老赵");
        String taken = oddJob(other, "已被接的单", "102", "116.40", "39.91");
        // Another user takes the task through the backend first.
        assertEquals(1, post("/order", "userId", poster("先到者"), "taskId", taken, "type", "0").optInt("ret"));

        // not logged in: the login screen opens instead
        DL_XQ_Activity guest = launch(DL_XQ_Activity.class, detail(DL_XQ_Activity.class, taken));
        waitUntil(() -> "已被接的单".equals(text(guest, R.id.mtitle)));
        click(guest, R.id.wy_jd);
        // Without a session the app starts LoginActivity instead of taking the order.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        String me = loginNewUser("13800000019", "pw1234");
        // Extra credit so this user can pay a reward of their own.
        backend.db.earn(me, 1000, "test");
        String mine = oddJob(me, "我自己的单", "102", "116.40", "39.91");
        DL_XQ_Activity own = launch(DL_XQ_Activity.class, detail(DL_XQ_Activity.class, mine));
        waitUntil(() -> "我自己的单".equals(text(own, R.id.mtitle)));
        click(own, R.id.wy_jd);
        assertEquals("不能接本人发的单子", ShadowToast.getTextOfLatestToast());
        // The refusal happens on the screen: the backend has no order for this user.
        assertEquals(0, post("/orders", "userId", me).optJSONObject("data").optInt("total"));

        DL_XQ_Activity late = launch(DL_XQ_Activity.class, detail(DL_XQ_Activity.class, taken));
        waitUntil(() -> "已被接的单".equals(text(late, R.id.mtitle)));
        click(late, R.id.wy_jd);
        // The backend refuses the task already taken, and the button stays visible.
        waitUntil(() -> "该任务已被接单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, late.findViewById(R.id.wy_jd).getVisibility());
    }

    /** The local-life list and a post's detail (its view counted). */
    @Test
    public void localLifeListAndDetail() {
        String p = poster("小店");
        life(p, "老店开业");
        life(p, "周末市集");
        MainActivity main = home();
        click(main, R.id.bendishenghuo);
        BDSHActivity b = follow(main, BDSHActivity.class);
        ListView l = list(b, R.id.list);
        waitUntil(() -> l.getAdapter().getCount() == 2);
        // Newest first: the later post comes on top.
        assertEquals(Arrays.asList("周末市集", "老店开业"), titles(l, R.id.address_name));
        // Row 1 is the older post, 老店开业.
        rows(l).get(1).findViewById(R.id.item).performClick();
        BD_XQActivity x = follow(b, BD_XQActivity.class);
        waitUntil(() -> "老店开业".equals(text(x, R.id.tv_name)));
        assertEquals("老店开业的介绍", text(x, R.id.content));
        assertEquals("王府井", text(x, R.id.address));
        // This visit is the first view counted.
        assertEquals("1次", text(x, R.id.liulanliang));
    }

    /** The companion list, a detail, and joining it; one's own is refused. */
    @Test
    public void companionListDetailAndJoin() {
        String p = poster("驴友");
        String hike = partner(p, "周末爬山");
        // Never paid, so the list shows only the one paid post.
        post("/partnerpublish", "userId", p, "title", "未付款的约伴", "reward", "5", "cityname", "北京市");
        String me = loginNewUser("13800000021", "pw1234");
        MainActivity main = home();
        click(main, R.id.yueban);
        YBActivity y = follow(main, YBActivity.class);
        ListView l = list(y, R.id.list);
        waitUntil(() -> l.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("周末爬山"), titles(l, R.id.tv_cntent));
        rows(l).get(0).findViewById(R.id.item).performClick();
        YB_XQ_Activity x = follow(y, YB_XQ_Activity.class);
        waitUntil(() -> "周末爬山".equals(text(x, R.id.mtitle)));
        assertEquals("周末爬山的说明", text(x, R.id.content));
        assertEquals("朝阳公园", text(x, R.id.address));
        click(x, R.id.wy_jd);
        waitUntil(() -> x.findViewById(R.id.wy_jd).getVisibility() == View.GONE);
        // Joining creates an order with status 1.
        assertEquals("1", post("/orders", "userId", me).optJSONObject("data").optJSONArray("list")
                .optJSONObject(0).optString("status"));
        // The detail visit is first in the user's history.
        assertEquals(hike, post("/allLookHistory", "userId", me).optJSONObject("data").optJSONArray("list")
                .optJSONObject(0).optString("id"));

        backend.db.earn(me, 1000, "test");
        String mine = partner(me, "我的约伴");
        YB_XQ_Activity own = launch(YB_XQ_Activity.class, detail(YB_XQ_Activity.class, mine));
        waitUntil(() -> "我的约伴".equals(text(own, R.id.mtitle)));
        click(own, R.id.wy_jd);
        assertEquals("不能接本人发的单子", ShadowToast.getTextOfLatestToast());
        // Still only the one order taken above.
        assertEquals(1, post("/orders", "userId", me).optJSONObject("data").optInt("total"));
    }

    private static Intent detail(Class<?> type, String id) {
        // The detail screens read the post's id from the id extra.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id);
    }

    /** A user with an approved company certification; returns the user id. */
    private String company(String nick, String name, String industry, String scale) {
        String id = poster(nick);
        // Applies for a company certification over HTTP, then approves it through backend.review,
        // which must report success.
        assertEquals(1, post("/apply", "userId", id, "name", name, "industryId", industry, "scale", scale).optInt("ret"));
        assertTrue(backend.review(id, true));
        return id;
    }

    /** The content of the filter popup ZRcActivity has just opened. */
    private static View popup() {
        // Gives the popup time to show; the popup read is the latest one shown in the application.
        settle(200);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void tapTag(View root, int flowId, String name) {
        ViewGroup tags = (ViewGroup) root.findViewById(flowId);
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Tags are TextViews matched on exact text; the first match is clicked.
            if (name.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
                click(tags.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no tag " + name + " in " + texts(tags));
    }

    /** The recruitment list, its position / requirement / company filters, following, the detail. */
    @Test
    public void recruitmentFiltersFollowAndDetail() {
        String it = company("码农", "极客科技", "201", "20-99人");
        String food = company("老板娘", "好味餐馆", "205", "0-20人");
        // Three jobs under two certified companies, each with its own education and salary.
        job(it, "软件工程师", "311", "本科", "8000-10000");
        job(food, "厨师", "341", "高中", "3000-5000");
        job(food, "收银员", "343", "高中", "2000-3000");
        String me = loginNewUser("13800000020", "pw1234");
        MainActivity main = home();
        click(main, R.id.zhaorencai);
        ZRcActivity z = follow(main, ZRcActivity.class);
        ListView l = list(z, R.id.list_item);
        waitUntil(() -> l.getAdapter().getCount() == 3);
        // Newest first: the last job published is on top.
        assertEquals(Arrays.asList("收银员", "厨师", "软件工程师"), titles(l, R.id.zp_zw));

        // position: full-time picker, 餐饮服务 → 厨师
        click(z, R.id.radio_bt2);
        // img1 opens the full-time position picker.
        click(popup().findViewById(R.id.img1));
        ZR_ZW_Activity zw = follow(z, ZR_ZW_Activity.class);
        ExpandableListView groups = (ExpandableListView) zw.findViewById(R.id.zw_leibie);
        waitUntil(() -> groups.getExpandableListAdapter() != null);
        // Group 3, child 0 holds the cook tags; the view is built by the adapter, as in rows().
        View cooks = groups.getExpandableListAdapter().getChildView(3, 0, true, null, groups);
        tapTag(cooks, R.id.tagFlowLayout, "厨师");
        click(zw, R.id.do_next);
        assertTrue(zw.isFinishing());
        // Robolectric doesn't carry a result from one activity to another by itself, so the
        // picker's result code and intent are handed to ZRcActivity here.
        shadowOf(z).receiveResult(zw.getIntent(), shadowOf(zw).getResultCode(),
                shadowOf(zw).getResultIntent());
        waitUntil(() -> l.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("厨师"), titles(l, R.id.zp_zw));
        // cleared again through the picker's 清除
        click(z, R.id.radio_bt2);
        click(popup().findViewById(R.id.img1));
        ZR_ZW_Activity zw2 = follow(z, ZR_ZW_Activity.class);
        // 清除 returns without a position, and the full list of 3 comes back.
        click(zw2, R.id.clear);
        shadowOf(z).receiveResult(zw2.getIntent(), shadowOf(zw2).getResultCode(),
                shadowOf(zw2).getResultIntent());
        waitUntil(() -> l.getAdapter().getCount() == 3);

        // requirements: education 本科
        click(z, R.id.radio_bt4);
        View req = popup();
        tapTag(req, R.id.tagFlowLayout1, "本科");
        click(req.findViewById(R.id.do_next));
        waitUntil(() -> l.getAdapter().getCount() == 1);
        // Only the job asking for 本科 remains.
        assertEquals(Arrays.asList("软件工程师"), titles(l, R.id.zp_zw));
        // radio_bt1 drops the requirement filter.
        click(z, R.id.radio_bt1);
        waitUntil(() -> l.getAdapter().getCount() == 3);

        // company: industry 餐饮/酒店, then follow it
        click(z, R.id.radio_bt3);
        // The company popup's tags load from the backend, so the test waits until its tag layout
        // exists.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && popup().findViewById(R.id.tagFlowLayout2) != null);
        View gs = popup();
        tapTag(gs, R.id.tagFlowLayout2, "餐饮/酒店");
        click(gs.findViewById(R.id.do_next));
        waitUntil(() -> l.getAdapter().getCount() == 2);
        // Both rows belong to the chosen industry's company, and the follow button appears.
        assertEquals(Arrays.asList("好味餐馆", "好味餐馆"), titles(l, R.id.company_name));
        assertEquals(View.VISIBLE, z.findViewById(R.id.attention).getVisibility());
        assertEquals("关注", text(z, R.id.attention));
        click(z, R.id.attention);
        waitUntil(() -> "取消关注".equals(text(z, R.id.attention)));
        // The follow is stored on the backend for this user.
        assertEquals(1, isattention("/getIndustryisattention", me, "205"));
        // cleared, then picked again: still shown as followed
        click(z, R.id.radio_bt3);
        // 清除 in the company popup drops the industry.
        click(popup().findViewById(R.id.clear));
        click(z, R.id.radio_bt3);
        View gs2 = popup();
        tapTag(gs2, R.id.tagFlowLayout2, "餐饮/酒店");
        click(gs2.findViewById(R.id.do_next));
        waitUntil(() -> l.getAdapter().getCount() == 2);
        // Picking the industry again shows the stored follow state.
        assertEquals("取消关注", text(z, R.id.attention));
        click(z, R.id.attention);
        waitUntil(() -> "关注".equals(text(z, R.id.attention)));
        assertEquals(0, isattention("/getIndustryisattention", me, "205"));

        // the detail, its popular rows, and the poster's profile
        rows(l).get(1).findViewById(R.id.item).performClick();
        // Row 1 is 厨师, matching the header check below.
        JobInfoActivity j = follow(z, JobInfoActivity.class);
        ListView jl = list(j, R.id.my_jobs);
        // Three adapter rows: index 0 is the header about the opened job, followed by the two
        // other posts.
        waitUntil(() -> jl.getAdapter().getCount() == 3);
        View header = jl.getAdapter().getView(0, null, jl);
        assertEquals("厨师", ((TextView) header.findViewById(R.id.zp_zw)).getText().toString());
        assertEquals("好味餐馆", ((TextView) header.findViewById(R.id.company_name)).getText().toString());
        assertEquals("餐饮/酒店/0-20人", ((TextView) header.findViewById(R.id.hy_and_gm)).getText().toString());
        assertEquals("老板娘", ((TextView) header.findViewById(R.id.push_name)).getText().toString());
        assertEquals(Arrays.asList("收银员", "软件工程师"), titles(jl, R.id.zp_zw).subList(0, 2));
        click(header.findViewById(R.id.push_man));
        UserCenterActivity u = follow(j, UserCenterActivity.class);
        // The profile opens by the poster's tim_userid rather than the backend user id.
        assertEquals(backend.db.user(food).get("tim_userid"), u.getIntent().getStringExtra("id"));
        waitUntil(() -> texts(u.getWindow().getDecorView()).contains("老板娘"));
    }

    /** Waits for the screen's alert that the network failed, then closes it. */
    private static void networkAlert() {
        // Matches the dialog's message, so an older dialog with other text doesn't count.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "请检查网络稍后重试".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Dismissed so a later networkAlert can't match this same dialog again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** Recruitment list rules: a failed load-more is asked again, a filter or 全部 shows its first page, failures change nothing. */
    @Test
    public void recruitmentPagingAndFailures() {
        String food = company("老板娘", "好味餐馆", "205", "0-20人");
        // 11 cooks and then 店长: 12 jobs, one page of 10 plus 2.
        for (int i = 0; i < 11; i++) job(food, "厨师" + i, "341", "高中", "3000-5000");
        job(food, "店长", "331", "本科", "8000-10000");
        MainActivity main = home();
        click(main, R.id.zhaorencai);
        ZRcActivity z = follow(main, ZRcActivity.class);
        ListView l = list(z, R.id.list_item);
        waitUntil(() -> l.getAdapter().getCount() == 10);
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) z.findViewById(R.id.refresh_layout);
        // From here /recruitlist fails, so the load-more meets a network error.
        backend.unreachable.add("/recruitlist");
        refresh.startLoadMore();
        networkAlert();
        backend.unreachable.clear();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000)); // the spinner closes
        // The second attempt loads rows 11 and 12, so the failed page was asked for again rather
        // than skipped.
        refresh.startLoadMore();
        waitUntil(() -> l.getAdapter().getCount() == 12);

        // a filter after load-more: its first page
        click(z, R.id.radio_bt4);
        View req = popup();
        tapTag(req, R.id.tagFlowLayout1, "本科");
        click(req.findViewById(R.id.do_next));
        // Only 店长 asks for 本科.
        waitUntil(() -> l.getAdapter().getCount() == 1);
        click(z, R.id.radio_bt1);
        // 全部 goes back to a first page of 10, not the 12 loaded before.
        waitUntil(() -> l.getAdapter().getCount() == 10);

        // 全部 also drops the position picked
        click(z, R.id.radio_bt2);
        click(popup().findViewById(R.id.img1));
        ZR_ZW_Activity zw = follow(z, ZR_ZW_Activity.class);
        ExpandableListView groups = (ExpandableListView) zw.findViewById(R.id.zw_leibie);
        waitUntil(() -> groups.getExpandableListAdapter() != null);
        tapTag(groups.getExpandableListAdapter().getChildView(3, 0, true, null, groups), R.id.tagFlowLayout, "厨师");
        click(zw, R.id.do_next);
        shadowOf(z).receiveResult(zw.getIntent(), shadowOf(zw).getResultCode(), shadowOf(zw).getResultIntent());
        // With the position filter, the newest cook is on top.
        waitUntil(() -> "厨师10".equals(titles(l, R.id.zp_zw).get(0)));
        click(z, R.id.radio_bt1);
        // Without the filter, 店长, the last job published, is on top again.
        waitUntil(() -> "店长".equals(titles(l, R.id.zp_zw).get(0)));

        // the part-time picker whose list failed: 清除 still returns
        backend.unreachable.add("/recruitgetIndustries1");
        click(z, R.id.radio_bt2);
        // img2 opens the part-time picker, whose list call was made to fail just above.
        click(popup().findViewById(R.id.img2));
        ZR_JZZW_Activity jz = follow(z, ZR_JZZW_Activity.class);
        networkAlert();
        click(jz, R.id.clear);
        // 清除 still finishes the picker after the failed load.
        assertTrue(jz.isFinishing());

        // a guest's follow is refused: the button still offers 关注
        click(z, R.id.radio_bt3);
        waitUntil(() -> popup().findViewById(R.id.tagFlowLayout2) != null);
        View gs = popup();
        tapTag(gs, R.id.tagFlowLayout2, "餐饮/酒店");
        click(gs.findViewById(R.id.do_next));
        // No one logged in during this test, so the follow is refused.
        click(z, R.id.attention);
        waitUntil(() -> "请先登录".equals(toast()));
        assertEquals("关注", text(z, R.id.attention));
    }

    /** A banner's page, an ad by its id and the About page, each loaded from the backend. */
    @Test
    public void bannerAdAndAboutPages() throws Exception {
        MainActivity main = home();
        // The banner ViewPager sits somewhere inside R.id.viewpager, so it is found by its type.
        ViewPager banners = find((ViewGroup) main.findViewById(R.id.viewpager), ViewPager.class);
        waitUntil(() -> banners.getAdapter().getCount() == 3);
        // Clicks the first banner's page view as the adapter builds it.
        click((View) banners.getAdapter().instantiateItem(banners, 0));
        BannerInfoActivity about = follow(main, BannerInfoActivity.class);
        assertEquals("关于零工", text(about, R.id.function_name_tv));
        assertEquals(backend.base + "/women.jsp", page(about, "关于零工"));
        // the third banner has no page: nothing opens
        click((View) banners.getAdapter().instantiateItem(banners, 2));
        // A banner without a page starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        ViewPager ticker = (ViewPager) main.findViewById(R.id.gg_viewPager);
        // The ticker's adapter is only set once its data arrives.
        waitUntil(() -> ticker.getAdapter() != null && ticker.getAdapter().getCount() == 4);
        click((View) ticker.getAdapter().instantiateItem(ticker, 1));
        BannerInfoActivity ad = follow(main, BannerInfoActivity.class);
        // The second ticker item opens the ad page by its id.
        assertEquals(backend.base + "/adInfo?id=2", page(ad, "企业认证开放申请"));

        MineSetingActivity set = launch(MineSetingActivity.class, null);
        click(set, R.id.about_us);
        BannerInfoActivity us = follow(set, BannerInfoActivity.class);
        assertEquals("关于我们", text(us, R.id.function_name_tv));
        assertEquals(backend.base + "/women.jsp", page(us, "关于零工"));
    }

    /** The url the screen's web view loaded, after checking the backend serves it with this heading. */
    private static String page(BannerInfoActivity a, String heading) throws Exception {
        // Fetches again the url the WebView was last told to load, to show the backend really
        // serves it.
        String url = shadowOf((WebView) a.findViewById(R.id.banner_web)).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        // Reads the whole body as one token; a 200 reply with an empty body would make next()
        // throw.
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(body, body.contains("<h2>" + heading + "</h2>"));
        return url;
    }

    private static <T> T find(ViewGroup g, Class<T> type) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (type.isInstance(v)) return type.cast(v);
            // Depth-first, and the first match in child order wins; a subtree that holds a match
            // is searched twice, once to test and once to return.
            if (v instanceof ViewGroup && find((ViewGroup) v, type) != null) return find((ViewGroup) v, type);
        }
        return null;
    }
}
