/*
 * Drives the app's meter link through AppRun and its socket. Connecting reads back a gauge scale
 * saved before launch and the rated values the meter reports. Closing the socket's input feeder
 * ends the stream the app reads. Raw bytes written to that feeder must be split into BCD frames
 * and text lines wherever the reads break.
 */
package com.jaltania.celiangvat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.jaltania.celiangvat.fragment.CurveFragment;
import com.jaltania.celiangvat.fragment.MainFragment;
import com.jaltania.celiangvat.util.BCDUtil;
import com.jaltania.celiangvat.util.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The link to the meter: connecting, what arrives over it, and its end.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void pickingTheMeterConnectsAndRestoresItsGaugeScale() throws Exception {
        // Saved under the device name before launch, so the connect step can restore 15 as the
        // current gauge's maximum; commit writes it at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("Datadefault", Context.MODE_PRIVATE)
                .edit().putInt(AppRun.NAME, 15).commit();
        AppRun run = new AppRun().launch().connect();
        run.shows(MainFragment.class, R.id.tv_status, "Connected " + AppRun.ADDRESS);
        run.shows(MainFragment.class, R.id.tv_yusheng, "100.00Ah");
        // 100 matches the meter's rated voltage, and 100 Ah is its preset 1000 tenths of Ah.
        assertEquals(100, MainActivity.vMax);
        assertEquals(100.0, MainActivity.ahMax, 0);
        assertEquals(15, run.fragment(MainFragment.class).cv.getMaxShowCur());
    }

    @Test
    public void droppedLinkShowsDisconnected() throws Exception {
        AppRun run = new AppRun().launch().connect();
        // Closing the feeder ends the app's input, so its reader loses the link.
        run.socket.getInputStreamFeeder().close();
        run.shows(MainFragment.class, R.id.tv_status, "Disconnected");
        assertFalse(run.activity.isBlueToothAble());
    }

    @Test
    public void framesAndLinesAreSplitWhereverTheyArrive() throws Exception {
        AppRun run = new AppRun().launch().connect();
        OutputStream toApp = run.socket.getInputStreamFeeder();
        // 7 fits one BCD byte, so this frame is BB 07 D9 checksum EE. 3725 takes two bytes, 37 25,
        // giving a six-byte frame.
        byte[] address = BCDUtil.getCommandBytes(new Command(7, 0xd9));
        byte[] runTime = BCDUtil.getCommandBytes(new Command(3725, 0xd5));
        // a frame in two reads
        toApp.write(runTime, 0, 3);
        toApp.flush();
        Thread.sleep(50);
        toApp.write(runTime, 3, runTime.length - 3);
        toApp.flush();
        run.shows(MainFragment.class, R.id.tv_runtime, "01:02:05");
        // two frames in one read, the second with a wrong checksum, which is dropped
        byte[] bad = BCDUtil.getCommandBytes(new Command(9999, 0xd5));
        // The next-to-last byte is the checksum, so raising it makes the frame fail its check.
        bad[bad.length - 2]++;
        byte[] two = new byte[address.length + bad.length];
        // Address 8 encodes to the same length as address 7, so address.length serves as its size.
        System.arraycopy(BCDUtil.getCommandBytes(new Command(8, 0xd9)), 0, two, 0, address.length);
        System.arraycopy(bad, 0, two, address.length, bad.length);
        toApp.write(two);
        toApp.flush();
        // This closing address frame follows the bad one. Once P07 shows, the bytes before it have
        // been handled, so the unchanged run time proves 9999 was dropped.
        toApp.write(address);
        toApp.flush();
        run.shows(MainFragment.class, R.id.tv_main_address, "P07");
        assertEquals("01:02:05", run.text(MainFragment.class, R.id.tv_runtime));
        // a text line after a frame, the line in two reads
        toApp.write(runTime);
        // The text line starts right after a full frame: address 9, then 1234 and 56, which show
        // as 12.34 V and 0.56 A.
        toApp.write(":r=9,0,1234,56,".getBytes(StandardCharsets.US_ASCII));
        toApp.flush();
        Thread.sleep(50);
        // Only the trailing \r\n completes the line, so the app must keep the first half until it
        // arrives.
        toApp.write("1000,2000,300000,60,125,130,0,1,90,50,\r\n".getBytes(StandardCharsets.US_ASCII));
        toApp.flush();
        run.shows(MainFragment.class, R.id.tv_main_address, "P09");
        run.shows(MainFragment.class, R.id.tv_vol, "12.34V");
        run.shows(CurveFragment.class, R.id.tv_dianliu, "2>  电   流：0.56A");
    }
}
