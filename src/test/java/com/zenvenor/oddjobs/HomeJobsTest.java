/*
 * Robolectric tests drive the app's main screen against the backend object inherited from
 * AppTestBase. The helpers register users and publish posts through backend requests, then build
 * MainActivity and read what its home and nearby fragments show. Each test seeds data first,
 * starts the activity with home(), waits for asynchronous loading, and then inspects list
 * adapters, pagers and the intents recorded by Robolectric shadows. started() consumes each
 * recorded start, so checks must follow the order in which screens are launched. Location results
 * are steered through oddjobs.location system properties, which clearLocation removes after each
 * test, and permissions through shadow grants.
 */
package com.zenvenor.oddjobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.zenvenor.oddjobs.activity.BDSHActivity;
import com.zenvenor.oddjobs.activity.BD_XQActivity;
import com.zenvenor.oddjobs.activity.BannerInfoActivity;
import com.zenvenor.oddjobs.activity.ChatActivity;
import com.zenvenor.oddjobs.activity.CityActivity;
import com.zenvenor.oddjobs.activity.DL_XQ_Activity;
import com.zenvenor.oddjobs.activity.DaLingGongActivity;
import com.zenvenor.oddjobs.activity.JobInfoActivity;
import com.zenvenor.oddjobs.activity.LoginActivity;
import com.zenvenor.oddjobs.activity.MainActivity;
import com.zenvenor.oddjobs.activity.ProvinceActivity;
import com.zenvenor.oddjobs.activity.Push_LG_Activity;
import com.zenvenor.oddjobs.activity.TownActivity;
import com.zenvenor.oddjobs.activity.YBActivity;
import com.zenvenor.oddjobs.activity.YB_XQ_Activity;
import com.zenvenor.oddjobs.activity.ZRcActivity;
import com.zenvenor.oddjobs.bean.FJOrder;
import com.zenvenor.oddjobs.bean.LGTask;
import com.zenvenor.oddjobs.fragment.MainPageFragment;
import com.zenvenor.oddjobs.fragment.NearFragment;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.view.AA_CycleImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab, change the city, scan, nearby tab. */
public class HomeJobsTest extends AppTestBase {

    /** The location stand-in's default fix (Beijing). */
    private static final double LNG = 116.3975, LAT = 39.9087;

    /**
     * Controller of the MainActivity last built by home(). Tests keep it to drive that activity
     * through pause, stop and restart. Each home() call replaces it.
     */
    private ActivityController<MainActivity> main;
    /**
     * Counter for unique phone numbers in user(). JUnit 4 makes a new instance per test, so
     * numbering restarts at 1 in every test.
     */
    private int phones;

