// Stand-in for the OddJobs backend server (test scope): the posts area — industries and follows,
// odd jobs, recruitment, local life, companions, search, nearby posts, my tasks and browsing history.
package com.zenvenor.oddjobs.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Posts of four kinds (TYPE 1 odd job, 2 recruitment, 3 local life, 4 companion), each one
 * LinkedHashMap record; keys starting with "_" are private and never answered.
 */
public class PostsApi implements Backend.Area {

    static final int ODDJOB = 1, JOB = 2, LIFE = 3, PARTNER = 4;

    /** Seeded industries: {id, name}. Ids are unique across the lists. */
    static final String[][] ODDJOB_INDUSTRIES = {
            {"101", "家政保洁"}, {"102", "搬家搬运"}, {"103", "跑腿代办"}, {"104", "维修安装"},
            {"105", "家教辅导"}, {"106", "餐饮服务"}, {"107", "促销派单"}, {"108", "快递配送"},
            {"109", "设计制作"}, {"110", "摄影摄像"}, {"111", "宠物照看"}, {"112", "其他零工"}};
    static final String[][] COMPANY_INDUSTRIES = {
            {"201", "互联网/IT"}, {"202", "金融"}, {"203", "房地产/建筑"}, {"204", "教育培训"},
            {"205", "餐饮/酒店"}, {"206", "零售/批发"}, {"207", "制造业"}, {"208", "物流/运输"},
            {"209", "医疗/健康"}, {"210", "文化/传媒"}};
    /** Full-time categories: group {id, name} followed by its children {id, name}. */
    static final String[][][] FULLTIME = {
            {{"310", "技术"}, {"311", "软件工程师"}, {"312", "测试工程师"}, {"313", "运维工程师"}},
            {{"320", "销售"}, {"321", "销售代表"}, {"322", "客户经理"}, {"323", "电话销售"}},
            {{"330", "行政/人事"}, {"331", "行政专员"}, {"332", "人事专员"}, {"333", "前台"}},
            {{"340", "餐饮服务"}, {"341", "厨师"}, {"342", "服务员"}, {"343", "收银员"}}};
    static final String[][] PARTTIME = {
            {"401", "促销员"}, {"402", "传单派发"}, {"403", "服务员"}, {"404", "家教"},
            {"405", "模特/礼仪"}, {"406", "客服"}, {"407", "送餐员"}, {"408", "其他兼职"}};

    private Backend b;
    private final Map<String, Map<String, Object>> posts = new LinkedHashMap<>();
    /** userId -> followed industry ids (odd-job and company industries). */
    private final Map<String, Set<String>> follows = new HashMap<>();
    /** userId -> browsing history, newest first: {kind, postId}. */
    private final Map<String, List<String[]>> history = new HashMap<>();

    @Override
    public void reset() {
        posts.clear();
        follows.clear();
        history.clear();
    }

    /** Backend.serve runs every handler under the server's lock. */
    private void on(String path, Backend.Handler h) {
        b.route(path, h);
    }

    @Override
    public void register(Backend backend) {
        b = backend;
        // ---- industries and follows
        on("/lggetIndustryList", r -> Backend.ok(list(industries(ODDJOB_INDUSTRIES, r.p("userId"), false)), "获取成功"));
        on("/oddjobgetIndustries", r -> Backend.ok(list(industries(ODDJOB_INDUSTRIES, null, true)), "获取成功"));
        on("/getIndustryList", r -> Backend.ok(list(industries(COMPANY_INDUSTRIES, null, true))));
        on("/getIndustryisattention", r -> Backend.ok(list(industries(COMPANY_INDUSTRIES, r.p("userId"), false)), "获取成功"));
        on("/recruitgetIndustries1", r -> Backend.ok(list(industries(PARTTIME, null, true)), "获取成功"));
        on("/recruitgetIndustries", r -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            for (String[][] g : FULLTIME) {
                Map<String, Object> m = rec("id", g[0][0], "NAME", g[0][1]);
                m.put("childlist", industries(Arrays.copyOfRange(g, 1, g.length), null, true));
                groups.add(m);
            }
            return Backend.ok(list(groups), "获取成功");
        });
        on("/dlgisAttention", r -> follow(r, ODDJOB_INDUSTRIES, true));
        on("/noAttention", r -> follow(r, ODDJOB_INDUSTRIES, false));
        on("/isAttention", r -> follow(r, COMPANY_INDUSTRIES, true));
        on("/recruitnoAttention", r -> follow(r, COMPANY_INDUSTRIES, false));

