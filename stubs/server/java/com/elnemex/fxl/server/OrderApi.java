// Backend stand-in: /order/*, /coupon/* and the user's coupons (buying, pricing, coupons applied, order statuses, cancel and refund).
package com.elnemex.fxl.server;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.elnemex.fxl.server.State.i;
import static com.elnemex.fxl.server.State.list;
import static com.elnemex.fxl.server.State.map;
import static com.elnemex.fxl.server.State.money;
import static com.elnemex.fxl.server.State.s;
import static com.elnemex.fxl.server.StubServer.state;

class OrderApi {
    static final Random RND = new Random();
    static final List<Integer> REFUND_GROUP = Arrays.asList(100, 109, 110, 111, 120);

    static void register(Map<String, StubServer.Api> m) {
        m.put("/order/toBuy", OrderApi::toBuy);
        m.put("/order/toFillOrder", OrderApi::toFillOrder);
        m.put("/order/getCouponListByEvent", OrderApi::getCouponListByEvent);
        m.put("/order/toPayOrder", OrderApi::toPayOrder);
        m.put("/order/againToFillOrder", r -> map("orderInfo", order(own(r))));
        m.put("/order/againToPayOrder", OrderApi::againToPayOrder);
        m.put("/order/payOrderZero", OrderApi::payOrderZero);
        m.put("/order/cancelNotPayOrder", OrderApi::cancelNotPayOrder);
        m.put("/order/cancelPayOrder", r -> move(r, 20, 110));
        m.put("/order/cancelRefundOrder", r -> move(r, 110, 20));
        m.put("/order/viewOrder", r -> map("orderInfo", order(own(r))));
        m.put("/order/getOrderList", OrderApi::getOrderList);
        m.put("/order/getOrderNumByStatus", OrderApi::getOrderNumByStatus);
        m.put("/order/getOrderVerificationCode", OrderApi::getOrderVerificationCode);
        m.put("/coupon/shareCouponByOrder", OrderApi::shareCouponByOrder);
        m.put("/user/receiveCoupon", OrderApi::receiveCoupon);
        m.put("/user/getUserCouponByStatus", OrderApi::getUserCouponByStatus);
    }

    // ---- coupons

    static boolean appliesTo(Map<String, Object> t, String eventId) {
        List<String> ids = State.strings(t, "eventIds");
        return ids.isEmpty() || ids.contains(eventId);
    }

    /** 10 unused, 20 used, 30 expired (set once the end day has passed). */
    static int status(Map<String, Object> uc) {
        if (i(uc, "status") == 10 && State.day(i(state.template(s(uc, "couponId")), "to")).isBefore(LocalDate.now())) uc.put("status", 30);
        return i(uc, "status");
    }

    static boolean claimed(Map<String, Object> user, String couponId) {
        for (Map<String, Object> uc : state.userCoupons.values()) {
            if (s(uc, "userId").equals(s(user, "userId")) && s(uc, "couponId").equals(couponId)) return true;
        }
        return false;
    }

    static Map<String, Object> coupon(Map<String, Object> t, Map<String, Object> uc, Map<String, Object> user) {
        BigDecimal limit = money(t.get("limitation"));
        return map("couponId", s(t, "couponId"), "couponDeliveryId", uc == null ? "" : s(uc, "couponDeliveryId"), "useType", i(t, "useType"),
                "title", s(t, "title"), "limitation", limit,
                "limitationInfo", limit.signum() > 0 ? "满" + limit.stripTrailingZeros().toPlainString() + "元可使用" : "无门槛使用",
                "limitationEvent", State.strings(t, "eventIds").isEmpty() ? "全部活动可用" : "仅限指定活动使用",
                "limitationClient", "仅限移动端下单使用", "amount", money(t.get("amount")), "discount", money(t.get("discount")),
                "useRange", State.strings(t, "eventIds").isEmpty() ? "全场通用" : "指定活动",
                "useStartTime", State.day(i(t, "from")).format(State.DAY), "useEndTime", State.day(i(t, "to")).format(State.DAY),
                "receive", user != null && claimed(user, s(t, "couponId")), "receiveFinish", i(t, "claimed") >= i(t, "quantity"),
                "status", uc == null ? 10 : status(uc));
    }

    static boolean usable(Map<String, Object> uc, String eventId, BigDecimal total) {
        Map<String, Object> t = state.template(s(uc, "couponId"));
        return status(uc) == 10 && appliesTo(t, eventId) && !State.day(i(t, "from")).isAfter(LocalDate.now())
                && money(t.get("limitation")).compareTo(total) <= 0;
    }

