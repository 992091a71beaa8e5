/*
 * Covers history mode on the curve page, checked against the meter's per-second records. Each test
 * first loads 10 V and 36 A, then lets seconds pass and switches history on with the refresh
 * button. The pages that open are filled from the meter's answers. Each page holds 301 samples:
 * 300 seconds plus its closing second. The test checks the static CurveFragment.offDatas, charts
 * and currentSec, the Excel files written under Excels, and the two range dialogs, which export or
 * chart a chosen span.
 */
package com.jaltania.celiangvat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.jaltania.celiangvat.activity.ChartActivity;
import com.jaltania.celiangvat.fragment.CurveFragment;
import com.jaltania.celiangvat.view.CusLineView;
import com.jaltania.celiangvat.view.LineView;
import com.jaltania.celiangvat.view.OffLineView;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

/**
 * History mode: five-minute pages read from the meter's records, exports and a chosen range.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * A fresh run for each test, built in connect().
     */
    private AppRun run;

    @Before
    public void connect() throws Exception {
        run = new AppRun().launch().connect().load(10, 36);
    }

    /**
     * Records the given seconds, switches history on and waits until the pages it opens are read.
     */
    private ViewGroup history(int seconds) throws Exception {
        run.ticks(seconds);
        run.view(CurveFragment.class, R.id.refresh).performClick();
        ViewGroup pager = (ViewGroup) run.view(CurveFragment.class, R.id.view_pager);
        // A page counts only when every one of its 301 samples is in, so this waits for at least
        // one full page.
        run.until(() -> loaded(pager) > 0);
        run.readsDone();
        return pager;
    }

    private int loaded(ViewGroup pager) {
        int loaded = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            OffLineView page = pager.getChildAt(i).findViewById(R.id.off_line_view);
            // A five-minute page holds seconds 0 to 300, so a full page has 301 points.
            loaded += page.getDataList().size() == 301 ? 1 : 0;
        }
        return loaded;
    }

    private RangeSeekBar range(int id) throws Exception {
        run.view(CurveFragment.class, id).performClick();
        run.idle();
        // The range bar sits in the dialog that the export and look buttons open.
        return run.dialog().findViewById(R.id.sb_range_3);
    }

    private void confirm() throws Exception {
        run.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.idle();
    }

    private Sheet exported() throws Exception {
        File folder = new File(run.activity.getExternalFilesDir(null), "Excels");
        // The export ends by starting an ACTION_VIEW activity, so once it appears the file is
        // there; getNextStartedActivity then takes it off the queue.
        run.until(() -> shadowOf(run.activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(run.activity).getNextStartedActivity().getAction());
        return Workbook.getWorkbook(folder.listFiles()[0]).getSheet(0);
    }

    @Test
    public void historyModeReadsThePageFromTheMeterAndLiveModeTurnsTheRelayOn() throws Exception {
        ViewGroup pager = history(70);
        // Switching to history sends relay 99, which the meter stores as off.
        assertEquals(99, run.meter.relay);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(301, CurveFragment.offDatas.length);
        // The meter's defaults are rated 100 V and 50 A, so 10 V is 0.1 of scale and 36 A of
        // discharge is -0.72.
        LineView.Data last = CurveFragment.offDatas[70];
        assertEquals(0.1f, last.getVol(), 0.0001);
        assertEquals(-0.72f, last.getCur(), 0.0001);
        assertEquals("-36.00A", last.getCurStr());
        // The meter counts run time up before it records, so second 0 has no record. Only seconds
        // 1 to 70 exist, so 71 is empty too.
        assertFalse(CurveFragment.offDatas[0].isValid());
        assertFalse(CurveFragment.offDatas[71].isValid());
        assertNotNull(CurveFragment.offDatas[300]);
        // the page's closing second is read, then the reader stops after that minute
        assertEquals(360, CurveFragment.currentSec);

        run.view(CurveFragment.class, R.id.refresh).performClick();
        // A second press returns to live mode, which sends relay 0.
        run.until(() -> run.meter.relay == 0);
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void exportWritesTheMetersRecords() throws Exception {
        history(70);
        run.view(CurveFragment.class, R.id.tv_export).performClick();
        Sheet sheet = exported();
        // One header row plus seconds 1 to 70.
        assertEquals(71, sheet.getRows());
        assertEquals("Voltage", sheet.getCell(1, 0).getContents());
        assertEquals("00:00:01", sheet.getCell(0, 1).getContents());
        assertEquals("10.00V", sheet.getCell(1, 70).getContents());

        // with shared storage unavailable the file goes to the app's own files folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        run.view(CurveFragment.class, R.id.tv_export).performClick();
        run.until(() -> shadowOf(run.activity).peekNextStartedActivity() != null);
        // The new file is the only one in the app's own Excels folder, apart from the one written
        // to shared storage before.
        assertEquals(1, new File(run.activity.getFilesDir(), "Excels").listFiles().length);
    }

    @Test
    public void linesToggleInHistoryModeBeforeAnyLiveSample() throws Exception {
        // No ticks have run, so the line toggles must work in history mode with no live sample
        // yet.
        run.view(CurveFragment.class, R.id.refresh).performClick();
        run.view(CurveFragment.class, R.id.ll_vol).performClick();
        run.view(CurveFragment.class, R.id.ll_cur).performClick();
        LineView lineView = (LineView) run.view(CurveFragment.class, R.id.lineView);
        assertFalse(lineView.isShowVOL());
        assertFalse(lineView.isShowCUR());
    }

    @Test
    public void exportRangeWritesTheChosenHours() throws Exception {
        history(70);
        range(R.id.tv_cus_export);
        confirm();
        Sheet sheet = exported();
        assertEquals(71, sheet.getRows());
        // Column 2 holds the current, a 36 A discharge shown negative.
        assertEquals("-36.00A", sheet.getCell(2, 70).getContents());
    }

    @Test
    public void lookAtRangeOpensTheChart() throws Exception {
        history(70);
        range(R.id.tv_cus_look);
        confirm();
        run.until(() -> shadowOf(run.activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), intent.getComponent().getClassName());
        // The chart is built from the captured intent, so it sees only what the intent carries.
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        CusLineView cusLineView = chart.findViewById(R.id.cus_lineView);
        assertEquals(71, cusLineView.getDataList().size());
        // 50 is the meter's rated current.
        assertEquals(50, cusLineView.getCmax(), 0);
    }

    @Test
    public void longHistoryRefusesOverTwelveHoursAndReadsAnUnreadRange() throws Exception {
        // Run time is set directly, so the meter has no records for these hours.
        run.meter.runTime = 13 * 3600;
        // pages 0 to 2 are read first, then the last three, where the pager opens
        history(2);
        // 46800 + 2 seconds need 157 pages of 300, plus one closing second.
        assertEquals(157 * 300 + 1, CurveFragment.offDatas.length);

        RangeSeekBar sb = range(R.id.tv_cus_export);
        sb.setProgress(0, 13);
        confirm();
        // A span of 13 on the bar is refused with this toast before anything is sent.
        assertEquals("12 hours at most", ShadowToast.getTextOfLatestToast());

        sb = range(R.id.tv_cus_look);
        sb.setProgress(20, 30);
        confirm();
        run.until(() -> shadowOf(run.activity).peekNextStartedActivity() != null);
        // Bar positions 20 to 30 give seconds 1200 to 1800, which is 601 points with the closing
        // second.
        assertEquals(601, CurveFragment.charts.size());
        assertEquals(1200, CurveFragment.charts.get(0).getTime());
        // The last minute asked for, minute 30, runs to second 1859, so reading stops at 1860.
        assertEquals(1860, CurveFragment.currentSec);
        boolean progressShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only one shown progress dialog has to have reached 100.
            progressShown |= dialog instanceof ProgressDialog && ((ProgressDialog) dialog).getProgress() == 100;
        }
        assertTrue(progressShown);
    }
}
