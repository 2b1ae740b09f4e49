/*
 * Stand-in for the OddJobs backend server (test scope): the user's profile — edits, phone change,
 * image upload and serving, company certification (apply, review, view), feedback, system
 * notices, another user's public info and the user search.
 */
package com.zenvenor.oddjobs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ProfileApi implements Backend.Area {

    static final String APPROVED = "您的商家认证信息审核已通过!";
    static final String REJECTED = "您的商家认证信息审核未通过!";
    /** Fields an application carries, as QYRZ_Activity sends them. */
    private static final String[] AUTHEN_FIELDS = {"name", "contacter", "mobile", "dscpt", "scale",
            "idCardImg", "idCardBackImg", "doorHeadImg", "busLicenImg", "logoImg", "industryId",
            "provincename", "cityname", "areaname", "address"};

    private Backend b;
    private Db db;

    @Override
    public void register(Backend b) {
        this.b = b;
        this.db = b.db;
        b.route("/edit", this::edit);
        b.route("/resetPhone", this::resetPhone);
        b.route("/uploadAvatar", this::upload);
        b.route("/upload/", this::download);
        b.route("/apply", this::apply);
        b.route("/getAuthen", this::getAuthen);
        b.route("/feedback", this::feedback);
        b.route("/oddjob_system_messsage", this::notices);
        b.route("/oddjob_user_info", this::userInfo);
        b.route("/oddjob_search_user", this::searchUser);
    }

    @Override
    public void reset() {
        // applications live in Db (authens), cleared with it
    }

    /** Profile edit: whichever of these fields the caller sends is stored. */
    private Object edit(Req req) throws Exception {
        Map<String, Object> u = db.user(req.p("id", "userId"));
        if (u == null) return Backend.fail("用户不存在");
        String head = req.p("headImg", "head_img");
        String nick = req.p("nikename", "nickName");
        String sex = req.p("sex", "gender");
        String autograph = req.p("autograph", "signature");
        String birthday = req.p("birthday");
        String idCard = req.p("idCard");
        String name = req.p("name", "realname");
        if (idCard != null && !idCard.matches("\\d{17}[\\dXx]|\\d{15}")) return Backend.fail("身份证号码不正确");
        if (birthday != null && birthday.contains("-")) {
            birthday = String.valueOf(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday).getTime());
        }
        if (head != null) {
            u.put("headImg", head);
            u.put("head_img", head);
        }
        if (nick != null) u.put("nikename", nick);
        if (sex != null) u.put("sex", sex);
        if (autograph != null) u.put("autograph", autograph);
        if (birthday != null) u.put("birthday", birthday);
        if (idCard != null) u.put("idCard", idCard);
        if (name != null) u.put("name", name);
        if (head != null || nick != null) db.syncIm(u, b.base);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("user", db.ownUser((String) u.get("id")));
        return Backend.ok(d, "修改成功");
    }

    private Object resetPhone(Req req) {
        Map<String, Object> u = db.user(req.p("id", "userId"));
        String phone = req.p("phone");
        if (u == null) return Backend.fail("用户不存在");
        if (Db.empty(phone)) return Backend.fail("手机号不能为空");
        Map<String, Object> other = db.userBy("phone", phone);
        if (other != null && other != u) return Backend.fail("该手机号已注册");
        String bad = db.badCode(req, phone, "3");
        if (bad != null) return Backend.fail(bad);
        db.codes.remove(phone + "#3");
        u.put("phone", phone);
        return Backend.ok(null, "手机号修改成功");
    }

    /** Multipart "photoimg": stored under a new file name, which is the answer's data. */
    private Object upload(Req req) {
        byte[] bytes = req.file("photoimg");
        if (bytes == null || bytes.length == 0) return Backend.fail("请选择图片");
        String original = req.fileName("photoimg");
        String ext = original != null && original.lastIndexOf('.') >= 0
                ? original.substring(original.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = "img" + db.nextId() + ext;
        db.uploads.put(name, bytes);
        return Backend.ok(name, "上传成功");
    }

    /** GET /upload/<name>: the stored bytes. */
    private Object download(Req req) {
        String name = req.path.substring("/upload/".length());
        byte[] bytes = db.uploads.get(name);
        if (bytes == null) return new Backend.Raw(404, "text/plain", new byte[0]);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        return new Backend.Raw(200, type, bytes);
    }

    /** Company certification application: kept under review until {@link #review}. */
    private Object apply(Req req) throws Exception {
        String userId = req.p("userId");
        Map<String, Object> u = db.user(userId);
        if (u == null) return Backend.fail("用户不存在");
        int state = (Integer) u.get("state");
        if (state == 1) return Backend.fail("认证信息审核中,请耐心等待");
        if (state == 2) return Backend.fail("已通过认证");
        if (Db.empty(req.p("name"))) return Backend.fail("请输入公司名称");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", db.nextId());
        a.put("userId", userId);
        for (String f : AUTHEN_FIELDS) {
            String v = req.p(f);
            a.put(f, v == null ? "" : v);
        }
        a.put("industryName", industryName((String) a.get("industryId")));
        a.put("state", 1);
        a.put("create_date", System.currentTimeMillis());
        db.authens.put(userId, a);
        u.put("state", 1);
        return Backend.ok(null, "提交成功,请等待审核");
    }

    boolean review(String userId, boolean approve) {
        Map<String, Object> a = db.authens.get(userId);
        if (a == null || (Integer) a.get("state") != 1) return false;
        int state = approve ? 2 : 3;
        a.put("state", state);
        Map<String, Object> u = db.user(userId);
        u.put("state", state);
        if (approve && "1".equals(u.get("userType"))) u.put("userType", "2");   // a certified company is a merchant
        db.notice(userId, approve ? APPROVED : REJECTED);
        return true;
    }

    private Object getAuthen(Req req) {
        Map<String, Object> a = db.authens.get(req.p("userId"));
        if (a == null || (Integer) a.get("state") != 2) return Backend.fail("暂无认证信息");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("authen", a);
        return Backend.ok(d);
    }

    /** The industry's name from the industry list that getIndustryList answers. */
    private String industryName(String industryId) throws Exception {
        Object answer = b.call("/getIndustryList");
        if (industryId == null || answer == null) return "";
        JsonElement data = b.gson().toJsonTree(answer).getAsJsonObject().get("data");
        JsonArray list = data.isJsonArray() ? data.getAsJsonArray() : data.getAsJsonObject().getAsJsonArray("list");
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && industryId.equals(o.get("id").getAsString())) {
                return o.has("NAME") ? o.get("NAME").getAsString() : o.get("name").getAsString();
            }
        }
        return "";
    }

    private Object feedback(Req req) {
        String content = req.p("content");
        if (Db.empty(content)) return Backend.fail("请输入反馈内容");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", db.nextId());
        f.put("userId", req.p("userId"));
        f.put("phone", req.p("phone"));
        f.put("content", content);
        f.put("create_date", System.currentTimeMillis());
        db.feedbacks.add(f);
        return Backend.ok(null, "提交成功,感谢您的反馈");
    }

    /** The user's (by IM id) system notices, newest first. */
    private Object notices(Req req) {
        Map<String, Object> u = db.userBy("tim_userid", req.p("tim_userid"));
        if (u == null) return Backend.fail("用户不存在");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> n : db.notices) {
            if (n.get("userId").equals(u.get("id"))) mine.add(n);
        }
        Collections.reverse(mine);
        return Backend.ok(Db.page(mine, req, 10));
    }

    /** Another user's public info, by IM id. */
    private Object userInfo(Req req) {
        Map<String, Object> u = db.userBy("tim_userid", req.p("tim_userid"));
        if (u == null) return Backend.fail("用户不存在");
        return Backend.ok(db.publicUser((String) u.get("id")));
    }

    /** Users whose nickname or phone contains the keyword. */
    private Object searchUser(Req req) {
        String keyword = req.p("keyword");
        String k = keyword == null ? "" : keyword.trim();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> u : db.users.values()) {
            if (((String) u.get("nikename")).contains(k) || ((String) u.get("phone")).contains(k)) {
                Map<String, Object> p = db.person(u);
                if (p.get("age").equals("")) p.put("age", 0);
                found.add(p);
            }
        }
        return Backend.ok(Db.page(found, req, 10));
    }
}
