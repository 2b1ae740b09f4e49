// Stand-in for the Umeng social SDK's com.umeng.socialize.UMShareConfig (not served here):
// sign-in settings given to UMShareAPI, which signs in the same way whatever they say.
package com.umeng.socialize;

public class UMShareConfig {

    /** 获取用户信息时是否先授权 */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        return this;
    }
}
