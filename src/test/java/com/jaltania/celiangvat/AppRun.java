package com.jaltania.celiangvat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltania.celiangvat.activity.LauncherActivity;
import com.jaltania.celiangvat.meter.Meter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Runs the app the way a user does: the meter stand-in is bonded, LauncherActivity opens
 * MainActivity, and the meter is picked from the device list.
 */
public class AppRun {
    public static final String NAME = "VAT-1";
    public static final String ADDRESS = "00:11:22:33:44:55";
    public BluetoothDevice device;
    public MainActivity activity;
    public Meter meter;
    public ShadowBluetoothSocket socket;
    private AlertDialog devices;

    public AppRun launch() {
        // the meter's answers set these again; a new run starts from nothing known
        MainActivity.vMax = MainActivity.cMax = 0;
        MainActivity.ahMax = 0;
        // MainActivity reads the bonded devices and their names, and this permission covers those
        // calls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        // The only bonded device, so it is item 0 in the list.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        // MainActivity is built from the intent LauncherActivity started, as it is when a user
        // opens the app.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity.onCreate shows the device list, so the latest dialog is that list.
        devices = ShadowAlertDialog.getLatestAlertDialog();
        return this;
    }

    /**
     * Picks the meter in the device list that MainActivity shows, and waits for the link.
     */
    public AppRun connect() throws Exception {
        shadowOf(devices).clickOnItem(0);
        // The Meter reads what the app writes and sends its answers back through this socket's
        // streams.
        socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        meter = new Meter(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        // cMax is set only by the answer to 0xb6, one of the queries sent at connect.
        until(() -> MainActivity.cMax == meter.ratedCurrent);
        return this;
    }

    /**
     * Puts a load on the meter's battery: 36 A at 10 V discharges 0.01 Ah a second.
     */
    public AppRun load(double volts, double amps) {
        meter.volts = volts;
        meter.amps = amps;
        return this;
    }

    /**
     * One meter tick per second, with an idle pass after each tick so the answers reach the UI.
     */
    public void ticks(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            meter.tick();
            idle();
        }
    }

    /**
     * Lets the meter answer and the main thread run what the reader thread handed it, until the
     * condition holds.
     */
    public void until(BooleanSupplier condition) throws Exception {
        // Gives up after 10 s of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /**
     * Waits until no history read holds or waits for the meter, and none has for a while.
     */
    public void readsDone() throws Exception {
        // Needs ten passes in a row with the permit free and nobody queued. Any busy pass starts
        // the count over.
        for (int quiet = 0; quiet < 10; ) {
            idle();
            quiet = activity.semaphore.availablePermits() == 1 && !activity.semaphore.hasQueuedThreads() ? quiet + 1 : 0;
        }
    }

    public void idle() throws Exception {
        // The sleep gives the reader thread time to take in bytes. pump lets the meter answer, and
        // idleFor runs the main-looper tasks posted by runOnUiThread.
        Thread.sleep(10);
        if (meter != null) {
            meter.pump();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Taps a view, then answers the dialog it opens with its positive button.
     */
    public AlertDialog tapAndConfirm(View view) throws Exception {
        view.performClick();
        idle();
        AlertDialog dialog = dialog();
        // The dialog must have a positive button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    public <T extends Fragment> T fragment(Class<T> type) {
        // Fails with the type's name when no fragment of that type is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    public View view(Class<? extends Fragment> page, int id) {
        // The fragment must already have its view.
        return fragment(page).getView().findViewById(id);
    }

    public String text(Class<? extends Fragment> page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    /**
     * Waits until the text view shows the expected text, then checks it.
     */
    public void shows(final Class<? extends Fragment> page, final int id, final String expected) throws Exception {
        try {
            until(() -> text(page, id).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, text(page, id));
        }
    }
}
