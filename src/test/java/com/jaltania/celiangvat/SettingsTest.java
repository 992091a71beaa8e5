/*
 * Sets values through the dashboard's dialogs and checks that each reaches the meter. The display
 * is checked again after the meter's next report. Helpers open a dialog by tapping a view, type
 * into its field or move its bar, then press OK and let the main looper run. Most tests connect
 * first, with 10 V, 36 A, 40 ℃ and one tick already shown.
 */
package com.jaltania.celiangvat;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltania.celiangvat.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings sent to the meter: each comes back through the query that follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppRun run;

    @Before
    public void launch() {
        run = new AppRun().launch();
    }

    private void connect() throws Exception {
        run.connect().load(10, 36);
        // 40 ℃, so the 105 temperature calibration visibly changes the shown value: 40 × 105 / 100
        // = 42.
        run.meter.temperature = 40;
        // One tick so the dashboard holds live values before any dialog opens.
        run.ticks(1);
    }

    private AlertDialog open(int id) throws Exception {
        run.view(MainFragment.class, id).performClick();
        run.idle();
        return run.dialog();
    }

    private void confirm(AlertDialog dialog) throws Exception {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.idle();
    }

    private void enter(int id, String text) throws Exception {
        AlertDialog dialog = open(id);
        ((EditText) dialog.findViewById(R.id.edit_num)).setText(text);
        confirm(dialog);
    }

    private AlertDialog slide(int id, int progress) throws Exception {
        AlertDialog dialog = open(id);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(progress);
        confirm(dialog);
        return dialog;
    }

    @Test
    public void presetCapacityReachesTheMeterAndComesBack() throws Exception {
        connect();
        enter(R.id.tv_syrl, "80.57");
        // 80.57 Ah is sent as 805 tenths, dropping the last digit.
        run.until(() -> run.meter.presetCapacity == 805);
        run.shows(MainFragment.class, R.id.tv_yusheng, "80.5Ah");
        // After one tick, 49.99 Ah of 80.5 Ah is 62.1 %, shown as 62%.
        run.shows(MainFragment.class, R.id.tv_syrlpercent, "62%");

        enter(R.id.tv_syrl, "");
        assertEquals("Input wrong", ShadowToast.getTextOfLatestToast());
        // The empty entry is refused with a toast, and the meter keeps 805.
        run.idle();
        assertEquals(805, run.meter.presetCapacity);
    }

    @Test
    public void remainingPercentSetsRemainingCapacity() throws Exception {
        connect();
        enter(R.id.v_1, "30");
        // 30 % of the 100 Ah preset is 30 Ah remaining.
        run.until(() -> run.meter.remainingAh == 30);
        run.shows(MainFragment.class, R.id.tv_remaincap, "30.000Ah");
    }

    @Test
    public void calibrationsScaleWhatTheMeterReports() throws Exception {
        connect();
        slide(R.id.ll_vol, 10);
        run.until(() -> run.meter.voltageCalibration == 90);
        slide(R.id.ll_cur, 30);
        run.until(() -> run.meter.currentCalibration == 80);
        slide(R.id.ll_external_temp, 10);
        run.until(() -> run.meter.temperatureCalibration == 105);
        run.ticks(1);
        // 10 V × 90 / 100 = 9.00 V and 36 A × 80 / 100 = 28.80 A.
        run.shows(MainFragment.class, R.id.tv_vol, "9.00V");
        run.shows(MainFragment.class, R.id.tv_cur, "Discharge 28.80A");
        run.shows(MainFragment.class, R.id.tv_externaltemp, "42℃");
        // the queried value is what the dialog starts from next time
        AlertDialog dialog = open(R.id.ll_vol);
        assertEquals("90", ((TextView) dialog.findViewById(R.id.tv_value)).getText().toString());
    }

    @Test
    public void calibrationOpenedBeforeTheMeterReportsSendsWhatTheBarShows() throws Exception {
        // Opened before any meter report, the bar starts at 95.
        AlertDialog dialog = open(R.id.ll_external_temp);
        assertEquals("95", ((TextView) dialog.findViewById(R.id.tv_value)).getText().toString());
        connect();
        confirm(dialog);
        // The value sent is what the bar showed when the dialog opened.
        run.until(() -> run.meter.temperatureCalibration == 95);
    }

    @Test
    public void currentGaugeScaleIsKeptUnderTheDeviceName() throws Exception {
        connect();
        slide(R.id.cv, 1);
        assertEquals(10, run.fragment(MainFragment.class).cv.getMaxShowCur());
        // The scale is saved in Datadefault under the device name, the same key a new connection
        // reads.
        assertEquals(10, run.activity.getSharedPreferences("Datadefault", Context.MODE_PRIVATE).getInt(AppRun.NAME, 0));
    }
}
