package com.elnemex.fxl.more;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.fxl.AppTestBase;

/** What this package's tests share: fragments by type and the texts of list rows. */
abstract class MoreTestBase extends AppTestBase {

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of the fragment's view. */
    static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(com.elnemex.fxl.R.id.listView);
    }

    /** The rows the list shows, headers and footers (the load-more footer) left out. */
    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text of one view of a row, as the list's adapter fills it. */
    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
