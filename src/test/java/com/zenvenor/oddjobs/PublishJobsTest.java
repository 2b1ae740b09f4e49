/*
 * Drives the publishing forms, My tasks and the industry and scale pickers through Robolectric,
 * and checks each outcome against what the backend stored. Every screen comes from open or start,
 * which record its controller in controllers and, when it was started for a result, its request
 * code in requestCodes; resume and returned look a screen up in those maps, so they work only on
 * screens made that way. A picker ends with returned, which delivers its result to the form and
 * then resumes the form, as the system would. Validation goes through publishRefused, which reads
 * the latest toast, while publish and quotaUsedUp follow a sent form to its next screen, and
 * myPosts reads the posts back.
 */
package com.zenvenor.oddjobs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zenvenor.oddjobs.activity.*;
import com.zenvenor.oddjobs.backend.Backend;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.fragment.Age_DialogFragment;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.view.AAMyAlertDialog;
import com.zenvenor.oddjobs.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.view.annotation.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Publishing (odd job, companion, local life, full-time, part-time), my tasks, pickers. */
public class PublishJobsTest extends AppTestBase {

    // ---- helpers

    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /**
     * Request codes of pickers that were started for a result, keyed by the picker; returned needs
     * this entry to hand the result back.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    /**
     * Asks for a type-1 code, registers with it and the fixed password that the login helpers also
     * use, and returns the new user's id.
     */
    private static String register(String phone) {
        String code = post("/getCode", "phone", phone, "type", "1").optString("data");
        return post("/Regist", "phone", phone, "password", "pw123456", "code", code)
                .optJSONObject("data").optJSONObject("user").optString("id");
    }