    /** A coupon takes its cash amount off, at most the total, as the app's confirm screen counts it. */
    static BigDecimal discount(Map<String, Object> uc, BigDecimal total) {
        return money(state.template(s(uc, "couponId")).get("amount")).min(total);
    }

    static List<Map<String, Object>> userCoupons(Map<String, Object> user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> uc : state.userCoupons.values()) {
            if (s(uc, "userId").equals(s(user, "userId"))) out.add(0, uc);
        }
        return out;
    }

    static Map<String, Object> receiveCoupon(StubServer.Req r) {
        Map<String, Object> u = r.user(), t = state.template(r.s("couponId"));
        if (t == null) throw new StubServer.Fail(101, "优惠券不存在");
        if (s(u, "phone").isEmpty()) throw new StubServer.Fail(102, "请先绑定手机号");
        if (claimed(u, s(t, "couponId"))) throw new StubServer.Fail(103, "您已领取过该优惠券");
        if (i(t, "claimed") >= i(t, "quantity")) throw new StubServer.Fail(104, "优惠券已领完");
        if (State.day(i(t, "to")).isBefore(LocalDate.now())) throw new StubServer.Fail(105, "优惠券已过期");
        t.put("claimed", i(t, "claimed") + 1);
        Map<String, Object> uc = map("couponDeliveryId", state.id("cd"), "couponId", s(t, "couponId"), "userId", s(u, "userId"),
                "status", 10, "orderId", "");
        state.userCoupons.put(s(uc, "couponDeliveryId"), uc);
        return map("couponInfo", coupon(t, uc, u));
    }

    static Map<String, Object> getUserCouponByStatus(StubServer.Req r) {
        Map<String, Object> u = r.user();
        int want = r.i("status", 10);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> uc : userCoupons(u)) {
            int st = status(uc);
            boolean ok = want == 99 ? st >= 20 : want == 1 ? st == 20 : want == 2 ? st == 30 : st == 10;
            if (ok) out.add(coupon(state.template(s(uc, "couponId")), uc, u));
        }
        return StubServer.page(r, map(), "userCouponList", out);
    }

    static Map<String, Object> getCouponListByEvent(StubServer.Req r) {
        Map<String, Object> u = r.user();
        String eventId = r.need("eventId", "缺少活动");
        BigDecimal total = money(r.d("total", 0));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> uc : userCoupons(u)) {
            if (usable(uc, eventId, total)) out.add(coupon(state.template(s(uc, "couponId")), uc, u));
        }
        return map("userCouponList", out);
    }

    // ---- buying

    static int stock(Map<String, Object> e, Map<String, Object> sess, Map<String, Object> spec) {
        int flag = i(e, "stockFlag");
        return flag == 10 ? i(sess, "limitation") : flag == 20 ? i(spec, "stock") : 0;
    }

    static void take(Map<String, Object> e, Map<String, Object> sess, Map<String, Object> spec, int n) {
        if (i(e, "stockFlag") == 10) sess.put("limitation", i(sess, "limitation") - n);
        else spec.put("stock", i(spec, "stock") - n);
    }

    static Map<String, Object> sessionOf(Map<String, Object> e, String id) {
        return state.find(list(e, "sessions"), "sessionId", id);
    }

    static Map<String, Object> specOf(Map<String, Object> sess, String id) {
        return sess == null ? null : state.find(list(sess, "specs"), "specId", id);
    }

    static Map<String, Object> onSale(StubServer.Req r) {
        Map<String, Object> e = EventApi.eventOf(r);
        if (i(e, "status") != 20) throw new StubServer.Fail(102, "活动已结束");
        return e;
    }

    static Map<String, Object> spec(Map<String, Object> e, Map<String, Object> sess, Map<String, Object> p) {
        int left = i(e, "stockFlag") == 10 ? i(sess, "limitation") : i(p, "stock");
        return map("specId", s(p, "specId"), "sessionId", s(sess, "sessionId"), "specTitle", s(p, "title"), "title", s(p, "title"),
                "deal", money(p.get("deal")), "total", money(p.get("total")), "stock", left, "specPerson", i(p, "specPerson"));
    }

    static Map<String, Object> toBuy(StubServer.Req r) {
        Map<String, Object> e = onSale(r);
        List<Map<String, Object>> sessions = new ArrayList<>(), flat = new ArrayList<>();
        for (Map<String, Object> sess : list(e, "sessions")) {
            List<Map<String, Object>> specs = new ArrayList<>();
            int sum = 0;
            for (Map<String, Object> p : list(sess, "specs")) {
                specs.add(spec(e, sess, p));
                sum += i(p, "stock");
            }
            flat.addAll(specs);
            sessions.add(map("sessionId", s(sess, "sessionId"), "sessionTitle", EventApi.sessionTitle(sess),
                    "title", EventApi.sessionTitle(sess), "limitation", i(e, "stockFlag") == 10 ? i(sess, "limitation") : sum, "specList", specs));
        }
        return map("buyInfo", map("eventId", s(e, "eventId"), "eventTitle", s(e, "title"), "stockFlag", i(e, "stockFlag"),
                "sessionList", sessions, "specList", flat));
    }

    /** The event, session and spec the request names, checked for sale state and stock. */
    static Map<String, Object>[] pick(StubServer.Req r, int count) {
        Map<String, Object> e = onSale(r), sess = sessionOf(e, r.s("sessionId")), p = specOf(sess, r.s("specId"));
        if (sess == null) throw new StubServer.Fail(103, "请选择场次");
        if (p == null) throw new StubServer.Fail(103, "请选择规格");
        if (count < 1) throw new StubServer.Fail(104, "购买数量有误");
        if (stock(e, sess, p) < count) throw new StubServer.Fail(105, "库存不足");
        @SuppressWarnings("unchecked")
        Map<String, Object>[] out = new Map[]{e, sess, p};
        return out;
    }

    static Map<String, Object> toFillOrder(StubServer.Req r) {
        Map<String, Object> u = r.user();
        int count = r.i("count", 1);
        Map<String, Object>[] x = pick(r, count);
        Map<String, Object> e = x[0], sess = x[1], p = x[2], rec = recipient(u);
        BigDecimal deal = money(p.get("deal")), receivable = deal.multiply(BigDecimal.valueOf(count));
        return map("buyInfo", map("eventId", s(e, "eventId"), "eventTitle", s(e, "title"), "sessionId", s(sess, "sessionId"),
                "sessionTitle", EventApi.sessionTitle(sess), "specId", s(p, "specId"), "specTitle", s(p, "title"),
                "specPerson", i(p, "specPerson"), "deal", deal, "count", count, "receivableTotal", receivable,
                "amount", money(0), "postage", money(0), "total", receivable, "price", receivable, "couponDeliveryId", "",
                "orderType", i(e, "orderType"), "recipient", s(rec, "recipient"), "address", s(rec, "address"),
                "phone", rec.isEmpty() ? s(u, "phone") : s(rec, "phone")));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> recipient(Map<String, Object> u) {
        Object rec = u.get("recipient");
        return rec == null ? map() : (Map<String, Object>) rec;
    }

    /** Contact, insurance and remark of an order, checked against the event's order type. */
    static void contact(StubServer.Req r, Map<String, Object> o, Map<String, Object> e, Map<String, Object> u, int specPerson) {
        List<String> insured = r.jsonList("insuranceInfo");
        if (i(e, "orderType") == 2 && (!r.has("recipient") || !r.has("address"))) throw new StubServer.Fail(106, "请填写收货人和收货地址");
        if (i(e, "orderType") == 3) {
            int ok = 0;
            for (String p : insured) {
                String[] a = p.split("@");
                if (a.length == 2 && !a[0].trim().isEmpty() && !a[1].trim().isEmpty()) ok++;
            }
            if (ok < specPerson) throw new StubServer.Fail(107, "请填写每位参加人的姓名和身份证号");
        }
        o.put("recipient", r.s("recipient"));
        o.put("address", r.s("address"));
        o.put("customerPhone", r.has("phone") ? r.s("phone") : s(u, "phone"));
        o.put("insuranceInfo", insured.isEmpty() ? null : insured);
        o.put("remark", r.s("remark"));
    }

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(RND.nextInt(10));
        return b.toString();
    }

    /** Answer of a pay call: a zero total is paid at once; otherwise WeChat prepay data (payment never comes back here). */
    static Map<String, Object> pay(Map<String, Object> o) {
        String id = s(o, "orderId");
        if (((BigDecimal) o.get("total")).signum() <= 0) {
            paid(o);
            return map("orderId", id, "zero", true, "payInfo", null);
        }
        // The prepayId and nonceStr here are random digits made up locally; a real prepay id can
        // only come from WeChat Pay's order API. The answer also carries no sign field. So this
        // data can't open a real WeChat Pay payment, and the order stays at status 10 until a
        // zero-total path calls paid.
        return map("orderId", id, "zero", false, "payInfo", map("orderId", id, "prepayId", "wx" + digits(20), "nonceStr", digits(16),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    static void paid(Map<String, Object> o) {
        o.put("status", 20);
        o.put("verificationCodeAuto", digits(12));
        o.put("verificationCodeManual", digits(8));
        state.push(s(o, "userId"), "报名成功", "您已成功报名：" + s(o, "eventTitle"), "order_touse", s(o, "orderId"))
                .put("imageUrl", State.strings(state.event(s(o, "eventId")), "images").get(0));
    }

    static Map<String, Object> toPayOrder(StubServer.Req r) {
        Map<String, Object> u = r.user();
        int count = r.i("count", 1);
        Map<String, Object>[] x = pick(r, count);
        Map<String, Object> e = x[0], sess = x[1], p = x[2];
        BigDecimal deal = money(p.get("deal")), receivable = deal.multiply(BigDecimal.valueOf(count)), amount = money(0);
        Map<String, Object> uc = null;
        if (r.has("couponDeliveryId")) {
            uc = state.userCoupons.get(r.s("couponDeliveryId"));
            if (uc == null || !s(uc, "userId").equals(s(u, "userId")) || !usable(uc, s(e, "eventId"), receivable)) {
                throw new StubServer.Fail(108, "优惠券不可用");
            }
            amount = discount(uc, receivable);
        }
        String id = state.id("o");
        Map<String, Object> o = map("orderId", id, "orderNum", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + digits(4),
                "userId", s(u, "userId"), "eventId", s(e, "eventId"), "eventTitle", s(e, "title"), "sessionId", s(sess, "sessionId"),
                "session", EventApi.sessionTitle(sess), "specId", s(p, "specId"), "spec", s(p, "title"), "specPerson", i(p, "specPerson"),
                "price", deal, "deal", deal, "count", count, "receivableTotal", receivable, "amount", amount, "total", receivable.subtract(amount),
                "couponDeliveryId", uc == null ? "" : s(uc, "couponDeliveryId"), "status", 10, "channel", r.s("channel"),
                "payType", r.s("payType"), "payClientType", r.s("payClientType"), "gps", r.s("gps"), "createTime", State.now());
        contact(r, o, e, u, i(p, "specPerson"));
        take(e, sess, p, count);
        e.put("subscribeNum", i(e, "subscribeNum") + count);
        if (uc != null) {
            uc.put("status", 20);
            uc.put("orderId", id);
        }
        state.orders.put(id, o);
        if (((BigDecimal) o.get("total")).signum() > 0) {
            state.push(s(u, "userId"), "订单待支付", "您的订单" + s(o, "orderNum") + "尚未支付", "order_notpay", id);
        }
        return pay(o);
    }

    static Map<String, Object> own(StubServer.Req r) {
        Map<String, Object> u = r.user(), o = state.orders.get(r.s("orderId"));
        if (o == null || !s(o, "userId").equals(s(u, "userId"))) throw new StubServer.Fail(101, "订单不存在");
        return o;
    }

    static Map<String, Object> unpaid(StubServer.Req r) {
        Map<String, Object> o = own(r);
        if (i(o, "status") != 10) throw new StubServer.Fail(109, "订单状态已变更");
        return o;
    }

    static Map<String, Object> againToPayOrder(StubServer.Req r) {
        Map<String, Object> o = unpaid(r), e = state.event(s(o, "eventId"));
        contact(r, o, e, r.user(), i(o, "specPerson"));
        return pay(o);
    }

    static Map<String, Object> payOrderZero(StubServer.Req r) {
        Map<String, Object> o = unpaid(r);
        if (((BigDecimal) o.get("total")).signum() > 0) throw new StubServer.Fail(110, "订单需要支付");
        contact(r, o, state.event(s(o, "eventId")), r.user(), i(o, "specPerson"));
        paid(o);
        return map();
    }

    static Map<String, Object> cancelNotPayOrder(StubServer.Req r) {
        Map<String, Object> o = unpaid(r), e = state.event(s(o, "eventId")), sess = sessionOf(e, s(o, "sessionId"));
        o.put("status", 100);
        o.put("refundReason", r.s("refundReason"));
        take(e, sess, specOf(sess, s(o, "specId")), -i(o, "count"));
        e.put("subscribeNum", i(e, "subscribeNum") - i(o, "count"));
        Map<String, Object> uc = state.userCoupons.get(s(o, "couponDeliveryId"));
        if (uc != null) {
            uc.put("status", 10);
            uc.put("orderId", "");
        }
        return map();
    }

    /** Refund request (20 -> 110, refundable events only) and its withdrawal (110 -> 20). */
    static Map<String, Object> move(StubServer.Req r, int from, int to) {
        Map<String, Object> o = own(r);
        if (i(o, "status") != from) throw new StubServer.Fail(109, "订单状态已变更");
        if (to == 110 && i(state.event(s(o, "eventId")), "returnReplace") != 1) throw new StubServer.Fail(111, "特殊商品，购买后不能退换");
        o.put("status", to);
        if (to == 110) o.put("refundReason", r.s("refundReason"));
        return map();
    }

    static String statusString(int st) {
        switch (st) {
            case 10: return "待支付";
            case 20: return "待使用";
            case 60: return "待评价";
            case 70: return "已完成";
            case 100: return "已取消";
            case 109: return "已关闭";
            case 110: return "退款中";
            case 111: return "退款失败";
            case 120: return "已退款";
            default: return "";
        }
    }

    static Map<String, Object> order(Map<String, Object> o) {
        Map<String, Object> e = state.event(s(o, "eventId")), u = state.users.get(s(o, "userId"));
        Map<String, Object> v = map();
        v.putAll(o);
        v.remove("userId");
        v.put("statusString", statusString(i(o, "status")));
        v.put("eventImageUrl", State.strings(e, "images").get(0));
        v.put("eventAddress", s(e, "address"));
        v.put("customer", s(o, "recipient").isEmpty() ? s(u, "name") : s(o, "recipient"));
        v.put("orderType", i(e, "orderType"));
        v.put("returnReplace", i(e, "returnReplace"));
        v.put("verifyType", i(e, "verifyType"));
        v.put("validityStart", State.day(i(e, "start")).format(State.DAY));
        v.put("validityEnd", State.day(i(e, "end")).format(State.DAY));
        if (!v.containsKey("verificationCodeAuto")) {
            v.put("verificationCodeAuto", "");
            v.put("verificationCodeManual", "");
        }
        return v;
    }

    static Map<String, Object> getOrderList(StubServer.Req r) {
        Map<String, Object> u = r.user();
        int want = r.i("status", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : state.orders.values()) {
            int st = i(o, "status");
            boolean ok = want == 0 || (want == 100 ? REFUND_GROUP.contains(st) : st == want);
            if (ok && s(o, "userId").equals(s(u, "userId"))) out.add(0, order(o));
        }
        return StubServer.page(r, map(), "orderList", out);
    }

    static Map<String, Object> getOrderNumByStatus(StubServer.Req r) {
        Map<String, Object> u = r.user();
        int[] n = new int[4];
        for (Map<String, Object> o : state.orders.values()) {
            int k = Arrays.asList(10, 20, 60, 70).indexOf(i(o, "status"));
            if (k >= 0 && s(o, "userId").equals(s(u, "userId"))) n[k]++;
        }
        int coupons = 0;
        for (Map<String, Object> uc : userCoupons(u)) {
            if (status(uc) == 10) coupons++;
        }
        return map("toBePaidNum", n[0], "toBeTravelNum", n[1], "toBeEvaluatedNum", n[2], "completedNum", n[3], "couponNum", coupons);
    }

    static Map<String, Object> getOrderVerificationCode(StubServer.Req r) {
        Map<String, Object> o = own(r);
        if (s(o, "verificationCodeAuto").isEmpty() || i(o, "status") == 100) throw new StubServer.Fail(109, "订单未支付");
        return map("verificationCodeAuto", s(o, "verificationCodeAuto"), "verificationCodeManual", s(o, "verificationCodeManual"));
    }

    static Map<String, Object> shareCouponByOrder(StubServer.Req r) {
        Map<String, Object> u = r.user(), o = state.orders.get(r.s("fromOrderId"));
        if (o == null || !s(o, "userId").equals(s(u, "userId"))) throw new StubServer.Fail(101, "订单不存在");
        Map<String, Object> e = state.event(s(o, "eventId"));
        boolean can = !s(e, "shareCoupon").isEmpty() && !s(o, "verificationCodeAuto").isEmpty();
        return map("ifCanShare", can, "shareData", !can ? null : map("shareUrl", StubServer.host + "/m/page/s/" + s(o, "orderId"),
                "title", "送你一张" + s(e, "title") + "优惠券", "description", s(e, "subTitle"), "frompt", s(e, "shareCoupon"),
                "photoUrl", State.strings(e, "images").get(0)));
    }
}
