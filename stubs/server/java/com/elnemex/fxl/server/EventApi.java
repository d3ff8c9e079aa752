// Backend stand-in: /event/* (event lists filtered, sorted and paged; filters; detail; merchant; likes; calendar).
package com.elnemex.fxl.server;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.elnemex.fxl.server.State.d;
import static com.elnemex.fxl.server.State.i;
import static com.elnemex.fxl.server.State.list;
import static com.elnemex.fxl.server.State.map;
import static com.elnemex.fxl.server.State.money;
import static com.elnemex.fxl.server.State.s;
import static com.elnemex.fxl.server.State.yuan;
import static com.elnemex.fxl.server.StubServer.state;

/**
 * Maps each /event path to a handler that reads and changes the shared StubServer.state. The list
 * paths build a filter map from the channel's fields, from the search key, or from the city plus
 * one date, month, type or tag. listed then lets the request's category, age, site type and
 * duration override that map. select keeps events with status at most 90 that match every
 * non-empty filter; a null filter, as for an unknown channel, gives no events. Results are sorted
 * by orderBy 1 to 5 (distance, score high first, reverse seed order, lowest price up or down) and
 * paged as eventDTO maps. Prices are the lowest "deal" and "total" over every spec of every
 * session. calendar counts matching events per month for twelve months from now, or per day of one
 * month, and drops counts of zero.
 */
class EventApi {
    static final String NEARBY = "c4358eae-3719-43e7-9f37-3dac39936ee7";
    static final String[] FILTERS = {"categoryId", "age", "siteType", "duration"};

    static void register(Map<String, StubServer.Api> m) {
        m.put("/event/getEventList", EventApi::getEventList);
        m.put("/event/getEventFilterByChannelId", r -> filters(select(channelFilter(r))));
        m.put("/event/searchEventList", r -> listed(r, searchFilter(r)));
        m.put("/event/getEventFilterBySearch", r -> filters(select(searchFilter(r))));
        m.put("/event/getEventDetail", EventApi::getEventDetail);
        m.put("/event/getMerchant", EventApi::getMerchant);
        m.put("/event/clickRecommend", r -> IndexApi.like(eventOf(r), "e|" + r.s("eventId") + "|" + r.caller()));
        m.put("/event/getCalendarAll", r -> calendar(r, null));
        m.put("/event/getCalendar", r -> calendar(r, month(r.need("month", "请选择月份"))));
        m.put("/event/getEventListByThisMonth", r -> listed(r, cityFilter(r, "month", month(r.need("eventMonth", "请选择月份")).toString())));
        m.put("/event/getEventListByEventDate", r -> listed(r, cityFilter(r, "date", date(r.need("eventDate", "请选择日期")).toString())));
        m.put("/event/getEventListByEventType", r -> listed(r, cityFilter(r, "eventType", r.s("eventType"))));
        m.put("/event/getIndexEventList", r -> listed(r, cityFilter(r, "tag", r.s("tag"))));
        m.put("/event/getEventHtmlDetail", r -> map("htmlDetail", s(eventOf(r), "html")));
    }

    static Map<String, Object> eventOf(StubServer.Req r) {
        Map<String, Object> e = state.event(r.s("eventId"));
        if (e == null) throw new StubServer.Fail(101, "活动不存在");
        return e;
    }

