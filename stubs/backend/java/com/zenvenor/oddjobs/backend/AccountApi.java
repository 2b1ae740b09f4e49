/*
 * Stand-in for the OddJobs backend server (test scope): accounts — register, phone / QQ / WeChat /
 * GH partner login, verification codes, passwords, logout, and moving GH partner points.
 * The GH partner platform's accounts are this stand-in's own small seeded data.
 */
package com.zenvenor.oddjobs.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

class AccountApi implements Backend.Area {

    /** GH partner accounts by name: name, passwd, openId, points. */
    private final Map<String, Map<String, Object>> gh = new LinkedHashMap<>();
    private final Random random = new Random();
    private Backend b;
    private Db db;

    @Override
    public void register(final Backend b) {
        this.b = b;
        this.db = b.db;
        b.route("/getCode", this::getCode);
        b.route("/Regist", this::regist);
        b.route("/phone_Login", this::phoneLogin);
        b.route("/phoneCheck_Login", this::phoneCheckLogin);
        b.route("/QQlogin", this::qqLogin);
        b.route("/appuserLogingh", this::ghLogin);
        b.route("/forgetPWD", this::forgetPwd);
        b.route("/resetPWD", this::resetPwd);
        b.route("/exit", req -> Backend.ok(null, "退出成功"));
        b.route("/getGhpoints", this::ghPoints);
        b.route("/getCommonPointsByUser", this::movePoints);
    }

    @Override
    public void reset() {
        gh.clear();
        gh("gh_zhang", "123456", "gh_openid_1001", 500);
        gh("gh_li", "123456", "gh_openid_1002", 1200);
        gh("gh_wang", "654321", "gh_openid_1003", 80);
    }

    private void gh(String name, String passwd, String openId, int points) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("name", name);
        a.put("passwd", passwd);
        a.put("openId", openId);
        a.put("points", points);
        gh.put(name, a);
    }

    /** type "1" register, "2" forgot password, "3" change phone: a 6-digit code for that phone. */
    private Object getCode(Req req) {
        String phone = req.p("phone");
        String type = req.p("type");
        if (Db.empty(phone)) return Backend.fail("手机号不能为空");
        boolean taken = db.userBy("phone", phone) != null;
        if (("1".equals(type) || "3".equals(type)) && taken) return Backend.fail("该手机号已注册");
        if ("2".equals(type) && !taken) return Backend.fail("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        db.codes.put(phone + "#" + type, code);
        return Backend.ok(code, "验证码已发送");
    }

    private Object regist(Req req) {
        String phone = req.p("phone");
        String password = req.p("password");
        if (Db.empty(phone) || Db.empty(password)) return Backend.fail("手机号和密码不能为空");
        if (db.userBy("phone", phone) != null) return Backend.fail("该手机号已注册");
        String bad = db.badCode(req, phone, "1");
        if (bad != null) return Backend.fail(bad);
        db.codes.remove(phone + "#1");
        Map<String, Object> u = db.newUser();
        u.put("phone", phone);
        u.put("password", password);
        db.touch(u, req);
        return answer(u, "注册成功");
    }

    private Object phoneLogin(Req req) {
        Map<String, Object> u = db.userBy("phone", req.p("phone"));
        if (u == null) return Backend.fail("该手机号未注册");
        if (!u.get("password").equals(req.p("password"))) return Backend.fail("密码错误");
        db.touch(u, req);
        return answer(u, "登录成功");
    }

    /** Login after the SMS check done on the phone. */
    private Object phoneCheckLogin(Req req) {
        Map<String, Object> u = db.userBy("phone", req.p("phone"));
        if (u == null) return Backend.fail("该手机号未注册");
        db.touch(u, req);
        return answer(u, "登录成功");
    }

    /** QQ (qqOpenId) or WeChat (wxOpenId) login; the first use creates the user. */
    private Object qqLogin(Req req) {
        String key = req.p("qqOpenId") != null ? "qqOpenId" : "wxOpenId";
        String openId = req.p(key);
        if (Db.empty(openId)) return Backend.fail("授权信息不完整");
        Map<String, Object> u = db.userBy(key, openId);
        if (u == null) {
            u = db.newUser();
            u.put(key, openId);
            String nick = req.p("nikename", "nickName");
            u.put("nikename", nick == null ? "" : nick);
        }
        db.touch(u, req);
        return answer(u, "登录成功");
    }

    /** GH partner login: checks the GH account, then finds or makes the app user for it. */
    private Object ghLogin(Req req) {
        Map<String, Object> a = ghAccount(req);
        if (a == null) return Backend.fail("广惠账号或密码错误");
        Map<String, Object> u = db.userBy("ghOpenId", (String) a.get("openId"));
        if (u == null) {
            u = db.newUser();
            u.put("ghOpenId", a.get("openId"));
            u.put("nikename", a.get("name"));
        }
        db.touch(u, req);
        return answer(u, "登录成功");
    }

    private Object forgetPwd(Req req) {
        String phone = req.p("phone");
        String password = req.p("password");
        Map<String, Object> u = db.userBy("phone", phone);
        if (u == null) return Backend.fail("该手机号未注册");
        if (Db.empty(password)) return Backend.fail("密码不能为空");
        String bad = db.badCode(req, phone, "2");
        if (bad != null) return Backend.fail(bad);
        db.codes.remove(phone + "#2");
        u.put("password", password);
        return Backend.ok(null, "密码重置成功");
    }

    private Object resetPwd(Req req) {
        Map<String, Object> u = db.user(req.p("id", "userId"));
        if (u == null) return Backend.fail("用户不存在");
        if (!u.get("password").equals(req.p("oldpwd"))) return Backend.fail("原密码错误");
        String password = req.p("password");
        if (Db.empty(password)) return Backend.fail("密码不能为空");
        u.put("password", password);
        return Backend.ok(null, "密码修改成功");
    }

    private Object ghPoints(Req req) {
        Map<String, Object> a = ghAccount(req);
        if (a == null) return Backend.fail("广惠账号或密码错误");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("name", a.get("name"));
        d.put("order_amount", a.get("points"));
        return Backend.ok(d);
    }

    /** Moves GH points into the user's points account. */
    private Object movePoints(Req req) {
        Map<String, Object> a = ghAccount(req);
        if (a == null) return Backend.fail("广惠账号或密码错误");
        Map<String, Object> u = db.user(req.p("userId"));
        if (u == null) return Backend.fail("用户不存在");
        int amount = Db.toInt(req.p("order_amount"), 0);
        int points = (Integer) a.get("points");
        if (amount <= 0) return Backend.fail("请输入转入积分");
        if (amount > points) return Backend.fail("广惠网账户积分余额不足");
        a.put("points", points - amount);
        db.earn((String) u.get("id"), amount, "广惠积分转入");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("order_amount", a.get("points"));
        d.put("account", u.get("account"));
        return Backend.ok(d, "转入成功");
    }

    private Map<String, Object> ghAccount(Req req) {
        Map<String, Object> a = gh.get(req.p("name"));
        return a != null && a.get("passwd").equals(req.p("passwd")) ? a : null;
    }

    /** The login answer: data.user as UserInfo reads it, after refreshing the IM account. */
    private Object answer(Map<String, Object> u, String msg) {
        db.syncIm(u, b.base);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("user", db.ownUser((String) u.get("id")));
        return Backend.ok(d, msg);
    }
}
