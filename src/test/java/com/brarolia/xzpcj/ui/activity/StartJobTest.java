package com.brarolia.xzpcj.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarolia.xzpcj.AppTestBase;
import com.brarolia.xzpcj.R;

import org.junit.Test;

public class StartJobTest extends AppTestBase {

    @Test
    public void launcherShowsTabsAndSwitchesThem() {
        MainActivity main = launch(MainActivity.class);
        assertTrue(texts(dialog().getWindow().getDecorView()), dialog().isShowing());
        dialog().dismiss();
        tap(main, R.id.activity_main_tab2_rl);
        assertEquals(1, main.viewPager.getCurrentItem());
        tap(main, R.id.activity_main_tab1_rl);
        assertEquals(0, main.viewPager.getCurrentItem());
    }
}
