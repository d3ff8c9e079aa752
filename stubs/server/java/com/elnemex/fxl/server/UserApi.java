// Backend stand-in: /user/* (SMS codes, logins, tickets, profile, avatar, recipient, favourites, comments, consults, shares, push messages).
package com.elnemex.fxl.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.elnemex.fxl.server.State.i;
import static com.elnemex.fxl.server.State.map;
import static com.elnemex.fxl.server.State.s;
import static com.elnemex.fxl.server.StubServer.state;

class UserApi {
    static final long CODE_TTL = 10 * 60 * 1000L, TICKET_TTL = 30L * 24 * 3600 * 1000;

    static void register(Map<String, StubServer.Api> m) {
        m.put("/user/sendLoginPwd", UserApi::sendCode);
        m.put("/user/sendCheckCode", UserApi::sendCode);
        m.put("/user/phoneLogin", UserApi::phoneLogin);
        m.put("/user/webLogin", UserApi::webLogin);
        m.put("/user/wxLogin", UserApi::wxLogin);
        m.put("/user/webRegister", UserApi::webRegister);
        m.put("/user/logout", UserApi::logout);
        m.put("/user/resetPassword", UserApi::resetPassword);
        m.put("/user/bindPhone", r -> setPhone(r, true));
        m.put("/user/resetPhone", r -> setPhone(r, false));
        m.put("/user/getProfile", r -> map("userInfo", userInfo(r.user(), r.s("ticket"))));
        m.put("/user/saveProfile", UserApi::saveProfile);
        m.put("/user/appUploadLogo", UserApi::appUploadLogo);
        m.put("/user/getRecipientInfo", r -> map("recipientInfo", r.user().get("recipient")));
        m.put("/user/setRecipientInfo", UserApi::setRecipientInfo);
        m.put("/user/favoriteEvent", r -> favorite(r, "e", EventApi.eventOf(r), "eventId"));
        m.put("/user/favoriteMerchant", r -> favorite(r, "m", state.merchant(r.s("merchantId")), "merchantId"));
        m.put("/user/getFavoriteEventList", r -> favorites(r, "e"));
        m.put("/user/getFavoriteMerchantList", r -> favorites(r, "m"));
        m.put("/user/appShareEvent", UserApi::appShareEvent);
        m.put("/user/appShareMerchant", UserApi::appShareMerchant);
        m.put("/user/getConsultList", UserApi::getConsultList);
        m.put("/user/consult", UserApi::consult);
        m.put("/user/getCommentList", UserApi::getCommentList);
        m.put("/user/comment", UserApi::comment);
        m.put("/user/clickCommentRecommend", UserApi::clickCommentRecommend);
        m.put("/user/getPushMessageList", UserApi::getPushMessageList);
        m.put("/user/changePushStatus", UserApi::changePushStatus);
        m.put("/user/getWxJssdk", r -> map("timestamp", String.valueOf(System.currentTimeMillis() / 1000), "nonceStr", OrderApi.digits(16)));
    }

    // ---- codes, logins, tickets

    static String phone(StubServer.Req r) {
        String phone = r.s("phone");
        if (!phone.matches("1\\d{10}")) throw new StubServer.Fail(101, "请输入正确的手机号");
        return phone;
    }

    /** No SMS gateway: the code it would text goes to the log (and StubServer.lastCode). */
    static Map<String, Object> sendCode(StubServer.Req r) {
        String phone = phone(r), code = OrderApi.digits(6);
        state.codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("SMS code for " + phone + ": " + code);
        r.msg = "验证码已发送";
        return map();
    }

