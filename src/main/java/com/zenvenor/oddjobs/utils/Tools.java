/*
 * Shared helpers used across screens: request signing, date and age arithmetic, popup and dialog
 * creation, fixed option lists for filters, and loading province data. Static fields hold
 * process-wide state: the popup currently shown, the home tab lists and the province list, which
 * initProvinceDatas fills from assets through SL_AppJsonFileReader and the shared Gson in AACom.
 * The map signData returns can be passed to Xutils.Post, which like the signature skips null
 * values and sends File values as upload parts.
 */
package com.zenvenor.oddjobs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.zenvenor.oddjobs.bean.ProvinceModel;
import com.zenvenor.oddjobs.bean.TradeAttention;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 公共工具：接口签名、日期/年龄/星座、弹窗、筛选项、省市区数据
 */
public class Tools {

    // 首页（打零工）显示的行业标签与其余行业
    public static List<TradeAttention> tabs = new ArrayList<>();
    /**
     * These lists are static and mutable, so a change made by one screen is what every other
     * reader sees.
     */
    public static List<TradeAttention> moretabs = new ArrayList<>();
    // 省市区数据（assets/address.json）
    public static List<ProvinceModel> provinceList = new ArrayList<>();

    // 签名用的密钥
    private static final String SIGN_KEY = "oddjobs";
    // 当前显示的弹窗
    private static PopupWindow popupWindow;

