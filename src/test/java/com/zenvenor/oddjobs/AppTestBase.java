/*
 * Gives every Robolectric test a fresh backend, a record of which activities are resumed, and a
 * count of the app's xUtils calls still running. Before each test it resets the backend, clears
 * that count, makes xUtils build a CallTracker for every call, and grants the runtime permissions
 * the screens check. After each test, finishCalls waits until every tracked call has ended. The
 * static helpers act as a user would: launch, follow a started intent, type and click. They run
 * the main looper through waitUntil and settle, which is how replies from the HTTP threads get
 * delivered. post goes to the backend over plain HttpURLConnection, so those calls are never
 * counted.
 */
package com.zenvenor.oddjobs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvenor.oddjobs.activity.LoginActivity;
import com.zenvenor.oddjobs.backend.Backend;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.PreferenceManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestTracker;
import org.xutils.http.request.UriRequest;
import org.xutils.http.request.UriRequestFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the backend stand-in started in this process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;
    /** Activities resumed now, as the application's lifecycle callbacks see them. */
    protected final Set<Activity> resumed = new LinkedHashSet<>();

    /** The app's xUtils HTTP calls under way: xUtils makes one tracker for each call and tells it when the call ends. */
    public static final class CallTracker implements RequestTracker {
        /**
         * A concurrent set, because trackers add and remove themselves on whatever thread xUtils
         * uses while the test thread polls isEmpty.
         */
        static final Set<CallTracker> underWay = ConcurrentHashMap.newKeySet();

        /**
         * Added in the constructor, so a call counts as under way from the moment xUtils creates
         * its tracker.
         */
        public CallTracker() { underWay.add(this); }
        /**
         * This is the only place an entry leaves the set; a call that never reports its end keeps
         * finishCalls waiting until the 10 s limit fails the test.
         */
        public void onFinished(UriRequest request) { underWay.remove(this); }
        public void onWaiting(RequestParams params) { }
        public void onStart(RequestParams params) { }
        public void onRequestCreated(UriRequest request) { }
        public void onCache(UriRequest request, Object result) { }
        public void onSuccess(UriRequest request, Object result) { }
        public void onCancelled(UriRequest request) { }
        public void onError(UriRequest request, Throwable ex, boolean isCallbackError) { }
    }

    @Before
    public void startBackend() {
        // reset follows start, so each test begins from the data reset leaves, whatever an earlier
        // test posted.
        backend = Backend.start();
        backend.reset();
        // Cleared before registering, so a tracker left over from an earlier test can't hold up
        // this test's finishCalls.
        CallTracker.underWay.clear();
        // From here on xUtils creates a CallTracker for each request it builds, and that is what
        // fills underWay.
        UriRequestFactory.registerDefaultTrackerClass(CallTracker.class);
        // Granted in advance, so the screens' permission checks pass without a dialog the test
        // would have to answer.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    // Only resume and pause change the set: an activity is in it between those two
                    // callbacks, which is the set toBackground walks.
                    public void onActivityResumed(Activity a) { resumed.add(a); }
                    public void onActivityPaused(Activity a) { resumed.remove(a); }
                    public void onActivityCreated(Activity a, Bundle b) { }
                    public void onActivityStarted(Activity a) { }
                    public void onActivityStopped(Activity a) { }
                    public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                    public void onActivityDestroyed(Activity a) { }
                });
    }

    /** Lets the app's HTTP calls still under way end, callbacks included, in this test: none lands in the next. */
    @After
    public void finishCalls() {
        // Fails the test if a call is still open after 10 s, because waitUntil gives up then.
        waitUntil(() -> CallTracker.underWay.isEmpty());
    }

    /** The user leaves the app (home key): every resumed activity is paused and stopped. */
    protected void toBackground() {
        // Loops over a copy, because callActivityOnPause fires onActivityPaused, which removes
        // entries from resumed during the loop.
        for (Activity a : new ArrayList<>(resumed)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        }
        // Gives the looper 50 ms to run what the pause and stop posted.
        settle(50);
    }

    public static String toast() {
        // Returns the latest toast of the whole test, so a message left from an earlier step can
        // still come back here.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A form POST straight to the backend stand-in, for a test's setup (the app's own calls go through Xutils). */
    public static JSONObject post(String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            // Arguments come in key/value pairs, and only the values are URL-encoded. For example
            // ("phone","139","type","1") gives phone=139&type=1. An odd count throws out of
            // bounds, which becomes an AssertionError.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(Constant.Url.BASE_URL + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
            // The \A delimiter reads the whole response as one token; an empty body gives new
            // JSONObject(""), which throws, so an empty reply fails the setup.
            Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JSONObject(in.hasNext() ? in.next() : "");
        } catch (Exception e) {
            // Network and JSON errors become AssertionErrors, so a broken setup fails the test
            // without needing throws clauses.
            throw new AssertionError(e);
        }
    }

    /** Registers the phone on the backend, then logs in through LoginActivity; returns the user's id. */
    public static String loginNewUser(String phone, String password) {
        // Takes the code from the data field of the getCode reply and registers with it over HTTP;
        // only the login itself goes through the screens.
        String code = post("/getCode", "phone", phone, "type", "1").optString("data");
        post("/Regist", "phone", phone, "password", password, "code", code);
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.user_name, phone);
        type(login, R.id.pswd, password);
        click(login, R.id.login);
        // Waits for the login flag that the app stores, then gives the rest of the login's
        // main-looper work 300 ms to finish.
        waitUntil(() -> PreferenceManager.getInstance().getIsLogn());
        settle(300);
        return PreferenceManager.getInstance().getUserId();
    }

    /** Lets the main looper and the app's HTTP calls run until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) {
        // The deadline is in wall-clock time because the HTTP calls run on real threads; idleFor
        // moves Robolectric's looper clock separately.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // The looper runs before each check, so the condition sees whatever has already
                // been delivered. Each round moves the looper clock 20 ms and sleeps 20 ms of real
                // time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is an Error and so passes the catch
                    // below unchanged; only exceptions from the condition or the sleep get
                    // wrapped.
                    fail("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and its clock) for the given time while background calls finish. */
    public static void settle(long millis) {
        // Always lasts at least millis of real time, even when nothing is pending; settle(300)
        // runs about 15 rounds and moves the looper clock by about as much.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever is due at the current clock time, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // resumed and already in resumed.
        ActivityController<T> controller = intent == null
                ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so each start can be followed
        // only once, and starts left unfollowed from earlier clicks come out first.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        // Passes on the intent the app built, so the new activity gets the app's extras.
        return launch(expected, next);
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (v == null) {
            // fail throws, so click(v) never receives null.
            fail("no view " + id);
        }
        click(v);
    }

    /**
     * Wall-clock time of the last click; it is static, so the gap also holds across tests in the
     * same JVM.
     */
    private static long lastClick;

    /** Clicks as a user would: xUtils drops a click bound with @Event that comes within 300 ms of the last one. */
    public static void click(View v) {
        // With the last click at t and now t+100, the wait is 220 ms of real sleep; 320 leaves a
        // margin over the 300 ms window.
        long wait = lastClick + 320 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Also moves the looper clock 320 ms, so the gap holds on Robolectric's clock as well as
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(320));
        v.performClick();
        lastClick = System.currentTimeMillis();
        // Runs at once whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the view isn't a TextView, and NullPointerException if the id
     * isn't in the layout.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree; the visibility of views above the
        // starting view is not checked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Empty texts are left out, so an empty result means no visible text at all.
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        // Walks depth-first in child order; a view that is both a TextView and a group gives its
        // own text before its children's.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
