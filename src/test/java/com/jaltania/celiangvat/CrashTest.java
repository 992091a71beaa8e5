/*
 * Covers CrashHandler, which MyApp installs as the default uncaught-exception handler. When
 * called, it writes the throwable's report as one file under its folder. It passes the same text
 * to the listener's sendLogToServer and then calls exitApp. When shared storage is not available,
 * MyApp points the handler's folder at its own files directory.
 */
package com.jaltania.celiangvat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @Test
    public void uncaughtExceptionIsWrittenUnderCrashThenTheListenerExits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MyApp installs the handler at start
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        final StringBuilder sent = new StringBuilder();
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but must record the call.
        final boolean[] exited = {false};
        File dir = new File(app.getExternalFilesDir(null), "crash");
        // The folder is passed with a trailing slash, the same form the second test reads from the
        // handler's dir field.
        CrashHandler.getInstance().init(app, dir + "/", new CrashHandler.OnCrashListener() {
            @Override
            public void sendLogToServer(String msg) {
                sent.append(msg);
            }

            @Override
            public void exitApp() {
                exited[0] = true;
            }
        });
        // Calling the handler directly keeps the test thread alive, where a real throw would end
        // it.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("meter gone"));

        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.contains("IllegalStateException: meter gone"));
        // The file's whole content and the text sent to the listener must be equal.
        assertEquals(log, sent.toString());
        assertTrue(exited[0]);
    }

    @Test
    public void withoutSharedStorageTheAppStartsAndLogsUnderItsOwnFiles() {
        // MEDIA_UNKNOWN makes shared storage unavailable, and onCreate runs again so the handler
        // is set up under that state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        app.onCreate();
        // dir is private, so reflection reads it.
        assertEquals(app.getFilesDir() + "/crash/", ReflectionHelpers.getField(CrashHandler.getInstance(), "dir"));
    }
}