    /**
     * 给请求参数签名：返回新 Map，含原有参数，另加 "time"（秒级时间戳）和 "sign"。
     * sign = MD5(按 key 排序的 "k=v" 用 & 连接（不含 null 与文件参数，含 time）+ "&key=" + 密钥)，32 位小写
     */
    public static Map<String, Object> signData(Map<String, Object> map) {
        // The TreeMap copy sorts keys in natural String order and leaves the caller's map
        // unchanged; a "time" entry passed by the caller is overwritten.
        Map<String, Object> result = new TreeMap<>(map);
        result.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : result.entrySet()) {
            Object value = entry.getValue();
            // Nulls and File uploads are left out of the signed string, but File entries stay in
            // the returned map so they are still uploaded.
            if (value == null || value instanceof File) {
                continue;
            }
            // Each pair ends with '&', so the key suffix follows directly, e.g. {b=2, a=1} at time
            // T signs "a=1&b=2&time=T&key=" followed by SIGN_KEY; values are written with their
            // toString.
            sb.append(entry.getKey()).append('=').append(value).append('&');
        }
        sb.append("key=").append(SIGN_KEY);
        // "sign" is added after the loop, so it is not part of its own input unless the caller
        // already passed a "sign" entry, which is then signed and replaced.
        result.put("sign", md5(sb.toString()));
        return result;
    }

    private static String md5(String text) {
        try {
            // MD5 gives 16 bytes; each is masked to 0..255 and printed as two lowercase hex
            // digits, e.g. byte -1 becomes "ff", for 32 characters in total.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 must exist on every Java platform, so these checked exceptions are
            // rethrown unchecked rather than handled.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 毫秒时间戳按 pattern 格式化
     */
    public static String formatDate(long millis, String pattern) {
        // A new formatter per call, since one SimpleDateFormat must not be shared across threads;
        // the device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 由生日（yyyy-MM-dd）算周岁
     */
    public static String getAge(String birthday) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday);
            return getAge(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable birthday gives "0", the same result as a birthday later than today.
            return "0";
        }
    }

    /**
     * 由生日（秒级时间戳）算周岁
     */
    public static String getAge(long birthdaySeconds) {
        // Multiplying by 1000 happens in long arithmetic, so large second values do not overflow.
        return getAge(new Date(birthdaySeconds * 1000));
    }

    private static String getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // The year difference drops by one while this year's birthday has not yet come, e.g. a
        // difference of 24, same month, today's day 14 and birth day 15 gives 23.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birthday in the future gives a negative difference, which is clamped to 0.
        return String.valueOf(Math.max(age, 0));
    }

    /**
     * 由生日（yyyy-MM-dd）得星座
     */
    public static String getConstellations(String birthday) {
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
                "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        // 每月中换星座的日期
        int[] startDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        // Month and day come from the second and third "-" parts, so the string needs at least
        // three parts and a numeric month 1..12, otherwise this throws.
        String[] parts = birthday.split("-");
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2].trim());
        // A day before the month's boundary keeps the sign that began last month, otherwise the
        // one beginning this month: e.g. January 19 gives names[0], January 20 gives names[1], and
        // December 22 reaches names[12], the repeated first sign.
        return day < startDays[month - 1] ? names[month - 1] : names[month];
    }

    /**
     * 是否为手机号：1 开头，第二位 3-9，共 11 位数字
     */
    public static boolean isMobileNO(String mobile) {
        // The pattern covers the whole string, so surrounding spaces or a leading +86 make it
        // fail.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5 instead of 4.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 在 anchor 下方弹出 contentView，宽度铺满，高度随内容；点外部关闭
     */
    public static PopupWindow creatPopWindowSearch(Activity activity, View contentView, View anchor) {
        return creatPopWindowSearch(activity, contentView, anchor, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 在 anchor 下方弹出 contentView，高度为 height（为 0 时随内容）
     */
    public static PopupWindow creatPopWindowSearch(Activity activity, View contentView, View anchor, int height) {
        // Only one popup is tracked, so opening a new one first dismisses the previous one, which
        // would otherwise stay on screen with no reference left to close it.
        dismissPopWindow();
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height, true);
        // A background drawable, even a transparent one, is set because older platform versions
        // only dismiss on outside touch when the popup has a background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        // Showing is skipped for a finishing activity; the popup is still stored and returned,
        // just not shown.
        if (!activity.isFinishing()) {
            popupWindow.showAsDropDown(anchor);
        }
        return popupWindow;
    }

    /**
     * 关闭当前弹窗
     */
    public static void dismissPopWindow() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Cleared after dismissing so a later call does not try to dismiss it again.
            popupWindow = null;
        }
    }

    /**
     * 提示框：点“确定”向 handler 发 okWhat，点“取消”发 cancelWhat
     */
    public static AlertDialog createDialog(String msg, Context context, final Handler handler,
                                           final int okWhat, final int cancelWhat) {
        // Not cancelable, so back presses and outside taps do nothing and the dialog only closes
        // through one of its two buttons.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The message is queued on the handler, so the reaction runs after onClick
                        // returns, on the handler's thread.
                        handler.sendEmptyMessage(okWhat);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.sendEmptyMessage(cancelWhat);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * 学历
     */
    public static ArrayList<String> getXL() {
        // Every option list is built anew on each call, so a caller may change its copy without
        // affecting others.
        ArrayList<String> list = new ArrayList<>();
        list.add("初中及以下");
        list.add("高中");
        list.add("中专");
        list.add("大专");
        list.add("本科");
        list.add("硕士");
        list.add("博士");
        return list;
    }

    /**
     * 工作经验
     */
    public static ArrayList<String> getJL() {
        ArrayList<String> list = new ArrayList<>();
        list.add("应届生");
        list.add("1年以下");
        list.add("1-3年");
        list.add("3-5年");
        list.add("5-10年");
        list.add("10年以上");
        return list;
    }

    /**
     * 月薪
     */
    public static ArrayList<String> getXS() {
        ArrayList<String> list = new ArrayList<>();
        list.add("面议");
        list.add("2000以下");
        list.add("2000-3000");
        list.add("3000-5000");
        list.add("5000-8000");
        list.add("8000-10000");
        list.add("10000以上");
        return list;
    }

    /**
     * 公司规模（与 ScaleActivity 的选项一致）
     */
    public static ArrayList<String> getScaleList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("0-20人");
        list.add("20-99人");
        list.add("100-499人");
        list.add("500-999人");
        list.add("1000-9999人");
        list.add("10000人以上");
        return list;
    }

    /**
     * 从 assets/address.json 读取省市区数据到 provinceList
     */
    public static void initProvinceDatas(Context context) {
        String json = SL_AppJsonFileReader.getJson(context, "address.json");
        // A missing or unreadable asset leaves provinceList as it was.
        if (json == null) {
            return;
        }
        // The anonymous TypeToken subclass keeps the generic List<ProvinceModel> type, which a
        // plain class literal would lose to erasure.
        List<ProvinceModel> list = AACom.getGson().fromJson(json,
                new TypeToken<List<ProvinceModel>>() {
                }.getType());
        // Gson returns null for empty JSON text, in which case the previous list is kept.
        if (list != null) {
            provinceList = list;
        }
    }
}
