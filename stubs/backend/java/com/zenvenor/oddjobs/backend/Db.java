/*
 * Stand-in for the OddJobs backend server (test scope): the data the areas share, in memory —
 * users, the points ledger, system notices, service packages and what each user holds of them.
 */
package com.zenvenor.oddjobs.backend;

import com.tencent.TIMStandIn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class Db {

    /** IM sender of system notices (PushUtil names it 系统消息). */
    static final String SYSTEM_SENDER = "system_infomation";
    /** Keys of a user record that only the backend (or the user's own login answer) sees. */
    private static final String[] PRIVATE = {"password", "tim_sige", "lastTime", "idCard", "qqOpenId", "wxOpenId", "ghOpenId"};

    /** userId -> the user's fields as the app's UserInfo bean reads them, plus private keys. */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    /** Points ledger, oldest first: id, userId, amount (+/-), balance, remark, create_date. */
    public final List<Map<String, Object>> ledger = new ArrayList<>();
    /** System notices, oldest first: id, userId, content, create_date. */
    public final List<Map<String, Object>> notices = new ArrayList<>();
    /** Service packages on sale: id, type (1 recruitment, 2 local life), monthnum, money, num. */
    public final Map<String, Map<String, Object>> services = new LinkedHashMap<>();
    /** Packages users hold, one per user and type: id, userId, TYPE, lastnum, end_date. */
    public final List<Map<String, Object>> holdings = new ArrayList<>();
    /** Feedback texts: id, userId, phone, content, create_date. */
    public final List<Map<String, Object>> feedbacks = new ArrayList<>();
    /**
     * Points ratios as getUserAccount lists them: 0 publishing (points per yuan of a reward),
     * 1 recharge, 2 withdrawal (points per yuan withdrawn).
     */
    public final List<Map<String, Object>> ratios = new ArrayList<>();

    /** Company certification applications by userId (state 1 under review, 2 approved, 3 rejected). */
    final Map<String, Map<String, Object>> authens = new LinkedHashMap<>();
    /** Uploaded (and seeded) images by file name, served under /upload/. */
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Verification codes by phone + "#" + type (getCode): the SMS a test reads. */
    public final Map<String, String> codes = new LinkedHashMap<>();

    private final AtomicLong ids = new AtomicLong(1000);

    public Map<String, Object> user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The ratio at this index of the getUserAccount list (0 publishing, 2 withdrawal). */
    public double ratio(int index) {
        return ((Number) ratios.get(index).get("ratiovaleu")).doubleValue();
    }

    /** Points per yuan of a reward when paying with points (ratio 0). */
    public double publishRatio() {
        return ratio(0);
    }

    /** The user's approved company certification (industryId, name, scale, logoImg, ...), or null. */
    public Map<String, Object> company(String userId) {
        Map<String, Object> a = userId == null ? null : authens.get(userId);
        return a != null && Integer.valueOf(2).equals(a.get("state")) ? a : null;
    }

    /** Buys a service package with points (its money × the publishing ratio): the answer to send. */
    public Map<String, Object> buyService(String userId, String serviceId) {
        Map<String, Object> s = serviceId == null ? null : services.get(serviceId);
        if (s == null) return Backend.fail("服务包不存在");
        String type = ((Integer) s.get("type")) == 1 ? "求职招聘" : "本地生活";
        double points = ((Number) s.get("money")).doubleValue() * publishRatio();
        if (!spend(userId, points, "购买" + type + "服务包" + s.get("monthnum") + "个月")) return Backend.fail("积分不足");
        grantService(userId, serviceId);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("type", s.get("type"));
        d.put("lastnum", lastNum(userId, String.valueOf(s.get("type"))));
        return Backend.ok(d, "购买成功");
    }

    /** Takes points (rounded up) from the user's account; false and no change when short. */
    public boolean spend(String userId, double points, String note) {
        Map<String, Object> u = user(userId);
        long pts = (long) Math.ceil(points);
        if (u == null || balance(userId) < pts) return false;
        book(u, -pts, note);
        return true;
    }

    public void earn(String userId, double points, String note) {
        Map<String, Object> u = user(userId);
        if (u != null) book(u, (long) Math.floor(points), note);
    }

    public long balance(String userId) {
        Map<String, Object> u = user(userId);
        return u == null ? 0 : ((Number) u.get("account")).longValue();
    }

    /** A system notice: listed by oddjob_system_messsage and sent as an IM message. */
    public void notice(String userId, String text) {
        Map<String, Object> u = user(userId);
        if (u == null) return;
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", nextId());
        n.put("userId", userId);
        n.put("content", text);
        n.put("create_date", String.valueOf(System.currentTimeMillis()));
        notices.add(n);
        TIMStandIn.deliver(SYSTEM_SENDER, (String) u.get("tim_userid"), text);
    }

    /** Publications left for the user of this type ("1" recruitment, "2" local life). */
    public int lastNum(String userId, String type) {
        Map<String, Object> h = holding(userId, type);
        if (h == null || ((Number) h.get("end_date")).longValue() < System.currentTimeMillis()) return 0;
        return ((Number) h.get("lastnum")).intValue();
    }

    /** Uses one publication of the user's paid package of this type; false if none left. */
    public boolean useQuota(String userId, String type) {
        if (lastNum(userId, type) <= 0) return false;
        Map<String, Object> h = holding(userId, type);
        h.put("lastnum", ((Number) h.get("lastnum")).intValue() - 1);
        return true;
    }

    /** A paid service package: adds its count and extends the end date by its months. */
    public void grantService(String userId, String serviceId) {
        Map<String, Object> s = services.get(serviceId);
        if (s == null || user(userId) == null) return;
        String type = String.valueOf(s.get("type"));
        long now = System.currentTimeMillis();
        Map<String, Object> h = holding(userId, type);
        if (h == null) {
            h = new LinkedHashMap<>();
            h.put("id", nextId());
            h.put("userId", userId);
            h.put("TYPE", s.get("type"));
            h.put("lastnum", 0);
            h.put("end_date", now);
            holdings.add(h);
        }
        long end = ((Number) h.get("end_date")).longValue();
        int left = end < now ? 0 : ((Number) h.get("lastnum")).intValue();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Math.max(end, now));
        c.add(Calendar.MONTH, ((Number) s.get("monthnum")).intValue());
        h.put("lastnum", left + ((Number) s.get("num")).intValue());
        h.put("end_date", c.getTimeInMillis());
    }

    /** The user's fields without private keys, for embedding in answers. */
    public Map<String, Object> publicUser(String userId) {
        Map<String, Object> u = user(userId);
        if (u == null) return null;
        Map<String, Object> m = new LinkedHashMap<>(u);
        for (String k : PRIVATE) m.remove(k);
        return m;
    }

    /** The user as their own login answer carries it (with the IM signature). */
    Map<String, Object> ownUser(String userId) {
        Map<String, Object> m = new LinkedHashMap<>(user(userId));
        m.remove("password");
        m.remove("lastTime");
        return m;
    }

    Map<String, Object> userBy(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Map<String, Object> u : users.values()) {
            if (value.equals(u.get(key))) return u;
        }
        return null;
    }

    /** A new user with every field the app reads present (empty strings, not nulls). */
    Map<String, Object> newUser() {
        String id = nextId();
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", id);
        u.put("phone", "");
        u.put("nikename", "");
        u.put("headImg", "");
        u.put("head_img", "");
        u.put("sex", "");
        u.put("autograph", "");
        u.put("birthday", "");
        u.put("idCard", "");
        u.put("name", "");
        u.put("qqOpenId", "");
        u.put("wxOpenId", "");
        u.put("ghOpenId", "");
        u.put("state", 0);
        u.put("account", 0L);
        u.put("userType", "1");
        u.put("tim_userid", "u" + id);
        u.put("tim_sige", "");
        u.put("longitude", "");
        u.put("latitude", "");
        u.put("password", "");
        u.put("lastTime", System.currentTimeMillis());
        users.put(id, u);
        return u;
    }

    /** Creates or updates the user's IM account and profile and keeps the signature it gives. */
    void syncIm(Map<String, Object> u, String base) {
        String nick = (String) u.get("nikename");
        if (nick.isEmpty()) nick = (String) u.get("phone");
        String head = (String) u.get("headImg");
        String face = head.isEmpty() ? "" : base + "/upload/" + head;
        u.put("tim_sige", TIMStandIn.createAccount((String) u.get("tim_userid"), nick, face));
    }

    /** Keeps the coordinates as the app sent them (ignored when absent) and the time seen. */
    void touch(Map<String, Object> u, Req req) {
        String lng = req.p("longitude");
        String lat = req.p("latitude");
        if (lng != null && lat != null) {
            u.put("longitude", lng);
            u.put("latitude", lat);
        }
        u.put("lastTime", System.currentTimeMillis());
    }

    private void book(Map<String, Object> u, long pts, String note) {
        long balance = ((Number) u.get("account")).longValue() + pts;
        u.put("account", balance);
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", nextId());
        e.put("userId", u.get("id"));
        e.put("amount", pts);
        e.put("balance", balance);
        e.put("remark", note);
        e.put("create_date", System.currentTimeMillis());
        ledger.add(e);
    }

    private Map<String, Object> holding(String userId, String type) {
        for (Map<String, Object> h : holdings) {
            if (h.get("userId").equals(userId) && String.valueOf(h.get("TYPE")).equals(type)) return h;
        }
        return null;
    }

    void clear() {
        users.clear();
        ledger.clear();
        notices.clear();
        services.clear();
        holdings.clear();
        feedbacks.clear();
        ratios.clear();
        codes.clear();
        uploads.clear();
        authens.clear();
    }

    /** Fixed data: the service packages and the points ratios. */
    void seed() {
        service("1", 1, 1, 30, 10);
        service("2", 1, 3, 80, 30);
        service("3", 2, 1, 20, 10);
        service("4", 2, 3, 50, 30);
        ratio("1", "发布积分比例", 1);
        ratio("2", "充值积分比例", 1);
        ratio("3", "提现积分比例", 1.5);
    }

    private void service(String id, int type, int months, int money, int num) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", id);
        s.put("type", type);
        s.put("monthnum", months);
        s.put("money", money);
        s.put("num", num);
        services.put(id, s);
    }

    private void ratio(String id, String name, double value) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", id);
        r.put("name", name);
        r.put("ratiovaleu", value);
        ratios.add(r);
    }

    // ---- helpers shared by the areas ----

    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * A user as people lists show them (NearPerson, SearchFrend): public fields plus age and
     * xingzuo from the birthday ("" when none) and datepast since the user was last seen.
     */
    Map<String, Object> person(Map<String, Object> u) {
        Map<String, Object> p = new LinkedHashMap<>();
        for (String k : new String[]{"id", "nikename", "sex", "autograph", "head_img", "headImg", "userType", "tim_userid"}) {
            p.put(k, u.get(k));
        }
        String birthday = (String) u.get("birthday");
        if (birthday.isEmpty()) {
            p.put("age", "");
            p.put("xingzuo", "");
        } else {
            Calendar b = Calendar.getInstance();
            b.setTimeInMillis(Long.parseLong(birthday));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) age--;
            int m = b.get(Calendar.MONTH);
            p.put("age", Math.max(0, age));
            p.put("xingzuo", SIGNS[b.get(Calendar.DAY_OF_MONTH) < SIGN_START[m] ? m : m + 1]);
        }
        long minutes = (System.currentTimeMillis() - ((Number) u.get("lastTime")).longValue()) / 60000;
        p.put("datepast", minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前"
                : minutes < 1440 ? minutes / 60 + "小时前" : minutes / 1440 + "天前");
        return p;
    }

    /** The user's stored coordinates {lng, lat}, or null when none (or 0,0) were sent. */
    static double[] coords(Map<String, Object> u) {
        double lng = toDouble((String) u.get("longitude"), 0);
        double lat = toDouble((String) u.get("latitude"), 0);
        return lng == 0 && lat == 0 ? null : new double[]{lng, lat};
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Checks the code the caller sends against the one last sent to that phone for that type. */
    String badCode(Req req, String phone, String type) {
        String code = req.p("code", "checkNum");
        if (empty(code)) return "验证码不能为空";
        return code.equals(codes.get(phone + "#" + type)) ? null : "验证码错误";
    }

    /** One page of a list: list, page, pageSize, total, totalPage (at least 1). */
    static Map<String, Object> page(List<?> all, Req req, int defaultSize) {
        int page = Math.max(1, toInt(req.p("page"), 1));
        int size = Math.max(1, toInt(req.p("pageSize", "size"), defaultSize));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", new ArrayList<Object>(all.subList(from, to)));
        m.put("page", page);
        m.put("pageSize", size);
        m.put("total", all.size());
        m.put("totalPage", Math.max(1, (all.size() + size - 1) / size));
        return m;
    }

    static int toInt(String s, int def) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static double toDouble(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static final Map<String, byte[]> PNGS = new java.util.HashMap<>();

    /** A plain picture for seeded images: a colour shading to white at the right. */
    static byte[] png(int w, int h, int rgb) {
        String key = w + "x" + h + "#" + rgb;
        byte[] done = PNGS.get(key);
        if (done != null) return done;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            double f = 0.6 * x / w;
            int r = (int) (((rgb >> 16) & 0xFF) * (1 - f) + 255 * f);
            int g = (int) (((rgb >> 8) & 0xFF) * (1 - f) + 255 * f);
            int bl = (int) ((rgb & 0xFF) * (1 - f) + 255 * f);
            for (int y = 0; y < h; y++) img.setRGB(x, y, (r << 16) | (g << 8) | bl);
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            PNGS.put(key, out.toByteArray());
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
