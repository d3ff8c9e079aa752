/*
 * Opens a screen that hosts EventDetailCommFragment; start stores the event id as the mEventId
 * extra, which the fragment later reads from this activity's intent.
 */
package com.elnemex.fxl.ui.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnemex.fxl.base.ActivityBase;

public class EventDetailCommActivity extends ActivityBase {
    public static void start(Context context,  String eventId ) {
        Intent starter = new Intent(context, EventDetailCommActivity.class);
        starter.putExtra("mEventId", eventId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewDefault();

        // The fragment is added only on a fresh start, because a restored activity gets its
        // fragments back from saved state.
        if (savedInstanceState == null) {
            setSingleFragment(new EventDetailCommFragment());
        }
    }
}
