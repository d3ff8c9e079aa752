/*
 * Looks up fixed integer type codes for event category labels in a static table that is filled
 * once when the class loads, and get turns a label into its code.
 */
package com.elnemex.fxl.ui.event;

import java.util.HashMap;
import java.util.Map;

public class EventConfig {
    private static final Map<String, Integer> eventTypes = new HashMap<String, Integer>(){
        {
            put("亲子乐园",       1);
            put("知识馆",        2);
            put("户外体验",      3 );
            put("自然教育",     4);
            put("手工DIY",       5);
            put("艺术教育",     6);
            put("儿童剧场",      7);
            put("儿童摄影",      8);
            put("温泉滑雪",      9);
            put("亲子趴",        10);
            put("亲子游",        11);
            put("亲子阅读",      12);
            put("免费体验",      13);

            put("儿童服务",     25);
            put("培训",         28);

        }
    };

    /**
     * An unknown label gives null from the map, and unboxing that null to int throws
     * NullPointerException.
     */
    public static int get(String name) {
        return eventTypes.get(name);
    }
}