    static List<Map<String, Object>> specs(Map<String, Object> e) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> sess : list(e, "sessions")) out.addAll(list(sess, "specs"));
        return out;
    }

    static BigDecimal minPrice(Map<String, Object> e, String key) {
        BigDecimal min = null;
        for (Map<String, Object> p : specs(e)) {
            if (min == null || money(p.get(key)).compareTo(min) < 0) min = money(p.get(key));
        }
        return min == null ? BigDecimal.ZERO : min;
    }

    static String present(Map<String, Object> e) {
        return yuan(minPrice(e, "deal"));
    }

    static String original(Map<String, Object> e) {
        BigDecimal t = minPrice(e, "total");
        return t.compareTo(minPrice(e, "deal")) > 0 ? yuan(t) : "";
    }

    static String eventTime(Map<String, Object> e) {
        LocalDate a = State.day(i(e, "start")), b = State.day(i(e, "end"));
        return a.equals(b) ? a.format(State.MD) : a.format(State.MD) + "-" + b.format(State.MD);
    }

    static String sessionTitle(Map<String, Object> sess) {
        return State.day(i(sess, "day")).format(State.MD) + " " + s(sess, "title");
    }

    @SuppressWarnings("unchecked")
    static String category(Map<String, Object> e) {
        for (Map<String, Object> f : list((Map<String, Object>) state.seed.get("filters"), "categoryList")) {
            if (s(f, "id").equals(s(e, "categoryId"))) return s(f, "name");
        }
        return "";
    }

    static Map<String, Object> eventDTO(StubServer.Req r, Map<String, Object> e) {
        String id = s(e, "eventId");
        return map("eventId", id, "imageUrl", State.strings(e, "images").get(0), "eventTitle", s(e, "title"), "eventTime", eventTime(e),
                "presentPrice", present(e), "originalPrice", original(e), "tag", s(e, "tag"), "tagColor", i(e, "tagColor"),
                "recommend", i(e, "recommend"), "haveRecommend", state.likes.contains("e|" + id + "|" + r.caller()),
                "distance", IndexApi.distance(r, e), "gpsLat", d(e, "lat"), "gpsLng", d(e, "lng"), "type", category(e),
                "address", s(e, "address"), "commentNum", IndexApi.commentCount(id), "subscribeNum", i(e, "subscribeNum"),
                "stockFlag", i(e, "stockFlag"), "score", d(e, "score"), "status", i(e, "status"));
    }

    static Map<String, Object> simple(Map<String, Object> e) {
        return map("eventId", s(e, "eventId"), "imageUrl", State.strings(e, "images").get(0), "title", s(e, "title"),
                "subTitle", s(e, "subTitle"), "eventTime", eventTime(e), "eventAddress", s(e, "address"),
                "deal", present(e), "price", original(e), "status", i(e, "status"));
    }

    static boolean ageOverlaps(String range, int min, int max) {
        String[] p = range.split("-");
        return p.length == 2 && min <= Integer.parseInt(p[1]) && max >= Integer.parseInt(p[0]);
    }

    static boolean matches(Map<String, Object> e, Map<String, String> f) {
        for (Map.Entry<String, String> c : f.entrySet()) {
            String v = c.getValue();
            if (v == null || v.isEmpty()) continue;
            LocalDate start = State.day(i(e, "start")), end = State.day(i(e, "end"));
            boolean ok;
            switch (c.getKey()) {
                case "categoryId": case "siteType": case "duration": case "tag":
                    ok = v.equals(s(e, c.getKey()));
                    break;
                case "age":
                    ok = ageOverlaps(v, i(e, "ageMin"), i(e, "ageMax"));
                    break;
                case "free":
                    ok = minPrice(e, "deal").signum() == 0;
                    break;
                case "cityId":
                    ok = v.equals(s(e, "cityId"));
                    break;
                case "eventType":
                    ok = v.equals(e.containsKey("eventType") ? s(e, "eventType") : "1");
                    break;
                case "date":
                    ok = !LocalDate.parse(v).isBefore(start) && !LocalDate.parse(v).isAfter(end);
                    break;
                case "month":
                    ok = !YearMonth.parse(v).isBefore(YearMonth.from(start)) && !YearMonth.parse(v).isAfter(YearMonth.from(end));
                    break;
                case "key":
                    String text = (s(e, "title") + " " + s(e, "subTitle") + " " + s(e, "tag") + " " + s(e, "address") + " "
                            + s(state.merchant(s(e, "merchantId")), "merchantName")).toLowerCase();
                    ok = text.contains(v.toLowerCase());
                    break;
                default:
                    ok = true;
            }
            if (!ok) return false;
        }
        return true;
    }

    /** Events still listed (not ended) that match every filter. */
    static List<Map<String, Object>> select(Map<String, String> f) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : state.events) {
            if (f != null && i(e, "status") <= 90 && matches(e, f)) out.add(e);
        }
        return out;
    }

    /** The channel's own filters; null (no events) for an unknown channel. */
    static Map<String, String> channelFilter(StubServer.Req r) {
        Map<String, String> f = new LinkedHashMap<>();
        Map<String, Object> c = state.find(state.channels, "channelId", r.s("channelId"));
        if (c == null) return null;
        for (String k : new String[]{"categoryId", "age", "siteType", "duration", "free"}) f.put(k, s(c, k));
        return f;
    }

    static Map<String, String> searchFilter(StubServer.Req r) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("cityId", String.valueOf(r.i("cityId", 1)));
        f.put("key", r.s("key"));
        return f;
    }

    static Map<String, String> cityFilter(StubServer.Req r, String key, String value) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("cityId", String.valueOf(r.i("cityId", 1)));
        f.put(key, value);
        return f;
    }

    static YearMonth month(String v) {
        try {
            return YearMonth.parse(v.length() > 7 ? v.substring(0, 7) : v);
        } catch (DateTimeParseException e) {
            throw new StubServer.Fail(101, "月份格式有误");
        }
    }

    static LocalDate date(String v) {
        try {
            return LocalDate.parse(v.replace('/', '-'));
        } catch (DateTimeParseException e) {
            throw new StubServer.Fail(101, "日期格式有误");
        }
    }

    static Map<String, Object> getEventList(StubServer.Req r) {
        return listed(r, channelFilter(r));
    }

    /** The request's own filters over the base ones, sorted by orderBy and paged. */
    static Map<String, Object> listed(StubServer.Req r, Map<String, String> base) {
        for (String k : FILTERS) {
            if (base != null && r.has(k)) base.put(k, r.s(k));
        }
        List<Map<String, Object>> evs = select(base);
        double[] loc = r.loc();
        Comparator<Map<String, Object>> by;
        switch (r.s("orderBy")) {
            case "1":
                by = Comparator.comparingDouble(e -> loc == null ? 0 : d(e, "lat") == 0 ? Double.MAX_VALUE : IndexApi.distanceKm(loc, d(e, "lat"), d(e, "lng")));
                break;
            case "2":
                by = Comparator.comparingDouble(e -> -d(e, "score"));
                break;
            case "3":
                by = Comparator.comparingInt(e -> -state.events.indexOf(e));
                break;
            case "4":
                by = Comparator.comparing(e -> minPrice(e, "deal"));
                break;
            case "5":
                by = Comparator.comparing(e -> minPrice(e, "deal").negate());
                break;
            default:
                by = null;
        }
        if (by != null) evs.sort(by);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : evs) out.add(eventDTO(r, e));
        return StubServer.page(r, map(), "eventList", out);
    }

    /** The filter options that apply to at least one of these events. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> filters(List<Map<String, Object>> evs) {
        Map<String, Object> all = (Map<String, Object>) state.seed.get("filters"), out = map();
        String[][] keys = {{"categoryList", "categoryId"}, {"ageList", "age"}, {"durationList", "duration"}, {"siteList", "siteType"}};
        for (String[] k : keys) {
            List<Map<String, Object>> opts = new ArrayList<>();
            for (Map<String, Object> o : list(all, k[0])) {
                for (Map<String, Object> e : evs) {
                    if (k[1].equals("age") ? ageOverlaps(s(o, "id"), i(e, "ageMin"), i(e, "ageMax")) : s(o, "id").equals(s(e, k[1]))) {
                        opts.add(map("id", s(o, "id"), "name", s(o, "name")));
                        break;
                    }
                }
            }
            out.put(k[0], opts);
        }
        return out;
    }

    static Map<String, Object> row(String type, String content) {
        return map("type", type, "content", content, "typeIcon", StubServer.host + "/m/img/blue.png");
    }

    static Map<String, Object> getEventDetail(StubServer.Req r) {
        Map<String, Object> e = eventOf(r), mer = state.merchant(s(e, "merchantId")), u = r.ticketUser();
        String id = s(e, "eventId");
        Map<String, Object> detail = map("eventId", id, "eventTitle", s(e, "title"), "eventSubTitle", s(e, "subTitle"),
                "imageUrls", e.get("images"), "presentPrice", present(e), "originalPrice", original(e),
                "recommend", i(e, "recommend") + "人推荐", "eventTime", eventTime(e), "address", s(e, "address"),
                "age", i(e, "ageMin") + "-" + i(e, "ageMax") + "岁", "eventLength", s(e, "length"), "distance", IndexApi.distance(r, e),
                "status", i(e, "status"), "favorite", u != null && state.favorites.containsKey(s(u, "userId") + "|e|" + id),
                "merchantId", s(mer, "merchantId"), "merchantName", s(mer, "merchantName"), "merchantPhone", s(mer, "phone"),
                "detailHtmlUrl", StubServer.host + "/m/page/e/" + id,
                "shop", map("lat", d(e, "lat"), "lng", d(e, "lng"), "name", s(mer, "merchantName"), "address", s(e, "address")),
                "commentNum", IndexApi.commentCount(id), "subscribeNum", i(e, "subscribeNum"), "score", d(e, "score"));
        List<String> sessions = new ArrayList<>(), prices = new ArrayList<>();
        for (Map<String, Object> sess : list(e, "sessions")) {
            sessions.add(sessionTitle(sess));
            for (Map<String, Object> p : list(sess, "specs")) {
                String line = s(p, "title") + "：" + yuan(money(p.get("deal")));
                if (!prices.contains(line)) prices.add(line);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(row("活动时间", String.join("#FXL#", sessions)));
        rows.add(row("活动地点", s(e, "address")));
        rows.add(row("适合年龄", s(detail, "age")));
        rows.add(row("费用说明", String.join("#FXL#", prices)));
        if (!s(e, "notes").isEmpty()) rows.add(row("注意事项", s(e, "notes")));
        List<Map<String, Object>> coupons = new ArrayList<>();
        for (Map<String, Object> t : state.templates) {
            if (OrderApi.appliesTo(t, id) && !State.day(i(t, "to")).isBefore(LocalDate.now())) coupons.add(OrderApi.coupon(t, null, u));
        }
        return map("eventDetail", detail, "couponList", coupons, "detailTypeList", rows);
    }

    static Map<String, Object> getMerchant(StubServer.Req r) {
        Map<String, Object> mer = state.merchant(r.s("merchantId")), u = r.ticketUser();
        if (mer == null) throw new StubServer.Fail(101, "商家不存在");
        List<Map<String, Object>> on = new ArrayList<>(), over = new ArrayList<>();
        for (Map<String, Object> e : state.events) {
            if (s(e, "merchantId").equals(s(mer, "merchantId"))) (i(e, "status") <= 90 ? on : over).add(simple(e));
        }
        return map("merchantDetail", map("merchantId", s(mer, "merchantId"), "merchantName", s(mer, "merchantName"),
                "merchantLogoUrl", s(mer, "merchantLogoUrl"), "brief", s(mer, "brief"), "phone", s(mer, "phone"),
                "address", s(mer, "address"), "score", d(mer, "score"),
                "favorite", u != null && state.favorites.containsKey(s(u, "userId") + "|m|" + s(mer, "merchantId")),
                "eventList", on, "overEventList", over));
    }

    /** Months (or the days of one month) with the number of listed events on them. */
    static Map<String, Object> calendar(StubServer.Req r, YearMonth month) {
        List<Map<String, Object>> evs = select(cityFilter(r, "cityId", String.valueOf(r.i("cityId", 1))));
        List<Map<String, Object>> out = new ArrayList<>();
        YearMonth from = month == null ? YearMonth.now() : month;
        int n = month == null ? 12 : month.lengthOfMonth();
        for (int k = 0; k < n; k++) {
            String key = month == null ? from.plusMonths(k).toString() : from.atDay(k + 1).toString();
            int num = 0;
            for (Map<String, Object> e : evs) {
                Map<String, String> f = new LinkedHashMap<>();
                f.put(month == null ? "month" : "date", key);
                if (matches(e, f)) num++;
            }
            if (num > 0) out.add(map("date", key, "num", num));
        }
        return map("eventNumList", out);
    }
}
