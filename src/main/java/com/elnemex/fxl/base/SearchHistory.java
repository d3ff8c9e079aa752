/*
 * Keeps search strings newest first, capped at length entries, in one static list shared by every
 * instance. The list is stored in preferences as a single string joined with "!@#". The first
 * instance created loads the stored string; later additions move repeats to the front, trim the
 * list and save it.
 */
package com.elnemex.fxl.base;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import renneren.com.o2o.util.SpUtil;
import renneren.com.o2o.util.StringUtil;

public class SearchHistory implements Serializable {

    public static final String HistoryType = "search_history";


    public int length = 20;
    public Context context;
    private static final long serialVersionUID = 1L;
    /**
     * Static, so every instance reads and edits the same list.
     */
    private static ArrayList<String> historys = new ArrayList<String>();

    public SearchHistory(Context context) {
        this.context = context;
        // need_load is static, so only the first constructor call in a process reads preferences;
        // setting it back to true makes the next instance reload.
        if (need_load) {
            loadHistory();
            need_load = false;
        }

    }

    public static boolean need_load = true;

    public ArrayList<String> getHistory(String type) {
        // Both branches return the same list, so type does not change the result.
        switch (type) {
            case HistoryType:
                return historys;
            default:
                return historys;
        }
    }

    public void loadHistory() {

        historys.clear();
        String saved = SpUtil.getString(context, HistoryType);
        if (saved.length() > 0) {
            // An entry that itself contains "!@#" comes back as several entries after a reload.
            historys.addAll(Arrays.asList(saved.split("!@#")));
        }
    }

    /**
     * 本地保留history
     */
    public void saveHistory(String history_type, ArrayList<String> historys) {
        SpUtil.set(context, history_type, StringUtil.join(historys, "!@#"));
    }

    /**
     * 新加history
     */
    public void addHistory(String s, String type) {

        // Removing an existing copy first means a repeated search moves to the front instead of
        // appearing twice.
        if (historys.contains(s)) {
            historys.remove(s);
        }
        historys.add(0, s);
        // With the default length of 20, adding a 21st distinct entry drops the oldest one, the
        // last in the list.
        if (historys.size() > length) {
            ArrayList<String> temp = new ArrayList<String>(historys.subList(0, length));
            historys.clear();
            historys.addAll(temp);
        }

        // Saves under the key given as type, while loadHistory always reads the HistoryType key.
        saveHistory(type, historys);
    }

    public void clearHistory() {
        historys.clear();
        saveHistory(HistoryType, historys);
    }
}
