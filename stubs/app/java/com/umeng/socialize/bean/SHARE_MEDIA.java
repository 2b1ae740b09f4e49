// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SHARE_MEDIA (not served here):
// the sign-in platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * The real enum lists many more platforms than these two.
     */
    QQ, WEIXIN
}
