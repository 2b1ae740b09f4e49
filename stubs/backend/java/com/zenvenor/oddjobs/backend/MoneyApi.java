/*
 * Stand-in for the OddJobs backend server (test scope): money — the points account and its
 * ledger, bank cards, withdrawals, service packages and their quota, members, income figures and
 * Alipay / WeChat pre-orders (the orders are kept unpaid: no payment platform answers here).
 */
package com.zenvenor.oddjobs.backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class MoneyApi implements Backend.Area {

    /** Banks by id, the ids BankDialogFragment offers. */
    private static final String[] BANK_NAMES = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行",
            "交通银行", "招商银行", "中国邮政储蓄银行", "中信银行", "中国光大银行", "中国民生银行", "兴业银行",
            "浦发银行", "平安银行", "华夏银行", "广发银行"};
    private static final int[] BANK_COLOURS = {0xC0392B, 0x16A085, 0xB03A2E, 0x1F618D, 0x2E4053};

    private final Map<String, Map<String, Object>> banks = new LinkedHashMap<>();
    /** Bank cards by id: id, userId, name, cardNumber, bankCardId, bankName, bankLogo, bankground. */
    private final Map<String, Map<String, Object>> cards = new LinkedHashMap<>();
    /** Withdrawal requests: id, userId, cardNumber, amount, points, state. */
    private final List<Map<String, Object>> withdrawals = new ArrayList<>();
    /** Pre-orders for Alipay / WeChat: id, userId, targetId, worktype, type, amount, payment, state. */
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private Db db;

    @Override
    public void register(Backend b) {
        this.db = b.db;
        b.route("/getUserAccount", this::account);
        b.route("/list", this::ledger);
        b.route("/billgetAmount", this::income);
        b.route("/getBankCard", this::cards);
        b.route("/userBank", this::addCard);
        b.route("/delete_bank_card", this::deleteCard);
        b.route("/userCash", this::withdraw);
        b.route("/getMyService", req -> Backend.ok(new ArrayList<>(db.services.values())));
        b.route("/getMyIsMember", this::holdings);
        b.route("/getMylastNum", this::lastNum);
        b.route("/getUserByMember", this::members);
        b.route("/payprePay", this::prePay);
    }

    @Override
    public void reset() {
        banks.clear();
        cards.clear();
        withdrawals.clear();
        orders.clear();
        for (int i = 0; i < BANK_NAMES.length; i++) {
            String id = String.valueOf(i + 1);
            int colour = BANK_COLOURS[i % BANK_COLOURS.length];
            Map<String, Object> bank = new LinkedHashMap<>();
            bank.put("id", id);
            bank.put("bankName", BANK_NAMES[i]);
            bank.put("bankLogo", "bank_logo_" + id + ".png");
            bank.put("bankground", "bank_bg_" + id + ".png");
            db.uploads.put("bank_logo_" + id + ".png", Db.png(64, 64, colour));
            db.uploads.put("bank_bg_" + id + ".png", Db.png(600, 200, colour));
            banks.put(id, bank);
        }
    }

    /** Balance and the ratio list (0 publishing, 1 recharge, 2 withdrawal). */
    private Object account(Req req) {
        String userId = req.p("userId");
        if (db.user(userId) == null) return Backend.fail("用户不存在");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("account", db.balance(userId));
        d.put("list", db.ratios);
        return Backend.ok(d);
    }

    /** The user's points history, newest first, five a page unless the caller asks otherwise. */
    private Object ledger(Req req) {
        String userId = req.p("userID", "userId");
        if (db.user(userId) == null) return Backend.fail("用户不存在");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> e : db.ledger) {
            if (e.get("userId").equals(userId)) mine.add(e);
        }
        Collections.reverse(mine);
        return Backend.ok(Db.page(mine, req, 5));
    }

    /** Income figures: amount is the balance, total what the user has spent. */
    private Object income(Req req) {
        String userId = req.p("user_id", "userId");
        if (db.user(userId) == null) return Backend.fail("用户不存在");
        long spent = 0;
        for (Map<String, Object> e : db.ledger) {
            long amount = ((Number) e.get("amount")).longValue();
            if (e.get("userId").equals(userId) && amount < 0) spent -= amount;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("amount", db.balance(userId));
        d.put("total", spent);
        return Backend.ok(d);
    }

    private Object cards(Req req) {
        String userId = req.p("userId");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> c : cards.values()) {
            if (c.get("userId").equals(userId)) mine.add(c);
        }
        return Backend.ok(Db.page(mine, req, 10));
    }

    private Object addCard(Req req) {
        String userId = req.p("userId");
        String number = req.p("cardNumber");
        Map<String, Object> bank = banks.get(req.p("bankCardId"));
        if (db.user(userId) == null) return Backend.fail("用户不存在");
        if (Db.empty(req.p("name"))) return Backend.fail("请输入持卡人姓名");
        if (number == null || !number.matches("\\d{11,}")) return Backend.fail("银行卡号错误,请重新输入");
        if (bank == null) return Backend.fail("请选择银行");
        if (card(userId, number) != null) return Backend.fail("该银行卡已添加");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", db.nextId());
        c.put("userId", userId);
        c.put("name", req.p("name"));
        c.put("cardNumber", number);
        c.put("bankCardId", bank.get("id"));
        c.put("bankName", bank.get("bankName"));
        c.put("bankLogo", bank.get("bankLogo"));
        c.put("bankground", bank.get("bankground"));
        cards.put((String) c.get("id"), c);
        return Backend.ok(c, "添加成功");
    }

    private Object deleteCard(Req req) {
        if (cards.remove(req.p("id")) == null) return Backend.fail("银行卡不存在");
        return Backend.ok(null, "删除成功");
    }

    /** Withdrawal: at least 100, costing amount × the withdrawal ratio in points (rounded up). */
    private Object withdraw(Req req) {
        String userId = req.p("userId");
        if (db.user(userId) == null) return Backend.fail("用户不存在");
        double amount = Db.toDouble(req.p("account"), 0);
        String number = req.p("cardNumber");
        if (amount < 100) return Backend.fail("提现金额不能低于100元");
        if (card(userId, number) == null) return Backend.fail("请选择银行卡");
        long points = (long) Math.ceil(amount * db.ratio(2));
        String tail = number.substring(number.length() - 4);
        if (!db.spend(userId, points, "提现到尾号" + tail + "的银行卡")) return Backend.fail("积分余额不足");
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("id", db.nextId());
        w.put("userId", userId);
        w.put("cardNumber", number);
        w.put("amount", amount);
        w.put("points", points);
        w.put("state", "审核中");
        withdrawals.add(w);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("account", db.balance(userId));
        d.put("points", points);
        return Backend.ok(d, "提现申请已提交");
    }

    /** The packages the user holds: remaining count and end date. */
    private Object holdings(Req req) {
        String userId = req.p("userId");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> h : db.holdings) {
            if (h.get("userId").equals(userId)) mine.add(h);
        }
        return Backend.ok(mine);
    }

    private Object lastNum(Req req) {
        String userId = req.p("userId");
        if (db.user(userId) == null) return Backend.fail("用户不存在");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("type", req.p("type"));
        d.put("lastnum", db.lastNum(userId, req.p("type")));
        return Backend.ok(d);
    }

    /** Members: other users who hold a service package still running. */
    private Object members(Req req) {
        Map<String, Object> me = db.user(req.p("userId"));
        double[] here = me == null ? null : Db.coords(me);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> u : db.users.values()) {
            String id = (String) u.get("id");
            if (u == me || (db.lastNum(id, "1") <= 0 && db.lastNum(id, "2") <= 0)) continue;
            Map<String, Object> p = db.person(u);
            double[] there = Db.coords(u);
            p.put("distance", here == null || there == null ? ""
                    : String.valueOf(Math.round(Db.distance(here[0], here[1], there[0], there[1]))));
            list.add(p);
        }
        return Backend.ok(Db.page(list, req, 10));
    }

    /** Alipay ("ali": the order string for PayTask) or WeChat ("wx": the PayReq fields) pre-order. */
    private Object prePay(Req req) throws Exception {
        String userId = req.p("userId");
        String payment = req.p("payment");
        double amount = Db.toDouble(req.p("amount"), 0);
        if (db.user(userId) == null) return Backend.fail("用户不存在");
        if (amount <= 0) return Backend.fail("支付金额不正确");
        if (!"ali".equals(payment) && !"wx".equals(payment)) return Backend.fail("不支持的支付方式");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", db.nextId());
        o.put("userId", userId);
        o.put("targetId", req.p("targetId"));
        o.put("worktype", req.p("worktype"));
        o.put("type", req.p("type"));
        o.put("amount", amount);
        o.put("payment", payment);
        o.put("state", "unpaid");
        o.put("create_date", System.currentTimeMillis());
        orders.add(o);
        String tradeNo = "OJ" + o.get("id");
        String total = String.format("%.2f", amount);
        String subject = "1".equals(req.p("worktype")) ? "零工发布" : "2".equals(req.p("worktype")) ? "约伴发布" : "信息发布";
        long now = System.currentTimeMillis();
        TreeMap<String, String> f = new TreeMap<>();
        if ("wx".equals(payment)) {
            f.put("appid", "wx_oddjobs_standin");
            f.put("partnerid", "1900000109");
            f.put("prepayid", "wx" + now + o.get("id"));
            f.put("noncestr", md5(tradeNo + now).substring(0, 16));
            f.put("timestamp", String.valueOf(now / 1000));
            f.put("package", "Sign=WXPay");
            // WeChat Pay signs by appending the merchant key as "&key=..." to the sorted fields
            // before the MD5; this stub hashes the fields alone, with no key.
            f.put("sign", md5(join(f)).toUpperCase());
            return Backend.ok(f);
        }
        f.put("app_id", "2016000000000000");
        f.put("biz_content", "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + total
                + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}");
        f.put("charset", "utf-8");
        f.put("method", "alipay.trade.app.pay");
        f.put("sign_type", "RSA2");
        f.put("timestamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(now)));
        f.put("version", "1.0");
        String info = join(f);
        // Alipay reads sign_type RSA2 as an RSA signature over SHA-256, but this stub appends an
        // MD5 hex digest of the joined fields without URL-encoding them, so Alipay would not
        // accept this order string.
        return Backend.ok(info + "&sign=" + md5(info));
    }

    private Map<String, Object> card(String userId, String number) {
        for (Map<String, Object> c : cards.values()) {
            if (c.get("userId").equals(userId) && c.get("cardNumber").equals(number)) return c;
        }
        return null;
    }

    private static String join(Map<String, String> f) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
