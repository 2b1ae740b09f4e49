/*
 * Collects the server endpoints, plus the codes and action strings that screens pass to one
 * another. Url builds every endpoint from one base address, so all requests follow the
 * oddjobs.server system property. IntentName holds request and result codes for two screens that
 * return a choice, and names the actions of two broadcasts. Nothing here is computed per call:
 * every value is a static final constant.
 */
package com.zenvenor.oddjobs.constant;

/**
 * 常量：接口地址与页面间传递用的名称
 */
public class Constant {

    /**
     * All fields are computed once, when Url is first touched, so oddjobs.server must be set
     * before that; setting it later leaves every URL on the old base. With a base B, Regist_URL is
     * B + "/Regist", and an uploaded file named a.jpg is read from BaseImg_URL + "a.jpg", which is
     * B + "/upload/a.jpg".
     */
    public static class Url {
        // 服务器地址，由设置 oddjobs.server 指定（默认本机）
        public static final String BASE_URL = System.getProperty("oddjobs.server", "http://127.0.0.1:8765");
        // 上传的图片按文件名在此目录下提供
        public static final String BaseImg_URL = BASE_URL + "/upload/";
        // 地址解析（地理编码）
        public static final String Geocoder_URL = BASE_URL + "/geocoder";

        /**
         * Each endpoint is the base plus a slash plus the path written in the string, independent
         * of the constant's name; several names carry an _URL suffix that the path lacks. Renaming
         * a constant leaves the request unchanged, while editing the string changes the path that
         * is requested, spelling included.
         */
        public static final String QQlogin = BASE_URL + "/QQlogin";
        public static final String Regist_URL = BASE_URL + "/Regist";
        public static final String adList = BASE_URL + "/adList";
        public static final String add_URL = BASE_URL + "/add";
        public static final String allLookHistory_URL = BASE_URL + "/allLookHistory";
        public static final String alltask_URL = BASE_URL + "/alltask";
        public static final String apply_URL = BASE_URL + "/apply";
        public static final String appuserLogingh = BASE_URL + "/appuserLogingh";
        public static final String billgetAmount = BASE_URL + "/billgetAmount";
        public static final String confirm = BASE_URL + "/confirm";
        public static final String delHistory_URL = BASE_URL + "/delHistory";
        public static final String delete_bank_card = BASE_URL + "/delete_bank_card";
        public static final String detail_URL = BASE_URL + "/detail";
        public static final String dlgisAttention_URL = BASE_URL + "/dlgisAttention";
        public static final String edit_URL = BASE_URL + "/edit";
        public static final String exit_URL = BASE_URL + "/exit";
        public static final String feedback_URL = BASE_URL + "/feedback";
        public static final String forgetPWD = BASE_URL + "/forgetPWD";
        public static final String getAuthen_URL = BASE_URL + "/getAuthen";
        public static final String getBankCard_URL = BASE_URL + "/getBankCard";
        public static final String getByDistance_URL = BASE_URL + "/getByDistance";
        public static final String getCode = BASE_URL + "/getCode";
        public static final String getCommonPointsByUser = BASE_URL + "/getCommonPointsByUser";
        public static final String getGhpoints = BASE_URL + "/getGhpoints";
        public static final String getIndustryList_URL = BASE_URL + "/getIndustryList";
        public static final String getIndustryisattention_URL = BASE_URL + "/getIndustryisattention";
        public static final String getMyIsMember_URL = BASE_URL + "/getMyIsMember";
        public static final String getMyService_URL = BASE_URL + "/getMyService";
        public static final String getMylastNum = BASE_URL + "/getMylastNum";
        public static final String getUserAccount = BASE_URL + "/getUserAccount";
        public static final String getUserByMember = BASE_URL + "/getUserByMember";
        public static final String imageList = BASE_URL + "/imageList";
        public static final String isAttention_URL = BASE_URL + "/isAttention";
        public static final String lggetIndustryList_URL = BASE_URL + "/lggetIndustryList";
        public static final String lifedetail_URL = BASE_URL + "/lifedetail";
        public static final String lifelist_URL = BASE_URL + "/lifelist";
        public static final String lifepayReward_URL = BASE_URL + "/lifepayReward";
        public static final String list_URL = BASE_URL + "/list";
        public static final String nearPserson_URL = BASE_URL + "/nearPserson";
        public static final String noAttention_URL = BASE_URL + "/noAttention";
        public static final String oddjobSearch = BASE_URL + "/oddjobSearch";
        public static final String oddjob_my_attention = BASE_URL + "/oddjob_my_attention";
        public static final String oddjob_search_user = BASE_URL + "/oddjob_search_user";
        public static final String oddjob_system_messsage = BASE_URL + "/oddjob_system_messsage";
        public static final String oddjob_user_info = BASE_URL + "/oddjob_user_info";
        public static final String oddjob_user_order = BASE_URL + "/oddjob_user_order";
        public static final String oddjobconfirm = BASE_URL + "/oddjobconfirm";
        public static final String oddjobdetail_URL = BASE_URL + "/oddjobdetail";
        public static final String oddjobgetIndustries_URL = BASE_URL + "/oddjobgetIndustries";
        public static final String oddjobpayReward = BASE_URL + "/oddjobpayReward";
        public static final String oddjobsingleconfirm = BASE_URL + "/oddjobsingleconfirm";
        public static final String order_URL = BASE_URL + "/order";
        public static final String orders_URL = BASE_URL + "/orders";
        public static final String partnerSearch = BASE_URL + "/partnerSearch";
        public static final String partnerpayReward_URL = BASE_URL + "/partnerpayReward";
        public static final String partnerpublish_URL = BASE_URL + "/partnerpublish";
        public static final String partners_URL = BASE_URL + "/partners";
        /**
         * This endpoint's reply is the {ret, msg, data} shape that YB_XQBean reads.
         */
        public static final String partnersdetail_URL = BASE_URL + "/partnersdetail";
        public static final String payReward_URL = BASE_URL + "/payReward";
        public static final String payprePay = BASE_URL + "/payprePay";
        public static final String phoneCheck_Login_URL = BASE_URL + "/phoneCheck_Login";
        public static final String phone_Login_URL = BASE_URL + "/phone_Login";
        public static final String publish_URL = BASE_URL + "/publish";
        public static final String publishes_URL = BASE_URL + "/publishes";
        public static final String recruitgetIndustries1_URL = BASE_URL + "/recruitgetIndustries1";
        public static final String recruitgetIndustries_URL = BASE_URL + "/recruitgetIndustries";
        public static final String recruitlist_URL = BASE_URL + "/recruitlist";
        public static final String recruitnoAttention_URL = BASE_URL + "/recruitnoAttention";
        public static final String resetPWD_URL = BASE_URL + "/resetPWD";
        public static final String resetPhone_URL = BASE_URL + "/resetPhone";
        public static final String searchByIndustry_URL = BASE_URL + "/searchByIndustry";
        public static final String searchList = BASE_URL + "/searchList";
        public static final String singleconfirm = BASE_URL + "/singleconfirm";
        public static final String uploadAvatar_URL = BASE_URL + "/uploadAvatar";
        public static final String userBank_URL = BASE_URL + "/userBank";
        public static final String userCash_URL = BASE_URL + "/userCash";
        public static final String zrc_publish_URL = BASE_URL + "/zrc_publish";
    }

    /**
     * Request/result code pairs for activities started for a result, plus the actions of two
     * broadcasts. The sending side and the receiving side must use the same constant, because a
     * result or broadcast is matched only by equal value.
     */
    public static class IntentName {
        // 选择行业（QYRZ_Activity -> HYlb_Activity）
        public static final int req_industry = 1001;
        /**
         * An industry choice is recognised by request code 1001 together with result code 1002.
         * The four values 1001 to 1004 are all distinct, so one activity can start both pickers
         * and still tell the answers apart.
         */
        public static final int res_industry = 1002;
        // 选择公司规模（QYRZ_Activity -> ScaleActivity）
        public static final int req_scale = 1003;
        /**
         * The scale pair follows the same pattern: 1003 asks and 1004 answers.
         */
        public static final int res_scale = 1004;
        // 首页（MainActivity）接收的广播
        public static final String MY_broadcast = "com.zenvenor.oddjobs.MY_broadcast";
        // 个人中心刷新
        public static final String Main_broadcast = "com.zenvenor.oddjobs.Main_broadcast";
    }
}
