// Stand-in for the Umeng social SDK's com.umeng.socialize.UMShareConfig (not served here):
// sign-in settings given to UMShareAPI.
package com.umeng.socialize;

public class UMShareConfig {

    boolean needAuthOnGetUserInfo;

    /** 获取用户信息时是否先授权 */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        this.needAuthOnGetUserInfo = need;
        return this;
    }
}
