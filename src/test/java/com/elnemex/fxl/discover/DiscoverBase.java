package com.elnemex.fxl.discover;

import android.view.View;
import android.widget.ListView;

import com.elnemex.fxl.AppTestBase;

/** What the discover, article, search and push tests share: reading lists, rows and texts. */
abstract class DiscoverBase extends AppTestBase {

    /** A row as the list's adapter draws it. */
    static View row(ListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }
}
