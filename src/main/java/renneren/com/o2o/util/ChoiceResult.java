/*
 * Carries a titled list of display items, a parallel key array and the chosen index, and is handed
 * to a ChoiceListener once a choice is made.
 */
package renneren.com.o2o.util;

public class ChoiceResult {
    public String title;
    public String[] items;
    public String[] keys;
    public int idx;
    public interface ChoiceListener {
        public void onChoiceResult(ChoiceResult result);
    }
    public ChoiceResult(String newTitle, String[] newItems) {
        items = newItems;
        title = newTitle;
        // -1 means nothing is chosen yet, and getText and getKey then return "".
        idx = -1;
    }
    public String getText() {
        return idx >= 0? items[idx] : "";
    }

    /**
     * Reads keys at the same index as items, so keys must be assigned with at least as many
     * entries as items before a choice is read.
     */
    public String getKey() {
        return idx >= 0? keys[idx] :"";
    }

}