    static void checkCode(StubServer.Req r, String phone) {
        String[] c = state.codes.get(phone);
        if (c == null || !c[0].equals(r.s("checkCode"))) throw new StubServer.Fail(101, "验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_TTL) throw new StubServer.Fail(101, "验证码已过期");
        state.codes.remove(phone);
    }

    static String hash(String password) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(("fxl:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : h) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> byKey(String key, String value) {
        if (value.isEmpty()) return null;
        for (Map<String, Object> u : state.users.values()) {
            if (value.equals(s(u, key))) return u;
        }
        return null;
    }

    static Map<String, Object> newUser(String phone, String name) {
        Map<String, Object> u = map("userId", state.id("u"), "phone", phone, "name", name, "sex", "", "headimgUrl", "", "baby", "[]",
                "created", State.now());
        state.users.put(s(u, "userId"), u);
        return u;
    }

    static Map<String, Object> userInfo(Map<String, Object> u, String ticket) {
        return map("userId", s(u, "userId"), "ticket", ticket, "phone", s(u, "phone"), "name", s(u, "name"), "sex", s(u, "sex"),
                "headimgUrl", s(u, "headimgUrl"), "baby", s(u, "baby"));
    }

    /** A new ticket; the identity cookie now stands for this user on calls without a ticket. */
    static Map<String, Object> login(StubServer.Req r, Map<String, Object> u) {
        String ticket = "t" + UUID.randomUUID().toString().replace("-", "");
        state.tickets.put(ticket, map("userId", s(u, "userId"), "expires", System.currentTimeMillis() + TICKET_TTL));
        state.cookieUser.put(r.cookie, s(u, "userId"));
        if (r.has("deviceTokens")) u.put("deviceTokens", r.s("deviceTokens"));
        if (r.has("channel")) u.put("channel", r.s("channel"));
        if (r.has("deviceInfo")) u.put("deviceInfo", r.s("deviceInfo"));
        return map("userInfo", userInfo(u, ticket));
    }

    static Map<String, Object> phoneLogin(StubServer.Req r) {
        String phone = phone(r);
        checkCode(r, phone);
        Map<String, Object> u = byKey("phone", phone);
        return login(r, u != null ? u : newUser(phone, phone.substring(0, 3) + "****" + phone.substring(7)));
    }

    static Map<String, Object> webLogin(StubServer.Req r) {
        Map<String, Object> u = byKey("phone", r.s("phone"));
        if (u == null || !hash(r.s("password")).equals(s(u, "password"))) throw new StubServer.Fail(101, "手机号或密码错误");
        return login(r, u);
    }

    static Map<String, Object> wxLogin(StubServer.Req r) {
        if (!r.has("unionid") && !r.has("openid")) throw new StubServer.Fail(101, "微信授权失败");
        Map<String, Object> u = byKey("unionid", r.s("unionid"));
        if (u == null) u = byKey("openid", r.s("openid"));
        if (u == null) {
            u = newUser("", r.s("nickname"));
            u.put("headimgUrl", r.s("headimgurl"));
            u.put("sex", r.s("sex").equals("1") || r.s("sex").equals("2") ? r.s("sex") : "");
        }
        u.put("unionid", r.s("unionid"));
        u.put("openid", r.s("openid"));
        return login(r, u);
    }

    static String password(StubServer.Req r) {
        String pw = r.s("password");
        if (pw.length() < 6 || pw.length() > 20) throw new StubServer.Fail(101, "密码须为6-20位");
        return hash(pw);
    }

    static Map<String, Object> webRegister(StubServer.Req r) {
        String phone = phone(r), pw = password(r);
        if (byKey("phone", phone) != null) throw new StubServer.Fail(101, "该手机号已注册");
        checkCode(r, phone);
        Map<String, Object> u = newUser(phone, phone.substring(0, 3) + "****" + phone.substring(7));
        u.put("password", pw);
        return login(r, u);
    }

    static Map<String, Object> logout(StubServer.Req r) {
        Map<String, Object> u = r.user();
        state.tickets.remove(r.s("ticket"));
        state.cookieUser.remove(r.cookie, s(u, "userId"));
        return map();
    }

    static Map<String, Object> resetPassword(StubServer.Req r) {
        String phone = phone(r), pw = password(r);
        Map<String, Object> u = byKey("phone", phone);
        if (u == null) throw new StubServer.Fail(101, "该手机号未注册");
        checkCode(r, phone);
        u.put("password", pw);
        r.msg = "密码修改成功";
        return map();
    }

    static Map<String, Object> setPhone(StubServer.Req r, boolean bind) {
        Map<String, Object> u = r.user(), other = byKey("phone", phone(r));
        if (other != null && other != u) throw new StubServer.Fail(101, "该手机号已被绑定");
        checkCode(r, r.s("phone"));
        u.put("phone", r.s("phone"));
        return bind ? map("userInfo", userInfo(u, r.s("ticket"))) : map();
    }

    // ---- profile

    static Map<String, Object> saveProfile(StubServer.Req r) {
        Map<String, Object> u = r.user();
        if (r.has("name")) u.put("name", r.s("name"));
        if (r.has("sex")) u.put("sex", r.s("sex"));
        if (r.p.containsKey("baby")) u.put("baby", r.p.get("baby"));
        return map("userInfo", userInfo(u, r.s("ticket")));
    }

    static Map<String, Object> appUploadLogo(StubServer.Req r) {
        Map<String, Object> u = r.user();
        u.put("headimgUrl", StubServer.store(IndexApi.upload(r)));
        return map("headimgUrl", s(u, "headimgUrl"));
    }

    static Map<String, Object> setRecipientInfo(StubServer.Req r) {
        Map<String, Object> u = r.user();
        if (!r.has("recipient") || !r.has("phone") || !r.has("address")) throw new StubServer.Fail(101, "请填写完整的收货信息");
        Map<String, Object> old = OrderApi.recipient(u);
        String id = old.isEmpty() || !r.has("commonInfoId") ? state.id("r") : s(old, "commonInfoId");
        u.put("recipient", map("commonInfoId", id, "recipient", r.s("recipient"), "address", r.s("address"), "phone", r.s("phone")));
        r.msg = "保存成功";
        return map();
    }

    // ---- favourites and shares

    static Map<String, Object> favorite(StubServer.Req r, String kind, Map<String, Object> target, String idKey) {
        Map<String, Object> u = r.user();
        if (target == null) throw new StubServer.Fail(101, "收藏对象不存在");
        String key = s(u, "userId") + "|" + kind + "|" + s(target, idKey);
        boolean now = state.favorites.remove(key) == null;
        if (now) state.favorites.put(key, System.currentTimeMillis());
        return map("favorite", now);
    }

    static Map<String, Object> favorites(StubServer.Req r, String kind) {
        String prefix = s(r.user(), "userId") + "|" + kind + "|";
        List<Map<String, Object>> out = new ArrayList<>();
        for (String key : state.favorites.keySet()) {
            if (!key.startsWith(prefix)) continue;
            String id = key.substring(prefix.length());
            if (kind.equals("e")) {
                out.add(0, EventApi.simple(state.event(id)));
                continue;
            }
            Map<String, Object> m = state.merchant(id);
            int n = 0;
            for (Map<String, Object> e : state.events) {
                if (s(e, "merchantId").equals(id) && i(e, "status") <= 90) n++;
            }
            out.add(0, map("merchantId", id, "merchantName", s(m, "merchantName"), "merchantLogoUrl", s(m, "merchantLogoUrl"),
                    "eventCount", n, "address", s(m, "address"), "score", State.d(m, "score")));
        }
        return StubServer.page(r, map(), kind.equals("e") ? "favoriteEventList" : "favoriteMerchantList", out);
    }

    static Map<String, Object> appShareEvent(StubServer.Req r) {
        Map<String, Object> e = EventApi.eventOf(r);
        return map("appShare", map("title", s(e, "title"), "brief", s(e, "subTitle"), "url", StubServer.host + "/m/page/e/" + s(e, "eventId"),
                "imageUrl", State.strings(e, "images").get(0)));
    }

    static Map<String, Object> appShareMerchant(StubServer.Req r) {
        Map<String, Object> m = state.merchant(r.s("merchantId"));
        if (m == null) throw new StubServer.Fail(101, "商家不存在");
        return map("appShare", map("title", s(m, "merchantName"), "brief", s(m, "brief"),
                "url", StubServer.host + "/m/page/m/" + s(m, "merchantId"), "imageUrl", s(m, "merchantLogoUrl")));
    }

    // ---- consults and comments

    static Map<String, Object> merchantOf(String objectId) {
        Map<String, Object> e = state.event(objectId);
        return e != null ? state.merchant(s(e, "merchantId")) : state.merchant(objectId);
    }

    static List<Map<String, Object>> newest(List<Map<String, Object>> all, String objectId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : all) {
            if (s(c, "objectId").equals(objectId)) out.add(c);
        }
        out.sort((a, b) -> Long.compare(((Number) b.get("ts")).longValue(), ((Number) a.get("ts")).longValue()));
        return out;
    }

    static Map<String, Object> getConsultList(StubServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : newest(state.consults, r.s("objectId"))) {
            Map<String, Object> m = merchantOf(s(c, "objectId"));
            boolean replied = !s(c, "reply").isEmpty();
            out.add(map("objectId", s(c, "objectId"), "consultId", s(c, "consultId"), "consultTime", State.time(((Number) c.get("ts")).longValue()),
                    "customerName", s(c, "customerName"), "customerLogoUrl", s(c, "customerLogoUrl"), "content", s(c, "content"),
                    "replied", replied, "reply", s(c, "reply"), "replyTime", replied ? State.day(i(c, "replyDay")).format(State.DAY) : "",
                    "userName", s(m, "merchantName"), "userLogoUrl", s(m, "merchantLogoUrl")));
        }
        return StubServer.page(r, map(), "consultList", out);
    }

