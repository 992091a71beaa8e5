package com.jaltania.celiangvat;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltania.celiangvat.fragment.CurveFragment;
import com.jaltania.celiangvat.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start run, not part of the test suite: starts the app with the meter stand-in, lets the
 * meter run under a load, prints what the dashboard and the curve page show and saves a picture of
 * each page under target/. Options (-D): seconds, volts, amps, charging, text, lang (en or zh), clear (taps Clear data after
 * the run, then runs that many seconds more), history (switches history on after the run and
 * saves that page too).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
public class StartRun {

    /**
     * Drawing real pixels needs the class's NATIVE graphics mode; target/ must already exist,
     * because FileOutputStream does not create folders.
     */
    @Test
    public void run() throws Exception {
        if ("zh".equals(System.getProperty("lang"))) {
            // The qualifiers are set before launch, so every page is inflated from the zh
            // resources.
            org.robolectric.RuntimeEnvironment.setQualifiers("+zh");
        }
        AppRun run = new AppRun().launch().connect();
        // These values are set after connecting and take effect from the next tick.
        run.meter.volts = Double.parseDouble(System.getProperty("volts", "12.6"));
        run.meter.amps = Double.parseDouble(System.getProperty("amps", "5"));
        run.meter.charging = Boolean.parseBoolean(System.getProperty("charging", "false"));
        run.meter.textOutput = Boolean.parseBoolean(System.getProperty("text", "false"));
        run.ticks(Integer.parseInt(System.getProperty("seconds", "30")));
        int clear = Integer.parseInt(System.getProperty("clear", "0"));
        if (clear > 0) {
            run.tapAndConfirm(run.view(MainFragment.class, R.id.tv_cleardata));
            // Ticking starts only after the meter has handled the clear, so the new run time
            // begins at 1.
            run.until(() -> run.meter.runTime == 0);
            run.ticks(clear);
        }
        // Lets posted UI work finish before the texts are read.
        for (int i = 0; i < 20; i++) {
            run.idle();
        }
        print("dashboard", run.fragment(MainFragment.class).getView());
        print("curve", run.fragment(CurveFragment.class).getView());
        save(run, 0, "target/start-run-dashboard.png");
        save(run, 1, "target/start-run-curve.png");
        if (Boolean.parseBoolean(System.getProperty("history", "false"))) {
            run.view(CurveFragment.class, R.id.refresh).performClick();
            run.idle();
            run.readsDone();
            print("history", run.fragment(CurveFragment.class).getView());
            save(run, 1, "target/start-run-history.png");
        }
    }

    private void print(String page, View view) {
        System.out.println("== " + page);
        printTexts(view);
    }

    private void printTexts(View view) {
        // Only visible text views with an id are printed, each under its resource entry name.
        if (view instanceof TextView && view.getId() != View.NO_ID && view.getVisibility() == View.VISIBLE) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void save(AppRun run, int page, String path) throws Exception {
        // Switches the page by tapping its tab: 0 is the dashboard, 1 the curve.
        run.activity.findViewById(new int[]{R.id.tv_page_main, R.id.tv_page_curve}[page]).performClick();
        // One second of main-looper time lets the switch and the layout finish before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = run.activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which the w400dp-h900dp qualifier sets.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(path));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + path);
    }
}
