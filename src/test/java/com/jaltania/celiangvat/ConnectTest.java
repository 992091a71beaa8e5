package com.jaltania.celiangvat;

import com.jaltania.celiangvat.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void pickingTheMeterConnectsAndQueriesItsSettings() throws Exception {
        AppRun run = new AppRun().launch().connect();
        run.shows(MainFragment.class, R.id.tv_status, "Connected " + AppRun.ADDRESS);
        run.ticks(2);
        run.shows(MainFragment.class, R.id.tv_vol, "12.00V");
    }
}
