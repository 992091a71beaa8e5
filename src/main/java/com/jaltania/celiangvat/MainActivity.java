/*
 * Hosts three pager pages and runs the Bluetooth link to the meter. The user picks a bonded
 * device; connect then opens an RFCOMM socket on a worker thread, sends setting queries and feeds
 * every read into receive. receive splits the stream into text lines, which go to the main and
 * curve pages, and binary frames, which must pass the checksum in onFrame. A valid frame is either
 * a history second, which onHistory stores in CurveFragment's static fields on the reader thread
 * before asking for the next minute, or settings and live fields, which showFields displays on the
 * UI thread. sendData is the one write path for both threads.
 */
package com.jaltania.celiangvat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaltania.celiangvat.fragment.AboutUsFragment;
import com.jaltania.celiangvat.fragment.CurveFragment;
import com.jaltania.celiangvat.fragment.MainFragment;
import com.jaltania.celiangvat.util.BCDCode;
import com.jaltania.celiangvat.util.BCDUtil;
import com.jaltania.celiangvat.util.Command;
import com.jaltania.celiangvat.view.LineView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class MainActivity extends FragmentActivity {
    /**
     * Rated voltage (V) and current (A) of the meter, and its preset capacity (Ah), as it answered
     * the queries sent at connect; 0 until then.
     */
    public static int vMax, cMax;
    public static double ahMax;

    /**
     * Set in showDevices and handed to connect; it keeps its value after the link drops.
     */
    public BluetoothDevice mDevice;
    /**
     * History reads take this one permit, so only one of them talks to the meter at a time.
     */
    public Semaphore semaphore = new Semaphore(1);
    public int dataType;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * There is one instance of each page for the activity's life, and the adapter returns these
     * same objects, so calls on them reach the pages on screen.
     */
    private MainFragment mainFragment = new MainFragment();
    private CurveFragment curveFragment = new CurveFragment();
    private AboutUsFragment aboutUsFragment = new AboutUsFragment();
    private ViewPager viewPager;

    private OutputStream outputStream;
    /**
     * Written by the reader thread and read by sendData on any thread, which is why it is
     * volatile.
     */
    private volatile boolean connected = false;
    //剩余容量是否已经显示过，setAhMax要从它算比例
    private boolean remainShown = false;
    /**
     * Each dialog is built on its first show and reused afterwards.
     */
    private ProgressDialog progressDialog, progressValueDialog;

    //收到的字节：0 等待帧头，1 二进制帧(BB..EE)，2 文本行(':'..CR LF)
    private int receiveMode = 0;
    /**
     * Holds the frame in progress from BB through EE, or the text line without its ':' and with
     * its CR; it is reset at each start byte.
     */
    private ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Fragment[] fragments = {mainFragment, curveFragment, aboutUsFragment};
        viewPager = findViewById(R.id.vp_main);
        // All three pages stay alive, so the curve keeps recording while another page shows.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        int[] tabs = {R.id.tv_page_main, R.id.tv_page_curve, R.id.tv_page_about};
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
        }
        findViewById(R.id.tv_devices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDevices();
            }
        });
        showDevices();
    }

    /**
     * Lists the bonded devices by name; the one chosen becomes mDevice and is connected.
     */
    private void showDevices() {
        // The bonded set is copied into a list so that the index the dialog reports picks the
        // device whose name stood at that index.
        final List<BluetoothDevice> devices = new ArrayList<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.devices))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mDevice = devices.get(i);
                        connect(mDevice);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create().show();
    }

    /**
     * Connects over RFCOMM on a worker thread, queries the settings, then reads until the link
     * drops.
     */
    private void connect(final BluetoothDevice device) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read before connecting so that both UI updates, on success and on loss, can name
                // the device.
                final String address = device.getAddress();
                try {
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    InputStream inputStream = socket.getInputStream();
                    // The stream is stored before connected turns true, so sendData never sees
                    // connected with a null stream; the volatile write orders the two.
                    outputStream = socket.getOutputStream();
                    connected = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainFragment.setConnect(true, address);
                            // The current gauge scale chosen earlier for this device comes back.
                            SharedPreferences sp = getSharedPreferences("Datadefault", Context.MODE_PRIVATE);
                            // The saved scale is keyed by device name in the Datadefault
                            // preferences; with no entry, the gauge keeps its current scale.
                            if (sp.contains(device.getName())) {
                                mainFragment.cv.setMaxShowCur(sp.getInt(device.getName(), 0));
                                mainFragment.cv.invalidate();
                            }
                        }
                    });
                    // Each answer comes back as a frame and reaches showFields: b0 sets ahMax, b5
                    // sets vMax and b6 sets cMax, which onHistory uses to scale points; b2, b3, b4
                    // and b7 go to the main page.
                    for (int reg : new int[]{0xb0, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7}) {
                        sendData(BCDUtil.query(reg));
                    }
                    byte[] buffer = new byte[1024];
                    int len;
                    // read blocks; the loop ends only at end of stream or when an exception, such
                    // as a closed socket, leaves the try.
                    while ((len = inputStream.read(buffer)) != -1) {
                        receive(buffer, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a normal end or any caught Exception, so the main page learns that
                // the link is gone.
                connected = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainFragment.setConnect(false, address);
                    }
                });
            }
        }).start();
    }

    /**
     * Splits the byte stream into binary frames (BB..EE) and text lines (':'..CR LF); a frame or a
     * line may arrive over several reads, and one read may hold several.
     */
    private void receive(byte[] buffer, int len) {
        // Mode and buffer persist between calls, so a frame split over two reads still comes out
        // whole. In mode 0, bytes other than BB and ':' match no branch and are dropped.
        for (int i = 0; i < len; i++) {
            int b = buffer[i] & 0xff;
            // A BB always starts a new frame and drops any unfinished frame or line.
            if (b == 0xbb) {
                received.reset();
                receiveMode = 1;
                received.write(b);
            } else if (b == ':' && receiveMode != 1) {
                received.reset();
                receiveMode = 2;
            } else if (receiveMode == 1) {
                received.write(b);
                // The frame passed on includes BB and EE; onFrame runs here on the reader thread.
                if (b == 0xee) {
                    receiveMode = 0;
                    onFrame(received.toByteArray());
                }
            } else if (receiveMode == 2) {
                // The CR before the LF is kept in the buffer and removed by trim.
                if (b == '\n') {
                    receiveMode = 0;
                    final String line = new String(received.toByteArray(), StandardCharsets.US_ASCII).trim();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A text line also counts as having shown the remaining capacity, so a
                            // later b0 answer goes to setAhMax.
                            remainShown = true;
                            mainFragment.initMain(line);
                            curveFragment.initCurve(line);
                        }
                    });
                } else {
                    received.write(b);
                }
            }
        }
    }

    /**
     * One frame: BB, then BCD values each followed by its register byte, the checksum and EE. A
     * frame whose checksum does not match is dropped.
     */
    private void onFrame(byte[] frame) {
        // Keys are register bytes kept in arrival order; a register that appears twice keeps its
        // first place and its last value.
        final Map<Integer, Integer> fields = new LinkedHashMap<>();
        int sum = 0;
        int value = 0;
        // The loop stops before the checksum and EE; the sum covers BB and every byte up to the
        // last register.
        for (int i = 0; i < frame.length - 2; i++) {
            int b = frame[i] & 0xff;
            sum += b;
            if (i == 0) {
                continue;
            }
            // Bytes from A0 upward are registers that close the value built so far; lower bytes
            // are appended to it in base 100. Example: if hexToDec gives 12 and 34 for two bytes
            // followed by C0, value goes 12, then 1234, and fields gets C0 mapped to 1234.
            if (b >= 0xa0) {
                fields.put(b, value);
                value = 0;
            } else {
                value = value * 100 + BCDCode.hexToDec(b);
            }
        }
        // The length test comes first, so a frame of only BB and EE never indexes a checksum. The
        // sum is compared mod 100 with the hexToDec value of the checksum byte.
        if (frame.length < 3 || sum % 100 != BCDCode.hexToDec(frame[frame.length - 2] & 0xff)) {
            return;
        }
        // A frame with an E0 field is a history second and stays on the reader thread; every other
        // frame is shown on the UI thread.
        if (fields.containsKey(0xe0)) {
            onHistory(fields);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFields(fields);
            }
        });
    }

    /**
     * Runs on the UI thread; each known register updates one display, and unknown registers are
     * skipped.
     */
    private void showFields(Map<Integer, Integer> fields) {
        for (Map.Entry<Integer, Integer> field : fields.entrySet()) {
            int value = field.getValue();
            switch (field.getKey()) {
                case 0xc0:
                    mainFragment.setSettingVol(value);
                    break;
                case 0xc1:
                    mainFragment.setSettingCur(value);
                    break;
                case 0xc2:
                    mainFragment.setSettingPower(value);
                    break;
                case 0xd0:
                    mainFragment.setRelay(value);
                    break;
                case 0xd1:
                    mainFragment.setDirecttion(value);
                    break;
                case 0xd2:
                    mainFragment.setAHRemain(value);
                    remainShown = true;
                    break;
                case 0xd3:
                    mainFragment.setLjCap(value);
                    break;
                case 0xd4:
                    mainFragment.setElecConsu(value);
                    break;
                case 0xd5:
                    mainFragment.setRunTime(value);
                    break;
                case 0xd6:
                    mainFragment.setTemp(value);
                    break;
                case 0xd7:
                    mainFragment.setLife(value);
                    break;
                case 0xd8:
                    mainFragment.setRmr(value);
                    break;
                case 0xd9:
                    mainFragment.setAddress(value);
                    break;
                case 0xb0:
                    // b0 arrives in tenths: a value of 1000 gives an ahMax of 100.0.
                    ahMax = value / 10.0;
                    // setAhMax computes a ratio from the remaining capacity, so it is used only
                    // once a capacity has been shown; until then setYuShe is called.
                    if (remainShown) {
                        mainFragment.setAhMax(value);
                    } else {
                        mainFragment.setYuShe();
                    }
                    break;
                case 0xb2:
                    mainFragment.setUfine(value);
                    break;
                case 0xb3:
                    mainFragment.setIfine(value);
                    break;
                case 0xb4:
                    mainFragment.setTfine(value);
                    break;
                case 0xb5:
                    // These ratings divide the history voltages and currents in onHistory.
                    vMax = value;
                    mainFragment.refreshVol();
                    break;
                case 0xb6:
                    cMax = value;
                    mainFragment.refreshCur();
                    break;
                case 0xb7:
                    mainFragment.setIX(value);
                    break;
            }
        }
        // A live frame also goes to the curve: run time, voltage, current, charging.
        if (fields.containsKey(0xc0)) {
            // A d1 of 1 is passed as charging; any other value is passed as not charging.
            curveFragment.setNowData(fields.get(0xd5), fields.get(0xc0), fields.get(0xc1), fields.get(0xd1) == 1);
        }
    }

    /**
     * One second of history, on the reader thread: stored in CurveFragment.offDatas, then, after
     * the last second of a minute, the next minute is asked for until rightEdgeSec is passed.
     */
    private void onHistory(Map<Integer, Integer> fields) {
        // E0 carries the index of this second within the history being read.
        int second = fields.get(0xe0);
        LineView.Data[] offDatas = CurveFragment.offDatas;
        // A second outside offDatas, or any second when there is no offDatas, is not stored, but
        // the progress update and the next-minute request below still run.
        if (offDatas != null && second < offDatas.length) {
            if (fields.containsKey(0xc0)) {
                // Values come in hundredths, so 1234 gives 12.34 V. The current turns negative
                // when d1 is not 1, and both values are divided by the ratings; with a vMax of
                // 100, 12.34 V plots at 0.1234.
                float vol = fields.get(0xc0) / 100f;
                float cur = fields.get(0xd1) == 1 ? fields.get(0xc1) / 100f : -fields.get(0xc1) / 100f;
                LineView.Data data = new LineView.Data(second, vol / vMax, cur / cMax, true);
                DecimalFormat df = new DecimalFormat("0.00");
                data.setVolStr(df.format(vol) + "V");
                data.setCurStr(df.format(cur) + "A");
                offDatas[second] = data;
            } else {
                // A second without a voltage becomes a point whose last flag is false.
                offDatas[second] = new LineView.Data(second, 0, 0, false);
            }
        }
        int leftSec = CurveFragment.leftSec;
        if (leftSec != -1) {
            // Gives the integer percent of the span from leftSec to rightEdgeSec read so far,
            // capped at 100. Example: leftSec 0, rightEdgeSec 119 and second 59 give 60 * 100 /
            // 120 = 50.
            final int percent = Math.min(100, (second + 1 - leftSec) * 100 / (CurveFragment.rightEdgeSec - leftSec + 1));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressValue(true, percent);
                }
            });
        }
        // currentSec is the next second expected. At each multiple of 60 a minute is complete:
        // second 59 sets 60, and while 60 is not past rightEdgeSec the code sends 60 / 60 = 1 with
        // B8 and 1 with B9; otherwise it sets readOk.
        CurveFragment.currentSec = second + 1;
        if (CurveFragment.currentSec % 60 == 0) {
            if (CurveFragment.currentSec <= CurveFragment.rightEdgeSec) {
                sendData(BCDUtil.getCommandBytes(new Command(CurveFragment.currentSec / 60, 0xb8), new Command(1, 0xb9)));
            } else {
                CurveFragment.readOk = true;
            }
        }
    }

    /**
     * Writes to the connected meter; callable from any thread.
     */
    public synchronized void sendData(byte[] data) {
        // The method is synchronized so that writes from the UI thread and the reader thread never
        // interleave. Without a link the bytes are dropped, and a write error is printed, not
        // thrown.
        if (!connected) {
            return;
        }
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isBlueToothAble() {
        return connected;
    }

    public void off() {
        mainFragment.off();
    }

    public void on() {
        mainFragment.on();
    }

    public void clearData() {
        curveFragment.clearData();
    }

    /**
     * The dialog cannot be cancelled, so it stays up until showProgress(false); hiding before any
     * show does nothing.
     */
    public void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * value is a percent, since the bar's maximum is 100; each call updates the same dialog.
     */
    public void showProgressValue(boolean show, int value) {
        if (show) {
            if (progressValueDialog == null) {
                progressValueDialog = new ProgressDialog(this);
                progressValueDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressValueDialog.setMax(100);
                progressValueDialog.setCancelable(false);
            }
            progressValueDialog.setProgress(value);
            progressValueDialog.show();
        } else if (progressValueDialog != null) {
            progressValueDialog.dismiss();
        }
    }
}
