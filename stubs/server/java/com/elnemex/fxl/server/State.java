// Backend stand-in: the server's state (seed catalogue plus users, tickets, codes, orders...) and small value helpers.
package com.elnemex.fxl.server;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads /server/seed.json once, replacing "{host}" with the given host, and hands its lists out
 * directly, so handlers change the seed maps in place. The other maps start empty and fill at run
 * time. Seed dates are day offsets from today, which day and dayTs turn into dates or timestamps.
 * One counter backs id for every prefix. The static getters give "", 0 or an empty list for a
 * missing key, and yuan shows zero as "免费".
 */
class State {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter MD = DateTimeFormatter.ofPattern("MM月dd日");

    final Map<String, Object> seed;
    final List<Map<String, Object>> cities, channels, merchants, events, templates, articles, comments, consults;
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>(), tickets = new HashMap<>(), orders = new LinkedHashMap<>(),
            userCoupons = new LinkedHashMap<>();
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, String> cookieUser = new HashMap<>();
    final Map<String, double[]> locations = new HashMap<>();
    final Set<String> likes = new HashSet<>();
    final Map<String, Long> favorites = new LinkedHashMap<>();
    final List<Map<String, Object>> pushes = new ArrayList<>(), appErrors = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    private int seq;

    @SuppressWarnings("unchecked")
    State(String host) throws Exception {
        try (InputStream in = State.class.getResourceAsStream("/server/seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{host}", host);
            seed = StubServer.JSON.readValue(text, LinkedHashMap.class);
        }
        cities = list(seed, "cities");
        channels = list(seed, "channels");
        merchants = list(seed, "merchants");
        events = list(seed, "events");
        templates = list(seed, "couponTemplates");
        articles = list(seed, "articles");
        comments = list(seed, "comments");
        consults = list(seed, "consults");
        for (Map<String, Object> c : comments) {
            c.put("commentId", id("cm"));
            c.put("ts", dayTs(i(c, "day")));
        }
        for (Map<String, Object> c : consults) {
            c.put("consultId", id("cs"));
            c.put("ts", dayTs(i(c, "day")));
        }
    }

    String id(String prefix) {
        return prefix + (++seq);
    }

    Map<String, Object> find(List<Map<String, Object>> list, String key, String id) {
        for (Map<String, Object> m : list) {
            if (m.get(key).equals(id)) return m;
        }
        return null;
    }

    Map<String, Object> event(String id) {
        return find(events, "eventId", id);
    }

    Map<String, Object> merchant(String id) {
        return find(merchants, "merchantId", id);
    }

    Map<String, Object> article(String id) {
        return find(articles, "articleId", id);
    }

    Map<String, Object> template(String id) {
        return find(templates, "couponId", id);
    }

    /** A push message for the user, as the push service would deliver it; put an "imageUrl" in the map it returns to give it a picture. */
    Map<String, Object> push(String userId, String title, String content, String targetType, String targetId) {
        Map<String, Object> p = map("pushId", id("pm"), "userId", userId, "ts", System.currentTimeMillis(), "title", title, "content", content,
                "targetType", targetType, "targetId", targetId, "unread", true);
        pushes.add(0, p);
        return p;
    }

    static long dayTs(int day) {
        return System.currentTimeMillis() + day * 86400000L;
    }

    static LocalDate day(int offset) {
        return LocalDate.now().plusDays(offset);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String time(long ts) {
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(ts), java.time.ZoneId.systemDefault()).format(TIME);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
    }

    @SuppressWarnings("unchecked")
    static List<String> strings(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? new ArrayList<>() : (List<String>) v;
    }

    static String s(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    static int i(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? 0 : ((Number) v).intValue();
    }

    static double d(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? 0 : ((Number) v).doubleValue();
    }

    static BigDecimal money(Object v) {
        return v == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(v)).setScale(2, RoundingMode.HALF_UP);
    }

    /** Display price: "¥99", "¥99.5" or "免费" for zero. */
    static String yuan(BigDecimal v) {
        return v.signum() == 0 ? "免费" : "¥" + v.stripTrailingZeros().toPlainString();
    }
}
