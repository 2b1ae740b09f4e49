/*
 * Stand-in for the OddJobs backend server (test scope): the home screen's banners and ad ticker
 * (its own small seeded data), the About page, ad pages, people nearby, and a plain stand-in for
 * the map geocoder that the publishing screens call.
 */
package com.zenvenor.oddjobs.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeApi implements Backend.Area {

    /** City centres the geocoder knows: name, lng, lat. */
    private static final Object[][] CITIES = {
            {"北京", 116.407526, 39.904030}, {"上海", 121.473701, 31.230416},
            {"广州", 113.264385, 23.129112}, {"深圳", 114.057868, 22.543099},
            {"杭州", 120.155070, 30.274084}, {"南京", 118.796877, 32.060255},
            {"天津", 117.200983, 39.084158}, {"重庆", 106.551556, 29.563009},
            {"成都", 104.066541, 30.572269}, {"武汉", 114.305393, 30.593099},
            {"西安", 108.939770, 34.341574}, {"郑州", 113.625368, 34.746600},
    };

    private final List<Map<String, Object>> banners = new ArrayList<>();
    private final Map<String, Map<String, Object>> ads = new LinkedHashMap<>();
    private Backend b;
    private Db db;

    @Override
    public void register(Backend b) {
        this.b = b;
        this.db = b.db;
        b.route("/imageList", req -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("list", banners);
            return Backend.ok(d);
        });
        b.route("/adList", req -> Backend.ok(Db.page(new ArrayList<>(ads.values()), req, 6)));
        b.route("/women.jsp", req -> html(200, "关于零工", "<p>零工是一个同城零工、招聘、本地生活与约伴的信息平台。"
                + "在这里可以发布和承接零工任务、找工作、找人才，也可以结识身边的朋友。</p>"));
        b.route("/adInfo", this::adInfo);
        b.route("/geocoder", this::geocoder);
        b.route("/nearPserson", this::nearPerson);
    }

    @Override
    public void reset() {
        banners.clear();
        ads.clear();
        ad("1", "同城兼职上线啦，发布零工任务更便捷", "在首页点击“+”即可发布零工、招聘、本地生活和约伴信息。");
        ad("2", "企业认证开放申请", "完成企业认证后可发布全职和兼职招聘，审核结果会通过系统消息通知您。");
        ad("3", "广惠积分可转入零工账户", "登录广惠账号后可将广惠积分转入零工积分账户，用于发布信息。");
        ad("4", "服务包限时优惠", "购买求职招聘或本地生活服务包，发布更多信息。");
        banner("1", "关于零工", b.base + "/women.jsp", 0x2E86DE);
        banner("2", ads.get("1").get("title").toString(), b.base + "/adInfo?id=1", 0xF39C12);
        banner("3", "", "", 0x27AE60);
    }

    private void ad(String id, String title, String content) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", id);
        a.put("title", title);
        a.put("content", content);
        ads.put(id, a);
    }

    /** A banner: its picture is served under /upload/, imgurl is the page it opens ("" none). */
    private void banner(String id, String title, String link, int rgb) {
        String image = "banner_" + id + ".png";
        db.uploads.put(image, Db.png(720, 300, rgb));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("title", title);
        m.put("image_path", image);
        m.put("imgurl", link);
        banners.add(m);
    }

    private Object adInfo(Req req) {
        Map<String, Object> a = ads.get(req.p("id"));
        if (a == null) return html(404, "公告不存在", "<p>该公告不存在或已下线。</p>");
        return html(200, (String) a.get("title"), "<p>" + a.get("content") + "</p>");
    }

    private static Backend.Raw html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h2>" + title + "</h2>" + body + "</body></html>";
        return new Backend.Raw(status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Geocoder stand-in: the centre of the first known city named in the address, moved by a small
     * offset derived from the whole address (so each address has its own fixed point).
     */
    private Object geocoder(Req req) {
        String address = req.p("address");
        Map<String, Object> m = new LinkedHashMap<>();
        if (Db.empty(address) || "null".equals(address.trim())) {
            m.put("status", "INVALID_PARAMETERS");
            return m;
        }
        // A real geocoder resolves the address itself; this stub only looks for the first listed
        // city name in the text, falling back to Beijing's centre when none is found. It then
        // shifts that centre by up to ±0.02 degrees on each axis, using the low 16 bits of the
        // trimmed address's hash for longitude and the high 16 bits for latitude, and rounds to
        // six decimals. The same address therefore always gives the same point, and an unknown
        // place still gets one.
        Object[] city = CITIES[0];
        for (Object[] c : CITIES) {
            if (address.contains((String) c[0])) {
                city = c;
                break;
            }
        }
        int h = address.trim().hashCode();
        double lng = (Double) city[1] + ((h & 0xFFFF) / 65535.0 - 0.5) * 0.04;
        double lat = (Double) city[2] + (((h >>> 16) & 0xFFFF) / 65535.0 - 0.5) * 0.04;
        lng = Math.round(lng * 1e6) / 1e6;
        lat = Math.round(lat * 1e6) / 1e6;
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lng", lng);
        location.put("lat", lat);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("location", location);
        result.put("lng", lng);
        result.put("lat", lat);
        result.put("precise", 1);
        result.put("level", "地产小区");
        m.put("status", "OK");
        m.put("result", result);
        m.put("lng", lng);
        m.put("lat", lat);
        return m;
    }

    /** Users with stored coordinates, nearest first; distance in metres from the point sent. */
    private Object nearPerson(Req req) {
        String userId = req.p("userId");
        Map<String, Object> me = db.user(userId);
        if (me != null) db.touch(me, req);
        double lng = Db.toDouble(req.p("longitude"), 0);
        double lat = Db.toDouble(req.p("latitude"), 0);
        if (lng == 0 && lat == 0) {
            double[] c = me == null ? null : Db.coords(me);
            if (c == null) return Backend.fail("未获取到您的位置");
            lng = c[0];
            lat = c[1];
        }
        final List<Object[]> near = new ArrayList<>();
        for (Map<String, Object> u : db.users.values()) {
            double[] c = Db.coords(u);
            if (u == me || c == null) continue;
            near.add(new Object[]{Db.distance(lng, lat, c[0], c[1]), u});
        }
        Collections.sort(near, (x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] n : near) {
            @SuppressWarnings("unchecked")
            Map<String, Object> p = db.person((Map<String, Object>) n[1]);
            p.put("distance", String.valueOf(Math.round((Double) n[0])));
            list.add(p);
        }
        return Backend.ok(Db.page(list, req, 10));
    }
}
