// Stand-in for the Umeng social SDK's com.umeng.socialize.UMShareAPI (not served here):
// QQ/WeChat sign-in, a plain stand-in. getPlatformInfo answers on the main thread with the user
// given by settings: system properties oddjobs.sso.qq.openid / oddjobs.sso.qq.name for QQ and
// oddjobs.sso.wechat.openid / oddjobs.sso.wechat.name for WeChat. The answer's map holds
// "openid" (also "uid") and "name" (also "screen_name"). With no openid set for the platform the
// user is taken to have cancelled: onCancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    /** 取第三方平台的用户信息（登录用） */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        // The activity goes unused in this stub. The real UMShareAPI opens the QQ or WeChat client
        // from it.
        listener.onStart(platform);
        String key = platform == SHARE_MEDIA.QQ ? "qq" : "wechat";
        final String openid = System.getProperty("oddjobs.sso." + key + ".openid");
        final String name = System.getProperty("oddjobs.sso." + key + ".name", "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(openid)) {
                    listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
                    return;
                }
                Map<String, String> data = new HashMap<>();
                data.put("openid", openid);
                data.put("uid", openid);
                data.put("name", name);
                data.put("screen_name", name);
                listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data);
            }
        });
    }

    /**
     * The real SDK receives the QQ/WeChat authorisation screen's result here. The stand-in opens
     * no such screen (it answers getPlatformInfo itself), so no result of its own can arrive.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