        // ---- publishing
        on("/add", r -> publish(r, ODDJOB, null));
        on("/zrc_publish", r -> publish(r, JOB, "1"));
        on("/publish", r -> publish(r, LIFE, "2"));
        on("/partnerpublish", r -> publish(r, PARTNER, null));
        on("/oddjobpayReward", r -> payPost(r, ODDJOB));
        on("/partnerpayReward", r -> payPost(r, PARTNER));
        // PayActivity types 1 and 2 come from AllServiceActivity: the id is a service package
        on("/payReward", this::payService);
        on("/lifepayReward", this::payService);

        // ---- lists and search
        on("/searchByIndustry", r -> {
            String ind = r.p("industryId");
            return page(r, nearest(rows(r, p -> kind(p) == ODDJOB && inCity(p, r)
                    && (empty(ind) || ind.equals(p.get("industryId"))))));
        });
        on("/oddjobSearch", r -> page(r, rows(r, p -> kind(p) == ODDJOB && inCity(p, r) && matches(p, r.p("key")))));
        on("/recruitlist", r -> page(r, rows(r, p -> kind(p) == JOB && inCity(p, r) && matches(p, r.p("keyword"))
                && eq(r.p("industryId"), p.get("industryId")) && eq(r.p("education"), p.get("education"))
                && eq(r.p("salary"), p.get("salary")) && eq(r.p("workYear"), p.get("work_year"))
                && eq(r.p("company_industry"), companyOf(p, "industryId")) && eq(r.p("recruit_num"), companyOf(p, "scale")))));
        on("/lifelist", r -> page(r, rows(r, p -> kind(p) == LIFE && inCity(p, r) && matches(p, r.p("keyword")))));
        on("/partners", r -> page(r, rows(r, p -> kind(p) == PARTNER && inCity(p, r))));
        on("/partnerSearch", r -> page(r, rows(r, p -> kind(p) == PARTNER && inCity(p, r) && matches(p, r.p("keyword")))));
        on("/searchList", r -> page(r, rows(r, p -> inCity(p, r) && matches(p, r.p("keywords")))));
        on("/getByDistance", r -> page(r, nearest(rows(r, p -> true))));
        on("/oddjob_user_order", r -> {
            String uid = r.p("userId");
            return page(r, rows(r, p -> uid != null && uid.equals(p.get("user_id"))));
        });
        on("/oddjob_my_attention", r -> {
            Set<String> f = followed(r.p("userId"));
            return page(r, rows(r, p -> (kind(p) == ODDJOB && f.contains(p.get("industryId")))
                    || (kind(p) == JOB && f.contains(companyOf(p, "industryId")))));
        });

        // ---- details (recorded in the viewer's browsing history)
        on("/oddjobdetail", r -> detail(r, ODDJOB));
        on("/detail", r -> detail(r, JOB));
        on("/lifedetail", r -> detail(r, LIFE));
        on("/partnersdetail", r -> detail(r, PARTNER));

        // ---- orders and my tasks
        on("/order", this::order);
        on("/oddjobsingleconfirm", r -> confirm(r, ODDJOB, false));
        on("/singleconfirm", r -> confirm(r, PARTNER, false));
        on("/oddjobconfirm", r -> confirm(r, ODDJOB, true));
        on("/confirm", r -> confirm(r, PARTNER, true));
        on("/publishes", r -> myTasks(r, true, false));
        on("/orders", r -> myTasks(r, false, true));
        on("/alltask", r -> myTasks(r, true, true));

