package com.elnemex.fxl.more;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.elnemex.fxl.AppTestBase;

/** What this package's tests share: a fragment's list and the texts of its rows. */
abstract class MoreTestBase extends AppTestBase {

    /** The list of the fragment's view. */
    static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(com.elnemex.fxl.R.id.listView);
    }

    /** The text of one view of a row, as the list's adapter fills it, or null where the row hides that view. */
    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return shown(row, id) ? text(row, id) : null;
    }

    /** Whether the row shows its view with this id: neither the view nor one around it is hidden. */
    static boolean shown(View row, int id) {
        for (View v = row.findViewById(id); v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }
}