    /**
     * System properties are JVM-wide, so location values a test sets would leak into later tests
     * unless removed here. Clearing a key that was never set does nothing.
     */
    @After
    public void clearLocation() {
        for (String k : new String[]{"latitude", "longitude", "province", "city", "district", "street"}) {
            System.clearProperty("oddjobs.location." + k);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A registered user whose coordinates the backend stored (none when lng is null). */
    private String user(String nick, String sex, String lng, String lat) {
        // The pre-increment makes the first phone 13800000001. %04d pads to four digits, so past
        // 9999 users the number would grow longer.
        String phone = "1380000" + String.format("%04d", ++phones);
        // The code returned by /getCode is passed straight into /Regist.
        String code = post("/getCode", "phone", phone, "type", "1").optString("data");
        // With lng null the registration carries no coordinates and lat is ignored. Such users
        // have nothing stored to measure a distance from.
        JSONObject r = lng == null ? post("/Regist", "phone", phone, "password", "abc123", "code", code)
                : post("/Regist", "phone", phone, "password", "abc123", "code", code, "longitude", lng, "latitude", lat);
        // The new user's id is read from data.user.id of the response. If that path is absent,
        // optJSONObject yields null and this line throws NullPointerException.
        String id = r.optJSONObject("data").optJSONObject("user").optString("id");
        // Nickname and sex are written straight into the backend's stored record rather than sent
        // through a request.
        backend.db.user(id).put("nikename", nick);
        backend.db.user(id).put("sex", sex);
        return id;
    }

    /** Publishes (and pays for, where the kind needs it) a post of this kind: 1 odd job … 4 companion. */
    private String publish(String uid, int kind, String title, String city, double lng, double lat) {
        // Index 0 is null so the kind number indexes the path directly. Kind 0 gives a null path,
        // and a kind outside 0..4 throws ArrayIndexOutOfBoundsException.
        String[] path = {null, "/add", "/zrc_publish", "/publish", "/partnerpublish"};
        // Kinds 2 and 3 need the poster to hold a service before publishing, so it is granted
        // first: "1" for kind 2, "3" for kind 3.
        if (kind == 2) backend.db.grantService(uid, "1");
        if (kind == 3) backend.db.grantService(uid, "3");
        // Every kind gets the same fields, with the given city used as both province and city name
        // and a zero reward. The new post's id comes from data.id of the response.
        String id = post(path[kind], "userId", uid, "title", title, "content", title + "的详情", "reward", "0",
                "provincename", city, "cityname", city, "county", "", "industryId", "101",
                "longitude", String.valueOf(lng), "latitude", String.valueOf(lat),
                "startDate", "2030-01-01", "endDate", "2030-02-01").optJSONObject("data").optString("id");
        // Kinds 1 and 4 are paid for after publishing because payment needs the id just returned.
        if (kind == 1) post("/oddjobpayReward", "id", id);
        if (kind == 4) post("/partnerpayReward", "id", id);
        return id;
    }

    private MainActivity home() {
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before tests look them up.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F fragment(MainActivity a, Class<F> type) {
        // Returns the first attached fragment of the type, and the unchecked cast is backed by the
        // isInstance test. When none is attached it throws an AssertionError naming the type,
        // failing the test.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View homeView(MainActivity a) {
        // getView() is null until the fragment has created its view, so callers rely on home()
        // having finished setup.
        return fragment(a, MainPageFragment.class).getView();
    }

    private static ListView list(View page) {
        return (ListView) page.findViewById(R.id.list_view);
    }

    /** Texts of each row of the list, as its adapter draws them. */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<>();
        Adapter a = list.getAdapter();
        // Passing null as the convert view makes the adapter inflate a fresh row. Rows off screen
        // are read too, and visible rows are left untouched.
        for (int i = 0; i < a.getCount(); i++) out.add(texts(a.getView(i, null, list)));
        return out;
    }

    private static List<String> titles(MainActivity a) {
        List<String> t = new ArrayList<>();
        Adapter ad = list(homeView(a)).getAdapter();
        // Every item is cast to LGTask, so this only fits the home list; the nearby list holds
        // FJOrder items.
        for (int i = 0; i < ad.getCount(); i++) t.add(((LGTask) ad.getItem(i)).getTitle());
        return t;
    }

    /** The activity the given one started last (consumed), checked by class. */
    private static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the next start. A null here means nothing started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("expected " + expected.getSimpleName() + " to start", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Throws NullPointerException when no permission request was recorded.
     */
    private static void answerPermissions(Activity a, boolean grant) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // One result per requested permission, all the same, as a single answer to the whole
        // request.
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // On grant the shadow application also holds the permissions, so a later permission check
        // by the activity agrees with the result delivered.
        if (grant) shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        // The request's own code is echoed back so the activity can match the answer to its
        // request. settle then lets the follow-up work run.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        settle(100);
    }

    /** The row of nearby people on the nearby tab. */
    private static ViewGroup people(MainActivity a) {
        // The horizontal list's first child is the container holding one view per person; the
        // casts assume that layout.
        return (ViewGroup) ((ViewGroup) fragment(a, NearFragment.class).getView().findViewById(R.id.horizon_list_view)).getChildAt(0);
    }

    /** Whether the person's gender icon shows this picture. */
    private static boolean shows(View person, int icon) {
        android.widget.ImageView v = (android.widget.ImageView) person.findViewById(R.id.gander_img);
        // Drawables loaded from the same resource share a ConstantState, so equal states identify
        // which icon is shown. A view with no drawable throws NullPointerException.
        return v.getDrawable().getConstantState().equals(v.getContext().getDrawable(icon).getConstantState());
    }

    /** Taps the row of a picker list that shows this name. */
    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches when one of its texts equals the name exactly. The first matching row
            // is tapped, with its position also passed as the id.
            if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void deny(String... permissions) {
        // Revoking at the application shadow makes the app's permission check fail, so it has to
        // ask.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(permissions);
    }

    // ---------------------------------------------------------------- home tab

    @Test
    public void homeTabStoresTheFixAndShowsCityBannersTickerNearbyTasksAndCategories() {
        // The poster has no coordinates; only the posts carry them.
        String poster = user("老王", "男", null, null);
        // 0.03° of longitude at this latitude is about 0.03 × 111.3 km × cos 39.9° ≈ 2.56 km. The
        // list shows it as "2Km", so the value is cut down rather than rounded.
        String far = publish(poster, 1, "搬家帮手", "北京市", LNG + 0.03, LAT);
        // 0.004° of latitude is about 445 m, under 1000 m. Its row therefore shows metres matching
        // 4\d\dm, and it sorts first.
        String near = publish(poster, 1, "上门保洁", "北京市", LNG, LAT + 0.004);
        // This post is in another city, so it must not appear while the located city is the one
        // around LNG/LAT.
        publish(poster, 1, "外滩派单", "上海市", 121.4737, 31.2304);

        MainActivity a = home();
        View page = homeView(a);
        // The title city and the two-row list both load asynchronously. The settle afterwards lets
        // remaining callbacks finish before values are read.
        waitUntil(() -> "北京市".equals(text(a, R.id.city)) && titles(a).size() == 2);
        settle(300);
        PreferenceManager sp = PreferenceManager.getInstance();
        // The tolerance of 1e-4 degrees, about 11 m, allows for float rounding in storage.
        assertEquals(LNG, sp.getLongitud(), 1e-4);
        assertEquals(LAT, sp.getLatitude(), 1e-4);
        assertEquals(Arrays.asList("北京市", "北京市", "东城区", "东长安街"),
                Arrays.asList(sp.getProvince(), sp.getCityName(), sp.getCounty(), sp.getStreet()));
        // nearest first, only the located city; under 1000 m in metres, above in whole Km
        assertEquals(Arrays.asList("上门保洁", "搬家帮手"), titles(a));
        // Comparing ids checks the order against the exact post, not just its title.
        assertEquals(near, ((LGTask) list(page).getAdapter().getItem(0)).getId());
        List<List<String>> rows = rows(list(page));
        // The second text of a row is its distance label.
        assertTrue(rows.get(0).toString(), rows.get(0).get(1).matches("4\\d\\dm"));
        assertTrue(rows.get(1).toString(), rows.get(1).contains("2Km"));

        // a row opens the odd-job detail
        click(list(page).getAdapter().getView(1, null, list(page)).findViewById(R.id.item));
        // Row 1 is the far post, which shows the id extra follows the tapped row rather than the
        // first row.
        assertEquals(far, started(a, DL_XQ_Activity.class).getStringExtra("id"));

        // banner carousel: the first banner links to the About page
        waitUntil(() -> ((ViewGroup) ((AA_CycleImageView) page.findViewById(R.id.viewpager)).getChildAt(0)).getChildCount() > 0);
        // The carousel's first child is the ViewPager; the wait above ensures its pages have been
        // added.
        ViewPager banners = (ViewPager) ((AA_CycleImageView) page.findViewById(R.id.viewpager)).getChildAt(0);
        assertEquals(3, banners.getAdapter().getCount());
        // Child 0 is the first banner page, since no paging has happened yet.
        click(banners.getChildAt(0));
        Intent banner = started(a, BannerInfoActivity.class);
        assertEquals("关于零工", banner.getStringExtra("title"));
        assertTrue(banner.getStringExtra("url").endsWith("/women.jsp"));

        // ad ticker: type 2 and the ad's id
        ViewPager ticker = (ViewPager) page.findViewById(R.id.gg_viewPager);
        waitUntil(() -> ticker.getChildCount() > 0);
        assertEquals(4, ticker.getAdapter().getCount());
        assertEquals("同城兼职上线啦，发布零工任务更便捷", ((TextView) ticker.getChildAt(0).findViewById(R.id.gg_title)).getText().toString());
        click(ticker.getChildAt(0));
        Intent ad = started(a, BannerInfoActivity.class);
        // The ticker path sends type 2 and puts the ad's id "1" in the url extra. The banner path
        // above sets a title and a url instead.
        assertEquals(2, ad.getIntExtra("type", 0));
        assertEquals("1", ad.getStringExtra("url"));

        // category entries
        click(page.findViewById(R.id.dalingong));
        // Each working category starts its own screen. started() consumes each intent, so the next
        // check sees only the next start.
        started(a, DaLingGongActivity.class);
        click(page.findViewById(R.id.zhaorencai));
        started(a, ZRcActivity.class);
        click(page.findViewById(R.id.bendishenghuo));
        started(a, BDSHActivity.class);
        click(page.findViewById(R.id.yueban));
        started(a, YBActivity.class);
        // These four entries open the dialog tagged NoDoDialog and start nothing. Each dialog is
        // dismissed and settled before the next tap, so findFragmentByTag finds the new dialog
        // rather than the old one.
        for (int id : new int[]{R.id.study, R.id.help, R.id.gongyi, R.id.wanwu}) {
            click(page.findViewById(id));
            settle(50);
            android.support.v4.app.DialogFragment d = (android.support.v4.app.DialogFragment)
                    a.getSupportFragmentManager().findFragmentByTag("NoDoDialog");
            assertNotNull(d);
            assertNull(shadowOf(a).getNextStartedActivity());
            d.dismiss();
            settle(50);
        }
    }

    @Test
    public void bannerWithoutLinkOpensNothingAndTickerRotates() {
        MainActivity a = home();
        View page = homeView(a);
        // The pager is read before loading finishes; the wait below covers both the three-item
        // adapter and attached pages.
        ViewPager banners = (ViewPager) ((AA_CycleImageView) page.findViewById(R.id.viewpager)).getChildAt(0);
        waitUntil(() -> banners.getAdapter().getCount() == 3 && banners.getChildCount() > 0);
        // Jumps to the third banner without the scroll animation, so no animation frames need to
        // run.
        banners.setCurrentItem(2, false);
        settle(100);
        // Without a layout, every child's left and the scroll offset would all be 0, and the
        // search below would match the wrong page.
        assertTrue(banners.getWidth() > 0);
        View third = null;
        // The page on screen is the child whose left edge equals the pager's horizontal scroll.
        // With no match, third stays null and the click fails.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) third = banners.getChildAt(i);
        }
        // the third banner has no title and no link
        click(third);
        // The third banner has no link, so tapping it starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        ViewPager ticker = (ViewPager) page.findViewById(R.id.gg_viewPager);
        waitUntil(() -> ticker.getAdapter() != null);
        assertEquals(0, ticker.getCurrentItem());
        // idleFor advances the main looper's clock by 7 s and runs the delayed posts. The ticker
        // has then moved exactly one page, from 0 to 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(7000));
        assertEquals(1, ticker.getCurrentItem());
    }

    /** Location starts only after the user grants the permission the fragment asked for. */
    @Test
    public void withoutLocationPermissionTheFragmentAsksAndLocatesOnceGranted() {
        // Both location permissions are revoked so the fragment must ask. The properties set below
        // give the location expected once access is granted.
        deny(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("oddjobs.location.city", "杭州市");
        System.setProperty("oddjobs.location.province", "浙江省");
        MainActivity a = home();
        settle(500);
        // The settle gave the fragment time to ask, and its request must include fine location.
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertNotNull(req);
        assertTrue(Arrays.asList(req.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Until the grant nothing is stored, and the title shows its placeholder text.
        assertEquals("", PreferenceManager.getInstance().getCityName());
        assertEquals("定位中", text(a, R.id.city));
        // After the grant the title changes to the city set above and the province is stored.
        answerPermissions(a, true);
        waitUntil(() -> "杭州市".equals(text(a, R.id.city)));
        assertEquals("浙江省", PreferenceManager.getInstance().getProvince());
    }

    /** Location refused, then a failed fix (no city): the stored city and the title stay as they were. */
    @Test
    public void refusedLocationOrAFixWithoutCityKeepsTheStoredCity() {
        // A city is stored before start. The test checks that neither a refusal nor a result
        // without a city overwrites it.
        PreferenceManager.getInstance().setCityName("上海市");
        deny(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity a = home();
        settle(300);
        // With access refused there is no location, so the title falls back to the stored city.
        answerPermissions(a, false);
        settle(300);
        assertEquals("上海市", text(a, R.id.city));
        // An empty city makes the next location result one without a city.
        System.setProperty("oddjobs.location.city", "");
        // Permissions are still revoked, so the new activity asks again and the grant below
        // answers its request.
        MainActivity b = home(); // asked again on the next start
        answerPermissions(b, true);
        settle(300);
        assertEquals("上海市", text(b, R.id.city));
        assertEquals("上海市", PreferenceManager.getInstance().getCityName());
    }

    // ---------------------------------------------------------------- change the city

    @Test
    public void changingTheCityOnHomeSetsTheTitleAndReloadsTheList() {
        String poster = user("老李", "女", null, null);
        // 0.001° of latitude is about 111 m, so this is the only post in the located city.
        publish(poster, 1, "胡同跑腿", "北京市", LNG, LAT + 0.001);
        publish(poster, 1, "外滩派单", "上海市", 121.4737, 31.2304);
        MainActivity a = home();
        waitUntil(() -> titles(a).equals(Arrays.asList("胡同跑腿")));

        click(homeView(a).findViewById(R.id.city));
        // a fast second tap opens no second picker
        click(homeView(a).findViewById(R.id.city));
        // Only one ProvinceActivity start is recorded; the null after it shows the second tap
        // started nothing.
        ProvinceActivity province = follow(a, ProvinceActivity.class);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Home is paused and stopped as it would be under the picker, so the later resume
        // exercises the reload on return.
        main.pause().stop();
        ListView provinces = (ListView) province.findViewById(R.id.year_list);
        pick(provinces, "上海");
        CityActivity city = follow(province, CityActivity.class);
        // Picking a province starts the city picker and finishes the province picker.
        assertTrue(province.isFinishing());
        pick((ListView) city.findViewById(R.id.year_list), "上海市");
        settle(100);
        // Picking a city finishes the picker and updates the home title and the stored city and
        // province at once, before home resumes. The province is stored as the province list
        // showed it.
        assertTrue(city.isFinishing());
        assertEquals("上海市", text(a, R.id.city));
        assertEquals("上海市", PreferenceManager.getInstance().getCityName());
        assertEquals("上海", PreferenceManager.getInstance().getProvince());

        // Bringing home back reloads the list, which now holds only the post in the new city.
        main.restart().start().resume();
        waitUntil(() -> titles(a).equals(Arrays.asList("外滩派单")));
        // That post is roughly 1,070 km from the stored coordinates, which still hold the located
        // position, so its label has four digits before Km.
        assertTrue(rows(list(homeView(a))).get(0).toString(), rows(list(homeView(a))).get(0).get(1).matches("1\\d{3}Km"));
    }

    @Test
    public void publishFormsPickADistrictIntoTheApplication() {
        // The publishing form reaches the same pickers through its gzquyu field.
        ActivityController<Push_LG_Activity> form = Robolectric.buildActivity(Push_LG_Activity.class).setup();
        click(form.get(), R.id.gzquyu);
        ProvinceActivity province = follow(form.get(), ProvinceActivity.class);
        // Stopped like a covered activity, so the restart below runs its resume path.
        form.pause().stop();
        pick((ListView) province.findViewById(R.id.year_list), "河南");
        CityActivity city = follow(province, CityActivity.class);
        pick((ListView) city.findViewById(R.id.year_list), "洛阳市");
        TownActivity town = follow(city, TownActivity.class);
        // Picking a district ends the chain: the town picker finishes and the choice lands on the
        // application object.
        pick((ListView) town.findViewById(R.id.year_list), "西工区");
        assertTrue(town.isFinishing());
        OddJobsApplication app = OddJobsApplication.getInstance();
        // address joins the three names directly, while getCityNme joins them with dashes.
        assertEquals("河南洛阳市西工区", app.address);
        assertEquals("河南-洛阳市-西工区", app.getCityNme());

        // On resume the form copies address into its field and then clears address to empty, so
        // the value is used once.
        form.restart().start().resume();
        assertEquals("河南洛阳市西工区", text(form.get(), R.id.gzquyu));
        assertEquals("", app.address);
    }

    // ---------------------------------------------------------------- scan

    @Test
    public void scanOpensTheScannerAfterTheCameraPermission() {
        MainActivity a = home();
        settle(200);
        click(homeView(a).findViewById(R.id.scan));
        // The scanner is started for a result with request code 11.
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(11, scan.requestCode);
        // The scanner opened with the recorded intent shows its text saying no scanning camera is
        // available.
        Activity scanner = launch(CaptureActivity.class, scan.intent);
        assertTrue(texts(scanner.getWindow().getDecorView()).contains("此设备上没有可用的扫码相机"));

        // first run: no camera permission yet
        deny(Manifest.permission.CAMERA);
        // With the camera revoked, the tap asks first. The start recorded here has no component,
        // so it is not the scanner.
        click(homeView(a).findViewById(R.id.scan));
        assertNull(shadowOf(a).getNextStartedActivityForResult().intent.getComponent());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        // The grant carries on the pending scan, and the scanner intent follows.
        answerPermissions(a, true);
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // refused on a later start: no scanner
        deny(Manifest.permission.CAMERA);
        MainActivity b = home();
        click(homeView(b).findViewById(R.id.scan));
        // Consumes the start recorded by the request, so the null check below sees only what
        // follows the refusal.
        shadowOf(b).getNextStartedActivityForResult();
        answerPermissions(b, false);
        // A refusal starts nothing.
        assertNull(shadowOf(b).getNextStartedActivityForResult());
    }

    // ---------------------------------------------------------------- nearby tab

    @Test
    public void nearbyTabListsPeopleAndAllFourKindsNearestFirst() {
        // 0.05° of longitude is about 4.3 km, and 0.001° is about 85 m.
        user("远方", "女", String.valueOf(LNG + 0.05), String.valueOf(LAT));
        user("邻居", "男", String.valueOf(LNG + 0.001), String.valueOf(LAT));
        // This user has no coordinates and is left out of the people row; the poster below has
        // none either.
        user("无位置", "男", null, null);
        String poster = user("发布者", "", null, null);
        // By latitude offset the posts are about 2.2 km (0.02°), 222 m (0.002°), 22.2 km (0.2°)
        // and 5.6 km (0.05°) away. That gives the order odd, life, job, partner, whatever the
        // publish order.
        String life = publish(poster, 3, "小区菜市场", "北京市", LNG, LAT + 0.02);
        String odd = publish(poster, 1, "搬家帮手", "北京市", LNG, LAT + 0.002);
        String partner = publish(poster, 4, "周末爬山", "北京市", LNG, LAT + 0.2);
        String job = publish(poster, 2, "软件工程师", "北京市", LNG, LAT + 0.05);

        MainActivity a = home();
        // Waits for the located city before switching tabs, so the nearby lists load around that
        // position.
        waitUntil(() -> "北京市".equals(text(a, R.id.city)));
        click(a, R.id.near_bt);
        View near = fragment(a, NearFragment.class).getView();
        ListView posts = (ListView) near.findViewById(R.id.list_view);
        ViewGroup people = people(a);
        // Two people are expected, the neighbour and the far user, and one post per kind.
        waitUntil(() -> people.getChildCount() == 2 && posts.getAdapter().getCount() == 4);

        // people with stored coordinates, nearest first (those without coordinates are left out)
        assertTrue(shows(people.getChildAt(0), R.mipmap.man_icon));
        // The man icon of the 85 m neighbour comes first and the woman icon of the 4.3 km user
        // second.
        assertTrue(shows(people.getChildAt(1), R.mipmap.women_icon));

        // posts of all four kinds, nearest first
        List<String> order = new ArrayList<>();
        // Items here are FJOrder, unlike the LGTask items of the home list.
        for (int i = 0; i < 4; i++) order.add(((FJOrder) posts.getAdapter().getItem(i)).getId());
        assertEquals(Arrays.asList(odd, life, job, partner), order);
        List<List<String>> rows = rows(posts);
        // 0.002° of latitude is about 222.4 m, which the row shows as "222m".
        assertTrue(rows.get(0).toString(), rows.get(0).contains("222m"));
        // 0.2° is about 22.24 km. This list keeps decimals in Km, unlike the whole Km of the home
        // list.
        assertTrue(rows.get(3).toString(), rows.get(3).get(1).matches("22\\.\\d+Km"));

        // Screens are listed in the same order as `order` (odd job, local life, job, companion),
        // so index i pairs each row with the detail screen of its kind.
        Class<?>[] screens = {DL_XQ_Activity.class, BD_XQActivity.class, JobInfoActivity.class, YB_XQ_Activity.class};
        for (int i = 0; i < 4; i++) {
            // Tapping row i also passes i as the id. Each start is consumed before the next tap.
            posts.performItemClick(null, i, i);
            assertEquals(order.get(i), started(a, screens[i]).getStringExtra("id"));
        }
    }

    @Test
    public void nearbyPersonNeedsLoginThenOpensTheChatAndTheViewerIsNotListed() {
        // Only this user has stored coordinates, and the viewer who is not logged in is not
        // listed, so the row holds one entry.
        String neighbour = user("邻居", "女", String.valueOf(LNG + 0.001), String.valueOf(LAT));
        MainActivity first = home();
        waitUntil(() -> "北京市".equals(text(first, R.id.city)));
        click(first, R.id.near_bt);
        waitUntil(() -> people(first).getChildCount() == 1);
        // Without a login the tap opens LoginActivity instead of a chat.
        click(people(first).getChildAt(0).findViewById(R.id.item_near_person));
        started(first, LoginActivity.class);

        String me = loginNewUser("13912345678", "abc123");
        // A fresh home screen is built after login, so it starts with the logged-in state.
        MainActivity a = home();
        waitUntil(() -> "北京市".equals(text(a, R.id.city)));
        click(a, R.id.near_bt);
        // Still one person: the logged-in viewer is not listed next to the neighbour.
        waitUntil(() -> people(a).getChildCount() == 1);
        // the viewer's coordinates as sent are stored by the backend
        assertEquals(LNG, Double.parseDouble((String) backend.db.user(me).get("longitude")), 1e-4);
        click(people(a).getChildAt(0).findViewById(R.id.item_near_person));
        settle(200);
        Intent chat = started(a, ChatActivity.class);
        // The chat is addressed by "u" followed by the neighbour's user id.
        assertEquals("u" + neighbour, chat.getStringExtra("identify"));
        assertFalse(chat.getStringExtra("identify").isEmpty());
    }
}
