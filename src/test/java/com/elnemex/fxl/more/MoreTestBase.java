package com.elnemex.fxl.more;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.elnemex.fxl.AppTestBase;

/** What this package's tests share: a fragment's list and the texts of its rows. */
abstract class MoreTestBase extends AppTestBase {

    /** The list of the fragment's view. */
    static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(com.elnemex.fxl.R.id.listView);
    }

    /** The text of one view of a row, as the list's adapter fills it. */
    static String rowText(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }
}
