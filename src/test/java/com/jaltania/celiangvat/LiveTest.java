/*
 * Checks what the dashboard and the live curve show from the meter's per-second output, sent as
 * BCD frames or as text lines. It also covers the commands the dashboard sends back: relay,
 * current zero and clear data. Each command is confirmed through the meter's own fields, then
 * through the next tick's display. Every test starts at 10 V with a 36 A discharge.
 */
package com.jaltania.celiangvat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.jaltania.celiangvat.fragment.CurveFragment;
import com.jaltania.celiangvat.fragment.MainFragment;
import com.jaltania.celiangvat.util.BCDUtil;
import com.jaltania.celiangvat.view.LineView;
import com.jaltania.celiangvat.view.LineView.Data;
import com.jaltania.celiangvat.view.RoundLineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the meter reports live, and the dashboard's own commands to it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    private AppRun run;

    @Before
    public void connect() throws Exception {
        run = new AppRun().launch().connect().load(10, 36);
        // Energy is set directly so the display's rounding to 1.23 shows.
        run.meter.energyKwh = 1.2345;
    }

    private void shows(int id, String expected) throws Exception {
        run.shows(MainFragment.class, id, expected);
    }

    @Test
    public void liveFramesFillTheDashboard() throws Exception {
        run.ticks(3);
        shows(R.id.tv_runtime, "00:00:03");
        shows(R.id.tv_vol, "10.00V");
        shows(R.id.tv_cur, "Discharge 36.00A");
        shows(R.id.tv_power, "360.000W");
        // Starting from 50 Ah, three seconds at 36 A use 3 × 36 / 3600 = 0.03 Ah.
        shows(R.id.tv_remaincap, "49.970Ah");
        // 49.97 of the 100 Ah preset is 49.97 %, shown truncated as 49%.
        shows(R.id.tv_syrlpercent, "49%");
        shows(R.id.tv_chagecap, "0.030");
        shows(R.id.tv_kwh, "1.23kW·h");
        // The meter sends 25 × 100 / 100 + 100 = 125, so the app takes away 100.
        shows(R.id.tv_externaltemp, "25℃");
        shows(R.id.tv_relay, "On");
        // 49.97 Ah at 36 A lasts 49.97 / 36 × 60 = 83 minutes.
        shows(R.id.tv_batterylife, "01:23");
        shows(R.id.tv_main_address, "P01");
        run.meter.charging = true;
        run.ticks(1);
        shows(R.id.tv_cur, "Charge 36.00A");
        // While charging, the same 0.01 Ah a second is added back.
        shows(R.id.tv_remaincap, "49.980Ah");
    }

    @Test
    public void textStatusLineFillsDashboardAndCurveTexts() throws Exception {
        run.meter.textOutput = true;
        run.ticks(1);
        shows(R.id.tv_runtime, "00:00:01");
        shows(R.id.tv_vol, "10.00V");
        shows(R.id.tv_cur, "Discharge 36.00A");
        shows(R.id.tv_power, "360.00W");
        shows(R.id.tv_remaincap, "49.990Ah");
        // The line carries the internal temperature as 130, with the same offset of 100.
        shows(R.id.tv_internaltemp, "30℃");
        // The same 83 minutes, in the text line's format.
        shows(R.id.tv_batterylife, "1:23:00");
        shows(R.id.tv_relay, "On");
        run.shows(CurveFragment.class, R.id.tv_gonglv, "3>  功 率：360.00W");
        run.shows(CurveFragment.class, R.id.tv_shengyurongliang, "5>  剩余容量:49.990Ah");
        LineView lineView = (LineView) run.view(CurveFragment.class, R.id.lineView);
        Data last = lineView.getDataList().get(lineView.getDataList().size() - 1);
        assertEquals(1, last.getTime());
        assertEquals(10f, last.getVol(), 0.001);
        assertEquals(-36f, last.getCur(), 0.001);
        // The curve's voltage scale is the meter's rated voltage.
        assertEquals(run.meter.ratedVoltage, lineView.getVmax(), 0.001);

        // rated 30 A, the power ring's fraction of 10 W over 3000 W has no end in decimals
        run.meter.ratedCurrent = 30;
        // Asks for the rated current; the answer sets MainActivity.cMax.
        run.activity.sendData(BCDUtil.query(0xb6));
        run.until(() -> MainActivity.cMax == 30);
        run.load(10, 1);
        run.ticks(1);
        shows(R.id.tv_power, "10.00W");
        RoundLineView ring = (RoundLineView) run.view(MainFragment.class, R.id.roundlineview_1);
        // 10 W at 1 A over the rated 100 V × 30 A = 3000 W.
        assertEquals(10 / 3000f, ring.getRatio(), 0.00001);
    }

    @Test
    public void relaySwitchTurnsTheMeterOffAndOn() throws Exception {
        run.ticks(1);
        run.view(MainFragment.class, R.id.tv_relay).performClick();
        run.until(() -> run.meter.relay == 99);
        run.ticks(1);
        shows(R.id.tv_relay, "Off");
        // With the relay off the meter's current is 0.
        shows(R.id.tv_cur, "Discharge 0.00A");
        run.view(MainFragment.class, R.id.tv_relay).performClick();
        run.until(() -> run.meter.relay == 0);
        run.ticks(1);
        shows(R.id.tv_relay, "On");
    }

    @Test
    public void currentZeroTakesThePresentCurrentAsZero() throws Exception {
        run.ticks(1);
        run.tapAndConfirm(run.view(MainFragment.class, R.id.ib_cur_reset));
        // The zero command makes the meter store the present 36 A as its zero, so current()
        // becomes 36 − 36 = 0.
        run.until(() -> run.meter.zeroAmps == 36);
        run.ticks(1);
        shows(R.id.tv_cur, "Discharge 0.00A");
    }

    @Test
    public void clearDataRestartsRunTimeAndCumulativeCapacity() throws Exception {
        run.ticks(5);
        shows(R.id.tv_runtime, "00:00:05");
        run.tapAndConfirm(run.view(MainFragment.class, R.id.tv_cleardata));
        // Clear data resets the meter's run time, cumulative capacity, energy and records.
        run.until(() -> run.meter.runTime == 0);
        run.ticks(1);
        shows(R.id.tv_runtime, "00:00:01");
        // One second at 36 A after the reset is 36 / 3600 = 0.010 Ah.
        shows(R.id.tv_chagecap, "0.010");
        LineView lineView = (LineView) run.view(CurveFragment.class, R.id.lineView);
        assertEquals(1, lineView.getDataList().get(0).getTime());
        // The curve starts over too, holding only second 1.
        assertEquals(1, lineView.getDataList().size());
    }

    @Test
    public void liveCurveFillsMissingSecondsAndTogglesItsLines() throws Exception {
        run.ticks(2);
        // The next tick then reports second 5 where the app last saw 2.
        run.meter.runTime += 2;//two frames lost
        run.ticks(1);
        LineView lineView = (LineView) run.view(CurveFragment.class, R.id.lineView);
        // Seconds 3 and 4 are filled in, making five points for seconds 1 to 5.
        run.until(() -> lineView.getDataList().size() == 5);
        assertEquals(1, lineView.getDataList().get(0).getTime());
        assertEquals(10f, lineView.getDataList().get(4).getVol(), 0.001);
        assertEquals(-36f, lineView.getDataList().get(4).getCur(), 0.001);
        assertFalse(lineView.getDataList().get(2).isValid());
        assertEquals(3, lineView.getDataList().get(2).getTime());

        ImageView iv_vol = (ImageView) run.view(CurveFragment.class, R.id.iv_vol);
        run.view(CurveFragment.class, R.id.ll_vol).performClick();
        assertFalse(iv_vol.isSelected());
        assertFalse(lineView.isShowVOL());
        run.view(CurveFragment.class, R.id.ll_cur).performClick();
        assertFalse(lineView.isShowCUR());
        run.view(CurveFragment.class, R.id.ll_vol).performClick();
        assertTrue(lineView.isShowVOL());
    }
}
