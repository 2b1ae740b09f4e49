/*
 * Splash screen that waits two seconds and then opens either the guide screen or the main screen,
 * while silently repeating the last saved login in the background. onCreate reads the saved login
 * type and credentials from PreferenceManager, picks one of three HTTP login routines, and each
 * one, on success, saves the returned user profile and then signs in to the TIM instant-messaging
 * service through loginTim. Every failure path clears the same set of saved profile fields and
 * sets the logged-in flag to false. The login requests are asynchronous and do not hold up the
 * delayed navigation, so the next screen may open before they finish.
 */
package com.zenvenor.oddjobs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.bean.UserBean;
import com.zenvenor.oddjobs.bean.UserInfo;
import com.zenvenor.oddjobs.constant.Constant;
import com.zenvenor.oddjobs.utils.AACom;
import com.zenvenor.oddjobs.utils.AADate;
import com.zenvenor.oddjobs.utils.AAMethod1;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import com.zenvenor.oddjobs.utils.Tools;
import com.zenvenor.oddjobs.utils.Xutils;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendAllowType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class WelcomActivity extends Activity {
    /**
     * Copied from preferences in onCreate only when the logged-in flag is set; otherwise they keep
     * their defaults (null and 0.0) and no login request reads them.
     */
    String username;
    String passwordd;
    float longitude;
    float latitude;
    private PreferenceManager sp;
    /**
     * Static, so one handler serves every instance of this screen; onKeyDown cancels the pending
     * start runnable through it.
     */
    private static Handler handler = new Handler() {
    };
    /**
     * Built in onCreate and posted with a delay; onKeyDown passes this same reference to
     * removeCallbacks, so it must stay the object that was posted.
     */
    Runnable mStart = null;
    String lastVersionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        sp = PreferenceManager.getInstance();
        // The automatic re-login runs only when an earlier session left the logged-in flag set; a
        // login type outside 0 to 3 sends no request.
        if (sp.getIsLogn()){
            username=sp.getUserLoginName();
            passwordd=sp.getUserLoginPawd();
            longitude=sp.getLongitud();
            latitude=sp.getLatitude();
            // Type 0 is phone and password; types 1 and 2 reuse the saved login name as the open
            // id and the saved password as the nickname, matching how ThreeLogin stores them on
            // success; type 3 is the name/passwd login.
            if (sp.getUserLoginType()==0){
                userNameLogin();
            }else if (sp.getUserLoginType()==1){
                ThreeLogin(username, passwordd, 1);
            }
            else if (sp.getUserLoginType()==2){
                ThreeLogin(username, passwordd, 2);
            }
            else if (sp.getUserLoginType()==3){
                appuserLogingh();
            }
        }
        // Decides where the app goes after the splash, whatever the state of the background login
        // at that moment.
        mStart = new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                //最新版本号
                String versionCodeNew = AAMethod1.getVersionCode(WelcomActivity.this);
                // The stored version is kept in its own private preferences file, separate from
                // PreferenceManager's data.
                SharedPreferences prefs = getSharedPreferences("first_pref", MODE_PRIVATE);
                //保存的版本号
                lastVersionCode = prefs.getString("lastVersionCode", "");
                boolean isFirstIn = prefs.getBoolean("is_first_in", false);
                // On a first install the stored value is the default empty string, so this branch
                // runs and the guide screen opens. The same happens after every update that
                // changes the version code, and the new code is saved so later launches go to
                // MainActivity.
                if (!versionCodeNew.equals(lastVersionCode)) {
                    Intent it = new Intent();
                    it.setClass(WelcomActivity.this, AppGuideActivity.class);
                    lastVersionCode = versionCodeNew;
                    //保存当前版本号
                    prefs.edit().putString("lastVersionCode", lastVersionCode).commit();
                    startActivity(it);
                    finish();
                } else {
                    // Same version as last time, so the guide is skipped.
                    Intent it = new Intent();
                    it.setClass(WelcomActivity.this, MainActivity.class);
                    startActivity(it);
                    finish();
                }
            }
        };
        // Two seconds (2 * 1000 ms) before navigation; onKeyDown can still cancel it during this
        // window.
        handler.postDelayed(mStart, 2 * 1000);
    }

    //保存文件
    public static void saveBitmapToFile(Bitmap bitmap, String url) {
        try {
            // Any existing file at this path is deleted first, so the output always starts from an
            // empty file.
            File file = new File(url);

            if (file.exists()) {
                file.delete();
            }
            // Creating the stream throws if the parent directory is missing; the outer catch then
            // only prints the stack trace, and the bitmap is not recycled.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                //把位图的压缩信息写入到一个指定的输出流中
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos)) {
                    //保存完毕刷新输出流
                    fos.flush();
                }
            } finally {
                fos.close();
            }
            // The bitmap is recycled after writing, so the caller must not draw or reuse it after
            // this call.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*********
     * 监听返回键*
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during the splash removes the delayed runnable before finishing, so no guide or
        // main screen opens afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.removeCallbacks(mStart);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /*****
     * 1.IM登录
     *****/
	private void loginTim(String name, String sigen) {
		// name is the TIM identifier and sigen is the signature from the login response; both come
		// from the server's user object.
		TIMUser user = new TIMUser();
		user.setIdentifier(name);
		// The numeric argument is passed to the TIM SDK unchanged, together with the user and
		// signature; the result comes back only through the callback.
		TIMManager.getInstance().login(1400030210, user, sigen,
				new TIMCallBack() {// 发起登录请求
					@Override
					public void onSuccess() {
						Log.e(TAG, "login succ");

						// After a successful login the friend-request policy is set to allow
						// anyone; if that call fails, the whole saved session is cleared as if the
						// login itself had failed.
						TIMFriendshipManager.getInstance().setAllowType(
								TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY,
								new TIMCallBack() {
									@Override
									public void onError(int code, String desc) {
										// This reset leaves the saved login name, password and
										// type in place, so only the cleared logged-in flag stops
										// onCreate from trying again on the next launch.
										sp.setIsLogn(false);
										sp.setUserId("");
										sp.setHeadImg("");
										sp.setNickName("");
										sp.setUserPhone("");
										sp.setqqOpenId("");
										sp.setwxOpenId("");
										sp.setUserGender("");
										sp.setAutograph("");
										sp.setBirthday("");
										sp.setIdCard("");
										sp.setGhOpenId("");
										sp.setUserRealname("");
										sp.setUserState(0);
										sp.setAccount(0);
										sp.setuserType("");
										sp.setTim_sige("");
										sp.setTim_userid("");

										Log.e(TAG, "setAllowType failed: "
												+ code + " desc");
									}

									@Override
									public void onSuccess() {

										Log.e(TAG, "setAllowType succ");
									}
								});

					}

					@Override
					public void onError(int code, String desc) {
						// Same reset as the other failure paths, used when the TIM login itself
						// fails.
						sp.setIsLogn(false);
						sp.setUserId("");
						sp.setHeadImg("");
						sp.setNickName("");
						sp.setUserPhone("");
						sp.setqqOpenId("");
						sp.setwxOpenId("");
						sp.setUserGender("");
						sp.setAutograph("");
						sp.setBirthday("");
						sp.setIdCard("");
						sp.setGhOpenId("");
						sp.setUserRealname("");
						sp.setUserState(0);
						sp.setAccount(0);
						sp.setuserType("");
						sp.setTim_sige("");
						sp.setTim_userid("");
						Log.d("LoginActivity", "login failed. code: " + code
								+ " errmsg: " + desc);
					}
				});
	}

    /*****
     * 2.设置用户信息*
     *******/
    private String TAG = "WelcomActivity";

    private void settingUserInfo() {
        // Sends age and constellation as two separate custom profile fields; both calls ignore
        // their results, so a failure is not reported or retried.
        TIMFriendshipManager.getInstance().setCustomInfo(
                "Tag_Profile_Custom_Age", getAge(), new TIMCallBack() {
                    @Override
                    public void onError(int arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
        TIMFriendshipManager.getInstance().setCustomInfo(
                "Tag_Profile_Custom_Xingzuo", getXingZuo(), new TIMCallBack() {
                    @Override
                    public void onError(int arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });

    }

    // 得到星座
    private byte[] getXingZuo() {
        String xingzuo = "未设置";
        byte[] c;
        // The constellation is derived from the saved birthday, which is converted by
        // AADate.getStrFroDateYmd and then passed to Tools.getConstellations; with no birthday the
        // placeholder text is sent.
        if (!TextUtils.isEmpty(sp.getBirthday())) {
            xingzuo = Tools.getConstellations(AADate
                    .getStrFroDateYmd(sp.getBirthday()));
            // getBytes uses the platform default charset, which is UTF-8 on Android, so the text
            // is sent as UTF-8 bytes.
            c = xingzuo.getBytes();
        } else {
            c = "未设置".getBytes();
        }
        return c;
    }

    /*****
     * 3.得到年龄*
     ****/
    private byte[] getAge() {

        byte[] age;
        // The age is computed the same way as the constellation, from the converted birthday by
        // Tools.getAge; an empty birthday gives the text "0" as bytes.
        if (!TextUtils.isEmpty(sp.getBirthday())) {
            String ageText = Tools.getAge(AADate.getStrFroDateYmd(sp.getBirthday()));
            age = ageText.getBytes();
        } else {
            age = "0".getBytes();
        }

        return age;
    }

/*
输入用户名密码登录
 */

    private void userNameLogin() {
        // The request carries the saved phone and password plus the saved coordinates;
        // Tools.signData returns the map that is actually posted.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", username);
        map.put("password", passwordd);
        map.put("longitude", longitude);
        map.put("latitude", latitude);

        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.phone_Login_URL, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    final int ret = jsonObject.optInt("ret");
                    final String msg = jsonObject.optString("msg");

                    // Only ret == 1 counts as success; any other value, including a missing ret
                    // (optInt gives 0), clears the session.
                    if (ret == 1) {

                        // The same response string is parsed a second time with Gson to get the
                        // user object; a missing data or user object would throw here, and this
                        // catch block does not handle that.
                        UserBean userBean = AACom.getGson().fromJson(result, UserBean.class);
                        final UserInfo user = userBean.getData().getUser();

                        // The login name, password and type are not saved again here, because they
                        // were read from preferences in onCreate.
                        sp.setIsLogn(true);
                        sp.setUserId(user.getId());
                        sp.setHeadImg(user.getHeadImg());
                        sp.setNickName(user.getNikename());
                        sp.setUserPhone(user.getPhone());
                        sp.setqqOpenId(user.getQqOpenId());
                        sp.setwxOpenId(user.getWxOpenId());
                        sp.setUserGender(user.getSex());
                        sp.setAutograph(user.getAutograph());
                        sp.setBirthday(user.getBirthday());
                        sp.setIdCard(user.getIdCard());
                        sp.setGhOpenId(user.getGhOpenId());
                        sp.setUserRealname(user.getName());
                        sp.setUserState(user.getState());
                        sp.setAccount(user.getAccount());
                        sp.setuserType(user.getUserType());

                        sp.setTim_sige(user.getTim_sige());
                        sp.setTim_userid(user.getTim_userid());
                        // TIM login starts only after the signature and user id have been saved,
                        // so a later failure callback can still clear them.
                        loginTim(user.getTim_userid(),user.getTim_sige());
                    } else {
                        // A rejected login wipes the saved profile and clears the logged-in flag,
                        // so the next launch does not try again.
                        sp.setIsLogn(false);
                        sp.setUserId( "");
                        sp.setHeadImg( "");
                        sp.setNickName( "");
                        sp.setUserPhone("");
                        sp.setqqOpenId("");
                        sp.setwxOpenId( "");
                        sp.setUserGender("");
                        sp.setAutograph( "");
                        sp.setBirthday("");
                        sp.setIdCard("");
                        sp.setGhOpenId( "");
                        sp.setUserRealname("");
                        sp.setUserState(0);
                        sp.setAccount(0);
                        sp.setuserType("");
                        sp.setTim_sige("");
                        sp.setTim_userid("");
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged and leaves every saved value
                    // unchanged, including the logged-in flag.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network or server error is treated like a rejected login and clears the saved
                // session.
                sp.setIsLogn(false);
                sp.setUserId( "");
                sp.setHeadImg( "");
                sp.setNickName( "");
                sp.setUserPhone("");
                sp.setqqOpenId("");
                sp.setwxOpenId( "");
                sp.setUserGender("");
                sp.setAutograph( "");
                sp.setBirthday("");
                sp.setIdCard("");
                sp.setGhOpenId( "");
                sp.setUserRealname("");
                sp.setUserState(0);
                sp.setAccount(0);
                sp.setuserType("");
                sp.setTim_sige("");
                sp.setTim_userid("");
            }

            // A cancelled request changes nothing in preferences.
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }
    /*
三方登录
 */

    private void ThreeLogin(String id, String nikename, int type) {

        Map<String, Object> map = new HashMap<>();
        // Type 1 sends the id as qqOpenId and type 2 as wxOpenId; any other type sends neither
        // key, only the nickname and coordinates, and both types post to the same URL.
        if (type==1){
            map.put("qqOpenId", id);
        }else if (type==2){
            map.put("wxOpenId", id);
        }
        map.put("nikename", nikename);
        map.put("longitude", longitude);
        map.put("latitude", latitude);

        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.QQlogin, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    final int ret = jsonObject.optInt("ret");
                    final String msg = jsonObject.optString("msg");

                    if (ret == 1) {
                        UserBean userBean = AACom.getGson().fromJson(result, UserBean.class);
                        final UserInfo user = userBean.getData().getUser();

                        // Saves id and nikename as the login name and password, plus the type, so
                        // onCreate can replay the same call on the next launch.
                        sp.setUserLoginName(id);
                        sp.setUserLoginPawd(nikename);
                        sp.setUserLoginType(type);
                        sp.setIsLogn(true);
                        sp.setUserId(user.getId());
                        sp.setHeadImg(user.getHeadImg());
                        sp.setNickName(user.getNikename());
                        sp.setUserPhone(user.getPhone());
                        sp.setqqOpenId(user.getQqOpenId());
                        sp.setwxOpenId(user.getWxOpenId());
                        sp.setUserGender(user.getSex());
                        sp.setAutograph(user.getAutograph());
                        sp.setBirthday(user.getBirthday());
                        sp.setIdCard(user.getIdCard());
                        sp.setGhOpenId(user.getGhOpenId());
                        sp.setUserRealname(user.getName());
                        sp.setUserState(user.getState());
                        sp.setAccount(user.getAccount());
                        sp.setuserType(user.getUserType());

                        sp.setTim_sige(user.getTim_sige());
                        sp.setTim_userid(user.getTim_userid());
                        // Like the other logins, the TIM sign-in uses the id and signature
                        // returned by the server, not the open id.
                        loginTim(user.getTim_userid(),user.getTim_sige());

                    } else {
                        // The failure reset leaves the login name and type just written on an
                        // earlier success, but the cleared flag stops the replay.
                        sp.setIsLogn(false);
                        sp.setUserId( "");
                        sp.setHeadImg( "");
                        sp.setNickName( "");
                        sp.setUserPhone("");
                        sp.setqqOpenId("");
                        sp.setwxOpenId( "");
                        sp.setUserGender("");
                        sp.setAutograph( "");
                        sp.setBirthday("");
                        sp.setIdCard("");
                        sp.setGhOpenId( "");
                        sp.setUserRealname("");
                        sp.setUserState(0);
                        sp.setAccount(0);
                        sp.setuserType("");
                        sp.setTim_sige("");
                        sp.setTim_userid("");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network error clears the session the same way as ret != 1.
                sp.setIsLogn(false);
                sp.setUserId( "");
                sp.setHeadImg( "");
                sp.setNickName( "");
                sp.setUserPhone("");
                sp.setqqOpenId("");
                sp.setwxOpenId( "");
                sp.setUserGender("");
                sp.setAutograph( "");
                sp.setBirthday("");
                sp.setIdCard("");
                sp.setGhOpenId( "");
                sp.setUserRealname("");
                sp.setUserState(0);
                sp.setAccount(0);
                sp.setuserType("");
                sp.setTim_sige("");
                sp.setTim_userid("");

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
   /*
公众号登陆
 */
    private void appuserLogingh() {
        Map<String, Object> map = new HashMap<>();
        // This login sends the saved credentials under the keys name and passwd instead of phone
        // and password.
        map.put("name", username);
        map.put("passwd", passwordd);
        map.put("longitude", longitude);
        map.put("latitude", latitude);

        Map<String, Object> flitmap = Tools.signData(map);
        Xutils.Post(Constant.Url.appuserLogingh, flitmap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    final int ret = jsonObject.optInt("ret");
                    final String msg = jsonObject.optString("msg");

                    if (ret == 1) {
                        UserBean userBean = AACom.getGson().fromJson(result, UserBean.class);
                        final UserInfo user = userBean.getData().getUser();

                        // On success the type is fixed at 3, so onCreate chooses this routine
                        // again next time.
                        sp.setIsLogn(true);
                        sp.setUserLoginName(username);
                        sp.setUserLoginPawd(passwordd);
                        sp.setUserLoginType(3);
                        sp.setUserId(user.getId());
                        sp.setHeadImg(user.getHeadImg());
                        sp.setNickName(user.getNikename());
                        sp.setUserPhone(user.getPhone());
                        sp.setqqOpenId(user.getQqOpenId());
                        sp.setwxOpenId(user.getWxOpenId());
                        sp.setUserGender(user.getSex());
                        sp.setAutograph(user.getAutograph());
                        sp.setBirthday(user.getBirthday());
                        sp.setIdCard(user.getIdCard());
                        sp.setGhOpenId(user.getGhOpenId());
                        sp.setUserRealname(user.getName());
                        sp.setUserState(user.getState());
                        sp.setAccount(user.getAccount());
                        sp.setuserType(user.getUserType());

                        sp.setTim_userid(user.getTim_userid());
                        sp.setTim_sige(user.getTim_sige());
                        // The name and password are also saved in a second pair of preference
                        // fields that the failure resets never clear.
                        sp.setGHpasswd(passwordd);
                        sp.setGHpname(username);
                        loginTim(user.getTim_userid(), user.getTim_sige());
                    } else {
                        // Rejected credentials clear the shared profile fields but not the fields
                        // written by setGHpasswd and setGHpname.
                        sp.setIsLogn(false);
                        sp.setUserId( "");
                        sp.setHeadImg( "");
                        sp.setNickName( "");
                        sp.setUserPhone("");
                        sp.setqqOpenId("");
                        sp.setwxOpenId( "");
                        sp.setUserGender("");
                        sp.setAutograph( "");
                        sp.setBirthday("");
                        sp.setIdCard("");
                        sp.setGhOpenId( "");
                        sp.setUserRealname("");
                        sp.setUserState(0);
                        sp.setAccount(0);
                        sp.setuserType("");
                        sp.setTim_sige("");
                        sp.setTim_userid("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network failure clears the session in the same way as a rejected login.
                sp.setIsLogn(false);
                sp.setUserId( "");
                sp.setHeadImg( "");
                sp.setNickName( "");
                sp.setUserPhone("");
                sp.setqqOpenId("");
                sp.setwxOpenId( "");
                sp.setUserGender("");
                sp.setAutograph( "");
                sp.setBirthday("");
                sp.setIdCard("");
                sp.setGhOpenId( "");
                sp.setUserRealname("");
                sp.setUserState(0);
                sp.setAccount(0);
                sp.setuserType("");
                sp.setTim_sige("");
                sp.setTim_userid("");


            }

            // Cancellation and completion need no handling, because every state change happens in
            // onSuccess or onError.
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
