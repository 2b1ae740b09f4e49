// Stand-in for the MobTech SMS SDK's cn.smssdk.SMSSDK (not served here): a plain stand-in.
// No SMS is sent from here; the app's verification codes come from its own backend. A code
// request is answered to the registered handlers as accepted.
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new ArrayList<>();

    /**
     * The body is empty, so the key and secret are ignored, whereas the real SDK uses them to
     * initialise itself.
     */
    public static synchronized void initSDK(Context context, String key, String secret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** 请求验证码：告诉监听者请求已受理（data=false 表示不是智能验证） */
    public static void getVerificationCode(String country, String phone) {
        List<EventHandler> copy;
        synchronized (SMSSDK.class) {
            copy = new ArrayList<>(handlers);
        }
        // Handlers run at once on the caller's thread, unlike the real SDK, which reports back
        // asynchronously.
        for (EventHandler handler : copy) {
            handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false);
        }
    }
}