    static Map<String, Object> consult(StubServer.Req r) {
        Map<String, Object> u = r.user();
        String id = r.s("objectId");
        if (merchantOf(id) == null) throw new StubServer.Fail(101, "咨询对象不存在");
        state.consults.add(map("consultId", state.id("cs"), "objectId", id, "type", r.s("type"), "userId", s(u, "userId"),
                "customerName", s(u, "name"), "customerLogoUrl", s(u, "headimgUrl"), "content", r.need("content", "请输入咨询内容"),
                "reply", "", "ts", System.currentTimeMillis()));
        r.msg = "咨询已提交，商家会尽快回复";
        return map();
    }

    /** An order id stands for its event; events, articles and merchants stand for themselves. */
    static String target(String objectId) {
        Map<String, Object> o = state.orders.get(objectId);
        return o != null ? s(o, "eventId") : objectId;
    }

    static Map<String, Object> getCommentList(StubServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : newest(state.comments, target(r.s("objectId")))) {
            List<Map<String, Object>> images = new ArrayList<>();
            for (String url : State.strings(c, "photos")) {
                images.add(map("bigPicture", url, "smallPicture", url, "mediumPicture", url, "original", url));
            }
            out.add(map("commentId", s(c, "commentId"), "commenterName", s(c, "commenterName"), "commenterLogoUrl", s(c, "commenterLogoUrl"),
                    "commentDate", State.time(((Number) c.get("ts")).longValue()), "content", s(c, "content"), "mark", State.d(c, "mark"),
                    "recommend", i(c, "recommend"), "recommended", state.likes.contains("c|" + s(c, "commentId") + "|" + r.caller()),
                    "imageUrlPathList", images));
        }
        return StubServer.page(r, map(), "commentList", out);
    }

    static Map<String, Object> comment(StubServer.Req r) {
        Map<String, Object> u = r.user(), o = state.orders.get(r.s("objectId"));
        String id = r.s("objectId");
        if (o != null) {
            if (!s(o, "userId").equals(s(u, "userId")) || i(o, "status") != 60) throw new StubServer.Fail(101, "该订单暂不能评价");
        } else if (state.event(id) == null && state.article(id) == null && state.merchant(id) == null) {
            throw new StubServer.Fail(101, "评论对象不存在");
        }
        String content = r.need("content", "请输入评论内容");
        double mark = r.d("mark", 5);
        if (mark < 1 || mark > 5) throw new StubServer.Fail(101, "请为活动打分");
        state.comments.add(map("commentId", state.id("cm"), "objectId", target(id), "orderId", o == null ? "" : id, "userId", s(u, "userId"),
                "commenterName", s(u, "name"), "commenterLogoUrl", s(u, "headimgUrl"), "ts", System.currentTimeMillis(), "content", content,
                "mark", mark, "recommend", 0, "photos", r.jsonList("photo")));
        if (o != null) o.put("status", 70);
        r.msg = "评论成功";
        return map();
    }

    static Map<String, Object> clickCommentRecommend(StubServer.Req r) {
        Map<String, Object> u = r.user(), c = state.find(state.comments, "commentId", r.s("commentId"));
        if (c == null) throw new StubServer.Fail(101, "评论不存在");
        return IndexApi.like(c, "c|" + s(c, "commentId") + "|" + s(u, "userId"));
    }

    // ---- push messages

    @SuppressWarnings("unchecked")
    static Map<String, Object> getPushMessageList(StubServer.Req r) {
        String uid = s(r.user(), "userId");
        Map<String, Map<String, Object>> days = new LinkedHashMap<>();
        for (Map<String, Object> p : state.pushes) {
            if (!s(p, "userId").equals(uid)) continue;
            String[] when = State.time(((Number) p.get("ts")).longValue()).split(" ");
            Map<String, Object> day = days.computeIfAbsent(when[0], k -> map("pushDate", k, "pushList", new ArrayList<>()));
            ((List<Object>) day.get("pushList")).add(map("pushId", s(p, "pushId"), "pushTime", when[1], "title", s(p, "title"),
                    "content", s(p, "content"), "imageSmUrl", s(p, "imageUrl"), "imageUrl", s(p, "imageUrl"), "targetUrl", "", "targetId", s(p, "targetId"),
                    "targetType", s(p, "targetType"), "validTimeStatus", 2, "unread", p.get("unread"), "pushCustomerId", s(p, "pushId"),
                    "hasImage", p.containsKey("imageUrl")));
        }
        return map("pushMessageList", new ArrayList<>(days.values()));
    }

    static Map<String, Object> changePushStatus(StubServer.Req r) {
        Map<String, Object> u = r.user(), p = state.find(state.pushes, "pushId", r.s("pushCustomerId"));
        if (p == null || !s(p, "userId").equals(s(u, "userId"))) throw new StubServer.Fail(101, "消息不存在");
        if (r.i("status", 2) == 2) p.put("unread", false);
        return map();
    }
}
