/*
 * Launching without a meter link creates MainActivity's dashboard, curve and about pages, each
 * with its view. The status reads Disconnected.
 */
package com.jaltania.celiangvat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jaltania.celiangvat.fragment.AboutUsFragment;
import com.jaltania.celiangvat.fragment.CurveFragment;
import com.jaltania.celiangvat.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainActivityWithThreePages() {
        // No connect() call here, so the app never gets a meter link.
        AppRun run = new AppRun().launch();
        assertNotNull(run.fragment(MainFragment.class).getView());
        assertNotNull(run.fragment(CurveFragment.class).getView());
        assertNotNull(run.fragment(AboutUsFragment.class).getView());
        assertEquals("Disconnected", run.text(MainFragment.class, R.id.tv_status));
    }
}
