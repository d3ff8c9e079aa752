package com.elnemex.fxl.more;

import android.content.Intent;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.ui.main.MainActivity;
import com.elnemex.fxl.ui.main.MineFragment;
import com.elnemex.fxl.ui.mine.AboutActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutTest extends MoreTestBase {

    @Test
    public void aboutShowsTheAppsVersion() {
        MainActivity main = start(MainActivity.class);
        fragment(main, MineFragment.class).getView().findViewById(R.id.about).performClick();
        Intent intent = next(main);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = start(AboutActivity.class, intent);
        assertEquals("v1.1.3", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
    }
}
