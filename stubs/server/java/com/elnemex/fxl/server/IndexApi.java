// Backend stand-in: /index/*, /push/* and /publicImage/* (cities, home page, articles, hot words, location, version, uploads, error log) and the served pages.
package com.elnemex.fxl.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.elnemex.fxl.server.State.d;
import static com.elnemex.fxl.server.State.i;
import static com.elnemex.fxl.server.State.list;
import static com.elnemex.fxl.server.State.map;
import static com.elnemex.fxl.server.State.s;
import static com.elnemex.fxl.server.StubServer.state;

/**
 * Handles the /index, /push and /publicImage paths against the shared state. getCityId returns the
 * first city whose name is contained in the given name. Start images and sliders are picked by
 * city, and article lists are sorted newest first. Likes are keyed by type, id and caller, so each
 * caller adds to a count at most once. setLocation reads "gps" as longitude,latitude and stores it
 * under the user id, a "c:" cookie key and a "d:" device key. page builds plain HTML for kinds
 * e/event, a, m, s and d, or returns null. distance uses the haversine formula with a 6371 km
 * radius and shows metres below 1 km.
 */
class IndexApi {
    static void register(Map<String, StubServer.Api> m) {
        m.put("/index/getAllCity", r -> map("cityList", state.cities));
        m.put("/index/getCityId", IndexApi::getCityId);
        m.put("/index/getStartImage", IndexApi::getStartImage);
        m.put("/index/getIndexPageInfo", IndexApi::getIndexPageInfo);
        m.put("/index/getAllChannel", r -> map("channelList", channels(null)));
        m.put("/index/getArticleList", IndexApi::getArticleList);
        m.put("/index/getArticle", r -> map("article", article(r, articleOf(r))));
        m.put("/index/clickArticleRecommend", IndexApi::clickArticleRecommend);
        m.put("/index/getHotWordList", IndexApi::getHotWordList);
        m.put("/index/setLocation", IndexApi::setLocation);
        m.put("/index/getAppVersion", IndexApi::getAppVersion);
        m.put("/push/PushAddToken", IndexApi::pushAddToken);
        m.put("/publicImage/addAppError", IndexApi::addAppError);
        m.put("/publicImage/appUpload", r -> map("urlPath", StubServer.store(upload(r))));
    }

    static byte[] upload(StubServer.Req r) {
        byte[] b = r.uploads.get("file");
        if (b == null || b.length == 0) throw new StubServer.Fail(101, "请选择图片");
        return b;
    }

    static Map<String, Object> getCityId(StubServer.Req r) {
        String name = r.need("cityName", "请输入城市名");
        for (Map<String, Object> c : state.cities) {
            if (name.contains(s(c, "cityName"))) return c;
        }
        throw new StubServer.Fail(101, "暂未开通该城市");
    }

    static Map<String, Object> slider(Map<String, Object> m) {
        return map("imageUrl", s(m, "imageUrl"), "urlType", i(m, "urlType"), "entityId", s(m, "entityId"),
                "entityTitle", s(m, "entityTitle"), "linkUrl", s(m, "linkUrl"));
    }

    static Map<String, Object> getStartImage(StubServer.Req r) {
        int city = r.i("cityId", 0);
        Map<String, Object> found = null;
        for (Map<String, Object> m : list(state.seed, "startImages")) {
            if (i(m, "cityId") == city || found == null && i(m, "cityId") == 0) found = m;
        }
        return found == null ? map("imageUrl", "", "urlType", 0) : slider(found);
    }