    /** Registers and logs in a user of this type ("1" personal, "2" merchant); returns the id. */
    private String user(String phone, String userType) {
        // The type is set on the backend record before login, so the login answer already carries
        // it.
        backend.db.user(register(phone)).put("userType", userType);
        return loginNewUser(phone, "pw123456");
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        // Peeked rather than taken, because only a start made for a result also appears in this
        // queue; it is taken below only when it is the very same intent instance.
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), next);
        // Unlike a search that skips entries, the next start must be this screen, so any
        // unexpected start fails at once.
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
        controllers.put(c.get(), c);
        if (forResult != null && forResult.intent == next) {
            requestCodes.put(c.get(), shadowOf(from).getNextStartedActivityForResult().requestCode);
        }
        // Lets the new screen's first requests and posted work run.
        settle(100);
        return c.get();
    }

    private <T extends Activity> T start(Class<T> type) {
        // Built without an intent, as if opened directly, and recorded so that resume works on it.
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    private Push_LG_Activity plus() {
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.add_more);
        return open(main, Push_LG_Activity.class);
    }

    private void resume(Activity a) {
        // Looks up the controller recorded by open or start; a screen built any other way has
        // none, and this throws.
        controllers.get(a).pause().resume();
        settle(100);
    }

    /** The picker finished: the screen that asked gets its result, then comes back. */
    private void returned(Activity from, Activity picker) {
        // requestCodes.get is unboxed, so a picker that was not started for a result fails here
        // instead of delivering under a wrong code.
        assertTrue(picker.isFinishing());
        shadowOf(from).callOnActivityResult(requestCodes.get(picker), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        resume(from);
    }

    private static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text + " in " + texts(root), v);
        click(v);
    }

    private static View find(View v, String text) {
        // Depth-first, in child order; the first view whose text matches exactly wins, and buttons
        // and check boxes count because they are TextViews.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static void fill(Activity a, Object... idsAndTexts) {
        // Pairs of id and text; an odd number of arguments runs past the end of the array.
        for (int i = 0; i < idsAndTexts.length; i += 2) type(a, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
    }

    private static ListView list(Activity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        // Waits until the adapter exists and has rows, since these lists fill from requests.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps the cell showing this text in a list whose cells bind their own click listeners. */
    private static void tapCell(Activity a, int listId, String text) {
        ListView list = list(a, listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with getView and its own listener is clicked, because these
            // adapters bind clicks inside getView and an item click on the list would not reach
            // them.
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                tap(row, text);
                return;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    private static void pick(ListView list, String name) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                // Here the list's item listener does the work, so an item click with no view and
                // the position as id is enough.
                list.performItemClick(null, i, i);
                settle(50);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void pickArea(Activity form, String province, String city, String district) {
        click(form, R.id.gzquyu);
        ProvinceActivity p = open(form, ProvinceActivity.class);
        pick(list(p, R.id.year_list), province);
        CityActivity c = open(p, CityActivity.class);
        pick(list(c, R.id.year_list), city);
        // Each level opens the next; the town pick closes the chain, and resuming the form lets it
        // read the chosen area.
        TownActivity t = open(c, TownActivity.class);
        pick(list(t, R.id.year_list), district);
        assertTrue(t.isFinishing());
        resume(form);
    }

    /** Opens the date dialog of the field and sets the date days from today. */
    private static void pickDate(Activity form, int field, int daysFromToday) {
        click(form, field);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Calendar and DatePicker both count months from zero, so the fields pass straight
        // through; 0 days picks today.
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void chooseType(Activity form, String option) {
        click(form, R.id.select);
        // The type menu is a PopupWindow, found as the application's latest one.
        PopupWindow pop = shadowOf(form.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        tap(pop.getContentView(), option);
    }

    private static ListView dialogList(FragmentActivity host, String tag) {
        // Gives the dialog fragment's transaction time to run before it is looked up.
        settle(100);
        DialogFragment f = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, f);
        return (ListView) f.getView().findViewById(R.id.year_list);
    }

    private static void choose(FragmentActivity form, int field, String tag, String option) {
        click(form, field);
        pick(dialogList(form, tag), option);
    }

    /** Clicks publish and returns the toast it gives (or null). */
    private static String publishRefused(Activity form) {
        // Cleared first, so a null answer means the click gave no toast at all.
        ShadowToast.reset();
        click(form, R.id.click_push);
        settle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    private <T extends Activity> T publish(Activity form, Class<T> next) {
        click(form, R.id.click_push);
        // Publishing goes through requests, so the test waits until the form starts its next
        // screen.
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        return open(form, next);
    }

    /** Publishing without quota: the dialog says so and leads to My services. */
    private void quotaUsedUp(Activity form, String message) {
        click(form, R.id.click_push);
        // Waits for the quota dialog itself, since a loading dialog may be the latest one before
        // it appears.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AAMyAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains(message));
        // The dialog's button leads to My services.
        tap(dialog, "去查看");
        open(form, MineServiceActivity.class);
    }

    /** The user's posts, newest first, as My tasks lists them (paid or not). */
    private static JSONArray myPosts(String uid) {
        // The list includes unpaid posts, so a post can be found as soon as the form is sent,
        // before any payment.
        return post("/publishes", "userId", uid).optJSONObject("data").optJSONArray("list");
    }

    // ---- odd job

    @Test
    public void publishOddJobFromPlusButton() throws Exception {
        String uid = user("13800000231", "1");
        Push_LG_Activity form = plus();
        click(form, R.id.ndustryId);
        JZZW_Activity industries = open(form, JZZW_Activity.class);
        // The industry picker's cell returns its choice to the form through returned.
        tapCell(industries, R.id.zw_leibie, "搬家搬运");
        returned(form, industries);
        assertEquals("搬家搬运", text(form, R.id.ndustryId));

        fill(form, R.id.zhiwei, "周末搬家帮手", R.id.content_describe, "帮忙把家具从三楼搬到一楼", R.id.count, "50",
                R.id.lianxiren, "王先生", R.id.telephone, "13800000231");
        pickDate(form, R.id.start_time, 1);
        pickDate(form, R.id.end_time, 2);
        pickArea(form, "河南", "郑州市", "金水区");
        // The area reads as province, city and district joined without spaces, and the stored
        // location adds the address to it.
        assertEquals("河南郑州市金水区", text(form, R.id.gzquyu));
        type(form, R.id.xx_address, "花园路1号");

        PayActivity pay = publish(form, PayActivity.class);
        // The odd-job form passes 3 as the payment type, and the reward as the typed string.
        assertEquals(3, pay.getIntent().getIntExtra("type", 0));
        assertEquals("50", pay.getIntent().getStringExtra("reward"));
        // The newest post is the one just sent, so its id must match the one handed to payment.
        JSONObject p = myPosts(uid).getJSONObject(0);
        assertEquals(pay.getIntent().getStringExtra("id"), p.getString("id"));
        // The stored industry id comes from the tapped cell, not from its label.
        assertEquals("102", p.getString("industryId"));
        assertEquals("郑州市", p.getString("cityname"));
        assertEquals("河南郑州市金水区花园路1号", p.getString("location"));
        assertEquals(50, p.getInt("reward"));
    }

    // ---- companion

    @Test
    public void publishCompanionFromTypePopup() throws Exception {
        String uid = user("13800000241", "1");
        Push_LG_Activity lg = plus();
        // Choosing 约伴 on the odd-job form opens the companion form and finishes the odd-job one.
        chooseType(lg, "约伴");
        Push_YB_Activity form = open(lg, Push_YB_Activity.class);
        assertTrue(lg.isFinishing());

        // each id that its switch names is bound in the @Event list and is on the form
        int[] bound = Push_YB_Activity.class.getDeclaredMethod("getEvent", View.class).getAnnotation(Event.class).value();
        // The ids are read from the annotation's value; an id missing from it would leave its
        // click unhandled.
        for (int id : new int[]{R.id.back, R.id.select, R.id.gzquyu, R.id.click_push, R.id.start_time, R.id.end_time, R.id.my_fabu}) {
            assertTrue("id " + Integer.toHexString(id) + " is not bound", Arrays.stream(bound).anyMatch(b -> b == id));
            assertNotNull(form.findViewById(id));
        }
        // my_fabu opens My tasks, while choosing 约伴 again keeps this form and only sets its label.
        click(form, R.id.my_fabu);
        open(form, MinePushActivity.class);
        chooseType(form, "约伴");
        assertEquals("约伴", text(form, R.id.select));

        fill(form, R.id.zhiwei, "周六爬山", R.id.content_describe, "一起去爬嵩山，山顶野餐", R.id.count, "20",
                R.id.lianxiren, "李女士", R.id.telephone, "13800000241");
        pickDate(form, R.id.start_time, 3);
        pickDate(form, R.id.end_time, 3);
        pickArea(form, "河南", "郑州市", "二七区");
        type(form, R.id.xx_address, "德化街");
        PayActivity pay = publish(form, PayActivity.class);
        // The companion form passes 4 as the payment type and stores its text as dscpt.
        assertEquals(4, pay.getIntent().getIntExtra("type", 0));
        JSONObject p = myPosts(uid).getJSONObject(0);
        assertEquals(pay.getIntent().getStringExtra("id"), p.getString("id"));
        assertEquals("一起去爬嵩山，山顶野餐", p.getString("dscpt"));
        assertEquals("河南郑州市二七区德化街", p.getString("location"));
        // back finishes the form.
        click(form, R.id.back);
        assertTrue(form.isFinishing());
    }

    // ---- local life

    /** The album step as the system answers it: a file Uri of a small picture, then the crop's OK. */
    private void pickPicture(Push_BDSH_Activity form) throws Exception {
        click(form, R.id.img_click);
        settle(100);
        // The album choice in the photo-mode dialog.
        tap(((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("photoModeFragment")).getView(), "从相册选择");
        // The album start sits in both queues, so it is taken from both, keeping them in step for
        // the crop start that follows.
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        File picked = new File(form.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 30×20 PNG is written to the cache so there is a real file behind the Uri handed
            // back.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).callOnActivityResult(album.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).getNextStartedActivity();
        // The crop runs in uCrop's own activity, started for a result.
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The output file already has content when the crop is requested.
        assertTrue(new File(out.getPath()).length() > 0);
        shadowOf(form).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // After the crop, the placeholder hides and the preview shows.
        waitUntil(() -> form.findViewById(R.id.r_bd_img).getVisibility() == View.GONE);
        assertTrue(form.findViewById(R.id.push_bd_img).isShown());
    }

    @Test
    public void publishLocalLifeWithPictureAndQuota() throws Exception {
        String uid = user("13800000251", "2");
        Push_LG_Activity lg = plus();
        // Local life is reached from the companion form's menu, which finishes that form.
        chooseType(lg, "约伴");
        Push_YB_Activity yb = open(lg, Push_YB_Activity.class);
        chooseType(yb, "本地生活");
        Push_BDSH_Activity form = open(yb, Push_BDSH_Activity.class);
        assertTrue(yb.isFinishing());

        fill(form, R.id.zhiwei, "老街烧饼", R.id.work_years, "现烤芝麻烧饼，开业八折");
        pickDate(form, R.id.start_time, 0);
        pickDate(form, R.id.end_time, 10);
        pickArea(form, "河南", "郑州市", "中原区");
        type(form, R.id.xx_address, "建设路8号");
        // The picture is checked only after the text fields, the dates and the area.
        assertEquals("请选择上传图片", publishRefused(form));
        pickPicture(form);
        // Setting the picture uploads it right away.
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // A merchant without the local-life service gets the quota dialog, and nothing is stored.
        quotaUsedUp(form, "您的本地生活月卡服务已用完,请前往我的服务查看详情！");
        assertEquals(0, myPosts(uid).length());
        // With the service granted, the same form publishes straight to the success screen without
        // a payment step, and closes.
        backend.db.grantService(uid, "3");
        publish(form, PaySuccessActivity.class);
        assertTrue(form.isFinishing());
        // The count the backend keeps under "2" reads 9 after this one publish.
        assertEquals(9, backend.db.lastNum(uid, "2"));
        JSONObject p = myPosts(uid).getJSONObject(0);
        // The stored img path is served under the image base URL.
        HttpURLConnection served = (HttpURLConnection) new URL(Constant.Url.BaseImg_URL + p.getString("img")).openConnection();
        assertEquals(200, served.getResponseCode());
    }

    // ---- recruitment

    /** The recruitment form, from the "+" button and the type pop-up, with the job type chosen. */
    private MyTaskActivity recruitForm(String kind) {
        // The recruitment menu option opens MyTaskActivity, whose job-type dialog is answered
        // before the form is returned.
        Push_LG_Activity lg = plus();
        chooseType(lg, "招人才");
        MyTaskActivity form = open(lg, MyTaskActivity.class);
        // the job-type dialog opens with the screen
        pick(dialogList(form, "QZ_JZ"), kind);
        return form;
    }

    private static String geocoded(String address, String key) {
        // The backend's geocoder answer for this address; the tests compare a post's coordinates
        // with it rather than with fixed values.
        return post("/geocoder", "address", address).optJSONObject("result").optString(key);
    }

    @Test
    public void publishFullTimeJob() throws Exception {
        String uid = user("13800000261", "2");
        // Grants service "1", so the publish below reaches the success screen instead of the quota
        // dialog.
        backend.db.grantService(uid, "1");
        MyTaskActivity form = recruitForm("发布全职职位");
        ZW_Activity jobs = open(form, ZW_Activity.class);
        tapCell(jobs, R.id.zw_leibie, "软件工程师");
        returned(form, jobs);
        // The label joins the menu title and the chosen job with a dash.
        assertEquals("招人才—软件工程师", text(form, R.id.select));

        type(form, R.id.zhiwei, "安卓开发");
        // Salary, education and years come from list dialogs, each found by its fragment tag.
        choose(form, R.id.yuexin, "YX_dialog", "8000-10000");
        choose(form, R.id.xueli, "XL_dialog", "本科");
        choose(form, R.id.work_years, "YEARS", "3-5年");
        type(form, R.id.count, "2");
        pickArea(form, "河南", "郑州市", "金水区");
        fill(form, R.id.xx_address, "花园路1号", R.id.zhiweimiaoshu, "负责安卓客户端的开发与维护工作", R.id.lianxiren, "赵经理",
                R.id.telephone, "0371-1234567");
        resume(form);   // the user leaves the screen and comes back: the picked area still counts
        tap(form.findViewById(R.id.tagFlowLayout2), "五险一金");
        tap(form.findViewById(R.id.tagFlowLayout2), "带薪年假");
        // With the service granted there is no payment step, and the success screen's title reads
        // 发布成功.
        assertEquals("发布成功", text(publish(form, PaySuccessActivity.class), R.id.function_name_tv));
        assertEquals(9, backend.db.lastNum(uid, "1"));
        JSONObject p = myPosts(uid).getJSONObject(0);
        assertEquals("311", p.getString("industryId"));
        assertEquals("8000-10000", p.getString("salary"));
        assertEquals("本科", p.getString("education"));
        assertEquals("3-5年", p.getString("work_year"));
        // Each picked welfare tag is stored followed by a semicolon.
        assertTrue(p.getString("welfare").contains("五险一金;") && p.getString("welfare").contains("带薪年假;"));
        // coordinates from the geocoder for the picked area and the address
        assertEquals(geocoded("河南郑州市金水区花园路1号", "lng"), p.getString("longitude"));
        assertEquals(geocoded("河南郑州市金水区花园路1号", "lat"), p.getString("latitude"));
    }

    private static Age_DialogFragment ageDialog(FragmentActivity form) {
        // Clicking the age field shows the fragment tagged AGE_dialog; the settle lets it attach.
        click(form, R.id.age_area);
        settle(100);
        return (Age_DialogFragment) form.getSupportFragmentManager().findFragmentByTag("AGE_dialog");
    }

    /** Scrolls the two age wheels so these rows come first (the age shown is the row above). */
    private static void scrollAges(Age_DialogFragment d, int start, int end) {
        ((ListView) d.getView().findViewById(R.id.start_age)).setSelection(start);
        ((ListView) d.getView().findViewById(R.id.end_age)).setSelection(end);
        // As the part-time test expects, rows 3 and 13 at the top give 20 - 30.
        settle(100);
    }

    @Test
    public void publishPartTimeJob() throws Exception {
        String uid = user("13800000271", "2");
        backend.db.grantService(uid, "2");
        // The part-time choice leads through the kind picker to MyTask_JZ_Activity, which replaces
        // the recruitment form.
        MyTaskActivity recruit = recruitForm("发布兼职职位");
        JZZW_Activity kinds = open(recruit, JZZW_Activity.class);
        tapCell(kinds, R.id.zw_leibie, "促销员");
        returned(recruit, kinds);
        MyTask_JZ_Activity form = open(recruit, MyTask_JZ_Activity.class);
        assertTrue(recruit.isFinishing());
        assertEquals("招人才—兼职—促销员", text(form, R.id.select));

        type(form, R.id.zhiwei, "商场促销");
        choose(form, R.id.work_years, "YEARS", "应届生");
        // Part-time pay is typed and its unit picked separately; they are stored joined, so 120
        // with 元/天 gives 120元/天.
        type(form, R.id.yuexin, "120");
        choose(form, R.id.jz_xs_dw, "JZYX_dialog", "元/天");
        choose(form, R.id.xueli, "XL_dialog", "高中");
        type(form, R.id.count, "5");
        Age_DialogFragment ages = ageDialog(form);
        scrollAges(ages, 3, 13);
        tap(ages.getView(), "确定");
        assertEquals("20 - 30", text(form, R.id.age_area));
        // The checked days are stored in week order joined by semicolons, here 周六;周日.
        click(form, R.id.zhouLiu);
        click(form, R.id.zhouRi);
        pickArea(form, "河南", "洛阳市", "西工区");
        fill(form, R.id.xx_address, "中州路", R.id.zhiweimiaoshu, "周末在商场门口做饮料促销", R.id.lianxiren, "钱经理",
                R.id.telephone, "13800000271");
        publish(form, PaySuccessActivity.class);
        JSONObject p = myPosts(uid).getJSONObject(0);
        assertEquals("401", p.getString("industryId"));
        assertEquals("120元/天", p.getString("salary"));
        assertEquals("20 - 30", p.getString("agebracket"));
        assertEquals("周六;周日", p.getString("worktime"));
        assertEquals(geocoded("河南洛阳市西工区中州路", "lng"), p.getString("longitude"));
    }

    // ---- my tasks

    /** Logs the user in and opens My tasks from the mine tab. */
    private MinePushActivity myTasks(String phone) {
        // A fresh login switches whose tasks are listed; the wait ends once the saved phone is
        // this user's.
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.user_name, phone);
        type(login, R.id.pswd, "pw123456");
        click(login, R.id.login);
        waitUntil(() -> phone.equals(PreferenceManager.getInstance().getUserPhone()));
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.user_center);
        settle(200);
        // my_renwu on the mine tab opens My tasks.
        click(main, R.id.my_renwu);
        return open(main, MinePushActivity.class);
    }

    /** The row of this title once the shown tab lists n rows. */
    private static View row(MinePushActivity m, int n, String title) {
        ListView list = (ListView) m.findViewById(R.id.list_item);
        // Waits for exactly n rows, so every call also checks the count; with n 0 and an empty
        // title it only waits for an empty list and returns null.
        waitUntil(() -> list.getAdapter().getCount() == n);
        for (int i = 0; i < n; i++) {
            View r = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) r.findViewById(R.id.title)).getText().toString())) return r;
        }
        if (title.isEmpty()) return null;
        throw new AssertionError("no row " + title);
    }

    private static String state(MinePushActivity m, int n, String title) {
        return ((TextView) row(m, n, title).findViewById(R.id.state)).getText().toString();
    }

    /**
     * Selecting a tab makes the list load that tab's own first page.
     */
    private static void tab(MinePushActivity m, int i) {
        ((TabLayout) m.findViewById(R.id.tablayout_tl)).getTabAt(i).select();
        settle(100);
    }

    /** Taps the row's confirm button, then waits until the list shows the row in this state. */
    private static void confirm(MinePushActivity m, int n, String title, String state) {
        // The confirm button must be visible on this row before it is tapped.
        View button = row(m, n, title).findViewById(R.id.querenwancheng);
        assertEquals(View.VISIBLE, button.getVisibility());
        click(button);
        // The confirm is sent by request, so the state text is polled until it changes.
        waitUntil(() -> state.equals(state(m, n, title)));
    }

    @Test
    public void myTasksListsAndConfirmCompletion() throws Exception {
        String poster = register("13800000281"), taker = register("13800000282");
        // The poster is credited with 100 points, which covers the rewards of 30 and 10 paid
        // below.
        backend.db.earn(poster, 100, "充值");
        // older unpaid posts fill a second page of the poster's lists (10 rows a page)
        for (int i = 1; i <= 9; i++) post("/add", "userID", poster, "title", "旧零工" + i, "content", "旧", "reward", "1");
        // The nine old posts and the three named ones make 12, so the first page shows 10 rows and
        // loading more shows 12.
        String job = post("/add", "userID", poster, "title", "修水管", "content", "厨房水管漏水", "reward", "30")
                .getJSONObject("data").getString("id");
        String walk = post("/partnerpublish", "userId", poster, "title", "周末骑行", "dscpt", "环湖骑行", "reward", "10")
                .getJSONObject("data").getString("id");
        // This post is never paid, yet it still lists, showing its reward as 积分：5.
        post("/add", "userID", poster, "title", "未支付的零工", "content", "还没付", "reward", "5");
        // Only these two posts are paid, and only they are then taken by the taker.
        post("/oddjobpayReward", "id", job);
        post("/partnerpayReward", "id", walk);
        post("/order", "userId", taker, "taskId", job, "type", "0");
        post("/order", "userId", taker, "taskId", walk, "type", "1");

        // the poster: all and published list the posts; taken ones are in progress, not to confirm yet
        MinePushActivity m = myTasks("13800000281");
        // Taken but not done: the poster sees no confirm button yet.
        assertEquals(View.GONE, row(m, 10, "修水管").findViewById(R.id.querenwancheng).getVisibility());
        assertEquals("任务正在进行中", state(m, 10, "周末骑行"));
        // after a second page, another tab shows its own first page
        ((TwinklingRefreshLayout) m.findViewById(R.id.refresh_layout)).startLoadMore();
        // Loading more takes the list from 10 to 12 rows.
        row(m, 12, "旧零工1");
        // Tab 2 is empty for the poster, who took nothing, and tab 1 is back on its first page of
        // 10.
        tab(m, 2);
        row(m, 0, "");
        tab(m, 1);
        assertTrue(texts(row(m, 10, "未支付的零工")).contains("积分：5"));

        // the taker confirms the odd job from "taken" and the companion post from "all"
        m = myTasks("13800000282");
        // The taker sees both taken posts in tab 2 and in tab 0; confirming marks each one as
        // waiting for the poster.
        tab(m, 2);
        confirm(m, 2, "修水管", "待对方确认");
        tab(m, 0);
        confirm(m, 2, "周末骑行", "待对方确认");
        // The taker published nothing, so tab 1 is empty.
        tab(m, 1);
        row(m, 0, "");

        // the poster confirms both from "published": done, the taker gets the rewards
        m = myTasks("13800000281");
        tab(m, 1);
        // with a second page shown, a confirm shows the first page again
        ((TwinklingRefreshLayout) m.findViewById(R.id.refresh_layout)).startLoadMore();
        // This confirm is sent while 12 rows show; afterwards the list is back on its first page,
        // which is why the next confirm counts 10 rows.
        click(row(m, 12, "修水管").findViewById(R.id.querenwancheng));
        confirm(m, 10, "周末骑行", "任务已成功");
        assertEquals("任务已成功", state(m, 10, "修水管"));
        // Both rewards went to the taker: 30 plus 10 gives 40.
        assertEquals(40, backend.db.balance(taker));
    }

    // ---- pickers

    @Test
    public void industryAndScalePickersReturnTheChoice() {
        user("13800000291", "1");
        // The company form, opened directly with start, hosts both pickers.
        QYRZ_Activity form = start(QYRZ_Activity.class);
        click(form, R.id.hy_lb);
        HYlb_Activity industries = open(form, HYlb_Activity.class);
        pick(list(industries, R.id.year_list), "金融");
        returned(form, industries);
        assertEquals("金融", text(form, R.id.hy_lb));

        click(form, R.id.gs_gm);
        ScaleActivity scales = open(form, ScaleActivity.class);
        pick(list(scales, R.id.year_list), "100-499人");
        returned(form, scales);
        assertEquals("100-499人", text(form, R.id.gs_gm));

        // opened again and closed without a choice: the choice stays
        click(form, R.id.hy_lb);
        industries = open(form, HYlb_Activity.class);
        // close finishes the picker without a choice, and the form keeps 金融.
        click(industries, R.id.close);
        returned(form, industries);
        assertEquals("金融", text(form, R.id.hy_lb));
    }

    // ---- rules

    @Test
    public void oddJobFormRules() {
        user("13800000232", "1");
        Push_LG_Activity form = plus();
        // Each refusal names the first missing field in the form's own order, and the test fills
        // the form in that order one field at a time.
        assertEquals("请填写职位名称", publishRefused(form));
        type(form, R.id.zhiwei, "发传单");
        assertEquals("请选择行业类别", publishRefused(form));
        click(form, R.id.ndustryId);
        JZZW_Activity industries = open(form, JZZW_Activity.class);
        tapCell(industries, R.id.zw_leibie, "促销派单");
        returned(form, industries);
        assertEquals("任务内容描述", publishRefused(form));
        type(form, R.id.content_describe, "在地铁口发传单两小时");
        assertEquals("请填写任务报酬", publishRefused(form));
        // the reward is a whole number of points (typed key by key), at least 1
        TextView count = (TextView) form.findViewById(R.id.count);
        // Sending "1.5" as virtual key events shows that the field drops the point, leaving 15.
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("1.5".toCharArray())) {
            count.dispatchKeyEvent(e);
        }
        assertEquals("15", text(form, R.id.count));
        // 0 is below the minimum of 1, and eleven digits is refused as a format error.
        type(form, R.id.count, "0");
        assertEquals("任务报酬不能低于1积分", publishRefused(form));
        type(form, R.id.count, "99999999999");
        assertEquals("任务报酬数据格式错误,请重新填写", publishRefused(form));
        type(form, R.id.count, "15");
        assertEquals("请填写联系人", publishRefused(form));
        type(form, R.id.lianxiren, "孙先生");
        assertEquals("请填写手机和固定电话", publishRefused(form));
        type(form, R.id.telephone, "13800000232");
        assertEquals("请选择开始时间", publishRefused(form));
        pickDate(form, R.id.start_time, 5);
        assertEquals("请选择结束时间", publishRefused(form));
        // An end two days from today, before a start five days from today, is refused.
        pickDate(form, R.id.end_time, 2);
        assertEquals("结束日期不能早于开始日期", publishRefused(form));
        pickDate(form, R.id.end_time, 5);
        pickArea(form, "北京", "北京市", "东城区");
        // A lone space counts as an empty address.
        type(form, R.id.xx_address, " ");
        assertEquals("请填写详细地址", publishRefused(form));
        // None of the refusals started a screen.
        assertNull(shadowOf(form).peekNextStartedActivity());
        type(form, R.id.xx_address, "王府井");
        publish(form, PayActivity.class);

        // a personal user may not recruit or publish local life: the dialog leads to certification
        for (String kind : new String[]{"招人才", "本地生活"}) {
            Push_LG_Activity lg = start(Push_LG_Activity.class);
            // Cleared so that the broadcast the dialog sends is the first one in the list.
            shadowOf(lg.getApplication()).clearBroadcastIntents();
            chooseType(lg, kind);
            View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(texts(d).contains("您还不是商家,请前往个人中心认证！"));
            // The dialog's button broadcasts MY_broadcast with qurenzheng set to gotorz, finishes
            // the form and starts nothing.
            tap(d, "去申请");
            Intent sent = shadowOf(lg.getApplication()).getBroadcastIntents().get(0);
            assertEquals(Constant.IntentName.MY_broadcast, sent.getAction());
            assertEquals("gotorz", sent.getStringExtra("qurenzheng"));
            assertTrue(lg.isFinishing());
            assertNull(shadowOf(lg).peekNextStartedActivity());
        }
    }

    @Test
    public void recruitmentFormRules() throws Exception {
        String uid = user("13800000262", "2");
        MyTaskActivity form = recruitForm("发布全职职位");
        ZW_Activity jobs = open(form, ZW_Activity.class);
        tapCell(jobs, R.id.zw_leibie, "厨师");
        returned(form, jobs);
        type(form, R.id.zhiwei, "川菜厨师");
        assertEquals("请填写月薪", publishRefused(form));
        // 面议 counts as a salary.
        choose(form, R.id.yuexin, "YX_dialog", "面议");
        assertEquals("请填写学历", publishRefused(form));
        choose(form, R.id.xueli, "XL_dialog", "中专");
        // A leading zero makes 05 a format error, while 3 is accepted.
        type(form, R.id.count, "05");
        assertEquals("招聘人数数据格式错误,请重新填写", publishRefused(form));
        type(form, R.id.count, "3");
        pickArea(form, "河南", "郑州市", "二七区");
        type(form, R.id.xx_address, "大学路");
        // the description takes 10 to 100 characters
        StringBuilder text = new StringBuilder();
        // Ten sentences of 10 characters each make exactly 100 characters.
        for (int i = 0; i < 10; i++) text.append("熟悉川菜做法会炒菜。");
        // 7 characters is too short and 101 is too long; exactly 100 is accepted, and the check
        // moves on to the contact.
        type(form, R.id.zhiweimiaoshu, "会做川菜的厨师");
        assertEquals("职位描述需10-800字,请重新填写", publishRefused(form));
        type(form, R.id.zhiweimiaoshu, text + "好");
        assertEquals("职位描述需10-800字,请重新填写", publishRefused(form));
        type(form, R.id.zhiweimiaoshu, text.toString());
        assertEquals("请填写联系人", publishRefused(form));
        fill(form, R.id.lianxiren, "周师傅", R.id.telephone, "13800000262");
        assertEquals("请选择福利待遇", publishRefused(form));
        tap(form.findViewById(R.id.tagFlowLayout2), "作五休二");
        // no recruitment package: nothing is published
        quotaUsedUp(form, "您的招人才月卡服务已用完,请前往我的服务查看详情！");
        assertEquals(0, myPosts(uid).length());
        // the companion option only opens that form: no quota check runs for the closed one
        ShadowDialog.reset();
        chooseType(form, "约伴");
        open(form, Push_YB_Activity.class);
        settle(500);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AAMyAlertDialog);
    }

    @Test
    public void partTimeFormRules() throws Exception {
        String uid = user("13800000272", "2");
        // Service "1" is granted here, and the publish at the end reaches the success screen with
        // it.
        backend.db.grantService(uid, "1");
        // Opened directly, so no job has been picked, and the form asks for one only near the end.
        MyTask_JZ_Activity form = start(MyTask_JZ_Activity.class);
        type(form, R.id.zhiwei, "图书整理");
        assertEquals("请选择工作年限", publishRefused(form));
        choose(form, R.id.work_years, "YEARS", "1年以下");
        type(form, R.id.yuexin, "15");
        assertEquals("请选择薪资单位", publishRefused(form));
        choose(form, R.id.jz_xs_dw, "JZYX_dialog", "元/小时");
        choose(form, R.id.xueli, "XL_dialog", "大专");
        type(form, R.id.count, "1");
        assertEquals("请选择年龄段", publishRefused(form));
        // the age range: the start must be below the end; untouched wheels mean no limit
        Age_DialogFragment ages = ageDialog(form);
        // Start row 10 after end row 5 is refused with a toast, and the dialog stays open.
        scrollAges(ages, 10, 5);
        ShadowToast.reset();
        tap(ages.getView(), "确定");
        assertEquals("起始年龄不能大于结束年龄", ShadowToast.getTextOfLatestToast());
        assertTrue(ages.isVisible());
        tap(ages.getView(), "取消");
        // A fresh dialog confirmed with untouched wheels gives 不限, which is also the value stored.
        tap(ageDialog(form).getView(), "确定");
        assertEquals("不限", text(form, R.id.age_area));
        assertEquals("请选择工作时间", publishRefused(form));
        // "every day" and single days exclude each other
        CheckBox monday = (CheckBox) form.findViewById(R.id.zhouyi), all = (CheckBox) form.findViewById(R.id.All);
        // Checking 全部 after 周一 unchecks 周一; the stored work time then lists all seven days.
        click(monday);
        click(all);
        assertTrue(all.isChecked() && !monday.isChecked());
        pickArea(form, "河南", "郑州市", "中原区");
        fill(form, R.id.xx_address, "图书馆", R.id.zhiweimiaoshu, "整理上架图书，周末也可以", R.id.lianxiren, "吴老师",
                R.id.telephone, "13800000272");
        // Every other field is valid at this point, so only the job is missing.
        assertEquals("请选择招聘职位", publishRefused(form));
        // On this form the recruitment option opens the job-type dialog in place.
        chooseType(form, "招人才");
        pick(dialogList(form, "QZ_JZ"), "发布兼职职位");
        JZZW_Activity kinds = open(form, JZZW_Activity.class);
        tapCell(kinds, R.id.zw_leibie, "其他兼职");
        returned(form, kinds);
        assertEquals("招人才—兼职—其他兼职", text(form, R.id.select));
        // the geocoder refuses: its status shows and no loading dialog stays over the form
        Backend.Handler geocoder = backend.route("/geocoder", r -> Collections.singletonMap("status", "UNKNOWN_ERROR"));
        try {
            click(form, R.id.click_push);
            waitUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("UNKNOWN_ERROR"));
        } finally {
            backend.route("/geocoder", geocoder);
        }
        // No loading dialog stays showing after the failure.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof LoadingDialog && d.isShowing());
        // With the geocoder restored, the same form publishes.
        publish(form, PaySuccessActivity.class);
        JSONObject p = myPosts(uid).getJSONObject(0);
        assertEquals("不限", p.getString("agebracket"));
        assertEquals("周一;周二;周三;周四;周五;周六;周日", p.getString("worktime"));
        assertEquals("15元/小时", p.getString("salary"));
        // the area picked before the job picker is the one geocoded
        assertEquals(geocoded("河南郑州市中原区图书馆", "lng"), p.getString("longitude"));
    }
}
