/*
 * Keeps one process-wide instance that wraps an Android SharedPreferences file chosen at init
 * time, and exposes typed getter and setter pairs for profile, location, payment, login and
 * chat-account values. init() or init(userName) must run before getInstance(). Each init replaces
 * the instance and repoints the static preference and editor fields, so any instance obtained
 * earlier also reads and writes the newly chosen file. Every setter puts one value on the shared
 * editor and commits it before returning. Getters return a per-key default when the key is absent,
 * and the static clear() wipes whichever file was selected last.
 */
package com.zenvenor.oddjobs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvenor.oddjobs.OddJobsApplication;

public class PreferenceManager {

	/**
	 * File name used by the no-argument init(); init(userName) opens a file named after the given
	 * string instead.
	 */
	public final static String TEMP = "AddJobs";

	private static PreferenceManager mPreferenceManager;
	/**
	 * Static rather than per-instance, so every setter and getter works on the file picked by the
	 * most recent init call.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * One editor obtained at construction and reused by every setter and by clear(); each of them
	 * stages changes on it and then commits.
	 */
	private static SharedPreferences.Editor editor;

	/**
	 * MODE_PRIVATE limits the file to this app. Opening the same name again gives the same stored
	 * values, so re-running init with a name seen before restores that file's data.
	 */
	private PreferenceManager(String userName) {
		mSharedPreferences = OddJobsApplication.getInstance().getSharedPreferences(userName,
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		editor.apply();
	}
	
	/**
	 * 初始化方法
	 */
	public static synchronized void init() {
		mPreferenceManager = new PreferenceManager(TEMP);
	}

	/**
	 * 初始化方法
	 */
	public static synchronized void init(String userName) {
		mPreferenceManager = new PreferenceManager(userName);
	}

	/**
	 * 获取PreferenceManager实例
	 */
	public static synchronized PreferenceManager getInstance() {

		// Neither init variant has run yet; callers such as PushUtil fail here if they are loaded
		// before initialization.
		if (mPreferenceManager == null) {
			throw new NullPointerException("PreferenceManager not init !!!");
		}
		return mPreferenceManager;
	}

	/**
	 * Reads the "setPwd" flag that setPayPwd writes through EditorKey.key_setPayPwd. This is a
	 * separate key from the "is_set_pay_pwd" flag behind getPayPwdState, so the two can disagree.
	 */
	public boolean getPayPwd() {
		return mSharedPreferences.getBoolean("setPwd", false);
	}

	/**
	 * 获取分销比例
     */
	public  float getFBbili() {
		// Returns 1f until setFBbili has stored a ratio.
		return mSharedPreferences.getFloat("fbratiovaleu",1f);
	}

	/**
	 * 设置分销比例
     */
	public void setFBbili(float ratio){
		editor.putFloat("fbratiovaleu",ratio);
		// commit() writes synchronously and returns whether the write succeeded; the result is not
		// checked, so a failed write goes unnoticed.
		editor.commit();
	}

	/**
	 * 获取提现比例
     */
	public  float getTXbili() {
		return mSharedPreferences.getFloat("txratiovaleu",1f);
	}

	/**
	 * 设置提现比例
     */
	public void setTXbili(float ratio){
		editor.putFloat("txratiovaleu",ratio);
		editor.commit();
	}

	/**
	 * 设置GH密码
	 */
	public void setGHpasswd(String passwd){
		editor.putString("GHpasswd", passwd);
		editor.commit();
	}

	/**
	 * 获得GH密码
     */
	public String getGHpasswd(){
		return mSharedPreferences.getString("GHpasswd", "");
	}

	/**
	 * 设置GH名称
     */
	public void setGHpname(String name){
		editor.putString("GHname", name);
		editor.commit();
	}

	/**
	 * 获得GH名称
     */
	public String getGHpname(){
		return mSharedPreferences.getString("GHname", "");
	}
	/**
	 * 设置腾讯云id
	 */
	public void setTim_userid(String tim_userid){
		editor.putString("tim_userid", tim_userid);
		editor.commit();
	}
	/**
	 * 获得腾讯云id
	 */
	public String getTim_userid(){
		// The same "tim_userid" key also appears as EditorKey.tim_userid, so both spellings refer
		// to one stored value.
		return mSharedPreferences.getString("tim_userid", "");
	}
	/**
	 * 设置腾讯云sige
	 */
	public void setTim_sige(String tim_sige){
		editor.putString("tim_sige", tim_sige);
		editor.commit();
	}
	/**
	 * 获取腾讯云sige
	 */
	public String getTim_sige(){
		return mSharedPreferences.getString("tim_sige", "");
	}

	/**
	 * 设定地址
	 */
	public  void setCityName(String cityname){
		// Writes the "cityname" key that getCityName reads. The "p_cityname" key written by
		// setp_CityName is a different value.
		editor.putString("cityname", cityname);
		editor.commit();
	}

	/**
	 * 获取格式化指定地址
	 */
	public String getp_Province(){
		return mSharedPreferences.getString("p_province", "");
	}
	/**
	 * 设置格式化指定地址
	 */

	public void setp_Province(String province){
		editor.putString("p_province", province);
		editor.commit();
	}
	/**
	 * 设置格式化指定地址
	 */
	public void setp_CityName(String cityname){
		editor.putString("p_cityname", cityname);
		editor.commit();
	}

	public String getp_CityName(){
		return mSharedPreferences.getString("p_cityname", "");
	}



	/**
	 * 保存获取省
     */
	public String getProvince(){
		return mSharedPreferences.getString("province", "");
	}

	public void setProvince(String province){
		editor.putString("province", province);
		editor.commit();
	}

	/**
	 * 获取小区
	 */
	public String getStreet(){
		return mSharedPreferences.getString("street", "");
	}

	public void setStreet(String street){
		editor.putString("street", street);
		editor.commit();
	}

	/**
	 * 获取县
	 */
	public String getCounty(){
		return mSharedPreferences.getString("county", "");
	}

	public void setCounty(String county){
		editor.putString("county", county);
		editor.commit();
	}

	/**
	 * 获取所在城市名
	 */
	public String getCityName(){
		return mSharedPreferences.getString("cityname", "");
	}




	/**
	 * 用户类型 0--普通用户  1--商家 2--城市代理
	 */
	public void  setuserType(String userType){
		editor.putString("userType",userType);
		editor.commit();
	}

	/**
	 * 获取 用户类型 0--普通用户  1--商家 2--城市代理
	 * */
	public  String getuserType(){
		// Falls back to "1" when no type has been saved, so a fresh file reports type 1 rather
		// than 0.
		return mSharedPreferences.getString("userType", "1");
	}



	/**
	 * Key names only. Interface fields are implicitly public static final, so these are
	 * compile-time constants shared by the accessors below. Several accessors use string literals
	 * instead, and those keys are not listed here.
	 */
	private interface EditorKey {
		final static String key_userid = "userId";
		final static String key_nickname = "nickname";
		final static String key_avatar = "avatar";
		final static String key_mobile = "mobile";
		final static String key_phone = "phone";
		final static String key_setPayPwd = "setPwd";// 是否设置支付密码
		final static String key_isLogin = "islogin";
		// 头像
		final static String key_signature = "signature";

		final static String login_pwd = "loginpassword";
		final static String is_set_pay_pwd = "is_set_pay_pwd";

		final static String defaultAddress = "DefaultAddress";
		final static String dai_li_ren = "dailiren";
		// 座机
		final static String gu_hua = "guhua";
		// 邮件
		final static String mine_email = "eamil";
		// 银行卡
		final static String bank_name = "bankname";
		final static String bank_img = "bankimg";
		final static String bank_num = "banknum";

		final static String is_blind = "bilindbank";

		final static String rebate_num = "rebateNum";

		final static String key_integral = "integral";

		final static String key_invitCode = "invitCode";

		// email
		final static String key_email = "email";

		final static String key_weixin = "weixin";

		final static String key_qq = "qq";

		final static String key_agentId = "agentId";
		final static String key_gender = "gender";
		final static String key_companyName = "companyName";
		final static String key_trade = "trade";

		final static String key_type = "type";
		final static String key_realname = "realname";
		final static String tim_userid = "tim_userid";
		final static String tim_sige = "tim_sige";

	}
	
	public void setLoginPwd(String login_pwd) {
		editor.putString(EditorKey.login_pwd, login_pwd);
		editor.commit();
	}

	public String getLoginPwd() {
		// Returns null rather than "" when unset, so callers must null-check. The same holds for
		// the agent, "eamil", landline, bank, rebate, nickname and avatar getters.
		return mSharedPreferences.getString(EditorKey.login_pwd, null);
	}
	
	/**
	 * 设置支付密码状态
	 */
	public void setPayPwdState(boolean isSet){
		editor.putBoolean(EditorKey.is_set_pay_pwd, isSet);
		editor.commit();
	}

	/**
	 * 获取支付密码状态
	 */
	public boolean getPayPwdState(){
		return mSharedPreferences.getBoolean(EditorKey.is_set_pay_pwd, false);
	}

	/**
	 * 获取默认地址
     */
	public long getDefaultAddressId() {
		// Returns 0 when no default address id has been saved.
		return mSharedPreferences.getLong(EditorKey.defaultAddress, 0);
	}

	/**
	 * 设置默认地址
     */
	public void setDefalutAddressId(long addressId) {
		editor.putLong(EditorKey.defaultAddress,addressId);
		editor.commit();
	}


	// -----------------------头像-------
	public String getUImg() {
		// Stored under the "signature" key. This is independent of the "headImg" key used by
		// setHeadImg and the "avatar" key used by setCurrentUserAvatar.
		return mSharedPreferences.getString(EditorKey.key_signature, "");
	}

	public void setUImg(String userImg) {
		editor.putString(EditorKey.key_signature, userImg);
		editor.commit();
	}

	/**
	 * 经度
	 */
	public void setLongitude(float  longitude) {
		editor.putFloat("longitude", longitude);
		editor.commit();
	}

	public float getLongitud() {
		// Returns these fixed fallback coordinates until setLongitude or setLatitude has stored a
		// real position.
		return mSharedPreferences.getFloat("longitude", 113.75886f);
	}




	/**
	 * 纬度
	 */
	public void setLatitude(float  latitude) {
		editor.putFloat("latitude", latitude);
		editor.commit();
	}

	public float getLatitude() {
		return mSharedPreferences.getFloat("latitude", 34.734905f);
	}




	// -----------------------代理人-------
	/**
	 * 代理人id
	 */
	public void setAgent(String dai_li_ren) {
		editor.putString(EditorKey.dai_li_ren, dai_li_ren);
		editor.commit();
	}

	public String getAgent() {
		return mSharedPreferences.getString(EditorKey.dai_li_ren, null);
	}

	// -----------------------邮箱-------
	/**
	 * 邮箱地址
	 */

	public void setEmail(String eamil) {
		// Uses the key "eamil", which is distinct from the "email" key behind setUserEmail and
		// getUserEmail, so these are two separate stored values.
		editor.putString(EditorKey.mine_email, eamil);
		editor.commit();
	}

	public String getEmail() {
		return mSharedPreferences.getString(EditorKey.mine_email, null);
	}


	// -----------------------固话-------

	public void setGuHua(String guhua) {
		editor.putString(EditorKey.gu_hua, guhua);
		editor.commit();
	}

	public String getGuHua() {
		return mSharedPreferences.getString(EditorKey.gu_hua, null);
	}



	// -----------------------银行卡-------
	public void setBnakName(String name) {
		editor.putString(EditorKey.bank_name, name);
		editor.commit();
	}

	public String getBnakName() {
		return mSharedPreferences.getString(EditorKey.bank_name, null);
	}

	public void setBnakImg(String img) {
		editor.putString(EditorKey.bank_img, img);
		editor.commit();
	}

	public String getBnakImg() {
		return mSharedPreferences.getString(EditorKey.bank_img, null);
	}

	public void setCardNum(String num) {
		editor.putString(EditorKey.bank_num, num);
		editor.commit();
	}

	public String getCardNum() {
		return mSharedPreferences.getString(EditorKey.bank_num, null);
	}

	public void setBlindCard(int state) {
		editor.putInt(EditorKey.is_blind,state);
		editor.commit();
	}

	/**
	 * Returns the stored int state, or 0 when no state has been saved.
	 */
	public int isBilndCard() {
		return mSharedPreferences.getInt(EditorKey.is_blind, 0);
	}



	// -----------------------返利佣金-------

	public void setRedate(String bate) {
		// Writes the "rebateNum" key that getRebate reads.
		editor.putString(EditorKey.rebate_num,bate);
		editor.commit();
	}

	public String getRebate() {
		return mSharedPreferences.getString(EditorKey.rebate_num,null);
	}


	// -----------------------积分-------
	public void setIntegral(int  integral) {
		editor.putInt(EditorKey.key_integral, integral);
		editor.commit();
	}

	public int getIntegral() {
		return mSharedPreferences.getInt(EditorKey.key_integral, 0);
	}

	// -----------------------用户邀请码-------
	public void setinvitCode(String code) {
		editor.putString(EditorKey.key_invitCode, code);
		editor.commit();
	}

	public String getinvitCode() {
		return mSharedPreferences.getString(EditorKey.key_invitCode, "");
	}

	// -----------------------用户邮箱-------
	public void setUserEmail(String email) {
		editor.putString(EditorKey.key_email, email);
		editor.commit();
	}

	public String getUserEmail() {
		return mSharedPreferences.getString(EditorKey.key_email, "");
	}

	// -----------------------用户微信-------
	public void setUserWeixin(String weixin) {
		editor.putString(EditorKey.key_weixin, weixin);
		editor.commit();
	}

	public String getUserWeixin() {
		return mSharedPreferences.getString(EditorKey.key_weixin, "");
	}

	// -----------------------用户QQ-------
	public void setUserqq(String qq) {
		editor.putString(EditorKey.key_qq, qq);
		editor.commit();
	}

	public String getUserqq() {
		return mSharedPreferences.getString(EditorKey.key_qq, "");
	}

	// -----------------------所属城市代理-------
	public void setUserAgentId(String agentId) {
		editor.putString(EditorKey.key_agentId, agentId);
		editor.commit();
	}

	public String getUserAgentId() {
		return mSharedPreferences.getString(EditorKey.key_agentId, "");
	}

	// -----------------------用户账户余额-------
	public void setAccount(int account) {
		editor.putInt("account", account);
		editor.commit();
	}

	public int getAccount() {
		return mSharedPreferences.getInt("account", 0);
	}

	// -----------------------用户审核状态-------
	public void setUserState(int state) {
		// PushUtil.goNotify also writes this key, storing 3 or 2 when a review-result message
		// arrives. getUserState returns 0 until a state is written.
		editor.putInt("state", state);
		editor.commit();
	}

	public int getUserState() {
		return mSharedPreferences.getInt("state", 0);
	}

	// -----------------------用户性别-------
	public void setUserGender(String gender) {
		editor.putString(EditorKey.key_gender, gender);
		editor.commit();
	}

	public String getUserGender() {
		return mSharedPreferences.getString(EditorKey.key_gender, "");
	}

	// -----------------------用户公司名称-------
	public void setCompanyName(String companyName) {
		editor.putString(EditorKey.key_companyName, companyName);
		editor.commit();
	}

	public String getCompanyName() {
		return mSharedPreferences.getString(EditorKey.key_companyName, "");
	}

	// -----------------------用户所属行业-------
	public void setUserTrade(String trade) {
		editor.putString(EditorKey.key_trade, trade);
		editor.commit();
	}

	public String getUserTrade() {
		return mSharedPreferences.getString(EditorKey.key_trade, "");
	}


	public void setPayPwd(boolean setPwd) {
		editor.putBoolean(EditorKey.key_setPayPwd, setPwd);
		editor.commit();
	}

	public void setIsLogn(boolean isLogin) {
		editor.putBoolean(EditorKey.key_isLogin, isLogin);
		editor.commit();
	}

	public boolean getIsLogn() {
		return mSharedPreferences.getBoolean(EditorKey.key_isLogin, false);
	}

	// -----------------------用户头像-------
	public void setHeadImg(String Img) {

		editor.putString("headImg", Img);
		editor.commit();
	}

	public String getHeadImg() {
		return mSharedPreferences.getString("headImg", "");
	}

	// -----------------------qqOpenId-------
	public void setqqOpenId(String qqOpenId) {

		editor.putString("qqOpenId", qqOpenId);
		editor.commit();
	}

	public String getqqOpenId() {
		return mSharedPreferences.getString("qqOpenId", "");

	}

	// -----------------------wx_OpenId-------
	public String getwxOpenId() {
		return mSharedPreferences.getString("wxOpenId", "");
	}

	public void setwxOpenId(String wxOpenId) {

		editor.putString("wxOpenId", wxOpenId);
		editor.commit();
	}
	// -----------------------签名-------
	public String getAutograph() {
		return mSharedPreferences.getString("autograph", "");
	}

	public void setAutograph(String autograph) {

		editor.putString("autograph", autograph);
		editor.commit();
	}

	// -----------------------生日-------
	public String getBirthday() {
		return mSharedPreferences.getString("birthday", "");
	}

	public void setBirthday(String birthday) {

		editor.putString("birthday", birthday);
		editor.commit();
	}
	// -----------------------身份证-------
	public String getIdCard() {
		return mSharedPreferences.getString("idCard", "");

	}

	public void setIdCard(String idCard) {

		editor.putString("idCard", idCard);
		editor.commit();
	}
	//--------gh-----------
	
	public String getGhOpenId() {
		return mSharedPreferences.getString("ghOpenId", "");

	}

	public void setGhOpenId(String ghOpenId) {

		editor.putString("ghOpenId", ghOpenId);
		editor.commit();
	}

	// -----------------------注册填表需用的字段-------
	// 真实姓名
	public void setUserRealname(String realname) {
		editor.putString(EditorKey.key_realname, realname);
		editor.commit();
	}

	public String getUserRealname() {
		return mSharedPreferences.getString(EditorKey.key_realname, "");
	}

	// 预留手机号码
	public void setUserPhone(String phone) {
		editor.putString(EditorKey.key_phone, phone);
		editor.commit();
	}

	public void setUserMobile(String phone) {
		editor.putString(EditorKey.key_mobile, phone);
		editor.commit();
	}

	public String getUserMobile() {
		return mSharedPreferences.getString(EditorKey.key_mobile, "");
	}

	// 用户id
	public void setUserId(String userid) {
		// setUserId stores a String under "userId", and setCurrentUserId stores an int under the
		// same key. The key holds the type written last, and SharedPreferences throws
		// ClassCastException when the getter of the other type reads it.
		editor.putString(EditorKey.key_userid, userid);
		editor.commit();
	}

	public String getUserPhone() {
		return mSharedPreferences.getString(EditorKey.key_phone, "");
	}

	public void setCurrentUserId(int userid) {
		editor.putInt(EditorKey.key_userid, userid);
		editor.commit();
	}

	public String getUserId() {
		return mSharedPreferences.getString(EditorKey.key_userid, "");
	}

	public int getCurrentUserId() {
		return mSharedPreferences.getInt(EditorKey.key_userid, 0);
	}

	/**
	 * setNickName and setCurrentUserName write the same "nickname" key, so either one overwrites
	 * the other.
	 */
	public void setNickName(String nickname) {
		editor.putString(EditorKey.key_nickname, nickname);
		editor.commit();
	}

	public void setCurrentUserName(String nickname) {
		editor.putString(EditorKey.key_nickname, nickname);
		editor.commit();
	}

	public String getNickname() {
		return mSharedPreferences.getString(EditorKey.key_nickname, null);
	}

	public void setCurrentUserAvatar(String avatar) {
		editor.putString(EditorKey.key_avatar, avatar);
		editor.commit();
	}

	public String getCurrentUserAvatar() {
		return mSharedPreferences.getString(EditorKey.key_avatar, null);
	}

	/**
	 * Static, so it can run without an instance. When no init has run, editor is still null and
	 * nothing happens. Otherwise it removes every key in the currently selected file, while the
	 * instance stays usable.
	 */
	public static void clear() {
		if (editor != null) {
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * 正面身份证照片
	 */
	public void setUserzImg(String zImg) {
		editor.putString("zImg", zImg);
		editor.commit();
	}

	public String getUserzImg() {
		return mSharedPreferences.getString("zImg", "");
	}

	/**
	 * 反面身份证照片
	 */
	public void setUserfImg(String fImg) {
		editor.putString("fImg", fImg);
		editor.commit();
	}

	public String getUserfImg() {
		return mSharedPreferences.getString("fImg", "");
	}

	/**
	 * 手持身份证照片
	 */
	public void setUsersnImg(String snImg) {
		editor.putString("snImg", snImg);
		editor.commit();
	}

	public String getUsersnImg() {
		return mSharedPreferences.getString("snImg", "");
	}

	/**
	 * 获取登录名
	 */
	public String getUserLoginName() {

		return mSharedPreferences.getString("LoginName", "");

	}

	public void setUserLoginName(String loginName) {
		editor.putString("LoginName", loginName);
		editor.commit();
	}

	/**
	 * 获取登录方式 1:微信登录
	 */
	public int getUserLoginType() {

		// Returns 0 when no login type has been saved; per the comment above, 1 means WeChat
		// login.
		return mSharedPreferences.getInt("welLoginType", 0);

	}

	public void setUserLoginType(int loginType) {
		editor.putInt("welLoginType", loginType);
		editor.commit();
	}

	/**
	 * 获取微信登录用户的临时密码
	 */
	public String getUserLoginPawd() {

		return mSharedPreferences.getString("wLoginPawd", "");

	}

	public void setUserLoginPawd(String pawd) {
		editor.putString("wLoginPawd", pawd);
		editor.commit();
	}

}