    static List<Map<String, Object>> channels(String group) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : state.channels) {
            if (group == null || group.equals(s(c, "group"))) {
                out.add(map("channelId", s(c, "channelId"), "title", s(c, "title"), "imageUrl", s(c, "imageUrl"), "promotion", s(c, "promotion")));
            }
        }
        return out;
    }

    static Map<String, Object> getIndexPageInfo(StubServer.Req r) {
        int city = r.i("cityId", 1);
        List<Map<String, Object>> sliders = new ArrayList<>();
        for (Map<String, Object> m : list(state.seed, "sliders")) {
            if (i(m, "cityId") == city) sliders.add(slider(m));
        }
        return map("indexSliderList", sliders, "indexChannelActivityList", channels("activity"),
                "indexChannelFixedList", channels("fixed"), "indexChannelTabList", channels("tab"));
    }

    static Map<String, Object> articleOf(StubServer.Req r) {
        Map<String, Object> a = state.article(r.s("articleId"));
        if (a == null) throw new StubServer.Fail(101, "文章不存在");
        return a;
    }

    static int commentCount(String objectId) {
        int n = 0;
        for (Map<String, Object> c : state.comments) {
            if (s(c, "objectId").equals(objectId)) n++;
        }
        return n;
    }

    static Map<String, Object> article(StubServer.Req r, Map<String, Object> a) {
        String id = s(a, "articleId");
        return map("articleId", id, "imageUrl", s(a, "imageUrl"), "title", s(a, "title"),
                "createTime", State.day(i(a, "day")).format(State.DAY), "typeColor", i(a, "typeColor"), "type", s(a, "type"),
                "brief", s(a, "brief"), "comment", commentCount(id), "recommend", i(a, "recommend"),
                "love", state.likes.contains("a|" + id + "|" + r.caller()), "detailHtmlUrl", StubServer.host + "/m/page/a/" + id);
    }

    static Map<String, Object> getArticleList(StubServer.Req r) {
        int city = r.i("cityId", 1);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> a : state.articles) {
            if (i(a, "cityId") == city) all.add(article(r, a));
        }
        all.sort((x, y) -> s(y, "createTime").compareTo(s(x, "createTime")));
        return StubServer.page(r, map(), "articleList", all);
    }

    /** One like per caller; a repeat answers the unchanged count. */
    static Map<String, Object> like(Map<String, Object> target, String key) {
        if (state.likes.add(key)) target.put("recommend", i(target, "recommend") + 1);
        int n = i(target, "recommend");
        return map("total", n, "totalInfo", n + "人推荐");
    }

    static Map<String, Object> clickArticleRecommend(StubServer.Req r) {
        Map<String, Object> a = articleOf(r);
        return like(a, "a|" + s(a, "articleId") + "|" + r.caller());
    }

    static Map<String, Object> getHotWordList(StubServer.Req r) {
        List<String> words = State.strings(state.seed, "hotWords");
        int size = r.i("size", -1);
        return map("hotList", size < 0 ? words : words.subList(0, Math.min(size, words.size())), "defaultKey", s(state.seed, "defaultKey"));
    }

    static Map<String, Object> setLocation(StubServer.Req r) {
        String[] gps = r.need("gps", "缺少位置").split(",");
        double[] loc;
        try {
            loc = new double[]{Double.parseDouble(gps[1]), Double.parseDouble(gps[0])};
        } catch (RuntimeException e) {
            throw new StubServer.Fail(101, "位置格式有误");
        }
        Map<String, Object> u = r.ticketUser();
        if (u != null) state.locations.put(s(u, "userId"), loc);
        state.locations.put("c:" + r.cookie, loc);
        if (r.has("deviceId")) state.locations.put("d:" + r.s("deviceId"), loc);
        return map();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> getAppVersion(StubServer.Req r) {
        Map<String, Object> seed = (Map<String, Object>) state.seed.get("appVersion");
        if (r.i("clientType", 3) != 3 || seed == null) return map("appVersion", null);
        Map<String, Object> v = map();
        v.putAll(seed);
        v.remove("day");
        v.put("releaseDate", State.day(i(seed, "day")).format(State.DAY) + " 10:00:00");
        return map("appVersion", v);
    }

    static Map<String, Object> pushAddToken(StubServer.Req r) {
        Map<String, Object> u = r.ticketUser();
        if (u != null) u.put("deviceTokens", r.s("deviceTokens"));
        return map();
    }

    static Map<String, Object> addAppError(StubServer.Req r) {
        state.appErrors.add(map("time", State.now(), "clientInfo", r.s("clientInfo"), "errorMessage", r.s("errorMessage")));
        System.out.println("[server] app error: " + r.s("errorMessage"));
        return map();
    }

    /** HTML pages the server hands out: event and article details, merchant, share and download pages. */
    @SuppressWarnings("unchecked")
    static String page(String kind, String id) {
        String title, body;
        Map<String, Object> m;
        if ((kind.equals("e") || kind.equals("event")) && (m = state.event(id)) != null) {
            title = s(m, "title");
            body = "<p>" + s(m, "subTitle") + "</p>" + s(m, "html");
        } else if (kind.equals("a") && (m = state.article(id)) != null) {
            title = s(m, "title");
            body = s(m, "html");
        } else if (kind.equals("m") && (m = state.merchant(id)) != null) {
            title = s(m, "merchantName");
            body = "<p>" + s(m, "brief") + "</p><p>" + s(m, "address") + "</p>";
        } else if (kind.equals("s") && (m = state.orders.get(id)) != null) {
            Map<String, Object> e = state.event(s(m, "eventId"));
            title = "送你一张优惠券";
            body = "<p>" + s(e, "shareCoupon") + "</p><p><a href=\"" + StubServer.host + "/m/page/event/" + s(e, "eventId") + "\">"
                    + s(e, "title") + "</a></p>";
        } else if (kind.equals("d") && (m = (Map<String, Object>) state.seed.get("appVersion")) != null) {
            title = "下载 " + s(m, "versionNum");
            body = "<p>" + s(m, "description") + "</p><p>渠道：" + id + "</p>";
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }

    static double distanceKm(double[] from, double lat, double lng) {
        double r1 = Math.toRadians(from[0]), r2 = Math.toRadians(lat), dl = Math.toRadians(lng - from[1]);
        double h = Math.pow(Math.sin((r2 - r1) / 2), 2) + Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static String distance(StubServer.Req r, Map<String, Object> m) {
        double[] loc = r.loc();
        if (loc == null || d(m, "lat") == 0) return "";
        double km = distanceKm(loc, d(m, "lat"), d(m, "lng"));
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(java.util.Locale.US, "%.1fkm", km);
    }
}