        // ---- browsing history
        on("/allLookHistory", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            List<String[]> h = history.get(String.valueOf(r.p("userId")));
            if (h != null) {
                for (String[] e : h) {
                    Map<String, Object> p = posts.get(e[1]);
                    if (p != null) out.add(row(p, r));
                }
            }
            return page(r, out);
        });
        on("/delHistory", r -> {
            history.remove(String.valueOf(r.p("userId")));
            return Backend.ok(null, "删除成功");
        });
    }

    // ------------------------------------------------------------------ industries

    private List<Map<String, Object>> industries(String[][] src, String userId, boolean upperName) {
        Set<String> f = followed(userId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] i : src) {
            if (upperName) {
                out.add(rec("id", i[0], "NAME", i[1]));
            } else {
                out.add(rec("id", i[0], "name", i[1], "isattention", f.contains(i[0]) ? 1 : 0));
            }
        }
        return out;
    }

    private Object follow(Req r, String[][] src, boolean on) {
        String uid = r.p("userId"), ind = r.p("industryId");
        if (b.db.user(String.valueOf(uid)) == null) return Backend.fail("请先登录");
        if (name(src, ind) == null) return Backend.fail("请选择您要关注的行业");
        Set<String> f = follows.computeIfAbsent(uid, k -> new HashSet<>());
        if (on) {
            f.add(ind);
            return Backend.ok(null, "关注成功");
        }
        f.remove(ind);
        return Backend.ok(null, "取消关注成功");
    }

    private Set<String> followed(String userId) {
        Set<String> f = userId == null ? null : follows.get(userId);
        return f == null ? new HashSet<String>() : f;
    }

    static String name(String[][] src, String id) {
        for (String[] i : src) if (i[0].equals(id)) return i[1];
        return null;
    }

    // ------------------------------------------------------------------ publishing and paying

    private Object publish(Req r, int kind, String quota) {
        String uid = r.p("userId", "userID");
        if (b.db.user(String.valueOf(uid)) == null) return Backend.fail("请先登录");
        if (empty(r.p("title"))) return Backend.fail("请填写标题");
        if (quota != null && !b.db.useQuota(uid, quota)) {
            return Backend.fail(kind == JOB ? "您的招人才服务已用完,请前往我的服务查看详情" : "您的本地生活服务已用完,请前往我的服务查看详情");
        }
        String id = b.db.nextId();
        long now = System.currentTimeMillis();
        Map<String, Object> p = rec("id", id, "TYPE", kind, "type", String.valueOf(kind), "user_id", uid,
                "title", r.p("title"));
        String text = r.p("content", "dscpt");
        p.put("content", text);
        p.put("dscpt", text);
        p.put("reward", Db.toInt(r.p("reward"), 0));
        p.put("contacter", r.p("contacter"));
        p.put("phone", r.p("phone", "mobile"));
        p.put("mobile", r.p("mobile", "phone"));
        // dates are answered as epoch milliseconds (AADate reads them so)
        String begin = millis(r.p("startDate", "beginDate")), end = millis(r.p("endDate"));
        p.put("start_date", begin);
        p.put("begin_date", begin);
        p.put("end_date", end);
        for (String k : new String[]{"location", "provincename", "cityname", "county", "longitude", "latitude", "industryId"}) {
            p.put(k, r.p(k));
        }
        p.put("create_date", String.valueOf(now));
        p.put("hitCount", 0);
        p.put("status", "0");
        if (kind == JOB) {
            p.put("salary", r.p("salary"));
            p.put("work_year", r.p("workYear"));
            for (String k : new String[]{"education", "recruitNum", "welfare", "agebracket", "worktime"}) {
                p.put(k, r.p(k));
            }
        }
        if (kind == LIFE) p.put("img", r.p("img"));
        // odd jobs and companion posts become visible once paid; the others at once
        p.put("_paid", kind == JOB || kind == LIFE);
        p.put("_taker", null);
        posts.put(id, p);
        if (kind == JOB) tellFollowers(p);
        return Backend.ok(rec("id", id), "发布成功");
    }

    private Object payPost(Req r, int kind) {
        Map<String, Object> p = posts.get(String.valueOf(r.p("id")));
        if (p == null || kind(p) != kind) return Backend.fail("任务不存在");
        if (Boolean.TRUE.equals(p.get("_paid"))) return Backend.fail("该任务已支付");
        String owner = (String) p.get("user_id");
        double points = Math.ceil(((Number) p.get("reward")).doubleValue() * b.db.publishRatio());
        if (!b.db.spend(owner, points, "发布" + (kind == ODDJOB ? "零工" : "约伴") + "：" + p.get("title"))) {
            return Backend.fail("积分不足");
        }
        p.put("_paid", true);
        if (kind == ODDJOB) tellFollowers(p);
        return Backend.ok(null, "发布成功");
    }

    /** A post now listed by oddjob_my_attention: its followers (not its owner) get a follow notice by IM. */
    private void tellFollowers(Map<String, Object> p) {
        Object ind = kind(p) == JOB ? companyOf(p, "industryId") : p.get("industryId");
        for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
            Map<String, Object> u = b.db.user(e.getKey());
            if (u != null && e.getValue().contains(ind) && !e.getKey().equals(p.get("user_id"))) {
                com.tencent.TIMStandIn.deliver("attention_infomation", (String) u.get("tim_userid"),
                        "您关注的行业有新发布：" + p.get("title"));
            }
        }
    }

    private Object payService(Req r) {
        String uid = r.p("userId");
        if (b.db.user(String.valueOf(uid)) == null) return Backend.fail("请先登录");
        return b.db.buyService(uid, r.p("id"));
    }

    // ------------------------------------------------------------------ details and history

    private Object detail(Req r, int kind) {
        Map<String, Object> p = posts.get(String.valueOf(r.p("id")));
        if (p == null || kind(p) != kind) return Backend.fail("信息不存在");
        p.put("hitCount", ((Number) p.get("hitCount")).intValue() + 1);
        String uid = r.p("userId");
        if (!empty(uid)) {
            List<String[]> h = history.computeIfAbsent(uid, k -> new ArrayList<>());
            h.removeIf(e -> e[1].equals(p.get("id")));
            h.add(0, new String[]{String.valueOf(kind), (String) p.get("id")});
        }
        Map<String, Object> data = row(p, r);
        if (kind == JOB) {
            // popular rows: the other jobs, most viewed first
            List<Map<String, Object>> popular = rows(r, q -> kind(q) == JOB && q != p);
            popular.sort((x, y) -> ((Integer) y.get("hitCount")).compareTo((Integer) x.get("hitCount")));
            data.put("popular", popular.subList(0, Math.min(5, popular.size())));
        }
        return Backend.ok(data);
    }

    // ------------------------------------------------------------------ orders and my tasks

    private Object order(Req r) {
        String uid = r.p("userId");
        int kind = "1".equals(r.p("type")) ? PARTNER : ODDJOB;
        Map<String, Object> p = posts.get(String.valueOf(r.p("taskId")));
        if (b.db.user(String.valueOf(uid)) == null) return Backend.fail("请先登录");
        if (p == null || kind(p) != kind || !Boolean.TRUE.equals(p.get("_paid"))) return Backend.fail("任务不存在");
        if (uid.equals(p.get("user_id"))) return Backend.fail("不能接本人发的单子");
        if (p.get("_taker") != null) return Backend.fail(kind == ODDJOB ? "该任务已被接单" : "该约伴已有人加入");
        p.put("_taker", uid);
        p.put("status", "1");
        b.db.notice((String) p.get("user_id"), "您发布的" + (kind == ODDJOB ? "任务" : "约伴") + "《" + p.get("title") + "》已被"
                + nick(uid) + (kind == ODDJOB ? "接单" : "加入"));
        return Backend.ok(null, kind == ODDJOB ? "接单成功" : "加入成功");
    }

    /**
     * Taker's confirm (status 1 -> 3, waiting for the poster), then the poster's confirm
     * (status 3 -> 2: done, the reward goes to the taker).
     */
    private Object confirm(Req r, int kind, boolean byPoster) {
        String uid = r.p("userId");
        Map<String, Object> p = posts.get(String.valueOf(r.p("taskId")));
        if (p == null || kind(p) != kind) return Backend.fail("任务不存在");
        String poster = (String) p.get("user_id"), taker = (String) p.get("_taker");
        if (!byPoster) {
            if (uid == null || !uid.equals(taker)) return Backend.fail("您没有接这个单子");
            if (!"1".equals(p.get("status"))) return Backend.fail("该任务不在进行中");
            p.put("status", "3");
            b.db.notice(poster, nick(uid) + "已确认完成《" + p.get("title") + "》,请您确认");
            return Backend.ok(null, "确认成功,等待对方确认");
        }
        if (uid == null || !uid.equals(poster)) return Backend.fail("只有发布人可以确认完成");
        if (!"3".equals(p.get("status"))) return Backend.fail("对方尚未确认完成");
        p.put("status", "2");
        int reward = ((Number) p.get("reward")).intValue();
        b.db.earn(taker, reward, "完成《" + p.get("title") + "》");
        b.db.notice(taker, "《" + p.get("title") + "》已确认完成,您获得" + reward + "积分");
        return Backend.ok(null, "确认成功");
    }

    private Object myTasks(Req r, boolean mine, boolean taken) {
        String uid = String.valueOf(r.p("userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows(r, null)) {
            Map<String, Object> p = posts.get(row.get("id"));
            if (mine && uid.equals(p.get("user_id"))) {
                row.put("doc_type", "1");
                out.add(row);
            } else if (taken && uid.equals(p.get("_taker"))) {
                row.put("doc_type", "2");
                out.add(row);
            }
        }
        return page(r, out);
    }

    // ------------------------------------------------------------------ rows, filters, paging

    /**
     * Answer rows of the posts that pass the filter, newest first. A null filter takes every post
     * (paid or not, for My tasks); otherwise only published (paid) posts.
     */
    private List<Map<String, Object>> rows(Req r, Predicate<Map<String, Object>> f) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> all = new ArrayList<>(posts.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> p = all.get(i);
            if (f == null || (Boolean.TRUE.equals(p.get("_paid")) && f.test(p))) out.add(row(p, r));
        }
        return out;
    }

    /** One post as answered: its public fields, the poster's profile and the distance in metres. */
    private Map<String, Object> row(Map<String, Object> p, Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : p.entrySet()) {
            if (!e.getKey().startsWith("_")) m.put(e.getKey(), e.getValue());
        }
        Map<String, Object> u = b.db.user((String) p.get("user_id"));
        String head = u == null ? "" : str(u.get("headImg")), nick = u == null ? "" : str(u.get("nikename"));
        m.put("head_img", head);
        m.put("u_img", head);
        m.put("nikename", nick);
        m.put("u_name", nick);
        m.put("tim_userid", u == null ? "" : str(u.get("tim_userid")));
        m.put("autograph", u == null ? "" : str(u.get("autograph")));
        m.put("hit_count", p.get("hitCount"));
        m.put("start_time", empty(str(p.get("start_date"))) ? p.get("create_date") : p.get("start_date"));
        m.put("end_time", p.get("end_date"));
        int kind = kind(p);
        if (kind == JOB) {
            // the poster's certified company as it is now
            String logo = companyOf(p, "logoImg"), company = companyOf(p, "name");
            m.put("reward", p.get("salary"));
            m.put("name", empty(company) ? nick : company);
            m.put("scale", companyOf(p, "scale"));
            m.put("industry", str(name(COMPANY_INDUSTRIES, companyOf(p, "industryId"))));
            m.put("logo_img", logo);
            m.put("img", empty(logo) ? head : logo);
        } else if (kind == LIFE) {
            m.put("name", p.get("location"));
        } else {
            m.put("img", head);
        }
        m.put("distance", distance(r, p));
        return m;
    }

    private static List<Map<String, Object>> nearest(List<Map<String, Object>> rows) {
        rows.sort((x, y) -> Long.compare((Long) x.get("distance"), (Long) y.get("distance")));
        return rows;
    }

    /** Haversine distance in whole metres from the coordinates sent; 0 when either side has none. */
    private static long distance(Req r, Map<String, Object> p) {
        double[] c = {Db.toDouble(r.p("longitude"), Double.NaN), Db.toDouble(r.p("latitude"), Double.NaN),
                Db.toDouble(str(p.get("longitude")), Double.NaN), Db.toDouble(str(p.get("latitude")), Double.NaN)};
        for (double d : c) if (Double.isNaN(d)) return 0;
        return Math.round(Db.distance(c[0], c[1], c[2], c[3]));
    }

    /** One page of rows ("size" or "pageSize" per page): {list, page, pageSize, total, totalPage}. */
    private static Map<String, Object> page(Req r, List<Map<String, Object>> rows) {
        return Backend.ok(Db.page(rows, r, 10));
    }

    private static Map<String, Object> list(List<Map<String, Object>> l) {
        return rec("list", l);
    }

    /** The keyword (if any) in the title or the description. */
    private static boolean matches(Map<String, Object> p, String kw) {
        if (empty(kw)) return true;
        String k = kw.trim().toLowerCase();
        return str(p.get("title")).toLowerCase().contains(k) || str(p.get("content")).toLowerCase().contains(k);
    }

    /** Same city as the one sent (a trailing 市 ignored); no city sent means any. */
    private static boolean inCity(Map<String, Object> p, Req r) {
        String c = r.p("cityname"), pc = str(p.get("cityname"));
        return empty(c) || empty(pc) || c.replaceAll("市$", "").equals(pc.replaceAll("市$", ""));
    }

    /** An empty filter value matches anything. */
    private static boolean eq(String filter, Object value) {
        return empty(filter) || filter.equals(value);
    }

    /** A field of the job poster's approved company certification ("" when none). */
    private String companyOf(Map<String, Object> p, String key) {
        Map<String, Object> c = b.db.company((String) p.get("user_id"));
        return c == null ? "" : str(c.get(key));
    }

    private String nick(String uid) {
        Map<String, Object> u = b.db.user(uid);
        return u == null || empty(str(u.get("nikename"))) ? "用户" + uid : str(u.get("nikename"));
    }

    /** "yyyy-MM-dd" as sent by the forms -> epoch milliseconds; a timestamp stays as it is. */
    static String millis(String date) {
        if (empty(date)) return "";
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date.trim()).getTime());
        } catch (ParseException e) {
            return date.trim();
        }
    }

    static int kind(Map<String, Object> p) {
        return (Integer) p.get("TYPE");
    }

    static Map<String, Object> rec(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
